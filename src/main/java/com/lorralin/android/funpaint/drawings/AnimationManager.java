/*
 * Runs a repeating timer for each added IAnimatedObject. Each timer posts a step to an Android
 * Handler after the object's interval, calls animationStep, and reposts itself until it is
 * stopped. The timers sit in a synchronized list, and delAnimation finds the one to stop by object
 * identity.
 */
package com.lorralin.android.funpaint.drawings;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AnimationManager {
	
	private List<AnimationTimer> timerArr;
	
	class AnimationTimer {
		private boolean stopTimer;
		private int delay;
		private Handler hdl;
		private IAnimatedObject obj;
	
		public AnimationTimer() {
			super();
			stopTimer = false;
			// The no-argument Handler binds to the creating thread's Looper, so steps run on that
			// thread and the timer must be built on a thread that has one.
			hdl = new Handler();
		}
		
		public void setAnimation(IAnimatedObject animObj) {
			delay = animObj.getAnimationInterval();
			obj = animObj;
			hdl.postDelayed(runproc, delay);
		}
		
		public IAnimatedObject getAnimatedObj() {
			return obj;
		}
		
		private Runnable runproc = new Runnable() {
			public void run() 
			{ 
				obj.animationStep();
				
				// After stopTimer is set, a step already queued still runs once, but it posts no
				// further step.
				if (!stopTimer) {
					hdl.postDelayed(runproc, delay);
				}
			}
		};
		
		public void stopAnimTimer() {
			stopTimer = true;
		}
	}

	public AnimationManager() {
		super();
		timerArr = Collections.synchronizedList(new ArrayList<AnimationTimer>());
	}
	
	public void addAnimation(IAnimatedObject animObj) {
		AnimationTimer timer = new AnimationTimer();
		timer.setAnimation(animObj);
		timerArr.add(timer);
	}
	
	public void delAnimation(IAnimatedObject animObj) {
		Iterator<AnimationTimer> i = timerArr.iterator();
		
		while (i.hasNext()) {
			AnimationTimer t = i.next();
			// Matches by reference, and only the first matching timer is stopped and removed.
			if (t.getAnimatedObj() == animObj) {
				t.stopAnimTimer();
				timerArr.remove(t);
				break;
			}
		}
	}

}
