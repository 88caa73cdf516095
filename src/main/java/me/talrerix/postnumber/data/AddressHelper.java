/*
 * Formats an address into one display string from string resources and supplies the address-search
 * page URL. Null or empty parts become empty strings before formatting, and whether a zone code is
 * present decides which of two resource formats is used.
 */
package me.talrerix.postnumber.data;

import android.content.Context;
import android.text.TextUtils;

import me.talrerix.postnumber.R;
import me.talrerix.postnumber.util.DLog;

public class AddressHelper {
    private static final String TAG = AddressHelper.class.getSimpleName();

    private static final String HTML_FILE_ASSETS = "file:///android_asset/daum_address_api_page.html";
    private static final String GIT_HUB_URL = "https://address-page.example/daum_address_api_page_v2.html";

    public static String getFullAddressFormat(Context context, String zoneCode, String fullAddr, String detailAddr) {
        if (context == null) {
            return null;
        }

        try {
            // Null parts become empty strings so the formatted text never contains the word null.
            if (TextUtils.isEmpty(zoneCode)) {
                zoneCode = "";
            }
            if (TextUtils.isEmpty(fullAddr)) {
                fullAddr = "";
            }
            if (TextUtils.isEmpty(detailAddr)) {
                detailAddr = "";
            }

            String text;
            // For example, zone code null, fullAddr A and detailAddr B use
            // address_format_without_zone_code with A and B; with a zone code, address_format gets
            // all three.
            if (TextUtils.isEmpty(zoneCode)) {
                text = context.getString(R.string.address_format_without_zone_code, fullAddr, detailAddr);
            } else {
                text = context.getString(R.string.address_format, zoneCode, fullAddr, detailAddr);
            }

            return text.trim();
        } catch (Exception e) {
            DLog.e(TAG, "get full address format error", e);
        }

        // Null when the context is null or formatting throws.
        return null;
    }

    /**
     * Always returns the remote page address held in GIT_HUB_URL.
     */
    public static String getHtmlUrl() {
        return GIT_HUB_URL;
    }
}
