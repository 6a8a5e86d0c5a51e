package com.raltetix.rs.function;

import logging.Logger;

public class ReconnectTimer extends Thread {
	
	/**
	 * Counted in one-second ticks, so 60 means about one minute.
	 */
	static final private long DEFAULT_TIMEOUT = 60 * 1L;

	private volatile boolean stopRequested;
	
	private final ReconnectListener listener;

	final private long timeout;

	public ReconnectTimer(ReconnectListener listener) {
		this(DEFAULT_TIMEOUT, listener);
	}

	public ReconnectTimer(long timeout, ReconnectListener listener) {
		this.timeout = timeout;
		this.listener = listener;
	}

	/**
	 * The interrupt ends the sleep at once. onTimeout is then skipped, but onFinished still runs.
	 */
	public void cancel() {
		this.stopRequested = true;
		interrupt();
	}

	@Override
	public void run() {
		Logger.debug("Reconnection Timer is started");
		
		listener.onStart();
		
		try {
			int i = 0;

			// Each pass sleeps one second, so timeout is in seconds. Checking the flag here lets a
			// cancel that lands between sleeps stop the loop.
			while (!stopRequested && i < timeout) {
				Logger.debug("Reconnection Timer is running [" + i + "/" + timeout + "]");
				Thread.sleep(1000L);
				++i;
			}
			
			if (!stopRequested) {
				Logger.warn("Reconnection Timeout !!!");
				listener.onTimeout();
			}
		} catch (InterruptedException e) {
		} finally {
			Logger.debug("Reconnection Timer is finished");
			listener.onFinished();
		}
	}
	
	public interface ReconnectListener {
		/** This will be called before timer is started. */
		void onStart(); 

		/** This will be called if the timeout occurs. */
		void onTimeout();
		
		/** This will be called if the timer is finished. */
		void onFinished();
	}
}
