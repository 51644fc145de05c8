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
        titleIcon.setVisibility(View.INVISIBLE);
        messageView=(TextView)findViewById(R.id.imgAppMsg);
        messageView.setVisibility(View.INVISIBLE);

        ObjectAnimator imgAnim=ObjectAnimator.ofFloat(appIcon, "alpha", 0f,1f);
        imgAnim.setDuration(2000);
        final AnimatorSet animSet=new AnimatorSet();
        animSet.play(imgAnim);

        ObjectAnimator imgAnimB = ObjectAnimator.ofFloat(titleIcon, "alpha", 0f, 1f);
        imgAnimB.setDuration(1500);
        final AnimatorSet animSetB=new AnimatorSet();
        animSetB.play(imgAnimB);

        ObjectAnimator imgAnimC = ObjectAnimator.ofFloat(messageView, "alpha", 0f, 1f);
        imgAnimC.setDuration(1000);
        final AnimatorSet animSetC=new AnimatorSet();
        animSetC.play(imgAnimC);

        animSet.addListener(new ShowTitleAnimatorListener(LauncherScreen.this,animSetB));
        animSetB.addListener(new ShowMessageAnimatorListener(LauncherScreen.this,animSetC));

       animSet.start();

        animSetC.addListener(new FinishOnAnimationEnd(LauncherScreen.this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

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
