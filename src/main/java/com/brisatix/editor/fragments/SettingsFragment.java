/*
 * Settings screen that shows the profile picture, lets the user change it and shares a text
 * message. Tapping the profile row opens BrowserActivity with code 205, and BrowserActivity then
 * writes the picked path into the ImagesContent row with img_type 1. The picture is read from that
 * row when the view is created and again in onStart, so a change made in the browser shows once
 * the user comes back. If the storage write permission is missing, the hosting activity is asked
 * to request it with REQUEST_CHANGE_PICTURE.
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
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.brisatix.editor.DATABASE.ImagesContent;
import com.brisatix.editor.MainActivity;
import com.brisatix.editor.R;
import com.brisatix.editor.gallery.BrowserActivity;
import com.brisatix.editor.tools.CircleImage;

/**
 * Fragment for the settings tab; it has no explicit constructor, so the implicit no-argument one
 * serves the fragment manager.
 */
public class SettingsFragment extends Fragment  {

    /**
     * Glide target for the stored profile picture; it is set in onCreateView before any load.
     */
    private CircleImage mProfile;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        RelativeLayout changeProfile = view.findViewById(R.id.changeProfile);
        mProfile = view.findViewById(R.id.my_profile);
        loadProfilePicture();


        changeProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendRequestPermissions();
            }
        });

        // ACTION_SEND with text/plain, wrapped in a chooser so the user picks the app each time.
        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
                // The subject is a fixed literal, while the body comes from a string resource.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Pic.cut");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
            }
        });

        return view;
    }

    private void sendRequestPermissions() {
        Intent browser = new Intent(requireContext(), BrowserActivity.class);
        // Code 205 makes BrowserActivity save the picked image as the profile picture.
        browser.putExtra("key_goto", 205);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startActivity(browser);
        } else {
            if (requireContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(browser);
            } else {
                // The result goes to the activity's onRequestPermissionsResult with
                // REQUEST_CHANGE_PICTURE, and this method does not start the browser on that path.
                requireActivity().requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MainActivity.REQUEST_CHANGE_PICTURE);
            }
        }
    }

    /**
     * Loads only if the cursor has rows and leaves the view unchanged otherwise; the cursor is
     * closed on both paths.
     */
    private void loadProfilePicture() {
        ContentResolver resolver = requireContext().getContentResolver();
        String[] projection = {"img_path"};
        String select = "img_type = ?";
        String[] where = new String[]{String.valueOf(1)};
        Cursor cursor = resolver.query(ImagesContent.CONTENT_URI, projection, select, where, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String path = cursor.getString(0);
            Glide.with(requireContext())
                    .load(path)
                    .into(mProfile);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Coming back from BrowserActivity restarts the fragment, so the picture is read again here.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadProfilePicture();
    }
}
