package app.favorite.model;

/**
 * Holds public fields with no checks; size is a long here.
 */
public class DownloadInfo {
    public long size;
    public String name;
    public String path;
}
