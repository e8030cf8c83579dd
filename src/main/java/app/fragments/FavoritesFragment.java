/*
 * Shows the favorites in a RecyclerView, as a grid or a list according to a stored preference,
 * ordered by MainActivity.favoriteOrder and narrowed by a text filter. onCreateView copies
 * MainActivity.favorites, ranks each item by its id's place in favoriteOrder, sorts the copy and
 * gives it to a FavoritesAdapter, then applies a FavoriteFilter with the current query. An
 * ItemTouchHelper provides drag reordering, but it is attached only while the query is empty.
 * onFilterChanged stores the query, reruns the filter and attaches or detaches the helper.
 * onDataChanged repeats the ranking and sorting into a fresh list for the adapter.
 */
package app.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualefen.mobiltvplus.R;
import com.qualefen.mobiltvplus.info.MainActivity;

import app.adapters.FavoritesAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class FavoritesFragment extends BaseListFragment {
    public RecyclerView recyclerView;
    public FavoritesAdapter adapter;
    public String query = "";
    public boolean useGridView = true;
    public ItemTouchHelper touchHelper;

    /**
     * Both comparators order items by ascending position, so unranked items, which get 1000000,
     * sort after every ranked one. Collections.sort is stable, so unranked items keep their order
     * from favorites among themselves.
     */
    public static int compareByRank(FavoriteItem o1, FavoriteItem o2) {
        return Integer.compare(o1.position, o2.position);
    }

    public static int compareByPosition(FavoriteItem t, FavoriteItem t2) {
        return Integer.compare(t.position, t2.position);
    }

    @Override
    public void onFilterChanged(String filter) {
        Log.i("exportFavorite", filter);
        // The query is stored even when no adapter exists yet, so that onCreateView applies it
        // later.
        this.query = filter;
        if (adapter != null) {
            if (adapter.filter == null)
                adapter.filter = adapter.new FavoriteFilter(null);
            adapter.filter.filter(filter);
        }

        // Disable dragging on filter
        if (touchHelper != null) {
            // Drag reordering is allowed only on the unfiltered list. A non-empty filter detaches
            // the helper by attaching it to null, and an empty one attaches it again.
            if (filter.equals(""))
                this.touchHelper.attachToRecyclerView(this.recyclerView);
            else
                this.touchHelper.attachToRecyclerView(null);
        }
    }

    @Override
    public void onDataChanged() {
        if (adapter != null) {
            // The ArrayList copy is shallow, so the positions below are written onto the same
            // FavoriteItem objects that MainActivity.favorites holds.
            ArrayList<FavoriteItem> items = new ArrayList<FavoriteItem>(MainActivity.favorites);
            for (FavoriteItem item : items) {
                // The rank is the id's index in favoriteOrder, or 1000000 when the id is absent.
                // For example, if favoriteOrder is [a, b], then id b gets 1, id a gets 0, and any
                // other id gets 1000000.
                item.position = (MainActivity.favoriteOrder.indexOf(item.id) < 0) ? 1000000 : MainActivity.favoriteOrder.indexOf(item.id);
            }
            Collections.sort(items, FavoritesFragment::compareByRank);
            // Only the adapter's items field is replaced here; this method reruns no filter.
            adapter.items = items;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Activity activity = getActivity();
        View v = inflater.inflate(R.layout.fragment_favorites, viewGroup, false);
        if (activity != null) {
            // Grid view is the default when the key is absent.
            SharedPreferences sp_db = activity.getSharedPreferences("DB", Activity.MODE_PRIVATE);
            useGridView = sp_db.getBoolean("UseGridView", true);
            // Three columns in portrait and six in landscape; onConfigurationChanged applies the
            // same rule again.
            int columns = 3;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                columns = 6;
            TextView emptyView = v.findViewById(R.id.favoriteRecyclerEmpty);
            ArrayList<FavoriteItem> items = new ArrayList<FavoriteItem>(MainActivity.favorites);
            for (FavoriteItem item : items) {
                item.position = (MainActivity.favoriteOrder.indexOf(item.id) < 0) ? 1000000 : MainActivity.favoriteOrder.indexOf(item.id);
            }
            Collections.sort(items, FavoritesFragment::compareByPosition);
            // The row layout follows the grid or list preference, and the dark-theme flag defaults
            // to false.
            this.adapter = new FavoritesAdapter(activity, (this.useGridView) ? R.layout.item_media_grid : R.layout.item_media_list, items, sp_db.getBoolean("UseDarkTheme", false));
            this.adapter.listener = ((MainActivity) activity)::onMediaItemSelected;
            this.adapter.emptyView = emptyView;
            this.adapter.order = MainActivity.favoriteOrder;
            // The filter is created on first use and then run with the saved query, so a query set
            // before the view existed takes effect now.
            if (this.adapter.filter == null)
                this.adapter.filter = adapter.new FavoriteFilter(null);
            this.adapter.filter.filter(this.query);
            // The helper is kept in a field so that onFilterChanged can detach or reattach it
            // later.
            ItemTouchCallback cb = new ItemTouchCallback(this.adapter);
            this.touchHelper = new ItemTouchHelper(cb);
            recyclerView = v.findViewById(R.id.favoriteRecyclerView);
            recyclerView.setAdapter(this.adapter);
            if (this.useGridView)
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
            else
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            // The helper starts out attached only when no query is active, which matches the rule
            // in onFilterChanged.
            if (this.query.equals(""))
                this.touchHelper.attachToRecyclerView(this.recyclerView);
        }
        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the grid needs rebuilding, because its column count depends on orientation.
        // recyclerView must already have been set by onCreateView.
        if (this.useGridView) {
            int columns = 3;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                columns = 6;
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        }
    }

    @Override
    public void onQueryChanged(String query) {
        // A query change is handled by clearing the text filter. onFilterChanged receives an empty
        // string, which restores the full list and reattaches drag reordering.
        this.onFilterChanged("");
    }
}
