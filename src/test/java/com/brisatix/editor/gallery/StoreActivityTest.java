/*
 * Runs StoreActivity against the image search server named by the pixabay.api property. It checks
 * the grid of hits, a new search, and a tapped picture's download with its progress dialog. The
 * expected numbers follow the catalogue in stubs.ImageService, where "moon" matches three pictures
 * and "night" two. The helpers keep the controller, activity and grid between steps. Searches and
 * downloads finish off the main thread, so each check waits with Device's waitFor until the screen
 * changes.
 */
package com.brisatix.editor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brisatix.editor.Device;
import com.brisatix.editor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoreActivityTest extends Device {

    /**
     * Kept so that a test can rotate, pause and resume the same activity.
     */
    private ActivityController<StoreActivity> controller;
    private StoreActivity store;
    private RecyclerView grid;

    private void open() throws InterruptedException {
        controller = Robolectric.buildActivity(StoreActivity.class).setup();
        store = controller.get();
        grid = store.findViewById(R.id.photos_online);
        // The grid gets its adapter only when the opening search answers.
        assertTrue(waitFor(() -> grid.getAdapter() != null));
    }

    private void search(String query) throws InterruptedException {
        // The old adapter is kept so the wait below can tell when the new search's results replace
        // it.
        RecyclerView.Adapter<?> old = grid.getAdapter();
        ((SearchView) store.findViewById(R.id.search_bar)).setQuery(query, true);
        // Submitting a query empties the shown results at once, before the new ones arrive.
        assertEquals(0, old.getItemCount());
        assertTrue(waitFor(() -> grid.getAdapter() != old));
    }

    private String count(int position, int id) {
        // The holder must already be laid out; findViewHolderForAdapterPosition gives null
        // otherwise and this throws a NullPointerException.
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnMoonAndShowsEachHitWithItsCountsInThousands() throws Exception {
        open();
        assertEquals(3, grid.getAdapter().getItemCount());
        // The first hit has 15230 views, shown as 15 and the thousands suffix. Its 999 likes stay
        // as they are, and its 1000 downloads become 1 and the suffix.
        assertEquals("15" + store.getString(R.string.thousands), count(0, R.id.views));
        assertEquals("999", count(0, R.id.likes));
        assertEquals("1" + store.getString(R.string.thousands), count(0, R.id.downloads));
        // The thumbnail arrives after the list, so the test waits for the picture view's drawable.
        assertTrue(waitFor(() -> ((Rectangle) grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.container)).getDrawable() != null));
    }

    @Test
    public void aNewQueryReplacesTheResultsAndOneWithNoHitsLeavesTheGridEmpty() throws Exception {
        open();
        search("night");
        assertEquals(2, grid.getAdapter().getItemCount());
        // The second "night" hit is the city picture, whose 51000 views show as 51 and the suffix.
        assertEquals("51" + store.getString(R.string.thousands), count(1, R.id.views));
        search("unicorn");
        assertEquals(0, grid.getAdapter().getItemCount());
        // With no hits the progress bar must still end up hidden.
        assertEquals(View.GONE, store.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void aTappedPictureIsSavedAsABackgroundAndToasted() throws Exception {
        open();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The download's result waits for the main looper, behind the dialog's transaction.
        store.getSupportFragmentManager().executePendingTransactions();
        // While the download runs, its dialog is shown under StoreActivity.TAG.
        assertNotNull(store.getSupportFragmentManager().findFragmentByTag(StoreActivity.TAG));

        assertTrue(waitFor(() -> store.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast())));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Brisatix/Background").listFiles();
        assertEquals(1, saved.length);
        // The expected name is Brisatix_, eight digits, an underscore, seven digits and .JPG.
        assertTrue(saved[0].getName().matches("Brisatix_\\d{8}_\\d{7}\\.JPG"));
        // A width of 1280 means the large image was saved, not the 640 thumbnail.
        assertEquals(1280, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        // The saved file is expected as the only stored row of type 2, and its path must reach the
        // media scanner.
        assertEquals(Collections.singletonList(saved[0].getPath()), paths(2));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        assertTrue(store.getSupportFragmentManager().findFragmentByTag(StoreActivity.TAG) == null);
    }

    @Test
    public void theDialogOfADownloadThatOutlastsARotationAndALeaveStillCloses() throws Exception {
        open();
        List<Runnable> held = new ArrayList<>();
        // Held tasks don't run, so the download waits until after the rotation and the stop.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Leaves the activity stopped with its state saved, as when the user moves away.
        controller.pause().saveInstanceState(new Bundle()).stop();

        // Each held task now runs on its own thread, so the download finishes while the activity
        // is stopped.
        held.forEach(task -> new Thread(task).start());
        assertTrue(waitFor(() -> store.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast())));
        controller.restart().start().resume();
        idle();
        // Once back, the restored activity must no longer show the dialog.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(StoreActivity.TAG));
    }

    @Test
    public void aPictureThatCannotBeHadToastsTheFailureAndAMissingPermissionIsAsked() throws Exception {
        open();
        String base = System.getProperty("pixabay.api").replace("/api/", "/images/");
        // The catalogue has six pictures, so thumbnail 0 exists while image 99 answers 404, and
        // the download must fail.
        List<ImageInfo> missing = Collections.singletonList(new ImageInfo(base + "0_640.png", base + "99_1280.png", 1, 1, 1));
        // Replaces the grid's items with this one hit directly, without a search.
        store.updateItems(missing);
        idle();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(waitFor(() -> store.getString(R.string.failed_download).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(store.getSupportFragmentManager().findFragmentByTag(StoreActivity.TAG) == null);
        // A failed download stores no row.
        assertEquals(0, paths(2).size());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // With the permission denied, a tap asks for it with request code 1 and opens no dialog.
        assertEquals(1, shadowOf(store).getLastRequestedPermission().requestCode);
        assertTrue(store.getSupportFragmentManager().findFragmentByTag(StoreActivity.TAG) == null);
    }
}
