/*
 * Entry screen that keeps HomeFragment or SettingsFragment in one container and swaps between them
 * from the bottom navigation. It also receives permission results and, when the first permission
 * is granted, opens BrowserActivity with a "key_goto" code. Request code 12 yields 203 and request
 * code 13 yields 205. When the permission is refused, a short toast appears instead.
 */
package com.brisatix.editor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.brisatix.editor.fragments.HomeFragment;
import com.brisatix.editor.fragments.SettingsFragment;
import com.brisatix.editor.gallery.BrowserActivity;

public class MainActivity extends AppCompatActivity {


    /**
     * request to get gallery Image
     */
    public static final int REQUEST_ERASER = 12;
    /**
     * The request is made elsewhere under one of these codes, and onRequestPermissionsResult maps
     * each code to the code it sends to BrowserActivity.
     */
    public static final int REQUEST_CHANGE_PICTURE = 13;
    private BottomNavigationView.OnNavigationItemSelectedListener mListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected( MenuItem item) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The current fragment decides what happens. Selecting the tab that is already shown
            // commits nothing and returns false, so its fragment is not recreated.
            Fragment selectFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (item.getItemId() == R.id.home) {
                if (selectFragment instanceof SettingsFragment) {
                    transaction.replace(R.id.container, new HomeFragment()).commit();
                    return true;
                }
                return false;
            } else if (item.getItemId() == R.id.profile) {
                if (selectFragment instanceof HomeFragment) {
                    transaction.replace(R.id.container, new SettingsFragment()).commit();
                    return true;
                }
               return false;
            }
           // Ids other than home and profile are rejected.
           return false;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Only a first creation starts at a new HomeFragment; after a configuration change the
        // fragment manager brings back the one that was shown, and the navigation its tab.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Built once before the switch, and used by whichever case grants.
        Intent intent = new Intent(this,BrowserActivity.class);

        switch (requestCode) {
            case REQUEST_ERASER: {
                // The results array can be empty when the request is cancelled, and only the first
                // result is checked.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intent.putExtra("key_goto", 203);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "You can't", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // As the last case it needs no break, and other request codes do nothing.
            case REQUEST_CHANGE_PICTURE :{
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intent.putExtra("key_goto", 205);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "You can't", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
}
