/*
 * Click handler that reaches into the MainActivity it was given, using that activity's
 * firstTimeLayout and preferencesEditor, so both must be set before the view can be clicked.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import android.view.View;

class DismissFirstTimeClickListener implements View.OnClickListener {
    final MainActivity activity;
    DismissFirstTimeClickListener(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {

        activity.firstTimeLayout.setVisibility(View.GONE);
        // Hides the first-time layout and stores checkit = 1 so later launches can tell it was
        // dismissed.
        activity.preferencesEditor.putInt("checkit", 1);					 //Changing integer stored in "checkit" to '1'
        activity.preferencesEditor.apply();
        activity.preferencesEditor.commit();
    }
}
