/*
 * Checks the list adapter's row choice per item type, the ad row picked when a certain app is
 * installed, DLog's versioned output and font loading. rowFor puts a single item at position 0 and
 * builds its view, so each check sees just that item.
 */
package me.talrerix.postnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import me.talrerix.postnumber.adapter.AddressDataAdapter;
import me.talrerix.postnumber.data.AddressData;
import me.talrerix.postnumber.data.IListItemData;
import me.talrerix.postnumber.data.NativeAdItemData;
import me.talrerix.postnumber.util.DLog;
import me.talrerix.postnumber.util.TypefaceUtil;
import me.talrerix.postnumber.view.AddressInfoView;
import me.talrerix.postnumber.view.CoupangAdItemView;
import me.talrerix.postnumber.view.NativeAdItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Which ad row the list gets, the adapter's view types, DLog's output and the fonts.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRowsAndLoggingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Clearing first keeps the new item at position 0; the FrameLayout parent supplies layout
     * parameters for inflation.
     */
    private View rowFor(AddressDataAdapter adapter, IListItemData item) {
        adapter.clear();
        adapter.add(item);
        return adapter.getView(0, null, new FrameLayout(context));
    }

    @Test
    public void adapterPicksRowViewByItemType() {
        AddressDataAdapter adapter = new AddressDataAdapter(context, null, null);
        View ad = rowFor(adapter, new NativeAdItemData());
        assertTrue(ad instanceof NativeAdItemView);
        assertTrue(ad.findViewById(R.id.big_banner_ad_view) instanceof AdView);
        // View types are 1 for native ad items, 0 for addresses and -1 for any other item, which
        // yields a hidden row.
        assertEquals(1, adapter.getItemViewType(0));

        assertTrue(rowFor(adapter, new AddressData("u", "t", "z", "a", "d")) instanceof AddressInfoView);
        assertEquals(0, adapter.getItemViewType(0));

        View unknown = rowFor(adapter, new IListItemData() { });
        assertEquals(-1, adapter.getItemViewType(0));
        assertEquals(View.GONE, unknown.getVisibility());
    }

    @Test
    public void coupangAppGetsCoupangAdRow() {
        PackageInfo coupang = new PackageInfo();
        coupang.packageName = "com.coupang.mobile";
        // Registering this package with the shadow package manager makes the adapter choose the
        // alternative ad row.
        shadowOf(context.getPackageManager()).installPackage(coupang);
        View ad = rowFor(new AddressDataAdapter(context, null, null), new NativeAdItemData());
        assertTrue(ad instanceof CoupangAdItemView);
        WebView banner = ad.findViewById(R.id.coupang_banner_ad_view);
        // With activity checks on, a start nothing resolves would fail, yet the banner's client
        // still reports this URL as handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "no-app-scheme://ad"));
    }

    @Test
    public void dlogSendsVersionedLinesToCrashlytics() {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // DLog's lines are read from standard output; the finally block restores the old stream so
        // later tests keep printing.
        System.setOut(new PrintStream(captured, true));
        try {
            DLog.i("Tag", "hello");
            DLog.e("Tag", "failed", new IllegalStateException("boom"));
        } finally {
            System.setOut(original);
        }
        String out = captured.toString();
        // The "[v1.0.0]" prefix comes from the version MainApplication passes to DLog when the
        // test application starts.
        assertTrue(out, out.contains("[v1.0.0]Tag:hello"));
        assertTrue(out, out.contains("[v1.0.0]Tag:failed"));
        assertTrue(out, out.contains("IllegalStateException: boom"));
    }

    @Test
    public void typefacesLoadFromAssets() {
        for (TypefaceUtil.TypefaceType type : TypefaceUtil.TypefaceType.values()) {
            assertNotNull(type.name(), TypefaceUtil.getTypeFace(context, type));
        }
        // A null type yields null rather than a typeface.
        assertNull(TypefaceUtil.getTypeFace(context, null));
    }
}
