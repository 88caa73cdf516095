/*
 * Checks the rules the screens depend on. It covers address formatting, AddressData's JSON and
 * Parcel round trips and its UUID-based equality, and the stored list's order, removal, clearing
 * and recovery from an unreadable value. It also runs lookups through KakaoAddressApiManager
 * against the stub server. lookup collects the listener's callbacks in order, "pre" then success,
 * latitude and longitude, and waits only when the request actually began.
 */
package me.talrerix.postnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import kakaolocal.KakaoLocalApiServer;

import me.talrerix.postnumber.data.AddressData;
import me.talrerix.postnumber.data.AddressHelper;
import me.talrerix.postnumber.data.AddressPreference;
import me.talrerix.postnumber.network.KakaoAddressApiManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the screens rest on: formatting, the saved entry's round trips, the store and the lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startApi() throws Exception {
        KakaoLocalApiServer.start();
    }

    @Test
    public void addressFormatsWithAndWithoutZoneCode() {
        // The zone code goes in parentheses before the address and the detail is appended after a
        // space; a null detail or an empty zone drops that part, and a null context yields null.
        assertEquals("(06236) Seoul Teheran-ro 152 3F", AddressHelper.getFullAddressFormat(context, "06236", "Seoul Teheran-ro 152", "3F"));
        assertEquals("(06236) Seoul Teheran-ro 152", AddressHelper.getFullAddressFormat(context, "06236", "Seoul Teheran-ro 152", null));
        assertEquals("Seoul Teheran-ro 152 3F", AddressHelper.getFullAddressFormat(context, "", "Seoul Teheran-ro 152", "3F"));
        assertNull(AddressHelper.getFullAddressFormat(null, "06236", "Seoul", "3F"));
    }

    @Test
    public void addressDataSurvivesJsonAndParcelAndNeedsUuidToBeEqual() {
        AddressData data = new AddressData("uuid", "Home", "06236", "Seoul Teheran-ro 152", null);
        AddressData fromJson = AddressData.fromJSONObject(data.toJSONObject());
        assertEquals("Home", fromJson.getTitle());
        assertEquals("06236", fromJson.getZoneCode());
        assertEquals("Seoul Teheran-ro 152", fromJson.getFullAddr());
        assertNull(fromJson.getDetailAddr());
        // Equality survives the JSON round trip, and the null detail stays null rather than
        // becoming empty.
        assertEquals(data, fromJson);

        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // The position must be reset to 0 before reading, or the creator reads from the end of the
        // written data.
        parcel.setDataPosition(0);
        AddressData fromParcel = AddressData.CREATOR.createFromParcel(parcel);
        assertEquals("Seoul Teheran-ro 152", fromParcel.getFullAddr());
        assertEquals(data, fromParcel);

        AddressData noUuid = new AddressData(null, "Home", "06236", "Seoul Teheran-ro 152", null);
        // With a null UUID an object is not even equal to itself, so equality depends on the UUID.
        assertNotEquals(noUuid, noUuid);
        assertNotEquals(data, noUuid);
    }

    @Test
    public void storeAddsNewestFirstRemovesClearsAndRecoversFromUnreadableList() throws Exception {
        TestSupport.freshStore();
        AddressPreference.clearAddressList(context);
        // Removing from an empty list reports false.
        assertFalse(AddressPreference.removeAddressData(context, new AddressData("a", null, null, null, null)));
        AddressData first = new AddressData("a", "A", "1", "x", "");
        AddressData second = new AddressData("b", "B", "2", "y", "");
        assertTrue(AddressPreference.addAddressData(context, first));
        assertTrue(AddressPreference.addAddressData(context, second));
        List<AddressData> list = AddressPreference.getAddressDataList(context);
        // The newest entry is placed first.
        assertEquals(second, list.get(0));
        assertEquals(first, list.get(1));

        assertTrue(AddressPreference.removeAddressData(context, first));
        assertEquals(1, AddressPreference.getAddressDataList(context).size());
        AddressPreference.clearAddressList(context);
        assertEquals(0, AddressPreference.getAddressDataList(context).size());

        // Writes a non-JSON value under the key the store reads from.
        context.getSharedPreferences("address_preference", Context.MODE_PRIVATE).edit()
                .putString("KEY_ADDRESS_LIST", "not json").commit();
        // An unreadable list makes the getter return null, yet adding still works and leaves a
        // one-entry list.
        assertNull(AddressPreference.getAddressDataList(context));
        assertTrue(AddressPreference.addAddressData(context, first));
        assertEquals(1, AddressPreference.getAddressDataList(context).size());
    }

    /** Runs one lookup through the app's manager and returns what its listener heard. */
    private List<Object> lookup(Context from, String keyword) throws Exception {
        List<Object> heard = new ArrayList<>();
        KakaoAddressApiManager.getInstance().requestLocationInfoData(from, keyword, new KakaoAddressApiManager.EventListener() {
            @Override
            public void onPreExecute() {
                heard.add("pre");
            }

            @Override
            public void onLocationInfoReceived(boolean isSuccess, double latitude, double longitude) {
                heard.add(isSuccess);
                heard.add(latitude);
                heard.add(longitude);
            }
        });
        // An empty list means onPreExecute never ran, so no request started and waiting would
        // never end; otherwise the wait lasts until all four values arrive.
        if (!heard.isEmpty()) {
            TestSupport.waitFor(() -> heard.size() == 4);
        }
        return heard;
    }

    @Test
    public void lookupReadsFirstMatchAndFailsOnRefusalOrEmptyKeyword() throws Exception {
        List<Object> found = lookup(context, "부산광역시 연제구 중앙대로 1001");
        assertEquals(true, found.get(1));
        // The first match returned by the stub for this address supplies these coordinates.
        assertEquals(35.17982, (double) found.get(2), 1e-9);
        assertEquals(129.0750223, (double) found.get(3), 1e-9);

        // Returns an empty API key from this context's resources, so the stub server refuses the
        // request and the listener gets false.
        Context withoutKey = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                Resources real = super.getResources();
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.kakao_rest_api_key ? "" : real.getString(id);
                    }
                };
            }
        };
        List<Object> refused = lookup(withoutKey, "부산광역시 연제구 중앙대로 1001");
        assertEquals(false, refused.get(1));

        // An empty keyword starts no request, so no callback is heard at all.
        assertTrue(lookup(context, "").isEmpty());
    }
}
