package com.galnovex.uap.apm.data;

import android.app.Application;

import com.galnovex.uap.apm.database.apmtables.ApmCrashInfo;
import com.galnovex.uap.apm.utils.ApmService;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records an uncaught exception as an APM crash row, then hands it to the handler that was there
 * before.
 */
public class ApmCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final ApmCrashHandler INSTANCE = new ApmCrashHandler();

	private Application application;
	private Thread.UncaughtExceptionHandler previous;

	public static ApmCrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Application application) {
		this.application = application;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			ApmCrashInfo info = new ApmCrashInfo();
			info.setException(ex.toString());
			StringWriter stack = new StringWriter();
			ex.printStackTrace(new PrintWriter(stack));
			info.setStack(stack.toString());
			ApmService.getInstance(application).colectCrashInfo(info);
		} catch (Throwable ignored) {
			// recording must never hide the crash itself
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
