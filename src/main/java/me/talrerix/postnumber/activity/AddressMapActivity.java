/*
 * Shows one address on an embedded map and lets the user hand it off to a navigation app, a map
 * app, the clipboard or a share sheet. onCreate reads an AddressData parcelable from the launching
 * intent and finishes if it is absent. It then sets up the views and ads and asks
 * KakaoAddressApiManager for the address's coordinates. On a successful result the listener stores
 * latitude, longitude and a MapPoint, builds the map view and marks the screen as used; the map's
 * init callback then centres on that point and drops a marker. The navigation buttons may first
 * show a loaded interstitial ad, recording the chosen app in navigationType so that onAdClosed can
 * launch it afterwards.
 */
package me.talrerix.postnumber.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.kakao.kakaonavi.KakaoNaviParams;
import com.kakao.kakaonavi.KakaoNaviService;
import com.kakao.kakaonavi.Location;
import com.kakao.kakaonavi.NaviOptions;
import com.kakao.kakaonavi.options.CoordType;

import me.talrerix.postnumber.R;
import me.talrerix.postnumber.data.AddressData;
import me.talrerix.postnumber.data.AddressHelper;
import me.talrerix.postnumber.network.KakaoAddressApiManager;
import me.talrerix.postnumber.util.AppConfig;
import me.talrerix.postnumber.util.DLog;
import me.talrerix.postnumber.util.TypefaceUtil;

import net.daum.mf.map.api.MapLayout;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

public class AddressMapActivity extends AppCompatActivity implements MapView.OpenAPIKeyAuthenticationResultListener, MapView.MapViewEventListener {

    private static final String TAG = AddressMapActivity.class.getSimpleName();
    /**
     * Intent extra key under which callers must put the AddressData parcelable; onCreate finishes
     * the activity when it is missing.
     */
    public static final String KEY_PARCELABLE_ADDRESS_DATA = "KEY_PARCELABLE_ADDRESS_DATA";
    private AddressData addressData = null;

    /**
     * Both coordinates start at -1 to mean "not yet located". Every launch method returns early
     * while either value is negative, so they only act once a successful location result has
     * overwritten them.
     */
    private double latitude = -1;
    private double longitude = -1;
    /**
     * Set together with the coordinates on a successful location result, and read by
     * onMapViewInitialized and createMapMarker. The map view itself is only created after this is
     * set.
     */
    private MapPoint mapPoint = null;
    private View progressbarLayout = null;
    /**
     * Becomes true once the location lookup succeeds. onBackPressed then reports RESULT_OK to the
     * caller; otherwise the default result is left in place.
     */
    private boolean useFeature = false;
    /**
     * Records which navigation button triggered the interstitial, so onAdClosed knows which app to
     * open. It is only written when an ad is actually shown.
     */
    private NavigationType navigationType = null;

    private AdView bannerAdView = null;
    private InterstitialAd interstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.address_map_activity_layout);
            Intent intent = getIntent();
            if (intent == null) {
                finish();
                return;
            }

            // Without this extra there is nothing to show, so the screen closes rather than run
            // initView and the location request, which both read addressData.
            addressData = intent.getParcelableExtra(KEY_PARCELABLE_ADDRESS_DATA);
            if (addressData == null) {
                finish();
                return;
            }
            bannerAdView = findViewById(R.id.banner_ad_view);
            findViewById(R.id.tmap_start_button).setOnClickListener(buttonClickListener);
            findViewById(R.id.kakao_navi_start_button).setOnClickListener(buttonClickListener);
            // initView reads addressData, so it must run after the null check above.
            initView();
            admobBannerLoad();
            interstitialAdInit();
            // Requests coordinates for the full address. Results come back through
            // daumAddressEventListener, which shows the progress bar before the request and builds
            // the map after it.
            KakaoAddressApiManager.getInstance().requestLocationInfoData(this, addressData.getFullAddr(), daumAddressEventListener);

        } catch (Exception e) {
            DLog.e(TAG, "on create error", e);
        }
    }


    @Override
    public void onBackPressed() {
        try {
            if (useFeature) {
                setResult(RESULT_OK, null);
            }
            finish();

        } catch (Exception e) {
            DLog.e(TAG, "on back pressed error", e);
        }
    }

    /**
     * Enables the up arrow and titles the screen with the address title, or with a fallback string
     * when the title is null or empty. It fills the address text from the zone code, full address
     * and detail address, and starts the progress layout hidden.
     */
    private void initView() {
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

            String title = addressData.getTitle();

            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            } else {
                setTitle(R.string.address_map_title);
            }


            TextView addressTextView = findViewById(R.id.map_view_address_text_view);
            addressTextView.setText(AddressHelper.getFullAddressFormat(this, addressData.getZoneCode(), addressData.getFullAddr(), addressData.getDetailAddr()));
            addressTextView.setTypeface(TypefaceUtil.getTypeFace(this, TypefaceUtil.TypefaceType.robotoMedium));

            progressbarLayout = findViewById(R.id.progressbar_layout);
            progressbarLayout.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            DLog.e(TAG, "init view error", e);
        }
    }

    /**
     * When an interstitial is ready, shows it and leaves the launch to onAdClosed through
     * navigationType. Otherwise it opens Kakao Navi straight away.
     */
    private void kakaoNaviOpenClick() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                navigationType = NavigationType.KAKAO_NAVI;
                Toast.makeText(AddressMapActivity.this, R.string.kakao_interstitial_ad_message, Toast.LENGTH_SHORT).show();
                interstitialAd.show();
            } else {
                openKaKaoNaviApp();
            }
        } catch (Exception e) {
            DLog.e(TAG, "kakao navi open click error", e);
        }

    }

    /**
     * Same ad-first flow as kakaoNaviOpenClick, tagging the choice as T_MAP so the ad listener
     * opens the tmap route instead.
     */
    private void tmapOpenClick() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                navigationType = NavigationType.T_MAP;
                Toast.makeText(AddressMapActivity.this, R.string.tmap_interstitial_ad_message, Toast.LENGTH_SHORT).show();
                interstitialAd.show();
            } else {
                openTMapApp();
            }
        } catch (Exception e) {
            DLog.e(TAG, "tmap open click error", e);
        }
    }

    /**
     * In test mode the request is tagged with the configured test device, so that device receives
     * test ads.
     */
    private void admobBannerLoad() {
        try {
            AdRequest.Builder builder = new AdRequest.Builder();
            if (AppConfig.TEST_MODE) {
                builder.addTestDevice(getString(R.string.admob_test_device_uuid));
            }

            if (bannerAdView != null) {
                bannerAdView.loadAd(builder.build());
            }

        } catch (Exception e) {
            DLog.e(TAG, "admob banner load error", e);
        }
    }

    private void interstitialAdInit() {
        try {
            interstitialAd = new InterstitialAd(AddressMapActivity.this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ad_unit_id));

            // After the ad is dismissed, opens whichever app navigationType names, or shows an
            // error toast if none was recorded. It then requests the next ad.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        if (navigationType != null) {
                            if (NavigationType.T_MAP.equals(navigationType)) {
                                openTMapApp();
                            } else if (NavigationType.KAKAO_NAVI.equals(navigationType)) {
                                openKaKaoNaviApp();
                            } else {
                                Toast.makeText(AddressMapActivity.this, R.string.open_navigation_error_message_text, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AddressMapActivity.this, R.string.open_navigation_error_message_text, Toast.LENGTH_SHORT).show();
                        }
                        // An interstitial can be shown only once per load, so a fresh one is
                        // fetched after every close to keep the next button press ad-first.
                        loadNextInterstitialAd();
                    } catch (Exception e) {
                        DLog.e(TAG, "finish error", e);
                    }
                }

            });

            // Preloads the first interstitial so that isLoaded can already be true when a
            // navigation button is pressed.
            loadNextInterstitialAd();

        } catch (Exception e) {
            DLog.e(TAG, "interstitial ad init error", e);
        }
    }

    private void loadNextInterstitialAd() {
        try {
            AdRequest.Builder builder = new AdRequest.Builder();
            if (AppConfig.TEST_MODE) {
                builder.addTestDevice(getString(R.string.admob_test_device_uuid));
            }

            if (interstitialAd != null) {
                interstitialAd.loadAd(builder.build());
            }

        } catch (Exception e) {
            DLog.e(TAG, "load next interstitial ad error", e);
        }
    }

    private void startProgressbar() {
        try {
            if (progressbarLayout != null) {
                progressbarLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            DLog.e(TAG, "start progressbar error", e);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.address_map_activity_menu, menu);
        } catch (Exception e) {
            DLog.e(TAG, " onCreateOptionMenu()", e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        try {
            // The home arrow finishes directly without calling setResult, unlike onBackPressed, so
            // a successful lookup is not reported through this path.
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            } else if (item.getItemId() == R.id.action_map_address) {
                openMapApp();

            } else if (item.getItemId() == R.id.action_copy_address) {
                copyAddress();

            } else if (item.getItemId() == R.id.action_share_address) {
                shareAddress();
            }
        } catch (Exception e) {
            DLog.e(TAG, "on options item selected error", e);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a Kakao Navi destination named by the address title, or by the full address when the
     * title is empty, and tags the coordinates as WGS84.
     */
    private void openKaKaoNaviApp() {
        try {

            if (addressData == null) {
                return;
            }

            // Coordinates are still the -1 placeholders until a lookup succeeds, so there is
            // nothing to navigate to yet.
            if (latitude < 0 || longitude < 0) {
                return;
            }

            String title = addressData.getTitle();
            // Longitude is passed before latitude, as the x then y arguments.
            Location destination = Location.newBuilder(TextUtils.isEmpty(title) ? addressData.getFullAddr() : title, longitude, latitude).build();

            NaviOptions options = NaviOptions.newBuilder().setCoordType(CoordType.WGS84).build();
            KakaoNaviService.navigate(AddressMapActivity.this,
                    KakaoNaviParams.newBuilder(destination)
                            .setNaviOptions(options)
                            .build());
        } catch (Exception e) {
            DLog.e(TAG, "open kakao navi app error", e);
        }
    }

    private void openTMapApp() {
        try {
            if (addressData == null) {
                return;
            }

            if (latitude < 0 || longitude < 0) {
                return;
            }

            String title = addressData.getTitle();
            String navigationAddressTitle = TextUtils.isEmpty(title) ? addressData.getFullAddr() : title;

            // Fills the tmap route URL format with longitude, latitude and the URL-encoded
            // destination name. Encoding keeps spaces and non-ASCII characters from breaking the
            // URL; for example, each space in a title becomes %20.
            String tmapRouteUrl = getString(R.string.tmap_route_url_format, String.valueOf(longitude), String.valueOf(latitude), Uri.encode(navigationAddressTitle));
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tmapRouteUrl)));

            Toast.makeText(AddressMapActivity.this, R.string.tmap_open_processing_message, Toast.LENGTH_LONG).show();

        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(AddressMapActivity.this, R.string.tmap_app_not_installed_message, Toast.LENGTH_SHORT).show();
            DLog.w(TAG, "tmap not found error", anfe);
        } catch (Exception e) {
            DLog.e(TAG, "open tmap app error", e);
        }

    }

    @SuppressWarnings("unused")
    private void showOpenTMapErrorMessage() {
        try {
            Toast.makeText(AddressMapActivity.this, R.string.open_tmap_error_message_text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DLog.e(TAG, "message error", e);
        }

    }

    /**
     * Opens the Daum map app at the located point. If no app handles that URL, a dialog offers OK
     * to open the app's store page, or Cancel to view the same point on the web map instead.
     */
    private void openMapApp() {
        try {
            if (addressData == null) {
                return;
            }
            if (latitude < 0 || longitude < 0) {
                return;
            }
            // Held as final strings so the dialog's anonymous click listeners can reuse them.
            final String lat = String.valueOf(latitude);
            final String lng = String.valueOf(longitude);

            try {
                String mapUrl = getString(R.string.daum_app_map_url_format, lat, lng);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl)));

            } catch (ActivityNotFoundException anfe) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            String googleMapMarketUrl = getString(R.string.daum_map_google_page_url);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googleMapMarketUrl)));
                        } catch (Exception e) {
                            DLog.e(TAG, "on click error", e);
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            String webDaumMapUrl = getString(R.string.daum_web_map_url_format, Uri.encode(addressData.getTitle()), lat, lng);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webDaumMapUrl)));
                        } catch (Exception e) {
                            DLog.e(TAG, "cancel button click error", e);
                        }
                    }
                });
                builder.setMessage(R.string.daum_app_market_message);
                builder.show();
            }
        } catch (Exception e) {
            DLog.e(TAG, "address button click error", e);
        }
    }

    /**
     * Copies the same formatted address shown on screen to the clipboard under the label ADDRESS.
     * A null result from getFullAddress shows a failure toast instead.
     */
    private void copyAddress() {
        try {
            String fullAddress = getFullAddress();
            if (fullAddress == null) {
                Toast.makeText(this, R.string.copy_fail_message, Toast.LENGTH_SHORT).show();
                return;
            }

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("ADDRESS", fullAddress);
            clipboard.setPrimaryClip(clip);

            DLog.d(TAG, "res address : " + fullAddress);
            Toast.makeText(this, R.string.full_address_copy_success_message, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            DLog.e(TAG, "full address copy error", e);
        }
    }

    /**
     * Sends the formatted address as plain text through a chooser, so the user picks the target
     * app each time. A null address shows a failure toast.
     */
    private void shareAddress() {
        try {

            String fullAddress = getFullAddress();
            if (fullAddress == null) {
                Toast.makeText(this, R.string.share_fail_message, Toast.LENGTH_SHORT).show();
                return;
            }

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, fullAddress);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.sharing_intent_text)));

        } catch (Exception e) {
            DLog.e(TAG, "post code copy error", e);
        }
    }

    /**
     * Returns null when addressData is missing or formatting throws; copyAddress and shareAddress
     * both treat that as failure.
     */
    private String getFullAddress() {
        String fullAddress = null;
        try {
            if (addressData == null) {
                return fullAddress;
            }

            fullAddress = AddressHelper.getFullAddressFormat(this, addressData.getZoneCode(), addressData.getFullAddr(), addressData.getDetailAddr());

        } catch (Exception e) {
            DLog.e(TAG, "get full address error", e);
        }
        return fullAddress;
    }


    private void stopProgressbar() {
        try {
            if (progressbarLayout != null) {
                progressbarLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            DLog.e(TAG, "stop progressbar error", e);
        }
    }


    /**
     * Runs only from a successful location result, so mapPoint is already set. Registering this
     * activity as the event listener makes onMapViewInitialized place the marker once the map is
     * ready. The new MapLayout is added into the existing map_view container.
     */
    private void loadMap() {
        try {
            RelativeLayout mapViewLayout = findViewById(R.id.map_view);
            MapLayout mapLayout = new MapLayout(this);
            MapView mapView = mapLayout.getMapView();
            mapView.setOpenAPIKeyAuthenticationResultListener(this);
            mapView.setMapViewEventListener(this);
            mapView.setMapType(MapView.MapType.Standard);
            mapViewLayout.addView(mapLayout);
        } catch (Exception e) {
            DLog.e(TAG, "load map error", e);
        }
    }

    /**
     * Adds a single pin at mapPoint, named by the title or else the full address, blue normally
     * and red when selected. Selecting it at once shows it in its selected state, and the map is
     * then re-centred on it without animation.
     */
    private void createMapMarker(MapView mapView) {
        try {
            MapPOIItem marker = new MapPOIItem();
            String title = addressData.getTitle();
            marker.setItemName(TextUtils.isEmpty(title) ? addressData.getFullAddr() : title);
            marker.setTag(0);
            marker.setMapPoint(mapPoint);
            marker.setMarkerType(MapPOIItem.MarkerType.BluePin);
            marker.setSelectedMarkerType(MapPOIItem.MarkerType.RedPin);
            mapView.addPOIItem(marker);
            mapView.selectPOIItem(marker, true);
            mapView.setMapCenterPoint(mapPoint, false);
        } catch (Exception e) {
            DLog.e(TAG, "create default marker error", e);
        }
    }

    @Override
    public void onDaumMapOpenAPIKeyAuthenticationResult(MapView mapView, int i, String s) {

    }

    @Override
    public void onMapViewInitialized(MapView mapView) {
        try {
            // Centres on the located point at zoom level 2 with animation before the marker is
            // added.
            mapView.setMapCenterPointAndZoomLevel(mapPoint, 2, true);
            createMapMarker(mapView);
        } catch (Exception e) {
            DLog.e(TAG, "on map view init error", e);
        }
    }

    /**
     * This and the remaining map callbacks are required by MapViewEventListener and are left
     * empty.
     */
    @Override
    public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewZoomLevelChanged(MapView mapView, int i) {

    }

    @Override
    public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {

    }

    /**
     * Shared by both navigation buttons and dispatched by view id; any other id is ignored.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tmap_start_button:
                    tmapOpenClick();
                    break;
                case R.id.kakao_navi_start_button:
                    kakaoNaviOpenClick();
                    break;
            }
        }
    };

    /**
     * Location callbacks: the progress bar shows before the request and hides afterwards, whether
     * or not the lookup succeeded.
     */
    private KakaoAddressApiManager.EventListener daumAddressEventListener = new KakaoAddressApiManager.EventListener() {
        @Override
        public void onPreExecute() {
            try {
                startProgressbar();
            } catch (Exception e) {
                DLog.e(TAG, "on pre execute error", e);
            }

        }

        @Override
        public void onLocationInfoReceived(boolean isSuccess, double latitude, double longitude) {
            try {

                if (isSuccess) {
                    // The parameters shadow the fields, so the outer instance is named explicitly
                    // to store them. mapPoint is set before loadMap so the map's init callback has
                    // a point to centre on.
                    mapPoint = MapPoint.mapPointWithGeoCoord(latitude, longitude);
                    AddressMapActivity.this.latitude = latitude;
                    AddressMapActivity.this.longitude = longitude;
                    loadMap();
                    // Only after a successful lookup does backing out report RESULT_OK.
                    useFeature = true;
                }
                stopProgressbar();
            } catch (Exception e) {
                DLog.e(TAG, "on location info received error", e);
            }
        }
    };

    /**
     * Which navigation app to launch once the interstitial closes.
     */
    enum NavigationType {
        T_MAP,
        KAKAO_NAVI
    }

}
