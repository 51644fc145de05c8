/*
 * Attached to the earlier animation. The LauncherScreen's messageView is made visible before the
 * next set starts, so that set animates a view already on screen, and each end event starts the
 * set again.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * When its animation ends, shows the screen's message view and then starts the next animator set,
 * chaining the two.
 */
class ShowMessageAnimatorListener extends AnimatorListenerAdapter
{
	final LauncherScreen screen;
	final AnimatorSet animatorSet;

	ShowMessageAnimatorListener(LauncherScreen screen, final AnimatorSet animatorSet)
	{
		this.screen = screen;

		this.animatorSet = animatorSet;
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		super.onAnimationEnd(animation);
		this.screen.messageView.setVisibility(View.VISIBLE);
		animatorSet.start();
	}
}
