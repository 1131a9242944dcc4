package com.brisatix.editor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.brisatix.editor.DATABASE.ImagesContent;

import stubs.ImageService;
import stubs.MediaStoreProvider;

/**
 * The device's part, as a phone has it, for the start and the tests: external storage mounted
 * with its Pictures folder, the storage permission granted, the media store and the image
 * service (stand-ins from stubs/) in place. The window size and native graphics come from
 * robolectric.properties and package-info.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Device {

    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        System.setProperty("pixabay.api", ImageService.start());
    }

    /** Runs what the main thread has queued, e.g. posted work, layout and AsyncTask results. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main thread until the condition holds, for at most ten seconds. */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        return condition.getAsBoolean();
    }

    /** The colour at the middle of what the image view shows. */
    protected static int shownColor(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 20, 20);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 10);
    }

    /** The paths of the images provider's rows of one img_type, in their order. */
    protected List<String> paths(int type) {
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(ImagesContent.CONTENT_URI, new String[]{"img_path"},
                "img_type = ?", new String[]{String.valueOf(type)}, null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    /** Adds a row of one img_type for the file, as the app's screens do. */
    protected void addRow(File file, int type) {
        ContentValues values = new ContentValues();
        values.put("img_path", file.getPath());
        values.put("img_name", file.getName());
        values.put("img_date", 0);
        values.put("img_type", type);
        app.getContentResolver().insert(ImagesContent.CONTENT_URI, values);
    }

    /** Writes a square picture of one colour into the device's DCIM folder. */
    protected static File picture(String name, int color, int size) throws IOException {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        directory.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(directory, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Writes the activity's window as target/NAME.png and returns that file. */
    protected static File screenshot(Activity activity, String name) throws IOException {
        idle();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
