/*
 * Turns a list of address entries and ad placeholders into list rows. Each AddressData gets a new
 * address view wired to the hosting fragment and the remove handler, while ad entries get the
 * single ad view built in the constructor. getItemViewType sorts items into type 0 or 1 so the
 * list recycles a row only for an item of the same kind, and getView fills any row that implements
 * IListItemView with its item. Errors are logged, and if building a row fails the list gets an
 * invisible view instead.
 */
package me.talrerix.postnumber.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import me.talrerix.postnumber.data.AddressData;
import me.talrerix.postnumber.data.IListItemData;
import me.talrerix.postnumber.data.IListItemView;
import me.talrerix.postnumber.data.NativeAdItemData;
import me.talrerix.postnumber.iface.IAddressRemoveHandler;
import me.talrerix.postnumber.util.DLog;
import me.talrerix.postnumber.view.AddressInfoView;
import me.talrerix.postnumber.view.CoupangAdItemView;
import me.talrerix.postnumber.view.NativeAdItemView;

public class AddressDataAdapter extends ArrayAdapter<IListItemData> {
    private static final String TAG = AddressDataAdapter.class.getSimpleName();

    private Fragment fragment = null;
    private IAddressRemoveHandler removeHandler = null;
    private View nativeAdItemView = null;

    public AddressDataAdapter(Context context, Fragment fragment, IAddressRemoveHandler removeHandler) {
        // Rows are built in getView, so no layout resource is passed for the base adapter to
        // inflate.
        super(context, -1);
        this.fragment = fragment;
        this.removeHandler = removeHandler;
        // Built once here and handed out for every ad row, so all ad entries share this one view
        // object.
        nativeAdItemView = createNativeAdItemView(context);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType gives known items: 0 for addresses, 1 for ads.
        return 2;
    }

    /**
     * Checks whether one particular package is installed: getPackageInfo throws
     * NameNotFoundException when it is absent, which leaves the flag false and falls back to
     * NativeAdItemView.
     */
    private View createNativeAdItemView(final Context context) {
        boolean hasCoupangApp = false;
        try {
            context.getPackageManager().getPackageInfo("com.coupang.mobile",
                    PackageManager.GET_ACTIVITIES);
            hasCoupangApp = true;
        } catch (PackageManager.NameNotFoundException e) {
            //no coupang app
        }
        if (hasCoupangApp) {
            return new CoupangAdItemView(context);
        } else {
            return new NativeAdItemView(context);
        }
    }

    @Override
    public int getItemViewType(int position) {
        IListItemData itemData = getItem(position);
        if (itemData instanceof AddressData) {
            return 0;
        } else if (itemData instanceof NativeAdItemData) {
            return 1;
        }

        // Items of any other class get -1.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A new row is made only when there is nothing to recycle; a recycled row is kept as
            // it is and just refilled below.
            if (convertView == null) {
                IListItemData itemData = getItem(position);
                if (itemData instanceof AddressData) {
                    AddressInfoView view = new AddressInfoView(getContext());
                    view.setFragment(fragment);
                    view.setRemoveHandler(removeHandler);
                    convertView = view;
                } else if (itemData instanceof NativeAdItemData) {
                    convertView = nativeAdItemView;
                }
            }

            if (convertView == null) {
                // Items of an unknown kind reach here and get a GONE view, so the list is never
                // handed null.
                convertView = getEmptyGoneView(getContext());
            }

            // Binding has its own try so a failure while filling the row still returns the row
            // that was made.
            try {
                if (convertView instanceof IListItemView) {
                    ((IListItemView) convertView).updateItemData(getItem(position));
                }
            } catch (Exception e) {
                DLog.e(TAG, "get view error", e);
            }

            return convertView;
        } catch (Exception e) {
            DLog.e(TAG, "get view error", e);

            return getEmptyGoneView(getContext());
        }
    }

    private View getEmptyGoneView(Context context) {
        View view = new View(context);
        view.setVisibility(View.GONE);

        return view;
    }
}
