/*
 * Backs a RecyclerView of channels, keeping the full list in items and the rows on screen in
 * visibleItems. A Filter subclass builds a new list on the filter's worker thread and publishes it
 * into visibleItems, then toggles emptyView. moveItem, driven by ItemTouchCallback, reorders
 * visibleItems, rewrites each item's position and the shared order list, re-sorts items and saves
 * the order. The caller must set listener and order before rows are clicked or dragged; filter and
 * emptyView are optional.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fragments.FavoriteItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    /**
     * The row layout resource. Its root must be a TextView, because both onCreateViewHolder and
     * onBindViewHolder cast to it.
     */
    public int layout;
    /**
     * Read only when a holder is created, so a later change affects only newly inflated rows.
     */
    public boolean darkTheme;
    /**
     * The full list. visibleItems starts as this same instance, so until a filter publishes, a
     * change to visibleItems is a change to items.
     */
    public List<FavoriteItem> items;
    // The rows shown: items, or what the last filter published.
    public List<FavoriteItem> visibleItems;
    public Filter filter;
    /**
     * Called without a null check from every row click, so it must be set before the list is
     * shown.
     */
    public Consumer<FavoriteItem> listener;
    public TextView emptyView;
    // The channel ids in the user's order, saved in the DB preferences as FavoriteOrder.
    public List<String> order;

    public FavoritesAdapter(Activity activity, int layout, List<FavoriteItem> items, boolean darkTheme) {
        this.activity = activity;
        this.layout = layout;
        this.items = items;
        this.visibleItems = items;
        this.darkTheme = darkTheme;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false so the RecyclerView can attach it itself.
        TextView view = (TextView) activity.getLayoutInflater().inflate(layout, parent, false);
        if (darkTheme) {
            // Dark rows get a fixed grey, rgb(66, 66, 66) or 0xFF424242, with white text. Light
            // rows keep the layout's own colours.
            view.setBackgroundColor(Color.rgb(66, 66, 66));
            view.setTextColor(Color.WHITE);
        }
        // The holder is an anonymous empty subclass because RecyclerView.ViewHolder is abstract;
        // the row view is all it needs to carry.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds from visibleItems, so positions always refer to the filtered rows.
        FavoriteItem item = visibleItems.get(position);
        ((TextView) holder.itemView).setText(item.name);
        // The lambda captures this item, so a bound row opens the channel it shows even if the
        // lists change later.
        holder.itemView.setOnClickListener(view -> listener.accept(item));
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    // Called by ItemTouchCallback: moves the row and saves the new order.
    public void moveItem(int from, int to) {
        // Removing first and then inserting shifts the rows in between. For example, moving from 2
        // to 0 on [A, B, C] gives [C, A, B], which matches notifyItemMoved(2, 0).
        visibleItems.add(to, visibleItems.remove(from));
        notifyItemMoved(from, to);
        // order is rebuilt from scratch out of visibleItems, so afterwards it lists exactly the
        // visible ids in their new order. With visible ids 3, 1, 2, a drag from 2 to 0 gives 2, 3,
        // 1.
        order.clear();
        for (int i = 0; i < visibleItems.size(); i++) {
            visibleItems.get(i).position = i;
            order.add(visibleItems.get(i).id);
        }
        // When visibleItems and items are one list, this sort keeps the order just set. When a
        // filter has made them separate lists, the sort carries the new positions over to items.
        items.sort(Comparator.comparingInt(item -> item.position));
        // Saved as comma-joined ids, the form MainActivity splits back into favoriteOrder on
        // start. apply writes in the background.
        activity.getSharedPreferences("DB", Activity.MODE_PRIVATE).edit().putString("FavoriteOrder", TextUtils.join(",", order)).apply();
    }

    // The items of source (items when null) whose name contains the text, ignoring case.
    public class FavoriteFilter extends Filter {
        /**
         * A null source means the adapter's list is read when filtering runs, rather than a list
         * fixed at construction.
         */
        public final List<FavoriteItem> source;

        public FavoriteFilter(List<FavoriteItem> source) {
            this.source = source;
        }

        /**
         * Subclasses override this to choose a different default list.
         */
        List<FavoriteItem> source() {
            return source != null ? source : items;
        }

        /**
         * performFiltering passes both arguments already lower-cased. An empty text matches every
         * name.
         */
        boolean matches(String name, String text) {
            return name.contains(text);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint counts as empty, so every item of the source matches.
            String text = constraint == null ? "" : constraint.toString().toLowerCase();
            List<FavoriteItem> result = new ArrayList<>();
            // The source is only read here; the adapter's own fields change only in
            // publishResults.
            for (FavoriteItem item : source())
                if (matches(item.name.toLowerCase(), text))
                    result.add(item);
            FilterResults results = new FilterResults();
            results.values = result;
            results.count = result.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // visibleItems is replaced rather than edited, so items is untouched and a later
            // moveItem reorders only this new list.
            visibleItems = (List<FavoriteItem>) results.values;
            notifyDataSetChanged();
            // When emptyView is set, it shows exactly when no row matched.
            if (emptyView != null)
                emptyView.setVisibility(visibleItems.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    // The same rule over visibleItems as it stood.
    public class TextFilter extends FavoriteFilter {
        public TextFilter(List<FavoriteItem> source) {
            super(source);
        }

        @Override
        List<FavoriteItem> source() {
            // Defaulting to the rows already shown makes successive filters narrow each other
            // instead of starting again from items.
            return source != null ? source : visibleItems;
        }
    }

    // The items whose name holds every word of the query, in any order.
    public class QueryFilter extends TextFilter {
        public QueryFilter(List<FavoriteItem> source) {
            super(source);
        }

        @Override
        boolean matches(String name, String text) {
            // The query is trimmed and split on runs of whitespace. For example, "live sport"
            // gives [live, sport]: "sport live" contains both words and matches, while "news 24"
            // fails on the first. An all-blank query splits to one empty word, which every name
            // contains.
            for (String word : text.trim().split("\\s+"))
                if (!name.contains(word))
                    return false;
            return true;
        }
    }
}
