/*
 * Debug handshake with a PC tool over TCP. isDebug reports whether a server value is set, and
 * waitForDebug sets one so isDebug turns true before any connection. startServer binds port 12345
 * once and then loops forever, blocking its thread and serving one connection at a time. A first
 * line of "continue" only marks the connection; any other line is stored as the server IP and
 * answered with "OK". Both branches pause 3 seconds before setting isConnection. toDebug sends the
 * script, the context name and the callback name as three serialized objects.
 */
package com.galnovex.uap.um.core;

import com.galnovex.uap.um.log.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class UMPDebugClient{
	static String _contextFullName = null;
	static String _jsControllerFullName;
	static String _js;
	static String _serverIp;
	public static boolean isDebug(){
		return _serverIp!=null;
	}

	public static void waitForDebug(){
		_serverIp="xxx";
	}
	static ServerSocket serverSocket = null;
	public static boolean isConnection = false;
    public static void startServer() {
    	// The socket is static, so later calls reuse it. A bind failure is logged and leaves it
    	// null, and the method then returns at once.
    	if (serverSocket == null) {
			try {
				serverSocket = new ServerSocket(12345);
			} catch (IOException e) {
				Log.e("UMP debug:", "Cannot open debug port: " + e.getMessage());
				e.printStackTrace();
			}
    	}
    	if (serverSocket != null) {
			try {
				while (true) {
					DumpMessage("The mobile device waiting for the PC Server's message");
					// accept blocks until a client connects; only an exception leaves this loop.
					Socket s = serverSocket.accept();
					try {
						PrintWriter writeBack = null;
						BufferedReader readFrom = new BufferedReader(
								new InputStreamReader(s.getInputStream()));
						// If the peer closes without sending a line, readLine returns null and
						// equalsIgnoreCase throws. The inner catch handles that, and finally still
						// closes the socket.
						String line = readFrom.readLine();
						// "continue" resumes without registering a server IP
						if (line.equalsIgnoreCase("continue")) {
							DumpMessage("main Thread continue...");
							Thread.sleep(3000);
							isConnection = true;
						}
						else {
							_serverIp = line;
							Log.e("UAP mobile:", "Server ip is " + _serverIp);
							DumpMessage(String.format("The mobile device received the PC Server's IP is %s", _serverIp));
							writeBack = new PrintWriter(new BufferedWriter(
									new OutputStreamWriter(s.getOutputStream())),
									true);
							DumpMessage(String.format("The mobile device send [%s] to the PC Server","OK"));
							writeBack.println("OK");
							Thread.sleep(3000);
							DumpMessage("Main Thread continue after " + 3000 + "ms...");
							isConnection = true;
						}

						if (readFrom != null)
							readFrom.close();
						if (writeBack != null)
							writeBack.close();
					} catch (Exception e) {
						Log.e("s: error", "");
						e.printStackTrace();
					} finally {
						// Closing in finally, even after a failure, lets the loop go on to the
						// next client.
						s.close();
						Log.e("s:done", "");
					}
				}
			} catch (Exception e) {
				Log.e("s:error", "");
				e.printStackTrace();
			}
    	}
	}

	// Writes a debug message to the log
	public static void DumpMessage(String msg) {
		Log.e("UMP debug:", msg);
	}
	public void debug(String controllerName,String ctxName,String js){
		// Instance method writing static fields, so every instance shares these values.
		_jsControllerFullName = controllerName;
		_contextFullName = ctxName;
		_js = js;
	}
	Socket requestSocket;
	ObjectOutputStream out;
	ObjectInputStream in;
	String message;
	/**
	 * write message to PC server
	 * @param js
	 * @param CallbackFullMethodName
	 * @param contextName
	 */
	void toDebug(String js,String CallbackFullMethodName,String contextName){
		// The PC side must read the three objects in this order. An IOException is printed and
		// skips the remaining writes.
		try {
			//write js to server
			out.writeObject(js);
			out.flush();
			Log.i("client >> " + js);
			Log.e("UMP debug:","client >> " + js);
			//write Context name to server
			out.writeObject(contextName);
			out.flush();
			Log.i("client >> " + contextName);
			Log.e("UMP debug:","client >> " + contextName);
			//write controller callback method name to server
			out.writeObject(CallbackFullMethodName);
			out.flush();
			Log.i("client >> " + CallbackFullMethodName);
			Log.e("UMP debug:","client >>> " + CallbackFullMethodName);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	public static void main(String args[]) {

	}
}
