/*
 * Splash screen that fades in the app icon, then a title image, then a message, and closes itself
 * when the last fade ends. Each fade is its own AnimatorSet. The icon set and the title set carry
 * listeners built with the next set in line, and only the icon set is started here. The static
 * instance points at the running screen and is cleared in onDestroy.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obdelor.info.sxhdvideoplayer.R;

public class LauncherScreen extends Activity {

    static LauncherScreen instance;
    ImageView appIcon,titleIcon;
    TextView messageView;

    @Override
    public void onBackPressed() {
        // Back press is ignored while the launcher animation runs
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        instance = this;

        appIcon=(ImageView)findViewById(R.id.imgAppIcon);
        titleIcon=(ImageView)findViewById(R.id.imgAppTitleIcon);
        // Animating alpha alone does not undo INVISIBLE, so these two views stay hidden until
        // something sets them visible.
        titleIcon.setVisibility(View.INVISIBLE);
        messageView=(TextView)findViewById(R.id.imgAppMsg);
        messageView.setVisibility(View.INVISIBLE);

        ObjectAnimator iconFade=ObjectAnimator.ofFloat(appIcon, "alpha", 0f,1f);
        // If each set starts when the previous one ends, the sequence runs 2000 + 1500 + 1000 =
        // 4500 ms before the screen finishes.
        iconFade.setDuration(2000);
        final AnimatorSet iconSet=new AnimatorSet();
        iconSet.play(iconFade);

        ObjectAnimator titleFade = ObjectAnimator.ofFloat(titleIcon, "alpha", 0f, 1f);
        titleFade.setDuration(1500);
        final AnimatorSet titleSet=new AnimatorSet();
        titleSet.play(titleFade);

        ObjectAnimator messageFade = ObjectAnimator.ofFloat(messageView, "alpha", 0f, 1f);
        messageFade.setDuration(1000);
        final AnimatorSet messageSet=new AnimatorSet();
        messageSet.play(messageFade);

        iconSet.addListener(new ShowTitleAnimatorListener(LauncherScreen.this,titleSet));
        titleSet.addListener(new ShowMessageAnimatorListener(LauncherScreen.this,messageSet));

       iconSet.start();

        // The screen closes only when the message fade ends, so if that set never starts the
        // screen stays open, and back presses are ignored as well.
        messageSet.addListener(new FinishOnAnimationEnd(LauncherScreen.this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the static reference so it no longer points at the destroyed activity.
        instance=null;
    }

    class FinishOnAnimationEnd extends AnimatorListenerAdapter {
        final LauncherScreen activity;

        FinishOnAnimationEnd(LauncherScreen activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            activity.finish();
        }


    }




}
