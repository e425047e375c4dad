package com.telrenix.isyfinder.common;

/**
 * The client's busy flag.
 */
public class UDClientStatus {

	private static final Object lock = new Object();
	private static boolean busy = false;

	public static void setBusy(boolean b) {
		synchronized (lock) {
			busy = b;
			lock.notifyAll();
		}
	}

	public static boolean isBusy() {
		synchronized (lock) {
			return busy;
		}
	}

	/**
	 * Blocks while the client is busy.
	 */
	public static void waitBusy() {
		synchronized (lock) {
			while (busy) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Clears the flag and releases every waiter.
	 */
	public static void Stop() {
		setBusy(false);
	}
}
