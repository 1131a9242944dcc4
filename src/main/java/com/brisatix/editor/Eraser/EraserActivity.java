/*
 * Edits one image file whose path arrives as the "SEND" extra, showing it in an Eraser view over a
 * tiled background. The bottom navigation switches the Eraser between repair, erase, select and
 * move modes, and an EraserFragment whose seek bars resize and offset the Eraser's circle view is
 * placed below it. Undo and redo buttons step through the Eraser's history. Saving hands the
 * result string to PreviewActivity, unless it is one of two failure markers, in which case a toast
 * is shown.
 */
package com.brisatix.editor.Eraser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.brisatix.editor.PreviewActivity;
import com.brisatix.editor.R;

public class EraserActivity extends AppCompatActivity {

    Eraser mEraser;
    /**
     * Each tab maps to one mode setter. An id that is not listed changes nothing but still returns
     * true, so the tab is still shown as selected.
     */
    BottomNavigationView.OnNavigationItemSelectedListener itemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected( MenuItem item) {
            switch (item.getItemId()) {
                case R.id.repair:
                    mEraser.setRepair();
                    break;
                case R.id.eraser:
                    mEraser.setErasing();
                    break;
                case R.id.cut:
                    mEraser.setSelect();
                    break;
                case R.id.zoom:
                    mEraser.setMoving();
                    break;
            }
            return true;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);


        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);


        BottomNavigationView navigation = findViewById(R.id.selection);
        // Looked up before the fragment is wired, because the fragment needs the circle view that
        // this Eraser owns.
        mEraser = findViewById(R.id.eraser);

        // After a configuration change the fragment manager has brought back the fragment, which
        // needs this activity's circle view as much as a new one does.
        EraserFragment eraserFragment = savedInstanceState == null ? new EraserFragment()
                : (EraserFragment) getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        // Has to be set before the fragment's seek bars can report progress, since the fragment
        // uses the field without checking it.
        eraserFragment.setCircleView(mEraser.getCircleView());
        navigation.setOnNavigationItemSelectedListener(itemSelectedListener);

        mEraser.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("SEND")));

        ((RelativeLayout) findViewById(R.id.mParent)).addView(mEraser.getCircleView());

        findViewById(R.id.undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                mEraser.backToPrev();
            }
        });
        findViewById(R.id.redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                mEraser.goToNext();
            }
        });
        // Repeating the tile on both axes makes this small bitmap fill the whole view behind the
        // image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.transparent_bg);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT , Shader.TileMode.REPEAT);
        mEraser.setBackgroundDrawable(bitmapDrawable);
        // After recreation the fragment manager has already restored the fragment in the
        // container, so adding it again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_fragment, eraserFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.save_img: {
                // matches() must cover the whole string, so only exactly "FAILURE_IO" or "BUSY_S"
                // count as failures. Any other string is passed on as "key_goto".
                String result = mEraser.savePicture(this);
                if (result.matches("FAILURE_IO")) {
                    Toast.makeText(this, getString(R.string.create_file_exception), Toast.LENGTH_LONG).show();
                }
                else if (result.matches("BUSY_S")) {
                    Toast.makeText(this, getString(R.string.storage_busy), Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent(this, PreviewActivity.class);
                    intent.putExtra("key_goto", result);
                    startActivity(intent);
                    // The editor is closed so that going back from the preview does not return to
                    // it.
                    finish();
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
