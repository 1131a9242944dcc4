/*
 * Lets the user pick an image from the device's MediaStore and sends it on according to the
 * key_goto extra. Code 205 stores the path as the profile picture in ImagesContent, code 203 opens
 * EraserActivity with the path as the SEND extra, and any other value does neither. Every pick
 * ends the activity. The grid reads from a cursor that stays open until onDestroy.
 */
package com.brisatix.editor.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisatix.editor.DATABASE.ImagesContent;
import com.brisatix.editor.Eraser.EraserActivity;
import com.brisatix.editor.R;

public class BrowserActivity extends AppCompatActivity {

    /**
     * Kept as a field because the Adapter reads it for the activity's whole life.
     */
    private Cursor cursor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browser_activity);

        RecyclerView recyclerView = findViewById(R.id.photos_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.numImg)));
        // The projection puts DATA at index 1, which is the column the Adapter loads and passes
        // back. With no sort order, the provider's default order applies, and the Adapter shows it
        // reversed.
        cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, null);

        // The empty message shows only for a non-null, empty cursor; a null cursor leaves a blank
        // grid.
        if (cursor != null && cursor.getCount() == 0) {
            findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
        }

        Adapter adapter = new Adapter(getBaseContext(), cursor, new Adapter.SelectedImageListener() {
            @Override
            public void onClickImage(String path) {
                // A missing extra gives 0, so neither branch runs and the activity just closes.
                int goTo = getIntent().getIntExtra("key_goto", 0);
                if (goTo == 205) {
                    updateProfilePicture(path);
                } else if (goTo == 203) {
                    Intent i = new Intent(BrowserActivity.this, EraserActivity.class);
                    i.putExtra("SEND", path);
                    startActivity(i);
                }
                finish();
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
    }

    // Updates the stored profile picture entry, or inserts it if none exists yet
    private void updateProfilePicture(String path) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("img_path", path);
        contentValue.put("img_name", "profile");
        // Date 0 and the name "profile" are fixed for this row; img_type 1 marks it as the profile
        // entry that the fragments query.
        contentValue.put("img_date", 0);
        contentValue.put("img_type", 1);

        String[] where = {String.valueOf(1)};
        String select = "img_type = ?";
        String projection = "img_path";

        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(ImagesContent.CONTENT_URI, new String[]{projection}, select, where, null);
        // If the query gives null, neither update nor insert runs and the picture is unchanged.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // The update rewrites every img_type 1 row, so more than one such row would all
                // get the new path.
                resolver.update(ImagesContent.CONTENT_URI, contentValue, select, where);
            } else {
                resolver.insert(ImagesContent.CONTENT_URI, contentValue);
            }
            cursor.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the MediaStore cursor the Adapter was reading, if the query gave one.
        if (cursor != null)
            cursor.close();
    }
}
