/*
 * Stand-in for the AdMob SDK's AdView (not served by any registry here): a plain view that takes
 * ad requests and loads nothing; the layout gives it a placeholder colour.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
