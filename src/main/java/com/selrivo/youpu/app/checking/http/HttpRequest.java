/*
 * Sends HTTP requests and reports each outcome as a string map with an "errno" code and a "result"
 * text, rather than by throwing. httpGet and httpPost write a body and, on a 200 reply, decode it
 * through GzipBase64Codec. uploadFile gzips a file read by readFileBytes and sends its metadata as
 * headers. uploadMultipart builds a multipart form with Apache HttpClient and returns the reply
 * body as-is. Errno "1" means success; otherwise it holds an HTTP status, "0" or "-100", depending
 * on the method.
 */
package com.selrivo.youpu.app.checking.http;

import android.net.Proxy;

import com.galnovex.chaoke.base.esn.util.MLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@Deprecated
class HttpRequest {

    /**
     * 向指定URL发送请求并获取服务器响应数据，httpGet方式
     *
     * @param urlStr    发送请求的URL
     * @param sendParam 发送到服务器的参数
     * @return 服务器响应数据
     */
    public static Map<String, String> httpGet(String urlStr, String sendParam, String encoding) {
        HttpURLConnection connection = null;
        // Filled on every path, including the catch, so callers always get back a map.
        Map<String, String> result = new HashMap<String, String>();
        PrintWriter out = null;
        try {
            // sendParam is written as-is in the given encoding, without the encrypt, Base64 and
            // gzip layers that httpPost applies; a null sendParam or an unknown encoding throws
            // into the catch below.
            byte[] reqParam = sendParam.getBytes(encoding);
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("ContentType", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(reqParam.length));
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The connect and read limits are each 1000 * 30 = 30000 ms.
            connection.setConnectTimeout(1000 * 30);
            connection.setReadTimeout(1000 * 30);
            connection.connect();
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(reqParam);
            outputStream.flush();

            MLog.i("Checking Http Request", String.format("httpGet --> urlStr=%s, sendParam=%s", urlStr, sendParam));
            //从网络读取出数据
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                // The whole reply is buffered in 2 KB reads before decoding, so decodeResponse
                // works on a complete in-memory gzip stream.
                byte[] data = new byte[1024 * 2];
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                int len = 0;
                while ((len = inputStream.read(data)) != -1)
                    byteStream.write(data, 0, len);
                result.put("errno", "1");
                // 响应已全部读入byteStream，从其中解码
                result.put("result", GzipBase64Codec.decodeResponse(new ByteArrayInputStream(byteStream.toByteArray())));
                inputStream.close();
            } else {
                // A non-200 status is returned as its number, e.g. 404 gives errno "404" with an
                // empty result.
                result.put("errno", "" + connection.getResponseCode());
                result.put("result", "");
            }
            MLog.i("Checking Http Request", String.format("httpGet <-- errno=%s, result=%s", result.get("errno"), result.get("result")));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from connecting to decoding, is reported as errno "0" with the
            // exception text as result.
            result.put("errno", "0");
            result.put("result", e.toString());
        } finally {
            if (null != out) {
                out.close();
            }
            if (connection != null) {
                // Runs on every path, including after exceptions, so the connection is released
                // each time.
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * 向指定URL发送请求并获取服务器响应数据，httpPost方式
     *
     * @param urlStr   发送请求的URL
     * @param postData json字符串
     * @return 服务器响应数据
     */
    public static Map<String, String> httpPost(String urlStr, String postData, String encode) {
        HttpURLConnection connection = null;
        Map<String, String> result = new HashMap<String, String>();
        PrintWriter out = null;
        try {
            // gzip编码
            byte[] gzipData = GzipBase64Codec.encodeRequest(postData.getBytes(encode));
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("ContentType", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(gzipData.length));
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Shorter limits than httpGet: 4000 ms to connect and 8000 ms to read.
            connection.setConnectTimeout(1000 * 4);
            connection.setReadTimeout(1000 * 8);
            connection.connect();
            MLog.i("Checking Http Request", String.format("httpPost --> urlStr=%s, postData=%s", urlStr, postData));
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(gzipData);
            outputStream.flush();
            //从网络读取出数据
            int serverResponse = connection.getResponseCode();
            InputStream inputStream = null;
            if (HttpURLConnection.HTTP_OK == serverResponse) {
                inputStream = connection.getInputStream();
                // Decodes straight from the connection stream; decodeResponse reads it to the end
                // before decrypting.
                String response = GzipBase64Codec.decodeResponse(inputStream);
                result.put("errno", "1");
                result.put("result", response);
                inputStream.close();
            } else {
                result.put("errno", "" + serverResponse);
                // Example: a 404 with message "Not Found" gives result "serverResponse->404Not
                // Found".
                result.put("result", "serverResponse->" + serverResponse + connection.getResponseMessage());
            }
            MLog.i("Checking Http Request", String.format("httpPost <-- errno=%s, result=%s", result.get("errno"), result.get("result")));
        } catch (Exception e) {
            e.printStackTrace();
            // Encoding, network and decoding errors all end here as errno "0".
            result.put("errno", "0");
            result.put("result", e.toString());
        } finally {
            if (null != out) {
                out.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * 从指定文件路径读取字节数组
     */
    public static byte[] readFileBytes(File file) {
        FileInputStream fiStream = null;
        // Stays null when file is null or an IOException occurs, so callers must handle a null
        // return.
        byte[] fileBytes = null;
        if (file != null) {
            try {
                fiStream = new FileInputStream(file);
                // The array is sized from available() and filled by a single read call.
                byte[] buffer = new byte[fiStream.available()];
                fiStream.read(buffer);
                fileBytes = buffer;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fiStream != null) {
                    try {
                        // Closing in finally releases the stream even when reading fails.
                        fiStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileBytes;
    }

    /**
     * postData must be JSON; its "flag" value is the file path, while "uid" and "filetype" travel
     * as request headers rather than in the body.
     */
    public static Map<String, String> uploadFile(String urlStr, String postData) {
        Map<String, String> result = new HashMap<String, String>();
        try {
            JSONObject jobj = new JSONObject(postData);
            String filePath = jobj.optString("flag");
            byte[] fileBytes = readFileBytes(new File(filePath));
            // The body is only the gzipped raw file, without the encryption and Base64 layers of
            // encodeRequest, yet a 200 reply is still decoded with decodeResponse.
            byte[] gzipData = GzipHelper.gzip(new ByteArrayOutputStream(),
                    fileBytes).toByteArray();
            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("ContentType",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length",
                    String.valueOf(gzipData.length));
            connection.addRequestProperty("flag", "file");
            connection.addRequestProperty("uid", jobj.optString("uid", ""));
            connection.addRequestProperty("filetype",
                    jobj.optString("filetype", ""));
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(1000 * 4);
            connection.setReadTimeout(1000 * 8);
            connection.connect();
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(gzipData);
            outputStream.flush();
            // 从网络读取出数据
            int serverResponse = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == serverResponse) {
                InputStream inputStream = connection.getInputStream();
                String response = GzipBase64Codec.decodeResponse(inputStream);
                inputStream.close();
                result.put("errno", "1");
                result.put("result", response);
            } else if (serverResponse == 204) {
                result.put("errno", "0");
                result.put("result", "responseCode=" + serverResponse);
            } else {
                result.put("errno", "0");
                result.put("result", "responseCode=" + serverResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Bad JSON, an unreadable file or a network error all end here as errno "0" with the
            // exception text.
            result.put("errno", "0");
            result.put("result", e.toString());
        }
        return result;
    }

    /**
     * The required int "sendtype" in postData chooses the form: 1 sends "type" plus an image
     * "file" part, 2 sends "type" plus an audio "file" part, and 3 sends "uid", "filetype" and the
     * file under "flag". Any other value posts an empty form.
     */
    public static Map<String, String> uploadMultipart(String urlStr,
                                                      String postData, String encode) {
        HashMap<String, String> result = new HashMap<String, String>();
        BasicHttpParams httpParameters = new BasicHttpParams();
        // Both the connect and the socket timeouts are 10000 ms.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);
        HttpClientParams.setRedirecting(httpParameters, true);
        // Holds the file stream opened while building the form so that finally can close it; each
        // branch opens at most one.
        FileInputStream fileStream = null;
        @SuppressWarnings("deprecation")
        DefaultHttpClient mHttpClient = null;
        try {
            HttpPost mPostRequest = new HttpPost(urlStr);
            MultipartEntity entity = new MultipartEntity();
            JSONObject jobj = new JSONObject(postData);
            // getInt throws if "sendtype" is missing or not numeric, which the generic catch turns
            // into errno "-100".
            int sendType = jobj.getInt("sendtype");
            if (sendType == 1) {
                entity.addPart("type", new StringBody(jobj.optString("type",
                        "image"), Charset.forName("UTF-8")));
                if (jobj.has("file")) {
                    String filePath = jobj.optString("file");

                    // The stream is stored in fileStream as the part is built, so it stays open
                    // until execute reads it and is closed in finally.
                    entity.addPart(
                            "file",
                            new InputStreamBody(
                                    fileStream = new FileInputStream(new File(filePath)),
                                    "image/pjpeg", filePath));
                } else {
                    // Without a "file" key, an empty text part still keeps the field in the form.
                    entity.addPart("file", new StringBody(""));
                }
            } else if (sendType == 2) {
                entity.addPart("type", new StringBody(jobj.optString("type",
                        "file"), Charset.forName("UTF-8")));
                if (jobj.has("file")) {
                    String filePath = jobj.optString("file");
                    entity.addPart(
                            "file",
                            new InputStreamBody(
                                    fileStream = new FileInputStream(new File(filePath)),
                                    "audio/amr", filePath));
                } else {
                    entity.addPart("file", new StringBody(""));
                }
            } else if (sendType == 3) {
                entity.addPart("uid",
                        new StringBody(jobj.optString("uid", ""), Charset.forName("UTF-8")));
                entity.addPart("filetype",
                        new StringBody(jobj.optString("filetype", "jpg"), Charset
                                .forName("UTF-8")));
                if (jobj.has("flag")) {
                    String filePath = jobj.optString("flag");

                    entity.addPart(
                            "flag",
                            new InputStreamBody(
                                    fileStream = new FileInputStream(new File(filePath)),
                                    "image/pjpeg", filePath));
                } else {
                    entity.addPart("flag", new StringBody(""));
                }
            }
            mPostRequest.setEntity(entity);
            mHttpClient = new DefaultHttpClient(httpParameters);
            // Routes through the system default HTTP proxy when Android reports one.
            String proxyString = Proxy.getDefaultHost();
            if (proxyString != null) {
                HttpHost proxy = new HttpHost(Proxy.getDefaultHost(),
                        Proxy.getDefaultPort(), "http");
                mHttpClient.getParams().setParameter(
                        ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            // Turning off Expect: 100-continue sends the body at once instead of waiting for an
            // interim reply from the server.
            mHttpClient.getParams().setBooleanParameter(
                    CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
            HttpResponse mResponse = mHttpClient.execute(mPostRequest);
            // If execute returned null, the map stays empty, with neither key set.
            if (mResponse != null) {
                int mReturnCode = mResponse.getStatusLine().getStatusCode();
                if (mReturnCode == 200) {
                    String mResult = EntityUtils.toString(mResponse
                            .getEntity());
                    result.put("errno", "1");
                    result.put("result", mResult);
                } else if (mReturnCode == 204) {
                    result.put("errno", "0");
                    result.put("result", "");
                } else {
                    String mResult = EntityUtils.toString(mResponse
                            .getEntity());
                    result.put("errno", "0");
                    result.put("result", mResult);
                }
            }
        } catch (SocketTimeoutException e) {
            // Timeouts, unknown hosts and other I/O errors each get their own message, all under
            // errno "-100". These two catches must come before the IOException one, since both
            // types are its subclasses.
            result.put("errno", "-100");
            result.put("result", "服务器连接超时");
            e.printStackTrace();
        } catch (UnknownHostException e) {
            result.put("errno", "-100");
            result.put("result", "没找到服务器");
            e.printStackTrace();
        } catch (IOException e) {
            result.put("errno", "-100");
            result.put("result", "读写服务器错误");
            e.printStackTrace();
        } catch (Exception e) {
            result.put("errno", "-100");
            // Failures outside I/O, such as bad JSON, report the exception's localized message.
            result.put("result", e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mHttpClient != null) {
                // Shutting down the connection manager frees this client's connections; a new
                // client is built on each call.
                mHttpClient.getConnectionManager().shutdown();
            }
        }
        return result;

    }
}
