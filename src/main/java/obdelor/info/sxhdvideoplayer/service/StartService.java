package obdelor.info.sxhdvideoplayer.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartService extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a playerState of 100 starts the service. Setting it to 250 first makes a repeated
        // launch a no-op.
        if (serviceTwo.playerState == 100) {

            serviceTwo.playerState = 250;
            startService(new Intent(this, serviceTwo.class));

        }

        // The activity has no UI of its own and closes straight away.
        finish();
    }
}
