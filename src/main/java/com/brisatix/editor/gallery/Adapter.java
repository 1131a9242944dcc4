/*
 * Binds a Cursor of images to a RecyclerView grid: each row becomes one inflated image view loaded
 * by Glide from the cursor's column 1. Rows are shown in reverse cursor order, and a tap hands
 * that row's column 1 string to the SelectedImageListener. The caller owns the cursor, and it must
 * stay open while the adapter is in use.
 */
package com.brisatix.editor.gallery;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brisatix.editor.R;

public class Adapter extends RecyclerView.Adapter<Adapter.Holder> {

    private Context context;
    private Cursor cursor;

    /**
     * Invoked on the main thread for each tap; it gets the same column 1 string that was loaded
     * into the cell.
     */
    private SelectedImageListener listener;
    public interface SelectedImageListener {
        void onClickImage(String path);
    }

    public Adapter(Context context, Cursor cursor, SelectedImageListener listener) {
        this.context = context;
        this.cursor = cursor;
        this.listener = listener;
    }

    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        return new Holder(view);
    }

    // Items are shown newest first, so positions are read from the end of the cursor
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        // Example: with 5 rows, position 0 reads row 4 and position 4 reads row 0. If the move
        // fails, the recycled view keeps its old image.
        if (cursor.moveToPosition(cursor.getCount() - position - 1)) {
            Glide.with(context)
                    .load(cursor.getString(1))
                    .into(holder.item);
        }
        holder.item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The shared cursor moves on every bind, so the tap moves it back to this cell's
                // row before reading it.
                cursor.moveToPosition(cursor.getCount() - position - 1);
                listener.onClickImage(cursor.getString(1));
            }
        });
    }

    public int getItemCount() {
        // A null cursor, as from a query that failed, shows no items.
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Its item_gallery layout root must be an ImageView, or the cast fails.
     */
    class Holder extends RecyclerView.ViewHolder {
        ImageView item;
        Holder(View v) {
            super(v);
            item = (ImageView) v;
        }
    }

}
