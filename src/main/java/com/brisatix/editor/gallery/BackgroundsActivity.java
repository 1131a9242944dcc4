/*
 * Hosts a ViewPager with Pager's two WorksFragment pages and links it to a TabLayout that shows
 * Pager's page titles.
 */
package com.brisatix.editor.gallery;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brisatix.editor.R;

public class BackgroundsActivity extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.background_activity);

        ViewPager pager = findViewById(R.id.view_pager);
        // The Pager gets this activity as its Context for the tab title strings.
        pager.setAdapter(new Pager(getSupportFragmentManager(), this));

        TabLayout layout = findViewById(R.id.selected);
        layout.setupWithViewPager(pager);
    }

}
