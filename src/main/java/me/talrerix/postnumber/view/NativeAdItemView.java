/*
 * A list item that shows one banner ad by inflating a layout and starting the ad load during
 * construction. It implements the list item contract so it can sit among other rows, but item data
 * plays no part in what it shows.
 */
package me.talrerix.postnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import me.talrerix.postnumber.R;
import me.talrerix.postnumber.data.IListItemView;
import me.talrerix.postnumber.data.NativeAdItemData;
import me.talrerix.postnumber.util.AppConfig;
import me.talrerix.postnumber.util.DLog;

public class NativeAdItemView extends RelativeLayout implements IListItemView<NativeAdItemData> {

    private final static String TAG = NativeAdItemView.class.getSimpleName();
    public NativeAdItemView(Context context) {
        super(context);
        init();
    }

    public NativeAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NativeAdItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        try{
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.native_ad_item_view_layout, this);
            // The layout may lack this ID, so adView can be null, and the load below is skipped in
            // that case.
            AdView adView = view.findViewById(R.id.big_banner_ad_view);

            AdRequest.Builder builder = new AdRequest.Builder();
            // When AppConfig.TEST_MODE is on, the request adds the device ID from resources so
            // that test ads are served.
            if(AppConfig.TEST_MODE){
                builder.addTestDevice(getResources().getString(R.string.admob_test_device_uuid));
            }
            if(adView != null){
                adView.loadAd(builder.build());
            }
        }catch (Exception e){
            DLog.e(TAG, "init error !!", e);
        }
    }

    /**
     * Binding data does nothing, so a reused view keeps the ad it loaded when it was built, and no
     * new request is made per item.
     */
    @Override
    public void updateItemData(NativeAdItemData itemData) {
        //init 에서 다 처리 한다.
    }
}
