/*
 * Hosts a WebView that loads the address-search page from AddressHelper.getHtmlUrl() and takes the
 * chosen result back through a JavaScript bridge. The page calls WebViewBridge methods on the
 * WebView's own thread, and each call posts its work to the main-thread Handler. That work stores
 * the zone code and full address in fields, and setClosePopup shows an AddressDialog built from
 * them. The page must therefore send both values before it asks to close, or the dialog gets older
 * or null values. Any link the page navigates to goes to openMapActivity instead of loading in the
 * WebView. A dismissal that asks for a refresh is passed on to the IRefreshHandler set by the
 * owner.
 */
package me.talrerix.postnumber.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.UUID;

import me.talrerix.postnumber.MainActivity;
import me.talrerix.postnumber.R;
import me.talrerix.postnumber.activity.AddressMapActivity;
import me.talrerix.postnumber.data.AddressData;
import me.talrerix.postnumber.data.AddressHelper;
import me.talrerix.postnumber.iface.IRefreshHandler;
import me.talrerix.postnumber.util.DLog;

public class MainTabSearchFragment extends Fragment implements AddressDialog.EventListener {

    private static final String TAG = MainTabSearchFragment.class.getSimpleName();

    private static final String WEB_VIEW_BRIDGE = "WebViewBridge";
    private static final String ADDRESS_DIALOG_TAG = "ADDRESS_DIALOG_TAG";

    private Handler mainHandler = null;
    private String zoneCode = null;
    private String fullAddress = null;

    private View progressbarLayout = null;
    private WebView webViewView = null;
    private IRefreshHandler refreshHandler = null;

    /**
     * Tapping the top banner shows the same description dialog as the settings tab.
     */
    private View.OnClickListener topViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showAppDescription();
        }
    };

    public MainTabSearchFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Any failure while building the view is logged and null is returned, leaving the fragment
        // with no view.
        try {
            View rootView = inflater.inflate(R.layout.main_tab_search_fragment_layout, container, false);
            rootView.findViewById(R.id.search_top_view).setOnClickListener(topViewClickListener);
            progressbarLayout = rootView.findViewById(R.id.progressbar_layout);
            webViewView = rootView.findViewById(R.id.webview_view);
            // Created here on the main thread before the bridge at the addJavascriptInterface call
            // is built, so the bridge posts to the UI thread; moving this later would hand the
            // bridge a null handler.
            mainHandler = new Handler();

            webViewView.setWebChromeClient(new WebChromeClient());
            webViewView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The spinner is shown at every page start and hidden again on page finish.
                    progressBarStart();
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBarEnd();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true means the WebView itself never navigates, so every link the
                    // page follows is handled by openMapActivity.
                    openMapActivity(url);
                    return true;
                }
            });

            webViewView.getSettings().setJavaScriptEnabled(true);
            webViewView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webViewView.getSettings().setSupportMultipleWindows(false);
            // Exposes the bridge to page script as the global WebViewBridge, so the page calls
            // WebViewBridge.setZoneCode(...) and the other annotated methods.
            webViewView.addJavascriptInterface(new WebViewBridge(mainHandler), WEB_VIEW_BRIDGE);
            // Passing true also clears disk files, so the page is fetched fresh each time the view
            // is created.
            webViewView.clearCache(true);
            webViewView.loadUrl(AddressHelper.getHtmlUrl());

            return rootView;
        }catch (Exception e) {
            DLog.e(TAG, "on create view error", e);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes on the "q" query parameter: a URL ending in ?q=abc opens AddressMapActivity with an
     * AddressData whose fourth argument is "abc". A URL with no or an empty q is handed to
     * whatever app handles ACTION_VIEW for it. Parse or launch errors are logged and ignored.
     */
    private void openMapActivity(String url){
        try{
            Uri openUrl = Uri.parse(url);
            String query = openUrl.getQueryParameter("q");

            if(TextUtils.isEmpty(query)){
                Intent googleMapIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(googleMapIntent);
            }else{
                // A random UUID gives each opened entry a fresh identifier.
                String id = UUID.randomUUID().toString();
                AddressData data = new AddressData(id, null, null, query, null);

                Intent intent = new Intent(getContext(), AddressMapActivity.class);
                intent.putExtra(AddressMapActivity.KEY_PARCELABLE_ADDRESS_DATA, data);
                // Launched from the activity rather than the fragment, so the result goes to
                // MainActivity under REQUEST_ADDRESS_MAP and not to this fragment's
                // onActivityResult.
                getActivity().startActivityForResult(intent, MainActivity.REQUEST_ADDRESS_MAP);
            }
        }catch (Exception e) {
            DLog.e(TAG, "open map activity error", e);
        }
    }

    private void showAppDescription(){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(R.string.app_description_message);
            builder.show();
        }catch (Exception e) {
            DLog.e(TAG, "show app description error", e);
        }
    }

    /**
     * Set by the owner; while null, onDismiss does nothing even when a refresh is requested.
     */
    public void setRefreshHandler(IRefreshHandler refreshHandler) {
        this.refreshHandler = refreshHandler;
    }

    private void refresh() {
        try{
            webViewView.reload();
        }catch (Exception e) {
            DLog.e(TAG, "refresh error", e);
        }
    }

    /**
     * The null check covers calls before onCreateView has run or after it failed.
     */
    private void progressBarStart() {
        if(progressbarLayout != null) {
            progressbarLayout.setVisibility(View.VISIBLE);
        }
    }

    private void progressBarEnd() {
        if(progressbarLayout != null) {
            // INVISIBLE keeps the spinner's layout space, so the page does not shift when it
            // hides.
            progressbarLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called only from bridge runnables, so the field is written on the main thread.
     */
    private void saveZoneCodeData(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    private void saveFullAddressData(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    /**
     * Packs the latest zoneCode and fullAddress into AddressDialog arguments. Either may be null
     * if the page never sent it. Registering this fragment as listener brings the dismissal back
     * to onDismiss.
     */
    private void closePopup() {
        try{
            AddressDialog dialogFragment = new AddressDialog();
            Bundle bundle = new Bundle();
            bundle.putString(AddressDialog.KEY_ZONE_CODE,zoneCode);
            bundle.putString(AddressDialog.KEY_FULL_ADDRESS,fullAddress);
            dialogFragment.setArguments(bundle);
            dialogFragment.setEventListener(this);
            dialogFragment.show(getActivity().getSupportFragmentManager(),ADDRESS_DIALOG_TAG);
        }catch (Exception e) {
            DLog.e( TAG," close popup error", e);
        }
    }

    @Override
    public void onDismiss(boolean needRefresh) {
        try{
            if(needRefresh && refreshHandler != null) {
                refreshHandler.refresh();
            }
        }catch (Exception e) {
            DLog.e(TAG, "on dismiss error", e);
        }
    }

    /**
     * Non-static, so its runnables can reach the fragment's private save and popup methods.
     */
    private class WebViewBridge{
        private Handler handler = null;

        public WebViewBridge(Handler handler) {
            this.handler = handler;
        }

        @JavascriptInterface
        public void setZoneCode(final String zoneCode){
            // JavaScript calls arrive off the main thread; posting moves the field write onto the
            // same thread that reads it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DLog.d(TAG,"zoneCode : " + zoneCode);
                    saveZoneCodeData(zoneCode);
                }
            });
        }

        @JavascriptInterface
        public void setFullAddress(final String fullAddress){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DLog.d(TAG,"fullAddress : " + fullAddress);
                    saveFullAddressData(fullAddress);
                }
            });
        }

        @JavascriptInterface
        public void setClosePopup(final String result){
            // The result string is only logged; any call shows the dialog.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DLog.d(TAG,"close! : " + result);
                    closePopup();
                }
            });
        }
    }

}
