/*
 * Drives MainActivity through Robolectric. It covers the Home and Settings fragments that the
 * bottom navigation switches in R.id.container, how they survive recreate, and the avatar's
 * circular clip. It also covers the app bar's restyle on scroll, the share chooser and the storage
 * permission flow. The helpers build and resume the activity, read the shown fragment and click a
 * navigation item, calling Device's idle() before anything is checked.
 */
package com.brisatix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.brisatix.editor.fragments.HomeFragment;
import com.brisatix.editor.fragments.SettingsFragment;
import com.brisatix.editor.gallery.BrowserActivity;
import com.brisatix.editor.tools.CircleImage;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends Device {

    private MainActivity start() {
        // setup() takes the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // The fragment currently placed in the container, found by container id rather than by
        // tag.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void tab(MainActivity activity, int id) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).findViewById(id).performClick();
        // The navigation's fragment swap is asserted only after this idle().
        idle();
    }

    @Test
    public void startsOnHomeAboveTheBottomNavigationWithTheLayoutsAvatar() {
        MainActivity activity = start();

        assertTrue(shown(activity) instanceof HomeFragment);
        // The container must end at or above the navigation's top edge, so no content sits under
        // the bar.
        assertTrue(activity.findViewById(R.id.container).getBottom() <= activity.findViewById(R.id.navigation).getTop());
        // The avatar drawn from the layout is expected in this exact opaque ARGB colour.
        assertEquals(0xFF3F51B5, shownColor((CircleImage) activity.findViewById(R.id.profile)));
    }

    @Test
    public void tabsSwapHomeAndSettingsAndLeaveTheShownTabAlone() {
        MainActivity activity = start();

        tab(activity, R.id.profile);
        Fragment settings = shown(activity);
        assertTrue(settings instanceof SettingsFragment);
        tab(activity, R.id.profile);
        // Tapping the tab already shown must keep the same fragment object; a fresh
        // SettingsFragment would fail assertSame.
        assertSame(settings, shown(activity));
        tab(activity, R.id.home);
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void settingsStayShownAndSelectedAfterARotation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tab(controller.get(), R.id.profile);

        // recreate() destroys and rebuilds the activity as a configuration change would, so both
        // the fragment and the selected item must come back from saved state.
        controller.recreate();
        idle();
        assertTrue(shown(controller.get()) instanceof SettingsFragment);
        assertEquals(R.id.profile, ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void theAvatarsRoundCornersFollowAResize() {
        CircleImage avatar = new CircleImage(start());
        avatar.setImageDrawable(new ColorDrawable(Color.RED));
        Bitmap shown = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        avatar.layout(0, 0, 800, 800);
        avatar.draw(new Canvas(shown));

        // At 800 the circle has centre 400 and radius 400, and pixel (599,599) lies about 281 from
        // the centre, inside it. At 600 the centre is 300 and the radius 300, and the same pixel
        // lies about 422 away, outside it. A clip kept from the first size would leave that corner
        // red.
        avatar.layout(0, 0, 600, 600);
        // Clears the first drawing so that pixels left from the 800 size can't pass the checks.
        shown.eraseColor(Color.TRANSPARENT);
        avatar.draw(new Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(300, 300));
        assertEquals(Color.TRANSPARENT, shown.getPixel(599, 599));
    }

    @Test
    public void scrollingHomeRestylesTheAppBar() {
        MainActivity activity = start();
        ScrollView scroller = activity.findViewById(R.id.mainScroller);
        View bar = activity.findViewById(R.id.appBar);

        // The checks follow scrollTo with no idle, so the restyle must happen within the scroll
        // itself.
        scroller.scrollTo(0, 100);
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) bar.getBackground()).getColor());
        // Scrolled off the top, the bar takes the primary colour and elevation 7; back at 0 it
        // returns to the background colour and no elevation.
        assertEquals(7f, bar.getElevation(), 0f);
        scroller.scrollTo(0, 0);
        assertEquals(activity.getResources().getColor(R.color.background), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(0f, bar.getElevation(), 0f);
    }

    @Test
    public void shareOpensTheChooserWithTheShareText() {
        MainActivity activity = start();
        tab(activity, R.id.profile);

        activity.findViewById(R.id.share).performClick();
        // The share button starts a chooser whose EXTRA_INTENT carries the ACTION_SEND text
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Pic.cut", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aMissingPermissionIsAskedAndItsAnswerToastsOrOpensTheBrowser() {
        // The permission is denied before start, so the eraser button finds it missing and asks
        // for it instead of going on.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();

        activity.findViewById(R.id.eraser_go).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_ERASER, request.requestCode);
        // Empties the queue so the next check sees only what the permission answer starts.
        shadowOf(activity).clearNextStartedActivities();
        // Robolectric records the request but does not answer it, so the test delivers the user's
        // answer directly.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You can't", ShadowToast.getTextOfLatestToast());
        // A denial toasts and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        tab(activity, R.id.profile);
        activity.findViewById(R.id.changeProfile).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_CHANGE_PICTURE, request.requestCode);
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant for the change-picture request goes straight on to BrowserActivity.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The browser is told where to go by the key_goto extra, expected as 205.
        assertEquals(205, browser.getIntExtra("key_goto", 0));
    }
}
