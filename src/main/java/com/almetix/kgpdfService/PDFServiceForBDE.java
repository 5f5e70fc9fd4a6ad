/*
 * Asks a certificate/signing HTTP endpoint for either certificate bytes or a signature and reports
 * the outcome to an Android Handler. downloadCertDataFromServer posts the request. For method
 * "pfx" it stores the raw reply in certData and sends message what 40 with a "cert" byte array.
 * For "sign" it parses the JSON reply into result and signData and sends what 41 with a "sign"
 * string. The call blocks on the network, and the public fields keep their values between calls.
 */
package com.almetix.kgpdfService;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFServiceForBDE implements Constant{
    public String signData;
    public int result;
    public byte[] certData;

    /**
     * method and paramsJson are appended to the query string as given, with no URL encoding.
     */
    public void downloadCertDataFromServer(Handler handler, String method, String paramsJson, String reqUrl) {
        HttpURLConnection conn = null;
        InputStream inputStream;
        reqUrl = reqUrl + "?method=" + method + "&paraJSON=" + paramsJson;

        URL url = null;
        try {
            url = new URL(reqUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            inputStream = conn.getInputStream();
            Log.v("tbz", "inputStream = " + inputStream.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            // Any method other than "pfx" or "sign" still sends a message, with what 0 and an
            // empty bundle.
            if (method.equals("pfx")) {
                certData = inputStream2ByteArray(inputStream);
                msg.what = 40;
                Log.v("tbz", "certData = " + certData);
                data.putByteArray("cert", certData);
            } else if (method.equals("sign")) {
                String dataStr = inputStream2String(inputStream);
                Log.v("tbz", "result = " + dataStr);
                parseJson(dataStr, method);
                msg.what = 41;
                data.putString("sign", signData);
            }
            msg.setData(data);
            handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                Log.v("tbz", "conntect will disconnect");
                conn.disconnect();
            }
        }
    }

    /**
     * Expects an integer "result" and a string "returnString". If "result" parses but
     * "returnString" is missing, result is updated while signData keeps its old value.
     */
    private void parseJson(String jsonStr, String method) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
            result = jsonObject.getInt("result");
            signData = jsonObject.getString("returnString");
        } catch (JSONException e) {
            System.out.println("Json parse error");
            e.printStackTrace();
        }

    }

    /**
     * Returns "" on a read error, so a failed read cannot be told apart from an empty reply.
     */
    private String inputStream2String(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        String resultStr = "";
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            resultStr = out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            resultStr = "";
        }

        return resultStr;
    }

    /**
     * Returns null on a read error, and that null is then put into the "cert" bundle entry.
     */
    private byte[] inputStream2ByteArray(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        byte[] resultByte = null;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            resultByte = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            resultByte = null;
        }

        return resultByte;

    }


}
