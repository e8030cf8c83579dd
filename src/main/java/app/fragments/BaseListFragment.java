package app.fragments;

import androidx.fragment.app.Fragment;

/**
 * Every hook is a no-op here; subclasses override only what they react to.
 */
public class BaseListFragment extends Fragment {
    // For filter input
    public void onFilterChanged(String filter) { }

    public void onQueryChanged(String query) {
    }

    // For lists where their contents may change
    public void onDataChanged() {
    }
}
