/*
 * Feeds BackgroundsActivity's ViewPager with two WorksFragment pages and their tab titles.
 */
package com.brisatix.editor.gallery;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brisatix.editor.R;
import com.brisatix.editor.fragments.WorksFragment;

public class Pager extends FragmentPagerAdapter {
    private Context context;

    Pager(FragmentManager fm,Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Position 0 gives the works page (isBack false, img_type 3); any other position gives the
     * backgrounds page (img_type 2).
     */
    public Fragment getItem(int position) {
        if (position ==0) {
            return new WorksFragment(false);
        } else {
            return new WorksFragment(true);
        }
    }

    public CharSequence getPageTitle(int position) {
        if (position ==0) {
            return context.getString(R.string.works);
        }  else {
            return context.getString(R.string.backgrounds);
        }
    }

    /**
     * Two pages, so only positions 0 and 1 are asked for.
     */
    public int getCount() {
        return 2;
    }
}
