package com.galnovex.uap.sns.protocol.util.logger;

import android.util.Log;

/**
 * The protocol's logger, writing to the Android log under tag "jump".
 */
public class JumpLoggerFactory {
	private static final String TAG = "jump";
	private static final JumpLogger LOGGER = new JumpLogger() {
		@Override
		public void debug(String msg) {
			Log.d(TAG, msg);
		}

		@Override
		public void info(String msg) {
			Log.i(TAG, msg);
		}

		@Override
		public void warn(String msg) {
			Log.w(TAG, msg);
		}

		@Override
		public void error(String msg) {
			Log.e(TAG, msg);
		}

		@Override
		public void error(String msg, Throwable t) {
			Log.e(TAG, msg, t);
		}
	};

	public static JumpLogger getLogger() {
		return LOGGER;
	}
}
