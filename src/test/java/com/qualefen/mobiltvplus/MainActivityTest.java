/*
 * End-to-end tests of the main screen against the stub server's three channels. They cover the
 * grid and opening a guide, search across pages, dragging favourites and restoring the saved
 * order, the menu and its settings, and the empty message when the channel request fails. Each
 * test launches through StartupActivity and waits in showMain for the pages to settle.
 */
package com.qualefen.mobiltvplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualefen.mobiltvplus.info.ContactActivity;
import com.qualefen.mobiltvplus.info.DmcaActivity;
import com.qualefen.mobiltvplus.info.MainActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.adapters.FavoritesAdapter;
import app.fragments.FavoritesFragment;
import app.fragments.ItemTouchCallback;
import app.fragments.MediaFragment;

public class MainActivityTest extends AppTest {

    static List<String> names(FavoritesAdapter adapter) {
        // Reads visibleItems, so assertions see exactly the rows on screen after filtering.
        return adapter.visibleItems.stream().map(item -> item.name).collect(Collectors.toList());
    }

    @Test
    public void channelsShowAsGridAndOpenTheGuide() throws Exception {
        MainActivity main = showMain(launch());
        MediaFragment channels = (MediaFragment) main.pages[0];
        // Grid view is on by default and shows three columns.
        assertEquals(3, ((GridLayoutManager) channels.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(List.of("News 24", "Sport Live", "Movie Classics"), names(channels.adapter));
        // Position 1 is Sport Live, whose id is 2, as the extras below check.
        channels.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals("2", guide.getStringExtra("MediaNo"));
        assertEquals("Sport Live", guide.getStringExtra("MediaName"));
    }

    @Test
    public void searchNarrowsThePages() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch()).setup();
        showMain(controller);
        // Recreated as the system does, after another configuration say.
        MainActivity main = showMain(controller.recreate());
        MediaFragment channels = (MediaFragment) main.pages[0];
        FavoritesAdapter favorites = ((FavoritesFragment) main.pages[1]).adapter;
        // Typing is case-insensitive: "NEWS" leaves only News 24 on both pages.
        search(main).setQuery("NEWS", false);
        waitFor(() -> names(channels.adapter).equals(List.of("News 24")) && names(favorites).equals(List.of("News 24")));
        // As live text, "live sport" is one substring that no channel name contains, so the
        // channels page shows its empty view.
        search(main).setQuery("live sport", false);
        waitFor(() -> channels.emptyView.getVisibility() == View.VISIBLE);
        // Submitted, the words match in any order on the channels page, giving Sport Live, while
        // the favourites page shows all three again.
        search(main).setQuery("live sport", true);
        waitFor(() -> names(channels.adapter).equals(List.of("Sport Live")) && favorites.visibleItems.size() == 3);
        assertEquals(View.GONE, channels.emptyView.getVisibility());
    }

    @Test
    public void favouritesKeepTheDraggedOrder() throws Exception {
        // A saved order naming only channel 3 puts Movie Classics first, with the rest after it,
        // as the next assertion expects.
        prefs.edit().putString("FavoriteOrder", "3").commit();
        MainActivity main = showMain(launch());
        FavoritesFragment favorites = (FavoritesFragment) main.pages[1];
        assertEquals(List.of("Movie Classics", "News 24", "Sport Live"), names(favorites.adapter));
        RecyclerView list = favorites.recyclerView;
        // Drags row 2 (Sport Live) onto row 0, giving Sport Live, Movie Classics, News 24, whose
        // ids 2,3,1 are saved.
        new ItemTouchCallback(favorites.adapter).onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(0));
        assertEquals("2,3,1", prefs.getString("FavoriteOrder", ""));

        // The list is expected to drop its item decoration while a query is active and to get it
        // back when the query clears.
        search(main).setQuery("news", false);
        assertEquals(0, list.getItemDecorationCount());
        search(main).setQuery("", false);
        assertEquals(1, list.getItemDecorationCount());

        // A fresh launch must read the dragged order back from the preferences.
        main = showMain(launch());
        assertEquals(List.of("Sport Live", "Movie Classics", "News 24"), names(((FavoritesFragment) main.pages[1]).adapter));
    }

    /** Taps the menu item at that index and returns the class of the screen it started. */
    static String tap(MainActivity main, int index) {
        Menu menu = main.<Toolbar>findViewById(R.id.toolbar).getMenu();
        ((MenuBuilder) menu).performItemAction(menu.getItem(index), 0);
        // peek leaves the started intent queued, so later taps and getNextStartedActivity still
        // see it.
        return shadowOf(main).peekNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuOpensPagesAndSwitchesSettings() throws Exception {
        MainActivity main = showMain(launch());
        // Items 1 and 2 open their screens through the intents set on them.
        assertEquals(ContactActivity.class.getName(), tap(main, 1));
        assertEquals(DmcaActivity.class.getName(), tap(main, 2));

        // Item 3 turns grid view off, finishes this screen and starts a new one, which must use a
        // list that is not a grid.
        assertEquals(MainActivity.class.getName(), tap(main, 3));
        assertTrue(main.isFinishing());
        main = showMain(shadowOf(main).getNextStartedActivity());
        assertFalse(((MediaFragment) main.pages[0]).recyclerView.getLayoutManager() instanceof GridLayoutManager);

        // Item 4 turns the dark theme on; the rebuilt screen is checked for a dark toolbar and for
        // FavoritesAdapter's grey rows.
        tap(main, 4);
        main = showMain(shadowOf(main).getNextStartedActivity());
        assertEquals(0xFF212121, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        RecyclerView list = ((MediaFragment) main.pages[0]).recyclerView;
        assertEquals(0xFF424242, ((ColorDrawable) list.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());
    }

    @Test
    public void channelListFailingShowsTheEmptyMessage() throws Exception {
        Intent intent = launch();
        // Stopping the stub after start-up makes MainActivity's channel request fail. It gets
        // "error", builds an empty list, and the channels page shows its empty message.
        stub.server.stop(0);
        MainActivity main = showMain(intent);
        assertEquals(View.VISIBLE, ((MediaFragment) main.pages[0]).emptyView.getVisibility());
    }
}
