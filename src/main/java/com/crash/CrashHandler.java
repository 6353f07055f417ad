package com.crash;

/**
 * Crash handler of the live view: on an uncaught exception it first lets the screen save what it is recording
 * (SaveListener.saveVidio), then hands the exception to the handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public interface SaveListener {
		void saveVidio();
	}

	private final SaveListener saveListener;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public CrashHandler(SaveListener saveListener) {
		this.saveListener = saveListener;
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// a live view opened again installs a new one: chain to the handler before the first
		while (previous instanceof CrashHandler) {
			previous = ((CrashHandler) previous).previousHandler;
		}
		this.previousHandler = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			if (saveListener != null) {
				saveListener.saveVidio();
			}
		} catch (Throwable t) {
			// saving failed: the crash itself is reported below
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
