/*
 * Stores the saved address list and a rated-app flag in one private SharedPreferences file. The
 * list is kept as a single JSON array string under one key; each add or remove reads the whole
 * list, changes it in memory and writes the whole array back with a synchronous commit. Errors are
 * logged and reported as false or null rather than thrown, and an empty stored string means an
 * empty list.
 */
package me.talrerix.postnumber.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.talrerix.postnumber.util.DLog;

import org.json.JSONArray;

public class AddressPreference {
    private static final String TAG = AddressPreference.class.getSimpleName();

    private static final String PREFERENCE_CODE = "address_preference";

    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";
    private static final String KEY_IS_RATED_APP = "KEY_IS_RATED_APP";

    /**
     * Cached on the first call; later calls reuse it whatever context they pass.
     */
    private static SharedPreferences mPreferences;

    private static SharedPreferences getPreference(Context context) {
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(PREFERENCE_CODE, Context.MODE_PRIVATE);
        }

        return mPreferences;
    }

    public static boolean addAddressData(Context context, AddressData data) {
        try {
            SharedPreferences.Editor editor = getPreference(context).edit();

            JSONArray array = new JSONArray();
            List<AddressData> list = getAddressDataList(context);
            if (list == null) {
                list = new ArrayList<>();
            }

            // New entries go to the front, so the list runs newest first; no uuid check is made,
            // so adding the same entry twice stores it twice.
            list.add(0, data);
            for (AddressData item : list) {
                array.put(item.toJSONObject());
            }
            // The whole list is rewritten each time: adding to a two-entry list writes a
            // three-entry array with the new entry at index 0.
            editor.putString(KEY_ADDRESS_LIST, array.toString());

            // commit writes synchronously, so a list read right after returning already includes
            // the change.
            editor.commit();

            return true;
        } catch (Exception e) {
            DLog.e(TAG, "add address error", e);
        }

        return false;
    }

    public static boolean removeAddressData(Context context, AddressData data) {
        try {
            SharedPreferences.Editor editor = getPreference(context).edit();

            JSONArray array = new JSONArray();
            List<AddressData> list = getAddressDataList(context);
            // Returns false when nothing is stored or the stored text could not be read.
            if (list == null || list.isEmpty()) {
                return false;
            }

            for (int i = 0; i < list.size(); i++) {
                // Matching goes through AddressData.equals, so only the uuid decides.
                if (data.equals(list.get(i))) {
                    list.remove(i);
                }
            }
            for (AddressData item : list) {
                array.put(item.toJSONObject());
            }
            editor.putString(KEY_ADDRESS_LIST, array.toString());

            editor.commit();

            // True whenever the write happens, even if no entry matched.
            return true;
        } catch (Exception e) {
            DLog.e(TAG, "remove address error", e);
        }

        return false;
    }

    public static ArrayList<AddressData> getAddressDataList(Context context) {
        try {
            ArrayList<AddressData> list = new ArrayList<>();
            // The empty default means a key never written and a cleared list both yield an empty
            // list.
            String data = getPreference(context).getString(KEY_ADDRESS_LIST, "");

            if (TextUtils.isEmpty(data)) {
                return list;
            }

            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                list.add(AddressData.fromJSONObject(array.getJSONObject(i)));
            }

            return list;
        } catch (Exception e) {
            DLog.e(TAG, "get address list error", e);
        }

        // Null only when the stored text cannot be parsed; addAddressData then starts a new list
        // and removeAddressData returns false.
        return null;
    }

    public static void clearAddressList(Context context) {
        try {
            SharedPreferences.Editor editor = getPreference(context).edit();
            // Stores an empty string instead of removing the key; getAddressDataList reads that as
            // an empty list.
            editor.putString(KEY_ADDRESS_LIST, "");
            editor.commit();
        } catch (Exception e) {
            DLog.e(TAG, "clear address list error", e);
        }
    }

    public static void setRatedAppFlag(Context context, boolean isRatedApp) {
        try {
            SharedPreferences.Editor editor = getPreference(context).edit();
            editor.putBoolean(KEY_IS_RATED_APP, isRatedApp);
            editor.commit();
        } catch (Exception e) {
            DLog.e(TAG, "set rated app flag error", e);
        }
    }

    public static boolean isRatedApp(Context context) {
        try {
            // False when the flag has never been set.
            return getPreference(context).getBoolean(KEY_IS_RATED_APP, false);
        } catch (Exception e) {
            DLog.e(TAG, "is rated app error", e);
        }

        return false;
    }
}
