/*
 * Closes itself three seconds after creation, without setting a layout of its own.
 */
package com.qualefen.mobiltvplus.info;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        new Handler().postDelayed(() -> finish(), 3000);
    }

}
