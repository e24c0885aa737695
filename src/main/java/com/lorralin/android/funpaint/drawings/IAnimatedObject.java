/*
 * Contract used by AnimationManager: animationStep is called repeatedly, with getAnimationInterval
 * giving the delay in milliseconds.
 */
package com.lorralin.android.funpaint.drawings;

public interface IAnimatedObject {
	public int getAnimationInterval();
	public void animationStep();
}
