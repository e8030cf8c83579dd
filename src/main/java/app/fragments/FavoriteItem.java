/*
 * A channel's id and display name, shown by FavoritesAdapter rows and reported on a row click.
 */
package app.fragments;

public class FavoriteItem {
    public String id;
    public String name;
    // The rank in the user's order; FavoritesFragment sets it before sorting.
    public int position;

    public FavoriteItem(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
