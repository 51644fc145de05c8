package obdelor.info.sxhdvideoplayer.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class StartDefaultService extends Activity  {



    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("StartServiceDefault", "StartServiceDefault");


        // The service is started only while playerState is 1000. It is set to 2000 before
        // startService, so launching this activity again does nothing until the value goes back to
        // 1000.
        if (DefaultService.playerState == 1000) {
            DefaultService.playerState = 2000;
            Log.e("StartServiceDefault", "StartService Defaultstart_service6==" + DefaultService.playerState);
            startService (new Intent (this, DefaultService.class));
        }
        // This activity only starts the service, so it finishes at once whether or not the service
        // was started.
        finish();
    }
}
