/*
 * Lists the addresses stored in AddressPreference, with one native ad item placed above them, and
 * lets the list's adapter trigger reloads and removals. Loading and removing both run on
 * AsyncTasks that read AddressPreference off the main thread and then rebuild the adapter from the
 * returned list. A shared isProcessing flag lets only one such task run at a time. The fragment
 * passes itself to the adapter as both its refresh handler and its remove handler.
 */
package me.talrerix.postnumber.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import me.talrerix.postnumber.R;
import me.talrerix.postnumber.adapter.AddressDataAdapter;
import me.talrerix.postnumber.data.AddressData;
import me.talrerix.postnumber.data.AddressPreference;
import me.talrerix.postnumber.data.NativeAdItemData;
import me.talrerix.postnumber.iface.IAddressRemoveHandler;
import me.talrerix.postnumber.iface.IRefreshHandler;
import me.talrerix.postnumber.util.DLog;
import me.talrerix.postnumber.view.ListInfoEmptyHeaderView;

public class MainTabScrapAddrSearchFragment extends Fragment implements IRefreshHandler, IAddressRemoveHandler {
    private static final String TAG = MainTabScrapAddrSearchFragment.class.getSimpleName();

    private View emptyListView = null;
    private SwipeRefreshLayout swipeLayout = null;
    private AddressDataAdapter adapter = null;
    /**
     * True from a task's onPreExecute until its onPostExecute; while it is set, refresh and remove
     * calls are dropped rather than queued.
     */
    private boolean isProcessing = false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try{
            View view = inflater.inflate(R.layout.main_tab_scrap_addr_search_fragment_layout,container,false);
            swipeLayout = view.findViewById(R.id.swipe_layout);
            ListView listView = view.findViewById(R.id.list_view);
            // setNestedScrollingEnabled exists only from Lollipop on, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                listView.setNestedScrollingEnabled(true);
            }
            emptyListView = view.findViewById(R.id.empty_list_view);
            // Hidden until the first load finishes, so it does not show before data arrives.
            emptyListView.setVisibility(View.INVISIBLE);


            swipeLayout.setColorSchemeResources(R.color.colorPrimary,R.color.colorAccent);
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });
            // The pull gesture is switched off, so loads start only from code: here at view
            // creation and through IRefreshHandler callers.
            swipeLayout.setEnabled(false);

            // The fragment is passed twice, once as IRefreshHandler and once as
            // IAddressRemoveHandler.
            adapter = new AddressDataAdapter(getContext(),this,this);
            // The header is added before setAdapter, the order older ListView versions require; it
            // stays in place when the adapter is cleared.
            listView.addHeaderView(new ListInfoEmptyHeaderView(getContext()));
            listView.setAdapter(adapter);

            refresh();

            return view;
        }catch (Exception e){
            DLog.e(TAG,"on create view error",e);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Puts the native ad item at the top of the list
    private void addNativeAdItemData() {
        try {
            if (adapter == null) {
                return;
            }
            // After a load of three addresses the count is 3, so the ad goes in at index 0 and the
            // adapter holds four items with the ad first; an empty adapter just gets the ad added.
            if (adapter.getCount() > 0) {
                adapter.insert(new NativeAdItemData(),0);
            } else {
                adapter.add(new NativeAdItemData());
            }
        } catch (Exception e) {
            DLog.e(TAG, "add native ad item data error", e);
        }
    }

    @Override
    public void refresh(){
        // A call that arrives while a load or removal is running returns without doing anything,
        // so the caller must try again later.
        if(isProcessing){
            return;
        }
        new AsyncTask<Void,Void,List<AddressData>>(){
            @Override
            protected void onPreExecute() {
                isProcessing = true;
                super.onPreExecute();
                try{
                    if(swipeLayout!=null){
                        swipeLayout.setRefreshing(true);
                    }
                }catch (Exception e){
                    DLog.e(TAG,"on pre execute error",e);
                }
            }

            @Override
            protected List<AddressData> doInBackground(Void... voids) {
                try{
                    // Null on failure is shown the same way as an empty list.
                    return AddressPreference.getAddressDataList(getContext());
                }catch (Exception e){
                    DLog.e(TAG,"get address data list error",e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<AddressData> addressDataList) {
                isProcessing = false;
                super.onPostExecute(addressDataList);
                try{
                    if(swipeLayout!=null){
                        swipeLayout.setRefreshing(false);
                    }

                    // The adapter is always cleared first, so a null or empty result leaves only
                    // the header row and the empty view. The ad item is added only when there is
                    // at least one address.
                    adapter.clear();
                    if(addressDataList==null || addressDataList.isEmpty()){
                        emptyListView.setVisibility(View.VISIBLE);
                    }else{
                        emptyListView.setVisibility(View.GONE);
                        adapter.addAll(addressDataList);
                        addNativeAdItemData();
                    }
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    DLog.e(TAG, "on post execute error",e);
                }
            }
        }.execute();
    }


    @Override
    public void remove(final AddressData addressData) {
        try{
            // Shares the flag with refresh, so a removal requested during a load is ignored.
            if(isProcessing){
                return;
            }
            new AsyncTask<AddressData,Void,List<AddressData>>(){
                @Override
                protected void onPreExecute() {
                    isProcessing = true;
                    super.onPreExecute();
                    try{
                        if(swipeLayout!=null){
                            swipeLayout.setRefreshing(true);
                        }
                    }catch (Exception e){
                        DLog.e(TAG,"on pre execute error",e);
                    }
                }

                @Override
                protected List<AddressData> doInBackground(AddressData... addressData) {
                    try{
                        AddressData data = addressData[0];
                        // The list is read again after the removal, so the adapter shows what is
                        // actually stored rather than a locally edited copy.
                        AddressPreference.removeAddressData(getContext(),data);
                        return AddressPreference.getAddressDataList(getContext());

                    }catch (Exception e){
                        DLog.e(TAG,"get address data list error",e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<AddressData> addressDataList) {
                    isProcessing = false;
                    super.onPostExecute(addressDataList);
                    try{
                        if(swipeLayout!=null){
                            swipeLayout.setRefreshing(false);
                        }

                        // Same rebuild as refresh: clear, then show either the empty view or the
                        // stored list with the ad item on top.
                        adapter.clear();
                        if(addressDataList==null || addressDataList.isEmpty()){
                            emptyListView.setVisibility(View.VISIBLE);
                        }else{
                            emptyListView.setVisibility(View.GONE);
                            adapter.addAll(addressDataList);
                            addNativeAdItemData();
                        }
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){
                        DLog.e(TAG, "on post execute error",e);
                    }
                }
            }.execute(addressData);
        }catch (Exception e){
            DLog.e(TAG,"remove error",e);
        }
    }
}
