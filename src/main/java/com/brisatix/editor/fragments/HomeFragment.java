/*
 * Builds the home screen: it inflates the layout, shows the stored profile picture and wires three
 * tiles that open the backgrounds gallery, the store, or the image browser for the eraser. The
 * profile picture is the img_path of the first ImagesContent row with img_type 1, loaded by Glide
 * into the round image view. On API 23 and up the app bar changes look with the scroll offset; on
 * older versions it gets a fixed shadow drawable. The eraser tile checks the storage write
 * permission first, and if it is missing, it asks the hosting activity to request it instead of
 * opening the browser.
 */
package com.brisatix.editor.fragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.brisatix.editor.DATABASE.ImagesContent;
import com.brisatix.editor.MainActivity;
import com.brisatix.editor.R;
import com.brisatix.editor.gallery.BackgroundsActivity;
import com.brisatix.editor.gallery.BrowserActivity;
import com.brisatix.editor.gallery.StoreActivity;
import com.brisatix.editor.tools.CircleImage;

/**
 * Fragment for the home tab; keeps the views it changes after inflation.
 */
public class HomeFragment extends Fragment {

    /**
     * Target of the Glide load in loadProfilePicture; it must be found before that method runs.
     */
    private CircleImage image;
    /**
     * Used by the scroll listener to switch the bar between a flat and a raised look.
     */
    private RelativeLayout appBar;
    /**
     * The fragment manager needs a public no-argument constructor to recreate the fragment.
     */
    public HomeFragment() {}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linear = (LinearLayout) inflater.inflate(R.layout.home_fragment, container, false);

        final ScrollView scroller = linear.findViewById(R.id.mainScroller);
        image = linear.findViewById(R.id.profile);
        appBar = linear.findViewById(R.id.appBar);

        // Runs after image is assigned, since Glide loads straight into that view.
        loadProfilePicture();
        // View.setOnScrollChangeListener exists only from API 23, so older devices take the static
        // branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            scroller.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Offset 0 means the content is at the top: the bar blends with the background
                    // and has no elevation; any other offset gives the primary color and an
                    // elevation of 7 pixels.
                    if(scrollY==0){
                        appBar.setBackgroundColor(getResources().getColor(R.color.background));
                        appBar.setElevation(0);
                    } else {
                        appBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        appBar.setElevation(7);
                    }
                }
            });
        }else {
            // Without a scroll listener the bar keeps this shadow drawable whatever the scroll
            // position.
            appBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow));
        }


        linear.findViewById(R.id.background_gallery)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent goGallery = new Intent(requireContext(), BackgroundsActivity.class);
                        startActivity(goGallery);
                    }
                });

        linear.findViewById(R.id.store_widget)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent goStore = new Intent(requireContext(), StoreActivity.class);
                        startActivity(goStore);
                    }
                });

        linear.findViewById(R.id.eraser_go)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Opens the browser at once or asks for permission first; see
                        // sendRequestPermissions.
                        sendRequestPermissions();
                    }
                });

        return linear;
    }

    /**
     * If the query gives null or no rows, it returns and leaves the view's own drawable; with more
     * than one img_type 1 row, only the first is shown.
     */
    private void loadProfilePicture() {
        ContentResolver resolver = requireContext().getContentResolver();
        String[] projection = {"img_path"};
        String select = "img_type = ?";
        String[] where = new String[]{String.valueOf(1)};
        Cursor cursor = resolver.query(ImagesContent.CONTENT_URI, projection, select, where, null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null)
                cursor.close();
            return;
        }
        // A fresh cursor sits before its first row, so it must be moved before getString.
        cursor.moveToFirst();
        String path = cursor.getString(0);
        Glide.with(requireContext())
                .load(path)
                .into(image);

        cursor.close();
    }

    private void sendRequestPermissions() {
        Intent browser = new Intent(requireContext(), BrowserActivity.class);
        // Code 203 makes BrowserActivity open EraserActivity with the picked path.
        browser.putExtra("key_goto", 203);
        // Below API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startActivity(browser);
        } else {
            if (requireContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(browser);
            } else {
                // The request goes through the activity, so the result reaches the activity's
                // onRequestPermissionsResult with REQUEST_ERASER, and this method does not start
                // the browser on that path.
                requireActivity().requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MainActivity.REQUEST_ERASER);
            }
        }
    }

}
