/*
 * Drives EraserActivity through its real view tree on a 100-pixel red square and checks the result
 * in the bitmap the Eraser shows, in the saved file, in the images provider rows and in the
 * intents the activity starts. Touches are given in picture pixels, mapped to view coordinates
 * through the Eraser's image matrix and dispatched from the root layout, so they pass through the
 * views layered over the picture, as a finger's would. Each test opens its own activity with open,
 * then works it through its tabs, bars and menu.
 */
package com.brisatix.editor.Eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brisatix.editor.Device;
import com.brisatix.editor.PreviewActivity;
import com.brisatix.editor.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class EraserTest extends Device {

    /**
     * Kept so a test can recreate the activity as a rotation would.
     */
    private ActivityController<EraserActivity> controller;
    private EraserActivity activity;
    private Eraser eraser;

    /**
     * setup runs create, start and resume with the picture path in the "SEND" extra; idle then
     * runs queued main-thread work before the Eraser is looked up.
     */
    private void open(String path) {
        controller = Robolectric.buildActivity(EraserActivity.class,
                new Intent(app, EraserActivity.class).putExtra("SEND", path)).setup();
        activity = controller.get();
        idle();
        eraser = activity.findViewById(R.id.eraser);
    }

    private void openRedSquare() throws Exception {
        // The Eraser fits the square centred, so picture pixel (50, 50) is its middle.
        open(picture("red.png", Color.RED, 100).getPath());
    }

    /**
     * Selecting the item goes through the bottom bar's listener, as a tap would, and so switches
     * the Eraser's mode.
     */
    private void tab(int id) {
        ((BottomNavigationView) activity.findViewById(R.id.selection)).setSelectedItemId(id);
    }

    /** A finger's event at a point of the picture, through the views over it. */
    private void touch(int action, float x, float y) {
        // mapPoints turns the picture pixel into view coordinates in place, the inverse of what
        // the Eraser does with the touch.
        float[] point = {x, y};
        eraser.getImageMatrix().mapPoints(point);
        ((ViewGroup) activity.findViewById(R.id.mParent)).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
    }

    /** A drag through points of the picture (x, y pairs). */
    private void drag(float... points) {
        // The first pair becomes ACTION_DOWN and the rest ACTION_MOVE.
        for (int i = 0; i < points.length; i += 2) {
            touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        }
        // The lift records one undo step and, in cut mode, closes the outline; a drag of one pair
        // is a DOWN and an UP, which still paints a dot because DOWN falls through to the drawing
        // case.
        touch(MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
    }

    /**
     * The shown drawable wraps the edited bitmap itself, so pixels are read in picture coordinates
     * and reflect each edit without drawing the view.
     */
    private int pixel(int x, int y) {
        return ((BitmapDrawable) eraser.getDrawable()).getBitmap().getPixel(x, y);
    }

    /**
     * View pixels per picture pixel under the fitted matrix; for example, a 100-pixel picture
     * fitted into a 480-pixel-wide view gives 4.8.
     */
    private float scale() {
        return eraser.getImageMatrix().mapRadius(1);
    }

    @Test
    public void anErasedPictureIsSavedWithItsTransparencyAndPreviewed() throws Exception {
        openRedSquare();
        // The picture's view has a repeating background behind it, seen where pixels are erased.
        assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable) eraser.getBackground()).getTileModeX());
        assertEquals(Color.RED, pixel(50, 50));

        // Erases a stripe along y = 50 from x = 30 to 70.
        drag(30, 50, 70, 50);
        shadowOf(activity).clickMenuItem(R.id.save_img);

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra("key_goto");
        assertTrue(path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Brisatix/"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // A zero alpha in the file shows the PNG keeps the erased transparency, while (50, 10),
        // far from the stripe, stays red.
        assertEquals(0, Color.alpha(saved.getPixel(50, 50)));
        assertEquals(Color.RED, saved.getPixel(50, 10));
        // Exactly one works row (img_type 3) exists, with the saved path, and the media scanner
        // was given that path.
        assertEquals(Collections.singletonList(path), paths(3));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertTrue(activity.isFinishing());

        // The preview is built from the very intent the eraser started.
        PreviewActivity shown = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        ImageView picture = (ImageView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(100, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void repairBringsBackWhatEraseCleared() throws Exception {
        openRedSquare();
        drag(30, 50, 70, 50);
        assertEquals(0, pixel(50, 50));
        tab(R.id.repair);
        drag(30, 50, 70, 50);
        assertEquals(Color.RED, pixel(50, 50));
    }

    @Test
    public void theCutKeepsOnlyTheInsideOfTheOutline() throws Exception {
        openRedSquare();
        tab(R.id.cut);
        drag(20, 20, 80, 20, 80, 80, 20, 80);
        assertEquals(Color.RED, pixel(50, 50));
        assertEquals(0, pixel(10, 10));
        assertEquals(0, pixel(90, 50));
    }

    @Test
    public void undoAndRedoStepThroughTheDragsAndANewDragDropsTheRedo() throws Exception {
        openRedSquare();
        drag(30, 50, 70, 50);
        activity.findViewById(R.id.undo).performClick();
        assertEquals(Color.RED, pixel(50, 50));
        activity.findViewById(R.id.redo).performClick();
        assertEquals(0, pixel(50, 50));

        // Undoing to step 0 and dragging again drops the erased-middle step and adds the new one,
        // so redo has nowhere to go: the middle stays red and only y = 20 is erased.
        activity.findViewById(R.id.undo).performClick();
        drag(30, 20, 70, 20);
        activity.findViewById(R.id.redo).performClick();
        assertEquals(Color.RED, pixel(50, 50));
        assertEquals(0, pixel(50, 20));
    }

    @Test
    public void theBarsSetTheBrushSizeAndHowFarAboveTheFingerItWorks() throws Exception {
        // Both bar values are given in view pixels, scaled from picture pixels, so the brush
        // radius is 5 picture pixels and it works 20 picture pixels above the finger.
        openRedSquare();
        ((SeekBar) activity.findViewById(R.id.size)).setProgress(Math.round(5 * scale()));
        ((SeekBar) activity.findViewById(R.id.offset)).setProgress(Math.round(20 * scale()));

        // A finger at picture (50, 70) therefore works at (50, 50).
        touch(MotionEvent.ACTION_DOWN, 50, 70);
        Bitmap circle = Bitmap.createBitmap(eraser.getWidth(), eraser.getHeight(), Bitmap.Config.ARGB_8888);
        eraser.getCircleView().draw(new Canvas(circle));
        // The circle is drawn around (50, 50) with radius 5, so its top rim passes through (50,
        // 45).
        float[] rim = {50, 45};
        eraser.getImageMatrix().mapPoints(rim);
        assertNotEquals(0, Color.alpha(circle.getPixel(Math.round(rim[0]), Math.round(rim[1]))));
        touch(MotionEvent.ACTION_UP, 50, 70);

        // The point 20 above the finger is erased, the finger's own spot is not, and (50, 58), 8
        // pixels below the brush centre, lies outside the radius and stays red.
        assertEquals(0, pixel(50, 50));
        assertEquals(Color.RED, pixel(50, 70));
        assertEquals(Color.RED, pixel(50, 58));
    }

    @Test
    public void aRotatedEraserKeepsOneSetOfBarsAndTheyStillMoveTheBrush() throws Exception {
        openRedSquare();
        controller.recreate();
        activity = controller.get();
        eraser = activity.findViewById(R.id.eraser);
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());

        ((SeekBar) activity.findViewById(R.id.offset)).setProgress(Math.round(20 * scale()));
        drag(50, 70);
        assertEquals(0, pixel(50, 50));
        assertEquals(Color.RED, pixel(50, 70));
    }

    @Test
    public void zoomMovesAndScalesThePictureWithoutEditingIt() throws Exception {
        openRedSquare();
        tab(R.id.zoom);
        float scale = scale();
        float[] before = new float[9];
        eraser.getImageMatrix().getValues(before);

        drag(50, 50, 60, 50);
        float[] after = new float[9];
        eraser.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 10 * scale, after[Matrix.MTRANS_X], 0.5f);
        assertEquals(Color.RED, pixel(50, 50));

        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // Events go straight to the Eraser: the DOWN at (100, 300) sets the last point, and the
        // POINTER_DOWN with a span of 100 sets the last span without moving anything.
        eraser.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        eraser.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 100));
        // The span grows from 100 to 200, so the picture scales by 200 / 100 = 2 around the
        // fingers' middle, while the middle's shift from x 150 to 200 only translates.
        eraser.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, fingers, 200));
        assertEquals(2 * scale, scale(), 0.01f);
    }

    /**
     * Two fingers on the line y = 300, the first at x = 100 and the second span pixels to its
     * right, so their distance is span.
     */
    private static MotionEvent pinch(int action, MotionEvent.PointerProperties[] fingers, float span) {
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[0].y = 300;
        at[1].x = 100 + span;
        at[1].y = 300;
        return MotionEvent.obtain(0, 0, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void savingToastsWhenStorageIsBusyOrThereIsNoPicture() throws Exception {
        openRedSquare();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf(activity).clickMenuItem(R.id.save_img);
        assertEquals(activity.getString(R.string.storage_busy), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Opened on a path with no file, saving must report the create-file error and add no works
        // row.
        open("/no/such/picture.png");
        drag(30, 50, 70, 50);
        shadowOf(activity).clickMenuItem(R.id.save_img);
        assertEquals(activity.getString(R.string.create_file_exception), ShadowToast.getTextOfLatestToast());
        assertEquals(0, paths(3).size());
    }
}
