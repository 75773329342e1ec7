package app.favorite.model;

/**
 * Plain query and name pair; both fields stay null until assigned.
 */
public class SongSource {
    public String query;
    public String name;
}
