/*
 * Text view that paints its glyphs with a diagonal two-color gradient taken from the GradientColor
 * attributes. init reads the colors, measures the current text and sets the shader on the paint,
 * once, at construction.
 */
package com.brisatix.editor.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.brisatix.editor.R;

public class GradientText extends AppCompatTextView {

    public GradientText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }


    public GradientText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.GradientColor, 0, 0);
        // The end color goes to the top and the start color to the bottom. Both default to
        // colorAccent, giving one flat color when neither is set.
        int topColor = typedArray.getColor(R.styleable.GradientColor_android_endColor, getResources().getColor(R.color.colorAccent));
        int bottomColor = typedArray.getColor(R.styleable.GradientColor_android_startColor, getResources().getColor(R.color.colorAccent));
        typedArray.recycle();

        Rect rect = new Rect();
        // Bounds are measured from the text present at construction and are relative to the
        // baseline, so top is negative; text set later keeps this gradient.
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), rect);
        // Runs from bottom-left to top-right: with bounds 0, -40, 200, 10 it goes from (0,10) in
        // bottomColor to (200,-40) in topColor, and CLAMP holds the end colors beyond.
        getPaint().setShader(new LinearGradient(rect.left, rect.bottom, rect.right, rect.top, bottomColor, topColor, Shader.TileMode.CLAMP));
    }
}
