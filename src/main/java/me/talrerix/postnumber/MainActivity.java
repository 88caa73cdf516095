/*
 * Sets up the main screen's pager and tab strip and keeps them in step. When the address map
 * screen returns RESULT_OK and the stored rated flag is false, it shows a rating dialog.
 * Confirming it sets the flag and opens the store page, trying the market scheme before the web
 * URL.
 */
package me.talrerix.postnumber;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import me.talrerix.postnumber.adapter.MainTabAdapter;
import me.talrerix.postnumber.data.AddressPreference;
import me.talrerix.postnumber.util.DLog;

/**
 * Hosts the three tabs and, after the map screen reports a found location, asks once for a
 * rating until the user has rated the app.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * The request code the tabs use when they open AddressMapActivity.
     */
    public static final int REQUEST_ADDRESS_MAP = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);

        ViewPager viewPager = findViewById(R.id.main_view_pager);
        TabLayout tabLayout = findViewById(R.id.main_tab_layout);
        viewPager.setAdapter(new MainTabAdapter(this, getSupportFragmentManager()));
        // The two listeners link the pager and tabs both ways: swiping selects the tab, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must hold; a cancelled map screen, another request code or an already
        // set flag shows nothing.
        if (requestCode == REQUEST_ADDRESS_MAP && resultCode == RESULT_OK && !AddressPreference.isRatedApp(this)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.rate_app_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is stored before the store opens, so the prompt stops even
                            // if both store intents fail.
                            AddressPreference.setRatedAppFlag(MainActivity.this, true);
                            openStorePage();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    private void openStorePage() {
        try {
            // The market scheme throws ActivityNotFoundException when no store app handles it,
            // which leads to the web page; a failure there is only logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception ex) {
                DLog.e(TAG, "open store page error", ex);
            }
        }
    }
}
