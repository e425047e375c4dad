/*
 * Keeps a static list of named cleanup handlers and runs each in registration order from one
 * shutdown hook, which is installed when the class loads; isClosing tells whether that hook has
 * begun.
 */
package com.telrenix.isyfinder.common;

import java.util.ArrayList;

/**
 * Runs the registered handlers once, when the program shuts down.
 */
public class UDCleanup {

	public static abstract class Handler {
		public final String name;

		public Handler(String name) {
			this.name = name;
		}

		public abstract void cleanup();
	}

	private static final ArrayList<Handler> handlers = new ArrayList<Handler>();
	private static volatile boolean closing = false;

	static {
		Runtime.getRuntime().addShutdownHook(new Thread("UDCleanup") {
			public void run() {
				// This is set before the lock is taken, so other threads see the shutdown even
				// while a handler runs.
				closing = true;
				synchronized (handlers) {
					for (Handler h : handlers) {
						try {
							h.cleanup();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					handlers.clear();
				}
			}
		});
	}

	/**
	 * A handler registered after the hook has finished is stored but never run.
	 */
	public static void registerHandler(Handler h) {
		synchronized (handlers) {
			handlers.add(h);
		}
	}

	public static boolean isClosing() {
		return closing;
	}
}
