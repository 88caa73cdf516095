/*
 * A list row that shows a banner ad. init inflates a WebView, enables JavaScript so the inline
 * HTML can run the remote ad script, and loads that snippet once. Taps on ad links go to whichever
 * app handles the URL instead of loading inside the row. updateItemData ignores its argument, so
 * the loaded markup never depends on the bound item.
 */
package me.talrerix.postnumber.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import me.talrerix.postnumber.R;
import me.talrerix.postnumber.data.IListItemView;
import me.talrerix.postnumber.data.NativeAdItemData;
import me.talrerix.postnumber.util.DLog;

public class CoupangAdItemView extends RelativeLayout implements IListItemView<NativeAdItemData>{

	private static final String TAG = CoupangAdItemView.class.getSimpleName();

	public CoupangAdItemView(Context context) {
		super(context);
		init();
	}

	public CoupangAdItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoupangAdItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init(){
		try{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View root = inflater.inflate(R.layout.coupang_ad_item_view_layout, this);

			WebView coupangWebView = root.findViewById(R.id.coupang_banner_ad_view);

			coupangWebView.setHorizontalScrollBarEnabled(false);
			coupangWebView.setVerticalScrollBarEnabled(false);
			coupangWebView.getSettings().setJavaScriptEnabled(true);

			coupangWebView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}catch (Exception e){
						DLog.e(TAG, "open ad link error", e);
					}
					return true;
				}
			});

			// The div reserves 250 px, the same height passed in the script's options.
			String htmlURL =
					"<div style=\"height: 250px\">\n" +
					"\t\t\t\t<script src=\"https://ads-partners.coupang.com/g.js\"></script>\n" +
					"\t\t\t\t<script>\n" +
					"\t\t\t\t\tnew PartnersCoupang.G({\n" +
					"\t\t\t\t\t\t\"id\":0,\"template\":\"carousel\",\"trackingCode\":\"YOUR_TRACKING_CODE\",\"width\":\"300\",\"height\":\"250\"\t\t\t\t\t});\n" +
					"\t\t\t\t</script>\t\t\n" +
					"\t\t</div>";

			coupangWebView.loadData(htmlURL, "text/html", "UTF8");
		}catch (Exception e){
			DLog.e(TAG, "init error !!", e);
		}
	}

	@Override
	public void updateItemData(NativeAdItemData data) {
	}
}
