/*
 * Shows the fixed fragment_static layout and keeps the empty BaseListFragment callbacks, so
 * filter, query and data changes have no effect here.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualefen.mobiltvplus.R;

public class LayoutFragment extends BaseListFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_static, viewGroup, false);
        return v;
    }
}
