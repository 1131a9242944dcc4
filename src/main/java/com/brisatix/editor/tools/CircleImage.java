/*
 * Draws its image clipped to a rectangle with rounded corners of radius 100 dp. init converts that
 * radius to pixels once, onSizeChanged records the view bounds, and onDraw clips to the rounded
 * path before the normal image drawing, so the size must be known before the first draw.
 */
package com.brisatix.editor.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImage extends AppCompatImageView {
    private float radius = 100f;
    private Path path;
    private RectF rect;


    public CircleImage(Context context) {
        super(context);
        init(context);
    }

    public CircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        path = new Path();

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a density of 2.0 turns 100 into 200 pixels.
        radius *= metrics.density;
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        rect = new RectF(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
