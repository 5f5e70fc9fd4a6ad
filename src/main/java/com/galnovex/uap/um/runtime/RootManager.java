/*
 * Checks for an su binary in a fixed list of directories, and runs a single shell command through
 * su, reporting success from the shell's exit status.
 */
package com.galnovex.uap.um.runtime;

import com.galnovex.uap.um.log.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;

public class RootManager {
	
	public RootManager() { 

	}


	public static boolean RootCommand(String command) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = new ProcessBuilder("su").redirectErrorStream(true).start();
			os = new DataOutputStream(process.getOutputStream());
			// The command and an exit line are written to su's stdin. The output is then drained
			// until EOF, so the process cannot stall on a full pipe before waitFor returns.
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			InputStream in = process.getInputStream();
			byte[] buf = new byte[4096];
			while (in.read(buf) != -1) {
			}
			// A nonzero exit status gives false, and so does any exception raised along the way.
			if (process.waitFor() != 0) {
				Log.d("*** DEBUG ***", "ROOT REE exit");
				return false;
			}
		} catch (Exception e) {
			Log.d("*** DEBUG ***", "ROOT REE" + e.getMessage());
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
			}
		}
		Log.d("*** DEBUG ***", "Root SUC ");
		return true;
	}

	public static boolean findBinary(String binaryName) {
		boolean found = false;
		// A file existing at any of these paths counts as found, whether or not it is executable.
		String[] places = { "/sbin/", "/system/bin/", "/system/xbin/",
				"/data/local/xbin/", "/data/local/bin/",
				"/system/sd/xbin/", 
				"/system/bin/failsafe/", "/data/local/" };
		for (String where : places) {
			if (new File(where + binaryName).exists()) {
				found = true;
				break;
			}
		} 
		return found;
	}

	public static boolean isRooted() {
		return findBinary("su");
        }

}
