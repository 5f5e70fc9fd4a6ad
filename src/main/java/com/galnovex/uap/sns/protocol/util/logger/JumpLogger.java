package com.galnovex.uap.sns.protocol.util.logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class JumpLogger {
	public void error(String arg0) {
	}

	public void error(String arg0, UnsupportedEncodingException arg1) {
	}

	public void error(String arg0, Exception arg1) {
	}

	public void warn(String arg0) {
	}

	public void error(String arg0, IOException arg1) {
	}
}
