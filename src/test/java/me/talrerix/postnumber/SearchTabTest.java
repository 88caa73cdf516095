/*
 * Covers the search tab of MainActivity: the page it loads, the WebViewClient's progress and link
 * handling, and the AddressDialog that appears once the page reports a pick. pickOnPage plays the
 * page by calling the JavaScript bridge's setters reflectively. It then idles the main looper so
 * the dialog fragment can be found by tag. The dialog tests check the shown fields, keyboard
 * actions, copy, share and save. A save must reach both the store and the saved list once the
 * dialog is dismissed, even after the activity is recreated. A pick without zone code or address
 * makes copy, share and save fail.
 */
package me.talrerix.postnumber;

import static me.talrerix.postnumber.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.talrerix.postnumber.activity.AddressMapActivity;
import me.talrerix.postnumber.data.AddressData;
import me.talrerix.postnumber.data.AddressHelper;
import me.talrerix.postnumber.data.AddressPreference;
import me.talrerix.postnumber.fragment.AddressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The search page, the address the page picks, and the dialog's copy, share and save.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // The cached store handle is dropped before the activity is built, so the activity opens
        // the store against this test's application; the list is then cleared through that
        // activity.
        TestSupport.freshStore();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddressPreference.clearAddressList(activity);
        webView = activity.findViewById(R.id.webview_view);
    }

    /** Plays the page's part: the bridge calls the page makes when an address is picked. */
    private AddressDialog pickOnPage(String zoneCode, String address) throws Exception {
        // The bridge is the object the activity registered under the name "WebViewBridge"; the
        // test reaches its methods only by name.
        Object bridge = shadowOf(webView).getJavascriptInterface("WebViewBridge");
        // A null zone code skips both setters, so the dialog opens with no address, which
        // dialogWithoutAddressFailsCopyShareAndSave relies on.
        if (zoneCode != null) {
            call(bridge, "setZoneCode", zoneCode);
            call(bridge, "setFullAddress", address);
        }
        // This call alone is enough to open the dialog; the two setters above only fill in its
        // fields.
        call(bridge, "setClosePopup", "close");
        // Idling runs whatever the bridge posted to the main looper, so the fragment is present
        // when it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (AddressDialog) activity.getSupportFragmentManager().findFragmentByTag("ADDRESS_DIALOG_TAG");
    }

    /**
     * getMethod finds only public methods taking one String; setAccessible still lets invoke reach
     * them when the bridge's class itself is not public.
     */
    private static void call(Object bridge, String name, String value) throws Exception {
        Method method = bridge.getClass().getMethod(name, String.class);
        method.setAccessible(true);
        method.invoke(bridge, value);
    }

    @Test
    public void searchPageLoadsWithBridgeProgressAndLinks() {
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(AddressHelper.getHtmlUrl(), shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        View progress = activity.findViewById(R.id.progressbar_layout);
        WebViewClient client = shadow.getWebViewClient();
        // The client's page callbacks are called directly: the progress layout shows while loading
        // and becomes INVISIBLE, not GONE, when loading ends.
        client.onPageStarted(webView, AddressHelper.getHtmlUrl(), null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(webView, AddressHelper.getHtmlUrl());
        assertEquals(View.INVISIBLE, progress.getVisibility());

        activity.findViewById(R.id.search_top_view).performClick();
        assertEquals(activity.getString(R.string.app_description_message), TestSupport.latestDialogMessage());

        // A map link is handled inside the app (true) and opens AddressMapActivity for result with
        // request code 10; its q value becomes the address, here "Sejong-daero 110".
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://address-page.example/map?q=Sejong-daero 110"));
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, forResult.requestCode);
        assertEquals(AddressMapActivity.class.getName(), forResult.intent.getComponent().getClassName());
        AddressData data = forResult.intent.getParcelableExtra(AddressMapActivity.KEY_PARCELABLE_ADDRESS_DATA);
        assertEquals("Sejong-daero 110", data.getFullAddr());

        // Any other link is passed on as a plain ACTION_VIEW intent carrying the same URL.
        client.shouldOverrideUrlLoading(webView, "https://address-page.example/help");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://address-page.example/help", view.getDataString());
    }

    @Test
    public void pickedAddressOpensDialogThatCopiesSharesAndSaves() throws Exception {
        AddressDialog dialog = pickOnPage("06236", "Seoul Gangnam-gu Teheran-ro 152");
        Dialog shown = dialog.getDialog();
        assertEquals("06236", ((TextView) shown.findViewById(R.id.post_code)).getText().toString());
        assertEquals("Seoul Gangnam-gu Teheran-ro 152",
                ((TextView) shown.findViewById(R.id.full_address)).getText().toString());

        EditText detail = shown.findViewById(R.id.detail_address);
        EditText title = shown.findViewById(R.id.title_edit_text);
        detail.setText("3F");
        // Next on the detail field moves focus to the title field; Done on the title field shows
        // the input-done toast.
        detail.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(title.isFocused());
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.input_text_done_message), ShadowToast.getTextOfLatestToast());

        // Copy and share include the typed detail, so the expected text ends in " 3F".
        TestSupport.assertCopiesAndShares(activity, shown.getWindow().getDecorView(),
                "(06236) Seoul Gangnam-gu Teheran-ro 152 3F");

        ListView savedList = activity.findViewById(R.id.list_view);
        // Before the save, the saved list shows the single item it shows for an empty store.
        assertEquals(1, savedList.getAdapter().getCount());

        shown.findViewById(R.id.save_address_button).performClick();
        final String saved = activity.getString(R.string.save_address_success_message);
        // The success toast appears only after the save has run, so it is awaited rather than
        // checked at once.
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.freshStore();
        List<AddressData> list = AddressPreference.getAddressDataList(activity);
        assertEquals(1, list.size());
        // The title field was never filled, so the saved title is today's date formatted as
        // yyyy.MM.dd.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), list.get(0).getTitle());
        assertEquals("06236", list.get(0).getZoneCode());
        assertEquals("Seoul Gangnam-gu Teheran-ro 152", list.get(0).getFullAddr());
        assertEquals("3F", list.get(0).getDetailAddr());

        dialog.dismiss();
        // Dismissing the dialog refreshes the saved list from 1 item to 3, with the new address at
        // position 2.
        waitFor(() -> savedList.getAdapter().getCount() == 3);
        assertEquals(list.get(0), savedList.getAdapter().getItem(2));
    }

    @Test
    public void savedListStillRefreshesAfterActivityIsRecreated() throws Exception {
        // recreate() replaces the activity, so the webView found in setUp belongs to the old one
        // and is looked up again; the save must still refresh the new activity's list.
        activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        webView = activity.findViewById(R.id.webview_view);
        AddressDialog dialog = pickOnPage("06236", "Seoul Gangnam-gu Teheran-ro 152");
        dialog.getDialog().findViewById(R.id.save_address_button).performClick();
        final String saved = activity.getString(R.string.save_address_success_message);
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        dialog.dismiss();
        ListView savedList = activity.findViewById(R.id.list_view);
        waitFor(() -> savedList.getAdapter().getCount() == 3);
    }

    @Test
    public void dialogWithoutAddressFailsCopyShareAndSave() throws Exception {
        // Only setClosePopup is called, so the dialog has neither zone code nor address.
        Dialog shown = pickOnPage(null, null).getDialog();
        shown.findViewById(R.id.clipboard_copy_button).performClick();
        assertEquals(activity.getString(R.string.copy_fail_message), ShadowToast.getTextOfLatestToast());
        shown.findViewById(R.id.share_button).performClick();
        assertEquals(activity.getString(R.string.share_fail_message), ShadowToast.getTextOfLatestToast());
        // A failed share starts no chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shown.findViewById(R.id.save_address_button).performClick();
        assertEquals(activity.getString(R.string.save_address_fail_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AddressPreference.getAddressDataList(activity).size());
    }
}
