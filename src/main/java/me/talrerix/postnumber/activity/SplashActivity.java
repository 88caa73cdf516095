/*
 * Shows the splash layout for DELAY_TIME milliseconds, then opens MainActivity. The delayed launch
 * is posted on a Handler created with the activity, and onDestroy clears that Handler's queue.
 */
package me.talrerix.postnumber.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import me.talrerix.postnumber.MainActivity;
import me.talrerix.postnumber.R;
import me.talrerix.postnumber.util.DLog;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Delay in milliseconds before the main screen opens.
     */
    private static int DELAY_TIME = 500;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen_layout);


        try {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    openMainActivity();
                }
            }, DELAY_TIME);
        } catch(Exception e) {
            DLog.e(TAG, "on create error", e);
        }
    }

    @Override
    protected void onDestroy() {
        // A splash left before the delay ends must not still open the main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void openMainActivity() {
        try {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            finish();

        } catch (Exception e) {
            DLog.e(TAG, "open main activity error", e);
        }
    }
}
