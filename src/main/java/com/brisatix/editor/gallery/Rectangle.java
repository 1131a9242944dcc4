/*
 * Image view whose height follows the shown image's aspect ratio at the width it is given.
 */
package com.brisatix.editor.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class Rectangle extends AppCompatImageView {

    /**
     * Starting at 1 and 1 gives a ratio of 1, so the view is square until an image is set.
     */
    private int bitHeight =1;
    private int bitWidth =1;

    public Rectangle(Context context) {
        super(context);
    }

    public Rectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Rectangle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap keeps the previous size.
        if (bitmap != null) {
            bitHeight = bitmap.getHeight();
            bitWidth = bitmap.getWidth();
        }
        super.setImageBitmap(bitmap);
    }

    public void setImageDrawable(Drawable drawable) {
        if(drawable != null) {
            bitHeight = drawable.getIntrinsicHeight();
            bitWidth = drawable.getIntrinsicWidth();
        }
        super.setImageDrawable(drawable);
    }

    // Keeps the image's aspect ratio at the available width
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a 200-wide, 300-tall image in a width of 400 gives 300/200 × 400 = 600. The
        // parent's height spec is ignored.
        int height = (int) ((bitHeight *1.0f / bitWidth) * width);
        setMeasuredDimension(width, height);
    }
}
