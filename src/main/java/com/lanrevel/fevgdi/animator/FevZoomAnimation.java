/*
 * Zooms the target clerk's panel. On each tick in its window it sends a zoom event whose scale
 * factor is interpolated linearly from the start to the end value.
 */
package com.lanrevel.fevgdi.animator;

import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.animation.FevZoomAnimationEvent;
import com.lanrevel.fevmain.FevLocalMain;

public class FevZoomAnimation extends FevAnimation {
  double startScaleFactor;
  double endScaleFactor;

  public FevZoomAnimation(FevAnimator animator, int startTime, int duration, double startScaleFactor, double endScaleFactor) {
    super(animator, startTime, duration);
    this.startScaleFactor = startScaleFactor;
    this.endScaleFactor = endScaleFactor;
  }

  public FevZoomAnimation(FevAnimator animator, int startTime, int duration, double endScaleFactor) {
    // The 0.0 passed here is replaced at once by the panel's current scale factor, read when this
    // animation is built.
    this(animator, startTime, duration, 0.0, endScaleFactor);
    startScaleFactor = getAnimator().getTargetClerk().getClerkedPanel().getScaleFactor();
  }

  @Override
  public void animate(int time) {
    // Unlike move and resize, the scale factor stays a double. For example, going from 1.0 to 2.0
    // over a duration of 200, time 50 gives 1.25.
    double fraction = time / ((double) getDuration());
    double scaleFactor = startScaleFactor + (endScaleFactor - startScaleFactor) * fraction;
    FevEvent zoomEvent = new FevZoomAnimationEvent(getAnimator().getAnimatorID(), scaleFactor, getAnimator().getTargetClerk());
    FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(zoomEvent);
  }
}
