/*
 * Drives the rating prompt through a full cycle. A map link opened in the main screen's web view
 * starts the map screen for a result, and that screen runs its lookup against the stub server. Its
 * RESULT_OK is handed back to the main screen several times: cancelling keeps the flag unset,
 * confirming sets it and opens the market link, and after that no further dialog appears.
 */
package me.talrerix.postnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import kakaolocal.KakaoLocalApiServer;

import me.talrerix.postnumber.activity.AddressMapActivity;
import me.talrerix.postnumber.data.AddressPreference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A location found on the map screen makes the main screen ask once for a rating.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    @BeforeClass
    public static void startApi() throws Exception {
        KakaoLocalApiServer.start();
    }

    @Test
    public void foundLocationAsksForRatingUntilRated() throws Exception {
        TestSupport.freshStore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Forces the unrated state so the first result must prompt.
        AddressPreference.setRatedAppFlag(main, false);

        WebView webView = main.findViewById(R.id.webview_view);
        // Following this map URL in the web view makes the main screen start the map screen for a
        // result.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://address-page.example/map?q=" + AddressMapTest.CITY_HALL);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();

        AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class, request.intent).setup().get();
        // One child in the holder means the lookup succeeded and the map was added.
        TestSupport.waitFor(() -> ((android.view.ViewGroup) map.findViewById(R.id.map_view)).getChildCount() == 1);
        map.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());

        shadowOf(main).receiveResult(request.intent, shadowOf(map).getResultCode(), null);
        assertEquals(main.getString(R.string.rate_app_message), TestSupport.latestDialogMessage());
        TestSupport.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(AddressPreference.isRatedApp(main));

        // The flag is still false after cancelling, so the same result prompts again.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        TestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AddressPreference.isRatedApp(main));
        // The market link carries the application package as its id.
        assertEquals("market://details?id=me.talrerix.postnumber", shadowOf(main).getNextStartedActivity().getDataString());

        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Once rated, a further OK result adds no dialog, so the count stays the same.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
