/*
 * Starts the playing screen's visuals once playback begins. It resets the PlayingFragment's
 * progress to 0, starts the rotating animation on its middle image, shows the now-playing label
 * and enables the play button. A background thread then counts progress up to 100. Each value is
 * posted through the fragment's handler to update the bar, with a pause of tickInterval
 * milliseconds between steps.
 */
package app.playing.listener;

import android.view.animation.AnimationUtils;

import piaf.music.online.dow.R;
import piaf.music.online.down.ui.PlayingFragment;
import app.db.OnCompleteListener;

public class ProgressAnimator implements OnCompleteListener {
    public final PlayingFragment fragment;

    public ProgressAnimator(PlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        fragment.progress = 0;
        fragment.rotateAnimation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.rotating);
        fragment.rotateAnimation.setAnimationListener(fragment.animationListener);
        fragment.midImage.startAnimation(fragment.rotateAnimation);
        fragment.progressBar.setProgress(fragment.progress);
        fragment.statusText.setText(fragment.nowPlayingLabel);
        fragment.playButton.setEnabled(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs 101 times, for progress 0 through 100; with a tickInterval of 500 the bar
                // fills in about 50 seconds.
                while (fragment.progress <= 100) {
                    fragment.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.progressBar.setProgress(fragment.progress);
                        }
                    });
                    try {
                        Thread.sleep(fragment.tickInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    fragment.progress++;
                }

            }
        }).start();
    }
}
