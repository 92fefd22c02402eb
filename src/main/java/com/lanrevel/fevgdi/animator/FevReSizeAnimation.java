/*
 * Resizes the target clerk's panel. On each tick in its window it sends a resize event whose width
 * and height are interpolated linearly between the start and end sizes.
 */
package com.lanrevel.fevgdi.animator;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.event.fevevent.animation.FevResizeAnimationEvent;
import com.lanrevel.fevmain.FevLocalMain;

public class FevReSizeAnimation extends FevAnimation {
  private FevDimension startSize;
  private FevDimension endSize;

  public FevReSizeAnimation(FevAnimator animator, int startTime, int duration, FevDimension startSize, FevDimension endSize) {
    super(animator, startTime, duration);
    this.startSize = startSize;
    this.endSize = endSize;
  }

  public FevReSizeAnimation(FevAnimator animator, int startTime, int duration, FevDimension endSize) {
    // The start size is the panel's size at the moment this animation is built, which may differ
    // from its size when the animation's window opens.
    this(animator, startTime, duration, null, endSize);
    startSize = getAnimator().getTargetClerk().getClerkedPanel().getSize();
  }

  @Override
  public void animate(int time) {
    // Example: growing from width 100 to width 300 over a duration of 400, time 100 gives fraction
    // 0.25 and width 150. At time equal to duration, the end size is reached exactly.
    double fraction = time / ((double) getDuration());
    int width = (int) (startSize.getWidth() + (endSize.getWidth() - startSize.getWidth()) * fraction);
    int height = (int) (startSize.getHeight() + (endSize.getHeight() - startSize.getHeight()) * fraction);
    FevResizeAnimationEvent resizeEvent = new FevResizeAnimationEvent(getAnimator().getAnimatorID(), new FevDimension(width, height), getAnimator().getTargetClerk());
    FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(resizeEvent);
  }
}
