/*
 * Drives MainActivity under Robolectric against a store that setUp empties, and checks the
 * saved-address list. With an empty store the empty-list message shows. Two stored addresses come
 * back newest first, behind a native ad item. One saved row is then used end to end: copy and
 * share give the formatted address, and the map button and the row each start AddressMapActivity
 * for result. Delete asks first, keeping the row on the negative button and removing it on the
 * positive one. Row counts are awaited through waitFor, which idles the main looper until the
 * count matches.
 */
package me.talrerix.postnumber;

import static me.talrerix.postnumber.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import me.talrerix.postnumber.activity.AddressMapActivity;
import me.talrerix.postnumber.data.AddressData;
import me.talrerix.postnumber.data.AddressPreference;
import me.talrerix.postnumber.data.NativeAdItemData;
import me.talrerix.postnumber.view.AddressInfoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The saved tab's list and what a saved row does.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedTabTest {

    /**
     * older is stored first and newer second, and the list shows them in reverse, so newer sits at
     * position 2 and older at position 3.
     */
    private final AddressData older = new AddressData("uuid-1", "Office", "04524", "Seoul Jung-gu Sejong-daero 110", "");
    private final AddressData newer = new AddressData("uuid-2", "Home", "06236", "Seoul Gangnam-gu Teheran-ro 152", "3F");

    /**
     * freshStore drops the cached preferences handle, so clearAddressList opens the store against
     * this test's application instead of a previous test's one.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.freshStore();
        AddressPreference.clearAddressList(RuntimeEnvironment.getApplication());
    }

    /**
     * The expected count is reached only after the main looper has been idled, possibly several
     * times, so it is polled rather than read once.
     */
    private ListView openSavedTab(MainActivity activity, int rows) throws Exception {
        ListView list = activity.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void emptyStoreShowsMessage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = activity.findViewById(R.id.empty_list_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        TextView message = empty.findViewById(R.id.info_text_view);
        assertEquals(activity.getString(R.string.empty_address_list_message), message.getText().toString());
        // Even with no saved address the adapter reports one item, so the empty state is judged by
        // the empty view and not by a zero count.
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void savedRowsListNewestFirstAndCopyShareOpenMapDelete() throws Exception {
        AddressPreference.addAddressData(RuntimeEnvironment.getApplication(), older);
        AddressPreference.addAddressData(RuntimeEnvironment.getApplication(), newer);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four rows for two addresses: two items come first, the one at position 1 being a native
        // ad, so addresses start at position 2.
        ListView list = openSavedTab(activity, 4);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list_view).getVisibility());
        assertTrue(list.getAdapter().getItem(1) instanceof NativeAdItemData);
        assertEquals(newer, list.getAdapter().getItem(2));
        assertEquals(older, list.getAdapter().getItem(3));

        AddressInfoView row = (AddressInfoView) list.getAdapter().getView(2, null, list);
        assertEquals("Home", ((TextView) row.findViewById(R.id.title_label_text)).getText().toString());

        // The expected text is "(zone code) full address detail", here "(06236)" + " Seoul
        // Gangnam-gu Teheran-ro 152" + " 3F".
        TestSupport.assertCopiesAndShares(activity, row, "(06236) Seoul Gangnam-gu Teheran-ro 152 3F");

        // Both the map button and a tap on the row's selector must open the map for newer with
        // request code 10.
        for (int id : new int[] {R.id.map_view_button, R.id.selector}) {
            row.findViewById(id).performClick();
            ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(10, map.requestCode);
            assertEquals(AddressMapActivity.class.getName(), map.intent.getComponent().getClassName());
            assertEquals(newer, map.intent.getParcelableExtra(AddressMapActivity.KEY_PARCELABLE_ADDRESS_DATA));
        }

        row.findViewById(R.id.delete_button).performClick();
        assertEquals(activity.getString(R.string.address_delete_message), TestSupport.latestDialogMessage());
        TestSupport.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // The negative button leaves both addresses in the store.
        assertEquals(2, AddressPreference.getAddressDataList(activity).size());

        row.findViewById(R.id.delete_button).performClick();
        TestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After the positive answer the list shrinks from 4 rows to 3, and older moves up to
        // position 2.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(older, list.getAdapter().getItem(2));
        // The store is reopened as a new process would open it, so the checks below read what was
        // persisted and not a cached handle.
        TestSupport.freshStore();
        assertEquals(1, AddressPreference.getAddressDataList(activity).size());
        assertFalse(AddressPreference.getAddressDataList(activity).contains(newer));
    }
}
