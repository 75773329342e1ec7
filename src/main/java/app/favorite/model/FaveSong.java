/*
 * Mutable favorite record whose fields match the datafave columns that loadFaves reads.
 */
package app.favorite.model;

public class FaveSong {
    public int id;
    public String title;
    public int duration;
    public int size;
    public int love;
    public String image;
}
