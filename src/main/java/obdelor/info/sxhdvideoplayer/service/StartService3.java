package obdelor.info.sxhdvideoplayer.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class StartService3 extends Activity  {



    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These log lines show every launch, including the ones where the flag blocks the start.
        Log.e("StartService3", "StartService3");

        if (serviceThree.playerState == 500) {
            Log.e("StartService3", "StartService3 flag");

            // The flag leaves 500 before the service starts, so another launch skips the start
            // until it is reset to 500.
            serviceThree.playerState = 600;
            startService (new Intent (this, serviceThree.class));

        }
        finish();
    }
}
