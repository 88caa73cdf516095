/*
 * Exercises the map screen against the stub API server. open starts the screen while holding back
 * its AsyncTask lookup, and waitForLookup checks the progress view, releases the held tasks and
 * waits for the progress to hide. The tests then inspect the marker, the navigation and map
 * intents, the clipboard and share text, and the result code left by back and up. HELD is static
 * and shared by both helpers, and it is emptied each time a lookup is released.
 */
package me.talrerix.postnumber;

import static me.talrerix.postnumber.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kakaolocal.KakaoLocalApiServer;

import me.talrerix.postnumber.activity.AddressMapActivity;
import me.talrerix.postnumber.data.AddressData;

import net.daum.mf.map.api.MapLayout;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The map screen looks the address up through the API (the stub server here), then
 * navigates and offers its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressMapTest {

    /**
     * Also used by RatePromptTest; the stub server answers this address with the coordinates
     * asserted below.
     */
    static final String CITY_HALL = "서울특별시 중구 세종대로 110";

    @BeforeClass
    public static void startApi() throws Exception {
        KakaoLocalApiServer.start();
    }

    /** Opens the screen with the lookup held back, so the progress can be seen before it runs. */
    static AddressMapActivity open(AddressData data) {
        // While this executor is set, any AsyncTask started during setup is only queued in HELD,
        // so the progress view stays visible.
        ShadowPausedAsyncTask.overrideExecutor(HELD::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressMapActivity.class)
                .putExtra(AddressMapActivity.KEY_PARCELABLE_ADDRESS_DATA, data);
        AddressMapActivity activity = Robolectric.buildActivity(AddressMapActivity.class, intent).setup().get();
        // The real pool is restored at once, so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return activity;
    }

    static void waitForLookup(AddressMapActivity activity) throws Exception {
        View progress = activity.findViewById(R.id.progressbar_layout);
        assertEquals(View.VISIBLE, progress.getVisibility());
        while (!HELD.isEmpty()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(HELD.remove(0));
        }
        // The screen hides the progress as INVISIBLE, not GONE, once the lookup ends.
        waitFor(() -> progress.getVisibility() == View.INVISIBLE);
    }

    private static final List<Runnable> HELD = new ArrayList<>();

    @Test
    public void foundAddressShowsMapAndNavigates() throws Exception {
        AddressMapActivity activity = open(new AddressData("id", "City Hall", "04524", CITY_HALL, ""));
        waitForLookup(activity);

        ViewGroup mapHolder = activity.findViewById(R.id.map_view);
        // The map view sits inside a MapLayout that is the holder's first child.
        MapView map = ((MapLayout) mapHolder.getChildAt(0)).getMapView();
        MapPOIItem[] markers = map.getPOIItems();
        assertEquals(1, markers.length);
        assertEquals("City Hall", markers[0].getItemName());
        MapPoint.GeoCoordinate point = markers[0].getMapPoint().getMapPointGeoCoord();
        assertEquals(37.5662952, point.latitude, 1e-9);
        assertEquals(126.9779692, point.longitude, 1e-9);
        // The map is centered on the single marker.
        assertEquals(point, map.getMapCenterPoint().getMapPointGeoCoord());

        activity.findViewById(R.id.tmap_start_button).performClick();
        Intent tmap = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tmap.getAction());
        // The route link puts longitude in goalx and latitude in goaly, and encodes the space in
        // the name as %20.
        assertEquals("tmap://route?goalx=126.9779692&goaly=37.5662952&goalname=City%20Hall", tmap.getDataString());
        assertEquals(activity.getString(R.string.tmap_open_processing_message), ShadowToast.getTextOfLatestToast());
        // showedToast checks every toast shown, whereas the line above checks only the latest one,
        // so both messages appeared.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.tmap_interstitial_ad_message)));

        activity.findViewById(R.id.kakao_navi_start_button).performClick();
        Uri navi = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("kakaonavi", navi.getScheme());
        assertEquals("City Hall", navi.getQueryParameter("name"));
        assertEquals("126.9779692", navi.getQueryParameter("x"));
        assertEquals("37.5662952", navi.getQueryParameter("y"));
        assertEquals("WGS84", navi.getQueryParameter("coord_type"));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.kakao_interstitial_ad_message)));

        activity.onBackPressed();
        // Back after a found location returns RESULT_OK, which is the result MainActivity answers
        // with its rating prompt.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensMapAppOrStoreOrWebAndCopiesSharesAndGoesUp() throws Exception {
        AddressMapActivity activity = open(new AddressData("id", "City Hall", "04524", CITY_HALL, "2F"));
        waitForLookup(activity);
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.action_map_address);
        // The map app link orders the coordinates latitude then longitude, the reverse of the
        // route link.
        assertEquals("daummaps://look?p=37.5662952,126.9779692", shadow.getNextStartedActivity().getDataString());

        // With activity checks on, the map app start fails and an install prompt appears; checks
        // are turned off before a button is pressed so the button's own start succeeds and is
        // recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadow.clickMenuItem(R.id.action_map_address);
        assertEquals(activity.getString(R.string.daum_app_market_message), TestSupport.latestDialogMessage());
        shadowOf(activity.getApplication()).checkActivities(false);
        TestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.daum_map_google_page_url), shadow.getNextStartedActivity().getDataString());

        shadowOf(activity.getApplication()).checkActivities(true);
        shadow.clickMenuItem(R.id.action_map_address);
        shadowOf(activity.getApplication()).checkActivities(false);
        TestSupport.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Declining the install falls back to the web map link, formatted as name, latitude,
        // longitude.
        assertEquals("https://map.kakao.com/link/map/City%20Hall,37.5662952,126.9779692",
                shadow.getNextStartedActivity().getDataString());

        shadow.clickMenuItem(R.id.action_copy_address);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copied text uses the "(zone) full detail" format that AddressHelper produces.
        assertEquals("(04524) " + CITY_HALL + " 2F", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadow.clickMenuItem(R.id.action_share_address);
        // Sharing goes through a chooser, so the send intent is read from EXTRA_INTENT.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("(04524) " + CITY_HALL + " 2F", send.getStringExtra(Intent.EXTRA_TEXT));

        shadow.clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // Up finishes with RESULT_CANCELED, unlike back after a found location.
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }

    @Test
    public void unknownAddressLeavesNoMapAndInertButtons() throws Exception {
        // The stub finds no match for this address, so no map view is added and the buttons and
        // menu start nothing.
        AddressMapActivity activity = open(new AddressData("id", null, null, "없는 주소 999", null));
        waitForLookup(activity);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.map_view)).getChildCount());
        activity.findViewById(R.id.tmap_start_button).performClick();
        activity.findViewById(R.id.kakao_navi_start_button).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_map_address);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void missingExtraFinishes() {
        // Without the address extra the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(AddressMapActivity.class).setup().get().isFinishing());
    }
}
