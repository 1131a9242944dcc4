package com.brisatix.editor.Eraser;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.brisatix.editor.DATABASE.ImagesContent;
import com.brisatix.editor.R;
import com.brisatix.editor.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The picture being edited. A drag erases, repairs or outlines a cut, or moves and scales the
 * picture, as the mode chosen by EraserActivity's tabs says. Each edit is one undo/redo step.
 */
public class Eraser extends AppCompatImageView {

    private static final int ERASING = 0;
    private static final int REPAIR = 1;
    private static final int SELECT = 2;
    private static final int MOVING = 3;

    private int mode = ERASING;
    // The picture as it came, which repair brings back, and the edited copy that is shown
    private Bitmap original;
    private Bitmap picture;
    // Draws the edits into picture
    private Canvas editor;
    private final List<Bitmap> steps = new ArrayList<>();
    private int step;
    // Maps picture pixels to view coordinates, and back
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    // The cut's outline, in picture pixels
    private final Path outline = new Path();
    // The outline in view coordinates, as it is drawn
    private final Path shown = new Path();
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CircleView circleView;
    // The previous touch: in picture pixels while editing, in view coordinates while moving
    private float lastX;
    private float lastY;
    private float lastSpan;

    public Eraser(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        circleView = new CircleView(context);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(3);
        line.setColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Takes the picture to edit; null leaves nothing to edit.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        steps.clear();
        step = 0;
        original = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        picture = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (picture != null) {
            editor = new Canvas(picture);
            steps.add(picture.copy(Bitmap.Config.ARGB_8888, false));
        }
        super.setImageBitmap(picture);
        fitPicture();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPicture();
    }

    private void fitPicture() {
        if (picture != null && getWidth() > 0) {
            matrix.setRectToRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            setImageMatrix(matrix);
        }
    }

    public CircleView getCircleView() {
        return circleView;
    }

    public void setErasing() {
        mode = ERASING;
    }

    public void setRepair() {
        mode = REPAIR;
    }

    public void setSelect() {
        mode = SELECT;
    }

    public void setMoving() {
        mode = MOVING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (picture == null) {
            return false;
        }
        if (mode == MOVING) {
            move(event);
            return true;
        }
        // The brush works offset pixels above the finger
        float[] point = {event.getX(), event.getY() - circleView.offset};
        matrix.invert(inverse);
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = point[0];
                lastY = point[1];
                if (mode == SELECT) {
                    outline.moveTo(point[0], point[1]);
                } else {
                    setBrush(inverse.mapRadius(circleView.radius));
                }
                // falls through: the first point is painted or outlined as a move's is
            case MotionEvent.ACTION_MOVE:
                if (mode == SELECT) {
                    outline.lineTo(point[0], point[1]);
                } else {
                    paint(point[0], point[1]);
                }
                circleView.show(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == SELECT) {
                    cut();
                }
                circleView.show(-1, -1);
                addStep();
                break;
        }
        invalidate();
        return true;
    }

    // Erasing clears the pixels under the brush; repair paints the original's pixels back there
    private void setBrush(float radius) {
        brush.setStrokeWidth(2 * radius);
        brush.setShader(mode == ERASING ? null
                : new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        brush.setXfermode(new PorterDuffXfermode(mode == ERASING ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC));
    }

    private void paint(float x, float y) {
        editor.drawLine(lastX, lastY, x, y, brush);
        lastX = x;
        lastY = y;
    }

    // Clears everything outside the closed outline
    private void cut() {
        Paint clear = new Paint();
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        outline.close();
        outline.setFillType(Path.FillType.INVERSE_WINDING);
        editor.drawPath(outline, clear);
        outline.reset();
        outline.setFillType(Path.FillType.WINDING);
    }

    // One finger moves the picture, two pinch-scale it around their middle
    private void move(MotionEvent event) {
        int action = event.getActionMasked();
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float[] p = new float[4];
        int n = 0;
        for (int i = 0; i < event.getPointerCount() && n < 4; i++) {
            if (i != lifted) {
                p[n++] = event.getX(i);
                p[n++] = event.getY(i);
            }
        }
        float x = n > 2 ? (p[0] + p[2]) / 2 : p[0];
        float y = n > 2 ? (p[1] + p[3]) / 2 : p[1];
        float span = n > 2 ? (float) Math.hypot(p[0] - p[2], p[1] - p[3]) : 0;
        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            if (span > 0 && lastSpan > 0) {
                matrix.postScale(span / lastSpan, span / lastSpan, x, y);
            }
            setImageMatrix(matrix);
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
    }

    // A new edit drops the steps that could have been redone
    private void addStep() {
        while (steps.size() > step + 1) {
            steps.remove(steps.size() - 1);
        }
        steps.add(picture.copy(Bitmap.Config.ARGB_8888, false));
        step++;
    }

    public void backToPrev() {
        if (step > 0) {
            showStep(--step);
        }
    }

    public void goToNext() {
        if (step < steps.size() - 1) {
            showStep(++step);
        }
    }

    private void showStep(int index) {
        picture.eraseColor(0);
        editor.drawBitmap(steps.get(index), 0, 0, null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!outline.isEmpty()) {
            outline.transform(matrix, shown);
            canvas.drawPath(shown, line);
        }
    }

    /**
     * Writes the edited picture as a PNG under Pictures/Brisatix/Works and adds it to the works
     * (img_type 3). Returns its path, "BUSY_S" when storage is not writable or "FAILURE_IO".
     */
    public String savePicture(Context context) {
        if (!Utils.isExternalStorageWritable()) {
            return "BUSY_S";
        }
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Brisatix" + File.separator + "Works");
        String date = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
        File file = new File(directory, "Brisatix_" + date + ".png");
        directory.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (picture == null || !picture.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("picture not written");
            }
        } catch (IOException e) {
            file.delete();
            return "FAILURE_IO";
        }
        ContentValues values = new ContentValues();
        values.put("img_name", file.getName());
        values.put("img_date", System.currentTimeMillis());
        values.put("img_type", 3);
        values.put("img_path", file.getAbsolutePath());
        context.getContentResolver().insert(ImagesContent.CONTENT_URI, values);
        Utils.scanPicture(context, file);
        return file.getAbsolutePath();
    }

    /**
     * Drawn over the picture: the brush circle, where the brush works, while a finger is down.
     * It takes no touches, so they reach the picture below.
     */
    public static class CircleView extends View {
        private int radius = 30;
        private int offset;
        private float x = -1;
        private float y;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CircleView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(getResources().getColor(R.color.colorAccent));
        }

        public void setRadius(int radius) {
            this.radius = radius;
            invalidate();
        }

        public void setOffset(int offset) {
            this.offset = offset;
            invalidate();
        }

        // Puts the circle over the finger at (x, y); a negative x hides it
        void show(float x, float y) {
            this.x = x;
            this.y = y;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (x >= 0) {
                canvas.drawCircle(x, y - offset, radius, paint);
            }
        }
    }
}
