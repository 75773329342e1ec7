package app.favorite.model;

/**
 * Holds public fields with no checks; size (bytes) and duration (ms, 0 when unknown) are longs.
 */
public class DownloadInfo {
    public long size;
    public long duration;
    public String name;
    public String path;
}
