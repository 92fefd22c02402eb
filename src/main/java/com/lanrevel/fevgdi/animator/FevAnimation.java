/*
 * Base for timed animations. It holds a start time and a duration on the animator's shared clock,
 * and passes a tick to animate only inside that window, with the time counted from the animation's
 * own start.
 */
package com.lanrevel.fevgdi.animator;

import com.lanrevel.object.FevObject;

public abstract class FevAnimation extends FevObject {
  private FevAnimator animator;
  private int startTime;
  private int duration;

  public FevAnimation(FevAnimator animator, int startTime, int duration) {
    this.animator = animator;
    this.startTime = startTime;
    this.duration = duration;
  }

  public FevAnimator getAnimator() {
    return animator;
  }

  public void setAnimator(FevAnimator animator) {
    this.animator = animator;
  }

  public int getStartTime() {
    return startTime;
  }

  public int getDuration() {
    return duration;
  }

  public int getMaxTime() {
    return startTime + duration;
  }

  /**
   * Both bounds are inclusive. With startTime 100 and duration 200, elapsed values 100 through 300
   * call animate(0) through animate(200), and other ticks do nothing.
   */
  public void timerTick(int elapsedTime) {
    if (elapsedTime < startTime || elapsedTime > getMaxTime()) {
      return;
    }
    animate(elapsedTime - startTime);
  }

  public abstract void animate(int time);
}
