/*
 * Tests how pictures are picked and how the gallery screen lists them, using PNGs written into
 * DCIM and rows added to the images provider. BrowserActivity is opened with a "key_goto" code
 * telling who asked for it, 205 from the profile and 203 from the eraser button; tapping its first
 * item picks the newest picture and finishes the browser. Rows are checked with paths by img_type,
 * which these tests use as 1 for the profile, 2 for backgrounds and 3 for works.
 */
package com.brisatix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brisatix.editor.Eraser.EraserActivity;
import com.brisatix.editor.gallery.BackgroundsActivity;
import com.brisatix.editor.gallery.BrowserActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class GalleryTest extends Device {

    /** Opens the browser as the screen asked and taps its first picture, the newest. */
    private BrowserActivity pickFirst(Intent browse) {
        // idle lets the grid load and lay out; without it the first position could have no view
        // holder and the click would fail with a null.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, browse).setup().get();
        idle();
        ((RecyclerView) browser.findViewById(R.id.photos_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(browser.isFinishing());
        return browser;
    }

    @Test
    public void aPickedPictureBecomesTheAvatarOnSettingsAndHome() throws Exception {
        File picked = picture("me.png", Color.RED, 40);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        idle();

        main.findViewById(R.id.changeProfile).performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(205, browse.getIntExtra("key_goto", 0));
        pickFirst(browse);
        assertEquals(Collections.singletonList(picked.getPath()), paths(1));

        // A full stop and restart cycle makes the settings screen show its avatar again; waitFor
        // gives its loading time to finish.
        controller.pause().stop().restart().start().resume();
        ImageView settingsAvatar = main.findViewById(R.id.my_profile);
        assertTrue(waitFor(() -> shownColor(settingsAvatar) == Color.RED));
        // A fresh home screen must show the same avatar.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView homeAvatar = home.findViewById(R.id.profile);
        assertTrue(waitFor(() -> shownColor(homeAvatar) == Color.RED));
    }

    @Test
    public void aNewProfilePictureUpdatesTheOneProfileRow() throws Exception {
        addRow(picture("old.png", Color.RED, 8), 1);
        File picked = picture("new.png", Color.BLUE, 8);
        picked.setLastModified(System.currentTimeMillis() + 60000);

        pickFirst(new Intent(app, BrowserActivity.class).putExtra("key_goto", 205));
        assertEquals(Collections.singletonList(picked.getPath()), paths(1));
    }

    @Test
    public void withoutAMediaStoreTheBrowserShowsAnEmptyGridAndCloses() {
        // Registering null under the media store's authority leaves the browser without a media
        // store; it must still open with an empty grid and be destroyed without failing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        idle();
        assertEquals(0, ((RecyclerView) browser.get().findViewById(R.id.photos_list)).getAdapter().getItemCount());
        browser.destroy();
    }

    @Test
    public void theEraserOpensWithThePickedPicture() throws Exception {
        File picked = picture("cat.png", Color.GREEN, 8);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        main.findViewById(R.id.eraser_go).performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(203, browse.getIntExtra("key_goto", 0));
        Intent eraser = shadowOf(pickFirst(browse)).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(picked.getPath(), eraser.getStringExtra("SEND"));
    }

    @Test
    public void savedImagesListWorksAndBackgroundsNewestFirstAndAnEmptyTabSaysSo() throws Exception {
        addRow(picture("first.png", Color.RED, 8), 3);
        addRow(picture("second.png", Color.BLUE, 8), 3);
        BackgroundsActivity gallery = Robolectric.buildActivity(BackgroundsActivity.class).setup().get();
        idle();

        TabLayout tabs = gallery.findViewById(R.id.selected);
        assertEquals(gallery.getString(R.string.works), tabs.getTabAt(0).getText().toString());
        assertEquals(gallery.getString(R.string.backgrounds), tabs.getTabAt(1).getText().toString());
        RecyclerView works = (RecyclerView) tab(gallery, 0).getView();
        assertEquals(2, works.getAdapter().getItemCount());
        ImageView newest = (ImageView) works.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(waitFor(() -> shownColor(newest) == Color.BLUE));
        assertEquals(gallery.getString(R.string.no_images), ((TextView) tab(gallery, 1).getView()).getText().toString());
    }

    @Test
    public void eachTabKeepsItsImagesAfterARotation() throws Exception {
        addRow(picture("back.png", Color.RED, 8), 2);
        ActivityController<BackgroundsActivity> controller = Robolectric.buildActivity(BackgroundsActivity.class).setup();
        idle();

        controller.recreate();
        idle();
        assertTrue(tab(controller.get(), 0).getView() instanceof TextView);
        assertEquals(1, ((RecyclerView) tab(controller.get(), 1).getView()).getAdapter().getItemCount());
    }

    /**
     * FragmentPagerAdapter tags each page's fragment "android:switcher:" with the pager id and
     * position, so this finds the fragment of one tab.
     */
    private static Fragment tab(BackgroundsActivity gallery, int position) {
        return gallery.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    @Test
    public void rowsWhoseFileIsGoneAreDeleted() throws Exception {
        File kept = picture("kept.png", Color.RED, 8);
        File gone = picture("gone.png", Color.BLUE, 8);
        addRow(kept, 2);
        addRow(gone, 2);
        addRow(gone, 3);
        assertTrue(gone.delete());

        Robolectric.buildActivity(BackgroundsActivity.class).setup();
        assertTrue(waitFor(() -> paths(2).size() == 1 && paths(3).isEmpty()));
        assertEquals(Arrays.asList(kept.getPath()), paths(2));
    }
}
