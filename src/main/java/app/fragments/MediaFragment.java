/*
 * Shows all favorites, unsorted, in a RecyclerView through a FavoritesAdapter, as a grid or a list
 * according to a stored preference. Two kinds of search share the adapter's single filter slot:
 * onFilterChanged installs a TextFilter, and onQueryChanged installs a QueryFilter. Each of them
 * first clears the filter, resets visibleItems to the adapter's items, then installs and runs its
 * own filter. Only the text filter is kept in query and reapplied when the view is created again.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualefen.mobiltvplus.R;
import com.qualefen.mobiltvplus.info.MainActivity;

import app.adapters.FavoritesAdapter;

public class MediaFragment extends BaseListFragment {
    public RecyclerView recyclerView;
    public TextView emptyView;
    public FavoritesAdapter adapter;
    public String query = "";
    public boolean useGridView = true;

    @Override
    public void onFilterChanged(String filter) {
        Log.i("exportMedia", filter);
        // Storing the filter lets onCreateView reapply it after the view is rebuilt, even if no
        // adapter existed when it was set.
        this.query = filter;
        if (adapter != null) {
            adapter.filter = null;
            adapter.visibleItems = adapter.items;
            adapter.filter = adapter.new TextFilter(null);
            adapter.filter.filter(filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Activity activity = getActivity();
        View v = inflater.inflate(R.layout.fragment_media, viewGroup, false);
        if (activity != null) {
            SharedPreferences sp_db = activity.getSharedPreferences("DB", Activity.MODE_PRIVATE);
            this.useGridView = sp_db.getBoolean("UseGridView", true);
            int columns = 3;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                columns = 6;
            emptyView = v.findViewById(R.id.mediaRecyclerEmpty);
            // Unlike FavoritesFragment, this passes MainActivity.favorites itself to the adapter,
            // unranked, rather than a sorted copy.
            adapter = new FavoritesAdapter(activity, (useGridView) ? R.layout.item_media_grid : R.layout.item_media_list, MainActivity.favorites, sp_db.getBoolean("UseDarkTheme", false));
            adapter.listener = ((MainActivity) activity)::onMediaItemSelected;
            adapter.emptyView = emptyView;
            adapter.order = MainActivity.favoriteOrder;
            // The stored query is applied as a TextFilter here. A search set by onQueryChanged is
            // not carried into a rebuilt view, because that method empties query.
            if (adapter.filter == null)
                adapter.filter = adapter.new TextFilter(null);
            adapter.filter.filter(this.query);
            recyclerView = v.findViewById(R.id.mediaRecyclerView);
            recyclerView.setAdapter(adapter);
            if(useGridView)
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
            else
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only grid mode depends on orientation: three columns in portrait and six in landscape.
        // recyclerView must already have been set by onCreateView.
        if (useGridView) {
            int columns = 3;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                columns = 6;
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        }
    }

    @Override
    public void onQueryChanged(String query) {
        // Emptying query stops the text filter from being reapplied on the next onCreateView. The
        // adapter then searches by the given query through a QueryFilter instead.
        this.query = "";
        if (adapter != null) {
            adapter.filter = null;
            adapter.visibleItems = adapter.items;
            adapter.filter = adapter.new QueryFilter(null);
            adapter.filter.filter(query);
        }
    }

    @Override
    public void onDataChanged() {
        // A data change only hides the empty-state text and resets its message; the adapter is not
        // touched here.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            emptyView.setText(R.string.main_MediaRecyclerEmpty);
        }
    }
}
