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

        if (serviceThree.playerState == serviceThree.STATUS_RE_OPEN_POP_UP) {
            Log.e("StartService3", "StartService3 flag");

            // The flag leaves STATUS_RE_OPEN_POP_UP before the service starts, so another launch
            // skips the start until it is reset to STATUS_RE_OPEN_POP_UP.
            serviceThree.playerState = serviceThree.STATUS_AUDIO_ONLY_PLAY;
            startService (new Intent (this, serviceThree.class));

        }
        finish();
    }
}
