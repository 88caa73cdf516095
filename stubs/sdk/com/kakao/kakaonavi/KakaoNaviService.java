/*
 * Stand-in for the Kakao Navi SDK's service (not served by any registry here): hands the
 * destination on to the navigation app as one ACTION_VIEW intent.
 */
package com.kakao.kakaonavi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class KakaoNaviService {

    public static void navigate(Context context, KakaoNaviParams params) {
        Uri uri = new Uri.Builder().scheme("kakaonavi").authority("navigate")
                .appendQueryParameter("name", params.destination.name)
                .appendQueryParameter("x", String.valueOf(params.destination.x))
                .appendQueryParameter("y", String.valueOf(params.destination.y))
                .appendQueryParameter("coord_type", params.options.coordType.name())
                .build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
