/*
 * Builds the settings tab: four rows share one click listener that switches on view id to show the
 * description dialog, open this app's store listing (from both the rating and version rows), or
 * search the store for the publisher. The store links depend on MainApplication.getPlayStoreTag():
 * ONE_STORE selects onestore URIs, and any other tag, including null, selects market: URIs. Each
 * store method first tries an app-scheme URI and, if no activity can handle it, retries with a web
 * URL. Other failures are logged.
 */
package me.talrerix.postnumber.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import me.talrerix.postnumber.MainApplication;
import me.talrerix.postnumber.R;
import me.talrerix.postnumber.util.DLog;
import me.talrerix.postnumber.util.PlayStoreTag;

public class MainTabSettingsFragment extends Fragment {

    private static final String TAG = MainTabSettingsFragment.class.getSimpleName();

    private TextView appVersionText = null;

    public MainTabSettingsFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(R.layout.main_tab_settings_fragment_layout, container, false);

            View descriptionLayout = rootView.findViewById(R.id.app_description_layout);
            View rateLayout = rootView.findViewById(R.id.rating_us_layout);
            View moreLayout = rootView.findViewById(R.id.more_apps_layout);
            View versionLayout = rootView.findViewById(R.id.app_version_layout);
            // Kept as a field so checkAppVersion can fill it after inflation.
            appVersionText = rootView.findViewById(R.id.app_version);

            descriptionLayout.setOnClickListener(buttonClickListener);
            rateLayout.setOnClickListener(buttonClickListener);
            moreLayout.setOnClickListener(buttonClickListener);
            versionLayout.setOnClickListener(buttonClickListener);

            // Must run after appVersionText is assigned above, or the text is never set.
            checkAppVersion();

            return rootView;
        }catch (Exception e) {
            DLog.e(TAG, "on create view error", e);
        }
        return null;
    }

    /**
     * Any error is logged and the label keeps its layout default.
     */
    private void checkAppVersion() {
        try{
            appVersionText.setText(MainApplication.getVersionName());
        }catch (Exception e) {
            DLog.e(TAG, "check app version error", e);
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
            DLog.e(TAG,"show app description error",e);
        }
    }

    private void openAppList(){
        try{
            String openPackageId = "example.dev";
            String previewPackageId = null;
            PlayStoreTag playStoreTag = MainApplication.getPlayStoreTag();

            try {
                // A null tag counts as not ONE_STORE, so it falls to the market: branch.
                if(playStoreTag != null && PlayStoreTag.ONE_STORE.equals(playStoreTag)){
                    previewPackageId = "onestore://common/search/" + openPackageId;
                }else{
                    previewPackageId = "market://search?q=pub:" + openPackageId;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(previewPackageId));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if(playStoreTag != null && PlayStoreTag.ONE_STORE.equals(playStoreTag)){
                    previewPackageId = "https://onestore.co.kr/userpoc/search?query=" + openPackageId;
                }else{
                    previewPackageId = "http://market.android.com/search?q=pub:" + openPackageId;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(previewPackageId));
                startActivity(intent);
            }
        }catch (Exception e) {
            DLog.e(TAG,"open app list error",e);
        }
    }

    /**
     * Opens this app's own listing. The market: branches use the runtime package name, while the
     * ONE_STORE branches use the fixed product id in the URIs.
     */
    private void openGooglePlay(){
        try{
            String packageName = getContext().getPackageName();
            String googlePlayPackageId = null;
            PlayStoreTag playStoreTag = MainApplication.getPlayStoreTag();
            try {
                if(playStoreTag != null && PlayStoreTag.ONE_STORE.equals(playStoreTag)){
                    googlePlayPackageId = "onestore://common/product/0000721267?view_type=1";
                }else{
                    googlePlayPackageId = "market://details?id=" + packageName;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(googlePlayPackageId));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if(playStoreTag != null && PlayStoreTag.ONE_STORE.equals(playStoreTag)){
                    googlePlayPackageId = "http://onesto.re/0000721267";
                }else{
                    googlePlayPackageId = "https://play.google.com/store/apps/details?id=" + packageName;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(googlePlayPackageId));
                startActivity(intent);
            }
        }catch (Exception e) {
            DLog.e(TAG,"open google play",e);
        }
    }

    /**
     * Field initializers run at construction, so this listener is non-null by the time
     * onCreateView attaches it.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.app_description_layout: {
                    showAppDescription();
                    break;
                }
                case R.id.rating_us_layout: {
                    openGooglePlay();
                    break;
                }
                case R.id.more_apps_layout: {
                    openAppList();
                    break;
                }
                // The version row leads to the same store listing as the rating row.
                case R.id.app_version_layout: {
                    openGooglePlay();
                    break;
                }
            }
        }
    };

}
