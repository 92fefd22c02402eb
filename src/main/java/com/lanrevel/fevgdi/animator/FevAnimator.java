/*
 * Runs a set of animations aimed at one clerk from a shared clock. Callers add animations through
 * the add methods and then call start, which sets the run length to the latest animation end and
 * registers this animator for timer callbacks with the local main's event dispatcher. Each
 * timerTick advances the clock by 10 and passes it to every animation. This continues until the
 * clock passes the run length, when a finished event goes through the event handler, or until stop
 * is called.
 */
package com.lanrevel.fevgdi.animator;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.event.fevevent.animation.FevAnimatorFinishedEvent;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.object.FevObject;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FevAnimator extends FevObject {
  /**
   * Shared by all instances, so each animator gets its own identifier, separate from the
   * animatorID the caller supplies.
   */
  private static final AtomicInteger atomicID = new AtomicInteger();

  private FevClerk targetClerk;
  private int animatorID;
  private int elapsed = 0;
  private int maxTime;
  private boolean stopped = false;
  private ArrayList<FevAnimation> animations;
  private int identifier;

  public FevAnimator(FevClerk targetClerk, int animatorID) {
    this.targetClerk = targetClerk;
    this.animatorID = animatorID;
    animations = new ArrayList<>();
    identifier = atomicID.getAndIncrement();
  }

  public FevClerk getTargetClerk() {
    return targetClerk;
  }

  public int getAnimatorID() {
    return animatorID;
  }

  /**
   * Equality rests on the per-instance identifier, not on animatorID, so two animators built with
   * the same animatorID stay distinct in hashed collections.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof FevAnimator)) {
      return false;
    }
    return identifier == ((FevAnimator) o).identifier;
  }

  @Override
  public int hashCode() {
    return identifier;
  }

  public void addCycleAnimation(int numberTicksPerEvent, int maxCycleValue) {
    FevCycleAnimation zoomAnimation = new FevCycleAnimation(this, numberTicksPerEvent, maxCycleValue);
    addAnimation(zoomAnimation);
  }

  public void addZoomAnimation(int startTime, int duration, double startScaleFactor, double endScaleFactor) {
    FevZoomAnimation zoomAnimation = new FevZoomAnimation(this, startTime, duration, startScaleFactor, endScaleFactor);
    addAnimation(zoomAnimation);
  }

  public void addZoomAnimation(int startTime, int duration, double endScaleFactor) {
    FevZoomAnimation zoomAnimation = new FevZoomAnimation(this, startTime, duration, endScaleFactor);
    addAnimation(zoomAnimation);
  }

  public void addMoveAnimation(int startTime, int duration, FevPoint startPosition, FevPoint endPosition) {
    FevMoveAnimation moveAnimation = new FevMoveAnimation(this, startTime, duration, startPosition, endPosition);
    addAnimation(moveAnimation);
  }

  public void addMoveAnimation(int startTime, int duration, FevPoint endPosition) {
    FevMoveAnimation moveAnimation = new FevMoveAnimation(this, startTime, duration, endPosition);
    addAnimation(moveAnimation);
  }

  public void addReSizeAnimation(int startTime, int duration, FevDimension startSize, FevDimension endSize) {
    FevReSizeAnimation reSizeAnimation = new FevReSizeAnimation(this, startTime, duration, startSize, endSize);
    addAnimation(reSizeAnimation);
  }

  public void addReSizeAnimation(int startTime, int duration, FevDimension endSize) {
    FevReSizeAnimation reSizeAnimation = new FevReSizeAnimation(this, startTime, duration, endSize);
    addAnimation(reSizeAnimation);
  }

  private void addAnimation(FevAnimation animation) {
    animations.add(animation);
  }

  /**
   * Must be called after the animations are added, because animations added later still tick but
   * do not extend maxTime. With no animations, maxTime stays 0 and the first tick ends the run.
   */
  public void start() {
    maxTime = 0;
    for (FevAnimation animation: animations) {
      int animationMaxTime = animation.getMaxTime();
      if (animationMaxTime > maxTime) {
        maxTime = animationMaxTime;
      }
    }
    FevLocalMain.getLocalMain().getFevEventDispatcher().registerTimerInterest(this);
  }

  public void stop() {
    stopped = true;
  }

  /**
   * Returns true while running and false once stopped or finished. For example, with maxTime 300
   * the tick that reaches elapsed 300 still animates, and the next one, at 310, sends the finished
   * event instead. A stopped animator returns false without sending that event.
   */
  public boolean timerTick() {
    if (stopped) {
      return false;
    }
    // The clock starts at 0 and is incremented before use, so animations first see elapsed 10,
    // never 0.
    elapsed += 10;
    if (elapsed > maxTime) {
      FevAnimatorFinishedEvent animatorFinishedEvent = new FevAnimatorFinishedEvent(animatorID, targetClerk);
      FevLocalMain.getLocalMain().getFevEventHandler().processEventInAWTEventDispatchThread(animatorFinishedEvent);
      return false;
    } else {
      generateEvents();
      return true;
    }
  }

  private void generateEvents() {
    for (FevAnimation animation: animations) {
      animation.timerTick(elapsed);
    }
  }
}
