/*
 * Sends request parameters to an HTTP service as XML and hands the parsed reply to an Android
 * Handler. Each upload method POSTs the XML from XMLUtils to serviceUrl plus a fixed path. On
 * status 200 it reads the body as UTF-8 through inputStream2String, parses it with XMLUtils and
 * sends the result as Message.obj. The first request type uses what 101 and the second 102.
 * Non-200 replies and exceptions are only logged, so the handler gets no message in those cases.
 */
package com.almetix.kgpdfService.solutions;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.almetix.kgpdfService.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BDESolutionService implements Constant {
	
	/**
	 * Must be set through setUrl before either upload; a null value would yield a URL starting
	 * with "null".
	 */
	protected String serviceUrl;
	
	public void setUrl(String url) {
		serviceUrl = url;
	}

	public String getUrl() {
		return serviceUrl;
	}
	
	/**
	 * 向服务端发送post请求
	 * @param paramInfo
	 */
	public void uploadBDEParamsByPost(BDEParams paramInfo,final Handler handler){
		HttpURLConnection conn = null;
		InputStream in ;
        try {  
        	URL url = new URL(serviceUrl + "/bdeCilentOneRequest");
            // The connection blocks the calling thread, and on Android network access from the
            // main thread raises an exception that the catch below only prints.
            conn = (HttpURLConnection) url.openConnection(); 
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST"); 
            OutputStream output = conn.getOutputStream();
        	// getBytes() without a charset encodes with the platform default, while the reply is
        	// decoded as UTF-8.
        	output.write(XMLUtils.getBDEParams(paramInfo).getBytes());
    		output.flush();
    		output.close();
    		Log.v("tbz", "responsecode = " + conn.getResponseCode());
    		if(conn.getResponseCode()==200){
    			in = conn.getInputStream();
    			Log.v("tbz", "uploadBDEParamsByPost in = " + in);
    			//将返回的input流转换成字符串  
    		    String resultString = inputStream2String(in);
    		    Log.v("tbz", "uploadBDEParamsByPost resultString =" + resultString);
    		    BDEParamsResult result = XMLUtils.parseXmlToBDEParamsResult(resultString);
    		    Message msg = new Message();
    		    // The handler tells the two replies apart only by this code, 101 here and 102 in
    		    // the second upload method.
    		    msg.what = 101;
    			msg.obj = result;
    			handler.sendMessage(msg);
    		}else{
    			Log.v("tbz", "网络连接失败");
    		}
        } catch (Exception e) {  
            e.printStackTrace();  
        }finally{
        	// The finally block releases the connection whether the request succeeded, failed or
        	// threw.
        	if(conn!=null)
        		conn.disconnect();
        }      
	}
	
	public void uploadBDEExecuteParamByPost(BDEExecuteParam paramInfo,final Handler handler){
		HttpURLConnection conn = null;
		InputStream in ;
        try {  
        	// The same POST sequence as the first request, but to a different path and with a
        	// different XML builder and parser.
        	URL url = new URL(serviceUrl+"/bdeCilentTwoRequest");
            conn = (HttpURLConnection) url.openConnection(); 
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST"); 
            OutputStream output = conn.getOutputStream();
        	output.write(XMLUtils.getBDEExecuteParam(paramInfo).getBytes());
    		output.flush();
    		output.close();
    		Log.v("tbz", "responsecode = " + conn.getResponseCode());
    		if(conn.getResponseCode()==200){
    			in = conn.getInputStream();
    			Log.v("tbz", "uploadBDEExecuteParamByPost in = " + in);
    			//将返回的input流转换成字符串  
    		    String resultString = inputStream2String(in);
    		    Log.v("tbz", "uploadBDEExecuteParamByPost resultString =" + resultString);
    		    BDEExecuteParamResult result = XMLUtils.parseXmlToBDEExecuteParamResult(resultString);
    		    Message msg = new Message();
    		    msg.what = 102;
    			msg.obj = result;
    			handler.sendMessage(msg);
    		}else{
    			Log.v("tbz", "网络连接失败");
    		}
        } catch (Exception e) {  
            e.printStackTrace();  
        }finally{
        	if(conn!=null)
        		conn.disconnect();
        }      
	}
	
	//将流转换成字符串  
	private String inputStream2String(InputStream is) { 
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    int len = 0;  
	    try {
			// The body is copied in 1024-byte chunks until the end of the stream and decoded only
			// once, so multi-byte UTF-8 characters split across chunks decode correctly.
			while((len = is.read(buffer))!=-1){
			     baos.write(buffer, 0, len);
			}
			 return baos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}  
	    // An empty string is returned if reading fails, and the caller passes it to the XML
	    // parser.
	    return "";
	}
	
}
