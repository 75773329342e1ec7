// Stand-in for the indicator base class of the AVLoadingIndicatorView library (com.wang.avi), which
// is not served; the app's indicator BallPulseIndicator extends it.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A drawable that a subclass draws in drawBounds and animates with the animators it makes in
 * onCreateAnimators().
 */
public abstract class Indicator extends Drawable implements Animatable {

  /** The update listener of each animator, added when the animation starts. */
  public HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();
  /** The area to draw in. */
  public Rect drawBounds = new Rect();

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private ArrayList<ValueAnimator> animators;

  public Indicator() {
    paint.setColor(0xFF3F51B5);
  }

  /** Draws one frame. */
  public abstract void draw(Canvas canvas, Paint paint);

  /** Makes the animators, each with its update listener put in updateListeners. */
  public abstract ArrayList<ValueAnimator> onCreateAnimators();

  @Override
  public void draw(Canvas canvas) {
    draw(canvas, paint);
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    drawBounds = new Rect(bounds);
  }

  @Override
  public void start() {
    if (animators == null) {
      animators = onCreateAnimators();
    }
    if (isRunning()) {
      return;
    }
    for (ValueAnimator animator : animators) {
      animator.removeAllUpdateListeners();
      animator.addUpdateListener(updateListeners.get(animator));
      animator.start();
    }
  }

  @Override
  public void stop() {
    if (animators != null) {
      for (ValueAnimator animator : animators) {
        animator.cancel();
      }
    }
  }

  @Override
  public boolean isRunning() {
    return animators != null && !animators.isEmpty() && animators.get(0).isStarted();
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
