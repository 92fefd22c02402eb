/*
 * Emits a repeating counter for the animator's target clerk. Every numberTicksPerEvent ticks it
 * advances cycleValue and sends a cycle event carrying it, within a fixed window of 0 to 100000 on
 * the animator's clock.
 */
package com.lanrevel.fevgdi.animator;

import com.lanrevel.fevgdi.event.fevevent.FevEvent;
import com.lanrevel.fevgdi.event.fevevent.animation.FevCycleAnimationEvent;
import com.lanrevel.fevmain.FevLocalMain;

public class FevCycleAnimation extends FevAnimation {
  private int cycleValue;
  private int numberTicksPerEvent;
  private int maxCycleValue;
  private int numberTicks;

  public FevCycleAnimation(FevAnimator animator, int numberTicksPerEvent, int maxCycleValue) {
    super(animator, 0, 100000);
    this.numberTicksPerEvent = numberTicksPerEvent;
    this.maxCycleValue = maxCycleValue;
  }

  @Override
  public void animate(int time) {
    // Example: with numberTicksPerEvent 3 and maxCycleValue 4, events go out on ticks 3, 6, 9 and
    // 12 carrying 1, 2, 3 and then 0, because the value wraps at maxCycleValue.
    numberTicks++;
    if (numberTicks >= numberTicksPerEvent) {
      numberTicks = 0;
      cycleValue++;
      if (cycleValue >= maxCycleValue) {
        cycleValue = 0;
      }
      FevEvent cycleEvent = new FevCycleAnimationEvent(getAnimator().getAnimatorID(), cycleValue, getAnimator().getTargetClerk());
      FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(cycleEvent);
    }
  }
}
