/*
 * Mutable song record with the same public, unchecked fields as FaveSong.
 */
package app.favorite.model;

public class SongEntry {
    public int id;
    public String title;
    public int duration;
    public int size;
    public int love;
    public String image;
}
