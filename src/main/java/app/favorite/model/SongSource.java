package app.favorite.model;

/**
 * Plain url and name pair; both fields stay null until assigned.
 */
public class SongSource {
    public String url;
    public String name;
}
