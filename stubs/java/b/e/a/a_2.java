// Stand-in for the indicator base class of the AVLoadingIndicatorView library (com.wang.avi), which
// is not served; it keeps the name that the app's indicator b.e.a.d.a_2 extends.
package b.e.a;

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

/** A drawable that a subclass draws in d and animates with the animators it makes in b(). */
public abstract class a_2 extends Drawable implements Animatable {

  /** The update listener of each animator, added when the animation starts. */
  public HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> a = new HashMap<>();
  /** The area to draw in. */
  public Rect d = new Rect();

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private ArrayList<ValueAnimator> animators;

  public a_2() {
    paint.setColor(0xFF3F51B5);
  }

  /** Draws one frame. */
  public abstract void a(Canvas canvas, Paint paint);

  /** Makes the animators, each with its update listener put in a. */
  public abstract ArrayList<ValueAnimator> b();

  @Override
  public void draw(Canvas canvas) {
    a(canvas, paint);
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    d = new Rect(bounds);
  }

  @Override
  public void start() {
    if (animators == null) {
      animators = b();
    }
    if (isRunning()) {
      return;
    }
    for (ValueAnimator animator : animators) {
      animator.removeAllUpdateListeners();
      animator.addUpdateListener(a.get(animator));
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
