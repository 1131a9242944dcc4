/*
 * Shows two seek bars and forwards their progress to the Eraser's circle view, where "size" sets
 * the radius and "offset" sets the offset. EraserActivity supplies the circle view through
 * setCircleView, which must happen before any progress change, because onProgressChanged uses the
 * field directly.
 */
package com.brisatix.editor.Eraser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.brisatix.editor.R;

public class EraserFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private Eraser.CircleView circleView;

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_eraser, container, false);
        SeekBar size = inflatedView.findViewById(R.id.size);
        SeekBar offset = inflatedView.findViewById(R.id.offset);
        size.setOnSeekBarChangeListener(this);
        offset.setOnSeekBarChangeListener(this);
        return inflatedView;
    }

    @Override
    public void onProgressChanged( SeekBar seekBar, int progress,   boolean fromUser) {
        // Progress is passed on unscaled, so a size bar at 40 calls setRadius(40). The range comes
        // from the layout.
        if (seekBar.getId() == R.id.size)
            circleView.setRadius(progress);
        else if (seekBar.getId() == R.id.offset) {
            circleView.setOffset(progress);
        }
    }

    /**
     * Only progress changes matter here. The start and stop callbacks are required by the
     * interface and do nothing.
     */
    @Override
    public void onStartTrackingTouch( SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch( SeekBar seekBar) {
    }

    /**
     * Package-private, so it is reached only from EraserActivity in this package.
     */
    void setCircleView( Eraser.CircleView circleView) {
        this.circleView = circleView;
    }
}
