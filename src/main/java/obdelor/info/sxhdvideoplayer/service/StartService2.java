package obdelor.info.sxhdvideoplayer.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartService2 extends Activity  {



    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 300 to 400 switch lets the service start once per reset of playerState.
        if (serviceTwo.playerState == 300) {
            serviceTwo.playerState = 400;
            startService (new Intent (this, serviceTwo.class));
        }
        // Finishes whether or not the service was started.
        finish();
    }
}
