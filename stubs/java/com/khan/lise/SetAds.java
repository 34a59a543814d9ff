// Stand-in for a full-screen interstitial ad: a plain full-screen dialog reading "Ad"; a tap closes it.
package com.khan.lise;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class SetAds {
    public static void showFullAdsGG(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setBackgroundColor(Color.rgb(32, 32, 32));
        text.setTextColor(Color.rgb(230, 230, 230));
        text.setTextSize(32);
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(text);
        dialog.show();
    }
}
