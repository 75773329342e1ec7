/*
 * Draws three centred dots and pulses each with its own animator: the scale goes from 1 to 0.3 and
 * back in 750 ms, repeating forever, with starts 120 ms apart. Each update writes that dot's entry
 * and invalidates, and draw reads the entries.
 */
package com.wang.avi.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.wang.avi.Indicator;

import java.util.ArrayList;

/**
 * Three dots in a row, each drawn at the scale held in its own entry of scaleFloats.
 */
public class BallPulseIndicator extends Indicator {

  public float[] scaleFloats = new float[] { 1f, 1f, 1f };

  @Override
  public void draw(Canvas canvas, Paint paint) {
    // Three diameters plus two 4-pixel gaps fill the shorter side: for bounds of 100 by 60, the
    // radius is (60 - 8) / 6 ≈ 8.67.
    float radius = (Math.min(drawBounds.width(), drawBounds.height()) - 8f) / 6;
    // This is integer division before the float conversion, so an odd width of 101 centres at 50.
    float centerX = drawBounds.width() / 2;
    float centerY = drawBounds.height() / 2;
    float x = centerX - (radius * 2 + 4f);
    for (int i = 0; i < 3; i++) {
      // Saving and restoring keeps each dot's translate and scale from carrying into the next dot.
      canvas.save();
      canvas.translate(x + (radius * 2 + 4f) * i, centerY);
      canvas.scale(scaleFloats[i], scaleFloats[i]);
      canvas.drawCircle(0, 0, radius, paint);
      canvas.restore();
    }
  }

  @Override
  public ArrayList<ValueAnimator> onCreateAnimators() {
    ArrayList<ValueAnimator> animators = new ArrayList<>();
    final int[] delays = new int[] { 120, 240, 360 };
    for (int i = 0; i < 3; i++) {
      final int index = i;

      ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
      scaleAnim.setDuration(750);
      scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
      scaleAnim.setStartDelay(delays[i]);

      ValueAnimator.AnimatorUpdateListener updateListener =
          new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
              scaleFloats[index] = (float) animation.getAnimatedValue();
              invalidateSelf();
            }
          };
      updateListeners.put(scaleAnim, updateListener);

      animators.add(scaleAnim);
    }
    return animators;
  }
}
