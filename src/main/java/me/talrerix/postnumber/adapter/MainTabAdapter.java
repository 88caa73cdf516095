/*
 * Supplies the three main tabs (search, saved-address search and settings) as fragments for a
 * pager and relays refresh requests between them. The search fragment gets this adapter as its
 * refresh handler, and the adapter keeps the saved-address fragment so refresh() can forward to
 * it. The pager calls getItem only to create a fragment, so both links are set there and again in
 * instantiateItem.
 */
package me.talrerix.postnumber.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import me.talrerix.postnumber.fragment.MainTabScrapAddrSearchFragment;
import me.talrerix.postnumber.fragment.MainTabSearchFragment;
import me.talrerix.postnumber.fragment.MainTabSettingsFragment;
import me.talrerix.postnumber.iface.IRefreshHandler;
import me.talrerix.postnumber.util.DLog;

public class MainTabAdapter extends FragmentPagerAdapter implements IRefreshHandler {
    private static final String TAG = MainTabAdapter.class.getSimpleName();

    /**
     * Tab positions; getItem maps each to its fragment and getCount must equal how many there are.
     */
    private static final int MAIN_TAB_SEARCH = 0;
    private static final int MAIN_TAB_SCRAP_ADDR_SEARCH = 1;
    private static final int MAIN_TAB_SETTINGS = 2;

    private Context context = null;
    /**
     * Null until the pager creates or restores the saved-address tab; refresh() does nothing
     * before then.
     */
    private MainTabScrapAddrSearchFragment scrapAddrSearchFragment = null;

    public MainTabAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (position == MAIN_TAB_SEARCH) {
            MainTabSearchFragment item = new MainTabSearchFragment();
            item.setRefreshHandler(this);
            fragment = item;
        } else if (position == MAIN_TAB_SCRAP_ADDR_SEARCH) {
            MainTabScrapAddrSearchFragment item = new MainTabScrapAddrSearchFragment();
            scrapAddrSearchFragment = item;
            fragment = item;
        } else if (position == MAIN_TAB_SETTINGS) {
            fragment = new MainTabSettingsFragment();
        }
        // Null for any position outside 0 to 2.
        return fragment;
    }

    // A fragment the fragment manager restored (after rotation or process restore) never passes
    // through getItem, so the refresh links are set here as well.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof MainTabSearchFragment) {
            ((MainTabSearchFragment) item).setRefreshHandler(this);
        } else if (item instanceof MainTabScrapAddrSearchFragment) {
            scrapAddrSearchFragment = (MainTabScrapAddrSearchFragment) item;
        }
        return item;
    }

    @Override
    public void refresh() {
        // Exceptions from the fragment's refresh are logged here, not passed back to the search
        // tab that called it.
        try {
            if (scrapAddrSearchFragment != null) {
                scrapAddrSearchFragment.refresh();
            }
        } catch (Exception e) {
            DLog.e(TAG, "refresh error", e);
        }
    }

    @Override
    public int getCount() {
        // Must match the number of tab positions handled in getItem.
        return 3;
    }
}
