package com.brisatix.editor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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

    /** Runs what the main thread has queued, e.g. posted work and AsyncTask results. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
