package com.galnovex.uap.um.util;

public class FileHelper {
	public static boolean writeToFile(String arg0, boolean arg1, byte[] arg2) {
		return false;
	}

	public static byte[] readFromFile(String arg0) {
		return null;
	}

	public static void umDelFile(String arg0) {
	}

	public static void umDeleteDir(String arg0) {
	}

	public static void umCreateDir(String arg0) {
	}
}
