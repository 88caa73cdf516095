/*
 * Opens MainActivity on its third tab and clicks the settings rows, reading back the data URI of
 * each intent they start. By default each store row goes to a market: URI. Once activity checking
 * is on and only a browser handles http and https ACTION_VIEW intents, the same rows give web
 * addresses instead.
 */
package me.talrerix.postnumber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The settings tab's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        ((TabLayout) activity.findViewById(R.id.main_tab_layout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the data URI of the activity the row started; the rating row and the version row
     * both point at the app's own store page.
     */
    private String clickRow(int id) {
        activity.findViewById(id).performClick();
        return shadow.getNextStartedActivity().getDataString();
    }

    @Test
    public void rowsShowVersionDescriptionAndOpenStore() {
        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        activity.findViewById(R.id.app_description_layout).performClick();
        assertEquals(activity.getString(R.string.app_description_message), TestSupport.latestDialogMessage());
        assertEquals("market://details?id=me.talrerix.postnumber", clickRow(R.id.rating_us_layout));
        assertEquals("market://details?id=me.talrerix.postnumber", clickRow(R.id.app_version_layout));
        assertEquals("market://search?q=pub:example.dev", clickRow(R.id.more_apps_layout));
    }

    @Test
    public void withoutStoreAppRowsOpenWebPages() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // With checkActivities on, an intent starts only if a registered activity resolves it, so
        // a market: URI finds no handler here and the rows must give web URLs: https for rating,
        // http for more apps.
        shadowOf(activity.getApplication()).checkActivities(true);

        assertEquals("https://play.google.com/store/apps/details?id=me.talrerix.postnumber", clickRow(R.id.rating_us_layout));
        assertEquals("http://market.android.com/search?q=pub:example.dev", clickRow(R.id.more_apps_layout));
    }
}
