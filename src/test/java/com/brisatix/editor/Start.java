package com.brisatix.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app as the launcher does, on the device of {@link Device}, and writes a picture of
 * its screen to target/start.png. -Dstart.pictures=DIR first copies DIR's files into the
 * device's DCIM folder, where the app's image browser finds them.
 */
public class Start extends Device {

    @Test
    public void start() throws Exception {
        String pictures = System.getProperty("start.pictures");
        File[] files = pictures == null ? null : new File(pictures).listFiles();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        for (File file : files == null ? new File[0] : files) {
            Files.copy(file.toPath(), new File(dcim, file.getName()).toPath());
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        System.out.println("The app's screen: " + screenshot(activity, "start"));
    }
}
