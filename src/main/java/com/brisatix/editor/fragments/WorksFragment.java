package com.brisatix.editor.fragments;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisatix.editor.DATABASE.ImagesContent;
import com.brisatix.editor.R;
import com.brisatix.editor.gallery.Adapter;

import java.io.File;

/**
 * One tab of the saved-images grid. isBack chooses backgrounds (img_type 2) or works (img_type 3).
 */
public class WorksFragment extends Fragment implements Runnable{

    private boolean isBack;
    private Cursor cursor;
    private ContentResolver resolver;

    /** For the fragment manager when it recreates the fragment; isBack comes from the arguments. */
    public WorksFragment() {
    }

    public WorksFragment(boolean isBack) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("isBack", isBack);
        setArguments(arguments);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isBack = requireArguments().getBoolean("isBack");
        // run() may go on after the fragment has left its activity, so it keeps the resolver.
        resolver = requireContext().getContentResolver();
        RecyclerView recyclerView = new RecyclerView(requireContext());
        String select = "img_type = ?";
        String[] where;
        if (isBack) {
            where = new String[]{String.valueOf(2)};
        } else {
            where = new String[]{String.valueOf(3)};
        }
        // All columns are requested. Adapter and run() expect column 0 to be _id and column 1 the
        // file path.
        cursor = resolver.query(ImagesContent.CONTENT_URI, null, select,where, null);

        // The cleanup in run() goes to AsyncTask's background executor, with a cursor of its own,
        // while the grid is built from this one.
        AsyncTask.execute(this);

        Adapter adapter = new Adapter(requireContext(), cursor, new Adapter.SelectedImageListener() {
            @Override
            public void onClickImage(String path) {
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), getResources().getInteger(R.integer.numImg)));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // An empty result shows the empty_grid layout instead of the grid. A null cursor still
        // returns the RecyclerView.
        if (cursor != null && cursor.getCount() == 0) {
            return getLayoutInflater().inflate(R.layout.empty_grid, container, false);
        } else {
            return recyclerView;
        }
    }

    // Removes database entries whose image file no longer exists
    @Override
    public void run() {
        // The grid moves and closes the field's cursor on the main thread meanwhile.
        Cursor cursor = resolver.query(ImagesContent.CONTENT_URI, null,
                "img_type = ?", new String[]{String.valueOf(isBack ? 2 : 3)}, null);
        for (int i = 0; i  < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            // Column 1 is read as the absolute file path of the stored image.
            File image = new File(cursor.getString(1));
            if (!image.exists()) {
                // Deletes by row id, taken from column 0.
                resolver.delete(ImagesContent.CONTENT_URI,
                        "_id = ?",
                        new String[]{ String.valueOf(cursor.getInt(0)) });
            }
        }
        cursor.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cursor belongs to this fragment and is closed with its view.
        if (cursor != null) {
            cursor.close();
        }
    }
}
