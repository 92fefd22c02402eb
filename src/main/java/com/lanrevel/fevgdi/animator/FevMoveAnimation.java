/*
 * Moves the target clerk's panel in a straight line. On each tick in its window it sends a move
 * event with the position interpolated between the start and end points.
 */
package com.lanrevel.fevgdi.animator;

import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.animation.FevMoveAnimationEvent;
import com.lanrevel.fevmain.FevLocalMain;

public class FevMoveAnimation extends FevAnimation {
  private FevPoint startPosition;
  private FevPoint endPosition;

  public FevMoveAnimation(FevAnimator animator, int startTime, int duration, FevPoint startPosition, FevPoint endPosition) {
    super(animator, startTime, duration);
    this.startPosition = startPosition;
    this.endPosition = endPosition;
  }

  public FevMoveAnimation(FevAnimator animator, int startTime, int duration, FevPoint endPosition) {
    // The start position is read from the panel when this animation is built, not when it begins
    // running.
    this(animator, startTime, duration, null, endPosition);
    startPosition = getAnimator().getTargetClerk().getClerkedPanel().getPosition();
  }

  @Override
  public void animate(int time) {
    // fraction runs from 0 to 1 over the duration. For example, moving from x 0 to x 100 over a
    // duration of 200, time 50 gives 0.25 and x 25, with the int cast truncating any fractional
    // part.
    double fraction = time / ((double) getDuration());
    int x = (int) (startPosition.getX() + (endPosition.getX() - startPosition.getX()) * fraction);
    int y = (int) (startPosition.getY() + (endPosition.getY() - startPosition.getY()) * fraction);
    FevMoveAnimationEvent moveEvent = new FevMoveAnimationEvent(getAnimator().getAnimatorID(), new FevPoint(x, y), getAnimator().getTargetClerk());
    FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(moveEvent);
  }
}
