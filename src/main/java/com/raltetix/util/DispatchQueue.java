/*
 * Runs posted Runnables one at a time on its own looper thread, which is started as soon as the
 * object is built. onLooperPrepared runs on that thread, creates the Handler and opens a latch.
 * Every public post or removal call first waits on that latch, so callers can use the queue right
 * after construction without racing the handler's creation.
 */
package com.raltetix.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

import logging.Logger;

public class DispatchQueue extends HandlerThread {
	public DispatchQueue() {
		this("DispatchQueue(" + Thread.currentThread().getName() + ")");
	}
	
	public DispatchQueue(String threadName) {
		super(threadName);
		start();
	}
	
	/**
	 * Volatile so that the fast-path null check in awaitHandler sees the handler once the looper
	 * thread publishes it.
	 */
	public volatile Handler handler = null;
	private CountDownLatch readyLatch = new CountDownLatch(1);

	// blocks until the looper thread has created the handler
	private void awaitHandler() {
		if(handler != null)
			return;
		
		try {
			readyLatch.await();
		} catch (Exception e) {
			Logger.logThrowable(e);
		}
	}

	private void sendDelayed(Message msg, int delay) {
		awaitHandler();
		handler.sendMessageDelayed(msg, delay);
	}
	
	public void removeCallback(Runnable runnable) {
		awaitHandler();
		handler.removeCallbacks(runnable);
	}
	
	public void removeAllCallbacks() {
		awaitHandler();
		// A null token makes Handler drop every pending callback and message, not only Runnables.
		handler.removeCallbacksAndMessages(null);
	}
	
	public void post(Runnable runnable) {
		postDelayed(runnable, 0);
	}

	public void postDelayed(Runnable runnable, long delayMillis) {
		awaitHandler();
		handler.postDelayed(runnable, delayMillis);
	}

	@Override
	protected void onLooperPrepared() {
		handler = new Handler(getLooper());
		readyLatch.countDown();
	}
	
	@Override
	public boolean quitSafely() {
		return super.quitSafely();
	}
}
