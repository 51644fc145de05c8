/*
 * Start-up activity that launches ApplicationOpenService only while its playerState is 9000, then
 * finishes at once.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartServiceAppopenservice extends Activity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ApplicationOpenService.playerState == 9000) {

            // Switching to 10000 first makes repeat launches no-ops until playerState is set back
            // to 9000.
            ApplicationOpenService.playerState = 10000;
            startService(new Intent(this, ApplicationOpenService.class));

        }



        finish();
    }
}
