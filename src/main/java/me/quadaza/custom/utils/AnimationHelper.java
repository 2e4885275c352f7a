/*
 * Reports a value rising linearly from zero toward a maximum to a callback every 25 ms for a given
 * duration. start returns the running timer, or null if construction throws, logging the
 * exception.
 */
package me.quadaza.custom.utils;

import android.os.CountDownTimer;

/**
 * Class used to create animations
 * */
public final class AnimationHelper {
	/**
	 * Interface, needed to catch Timer callback
	 **/
	public interface IAnimationCallback {
		void changedValue (float value);
	}

	public static AnimationTimer start (IAnimationCallback _callback, float _maxValue, long duration) {
		AnimationTimer timer = null;
		Exception e = null;
		try {
			timer = new AnimationTimer(_maxValue, _callback, duration);
			timer.start();
		} catch (Exception e1) {
			e = e1;
		}
		if (e != null)
			ApiLogWriter.exceptionToFile("AnimationHelper:start", e);
		return timer;
	}

	public static final class AnimationTimer extends CountDownTimer {
		private final static long MIN_REFRESH_TIME = 25;
		private final IAnimationCallback callback;
		private int counter = 0;
		private final float tick;

		/**
		 * Default constructor
		 **/
		public AnimationTimer (float _maxValue, IAnimationCallback _callback, long time) {
			super(time, MIN_REFRESH_TIME);
			callback = _callback;
			// tick is the maximum divided by the count of 25 ms steps; e.g. max 1.0 over 500 ms
			// gives 20 steps and a tick of 0.05.
			tick = _maxValue / (time / MIN_REFRESH_TIME);
		}

		@Override
		public void onTick (long millisUntilFinished) {
			if (callback != null) {
				// The value follows the ticks actually delivered, and onFinish reports nothing, so
				// the last value can fall short of the maximum.
				callback.changedValue(++counter * tick);
			}
		}

		@Override
		public void onFinish () {
		}
	}
}
