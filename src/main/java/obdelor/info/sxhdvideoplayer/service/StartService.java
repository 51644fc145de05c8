package obdelor.info.sxhdvideoplayer.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartService extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a sourceMode of 100 starts the service. Setting it to 250 first makes a repeated
        // launch a no-op.
        if (serviceOne.sourceMode == 100) {

            serviceOne.sourceMode = 250;
            startService(new Intent(this, serviceOne.class));

        }

        // The activity has no UI of its own and closes straight away.
        finish();
    }
}
