/*
 * Sends HTTP requests described by request models and returns the status code and body text in a
 * ResponseModel. doGet and doPost go through HttpURLConnection objects from getUrlConnection,
 * which sets timeouts and the User-Agent and replaces the process-wide default SSL socket factory
 * on every call. mutiPost and doMutiPost build multipart bodies and send them through an Apache
 * HttpClient from getNewHttpClient, reporting upload percent through a ProgressOutHttpEntity and
 * aborting when the owning AsyncTask is cancelled. None of the request methods throws: on an
 * exception or a non-200 status, the result holds a JSON error string from getUnknownErrorInfo.
 */
package com.galnovex.chaoke.base.esn.http;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galnovex.chaoke.base.AppResourceIds;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;
import com.galnovex.chaoke.base.esn.task.ProgressOutHttpEntity;
import com.galnovex.chaoke.base.esn.task.ProgressOutHttpEntity.ProgressListener;
import com.galnovex.chaoke.base.esn.task.SSLSocketFactoryEx;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.DeviceInfoUtils;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.SystemUtil;
import com.galnovex.chaoke.base.esn.vo.http.AbsRequestModel;
import com.galnovex.chaoke.base.esn.vo.http.GzipUtils;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.chaoke.base.esn.vo.http.OldRequestModel;
import com.galnovex.chaoke.base.esn.vo.http.ResponseModel;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载网络数据
 *
 */
@Deprecated
public class NetUtil {
    
    private static final String TAG = NetUtil.class.getSimpleName();
    
    /**
     * Marks that no status code was ever read, for example when connecting failed.
     * getUnknownErrorInfo then picks the net_error message instead of the formatted HTTP error.
     */
    private static final int HTTP_CODE_UNKNOWN = -1;

    /**
     * Applied to every connection in getUrlConnection. doPost overrides both afterwards with 10 s
     * connect and 20 s read.
     */
    private static final int HTTP_CONN_TIMEOUT = 30 * 1000;
    private static final int HTTP_READ_TIMEOUT = 30 * 1000;
    /**
     * Looks up HttpsURLConnection's default verifier on each call and returns its answer, so https
     * hostnames are judged exactly as the platform default judges them at that moment.
     */
    private static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * do no instance
     */
    private NetUtil() {
    }

    /**
     * use inputstream
     *
     * @param request
     * @return
     */
    public static ResponseModel doGet(AbsRequestModel request) {
        // Treats request.getRequestPath() as the full URL and sends no body. Only a 200 status
        // makes it read the body; every other status, including other 2xx codes, yields the error
        // JSON instead.
        HttpURLConnection conn = null;
        ResponseModel resp = new ResponseModel();
        String url = request.getRequestPath();
        BufferedReader reader = null;
        StringBuilder result = new StringBuilder();
        MLog.i(TAG, "doGet--> " + url);
        // Stays -1 if opening, connecting or getResponseCode throws, which makes the catch block
        // produce the net_error message.
        int rsp = HTTP_CODE_UNKNOWN;
        long startTime = 0, endTime = 0, mTime = 0, repTime = 0, HRTime = 0;
        try {
            conn = getUrlConnection(url, conn);
            conn.connect();
            // Taken after connect(), so the logged time excludes connection setup. It covers only
            // waiting for the status plus reading the body.
            startTime = System.currentTimeMillis();
            rsp = conn.getResponseCode();
            endTime = System.currentTimeMillis();
            HRTime = endTime - startTime;
            if (HRTime > 3000) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = "服务器请求响应时间为" + HRTime;
            }
            String line;
            switch (rsp) {
                case HttpURLConnection.HTTP_OK:
                    InputStream is = conn.getInputStream();
                    // readLine strips line terminators and the loop adds none back, so a body
                    // "a\nb" is returned as "ab".
                    reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    break;
                default:
                    result.append(getUnknownErrorInfo(rsp));
                    break;
            }
            // Set for any status that was read, including errors. If an exception happens before
            // this line, the ResponseModel keeps whatever default code it started with.
            resp.setResponseCode(rsp);
            repTime = System.currentTimeMillis();
            HRTime = repTime - endTime;
            // Logged duration; for example, startTime 1000 and repTime 1250 log 250. If an
            // exception skips this line, 0 is logged.
            mTime = repTime - startTime;
            if (HRTime > 3000) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = "服务器请求返回数据时间为" + HRTime;
            }
        } catch (Exception e) {
            // If the exception hit partway through reading, the error JSON is appended after the
            // partial body already in result.
            result.append(getUnknownErrorInfo(rsp));
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String str = result.toString();
        MLog.i(TAG, String.format("doGet<-- code(%d) time(%2d) %s", rsp,
                mTime, str));
        resp.setResult(str);
        return resp;
    }

    /**
     * Builds {"error_code":-1,"error_description":...}. For -1 the description is the net_error
     * string; otherwise the base_http_exception format gets the code as text, so 404 fills its
     * placeholder with "404". If reading string resources throws a RuntimeException, the JSON is
     * returned with only error_code.
     */
    private static String getUnknownErrorInfo(int rsp) {
        JSONObject json = new JSONObject();
        try {
            json.put("error_code", -1);
            json.put("error_description",
                    rsp == HTTP_CODE_UNKNOWN ? ESNBaseApplication.getContext()
                            .getString(AppResourceIds.StringRes.net_error)
                            : String.format(ESNBaseApplication.getContext()
                                    .getString(AppResourceIds.StringRes.base_http_exception),
                            String.valueOf(rsp)));
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (RuntimeException e) {
            // ignore context
        }
        return json.toString();
    }

    /**
     * Posts request.getPairsStr() as UTF-8 to request.getUrl(), while the log shows
     * getRequestPath(). When getCompressName() is "zip", the request body is gzip-compressed and
     * the 200 response is expected to be gzip too.
     */
    public static ResponseModel doPost(AbsRequestModel request) {
        ResponseModel resp = new ResponseModel();
        MLog.i(TAG, "doPost--> " + request.getRequestPath());
        HttpURLConnection conn = null;
        long startTime = 0, endTime = 0;
        BufferedReader reader = null;
        StringBuilder result = new StringBuilder();
        String line;
        int rsp = HTTP_CODE_UNKNOWN;
        try {
            // Both stamps start equal, so an exception before the upload finishes logs a time of
            // 0.
            startTime = endTime = System.currentTimeMillis();
            conn = getUrlConnection(request.getUrl(), conn);
            conn.setDoOutput(true);
            // Overrides the 30 s values set in getUrlConnection.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setUseCaches(false);
            // A null pairs string makes getBytes throw; the catch turns that into the net_error
            // JSON.
            String pairStr = request.getPairsStr();

            // With doOutput enabled, opening the output stream makes HttpURLConnection send the
            // request as POST.
            OutputStream out = new BufferedOutputStream(
                    conn.getOutputStream());
            if ("zip".equals(request.getCompressName())) {
                out.write(GzipUtils.gzipCompress(pairStr.getBytes("UTF-8")));
            } else {
                out.write(pairStr.getBytes("UTF-8"));
            }
            out.flush();
            // Closing completes the request body before getResponseCode waits for the server's
            // answer.
            out.close();

            // Taken right after the upload, so the logged time covers connection plus upload but
            // not waiting for or reading the response.
            endTime = System.currentTimeMillis();
            rsp = conn.getResponseCode();
            if (rsp == HttpURLConnection.HTTP_OK) {
                // The gzip response is decompressed whole into memory and decoded as UTF-8 with
                // its line breaks kept, unlike the line-by-line branch below.
                if ("zip".equals(request.getCompressName())) {
                    resp.setResponseCode(HttpURLConnection.HTTP_OK);
                    byte[] data = GzipUtils.gzipDecompress(conn
                            .getInputStream());
                    result = new StringBuilder(new String(data, "UTF-8"));
                } else {
                    resp.setResponseCode(HttpURLConnection.HTTP_OK);
                    reader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream(), "UTF-8"));
                    while ((line = reader.readLine()) != null) {
                        result.append(line);

                    }
                }
            } else
                result.append(getUnknownErrorInfo(rsp));
        } catch (Exception e) {
            // rsp may already hold a real status here, for example when reading the body failed
            // after a 200. In that case the message names that code.
            result.append(getUnknownErrorInfo(rsp));
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The logged time is upload time only (see endTime above); the result string becomes the
        // ResponseModel's result on every path.
        String str = result.toString();
        MLog.i(TAG, String.format("doPost<-- code(%d) time(%2d) %s", rsp,
                endTime - startTime, str));
        resp.setResult(str);
        return resp;
    }

    /**
     * Sends each entry of request.getmPairs() as a UTF-8 text part, then adds the single
     * attachment from getmAttach() under its own key. It shares the send, progress, cancel and
     * response steps with doMutiPost. The request must have a non-null attachment; otherwise the
     * resulting exception is caught and reported as the net_error JSON.
     */
    public static ResponseModel mutiPost(final NewRequestModel request) {
        final ResponseModel resp = new ResponseModel();
        MLog.i(TAG, "mutiPost--> " + request.getRequestPath());
        final HttpClient httpclient = getNewHttpClient();
        long startTime = System.currentTimeMillis();
        StringBuilder response = new StringBuilder();
        int rsp = HTTP_CODE_UNKNOWN;
        long endTime = startTime;
        try {

            // BROWSER_COMPATIBLE mode with a null boundary lets the entity generate its own
            // boundary. The UTF-8 charset is used for part headers such as field names.
            final MultipartEntity multipartContent = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, null,
                    Charset.forName("utf-8"));
            Iterator<Map.Entry<String, String>> iterator = request
                    .getmPairs().entrySet().iterator();
            while (iterator.hasNext()) {

                Map.Entry<String, String> entry = iterator.next();
                multipartContent.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));

            }

            multipartContent.addPart(request.getmAttach().getmKey(), request.getmAttach()
                    .getmContentBody());

            httpclient.getParams().setParameter(
                    CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            // Only the connect timeout is set, 5000 ms; this method sets no socket read timeout.
            int timeoutConnection = 5000;
            httpclient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutConnection);

            final HttpPost httppost = new HttpPost(request.getUrl());

            // Captured once before sending, so every progress callback divides by the same total.
            final Long totalSize = multipartContent.getContentLength();
            httppost.setEntity(new ProgressOutHttpEntity(multipartContent,
                    new ProgressListener() {
                        @Override
                        public void transferred(final long num) {
                            // Converts bytes written into a whole percent by integer division: 512
                            // of 2048 bytes gives 25, and 2047 of 2048 gives 99.
                            if (request.getListener() != null)
                                request.getListener().transferred(
                                        num * 100 / totalSize);

                            // Checked on each progress callback while writing. Shutting down the
                            // connection manager breaks the upload in progress, so execute throws
                            // and the catch reports the error JSON.
                            if (request.getRequestTask() != null
                                    && ((AsyncTask) request.getRequestTask())
                                    .isCancelled()) {
                                httpclient.getConnectionManager()
                                        .shutdown();

                            }

                        }
                    }));
            // Blocks until the upload is done and the response status line has arrived.
            HttpResponse httpResponse = httpclient.execute(httppost);
            HttpEntity entity = httpResponse.getEntity();
            endTime = System.currentTimeMillis();
            rsp = httpResponse.getStatusLine().getStatusCode();
            if (rsp == HttpURLConnection.HTTP_OK) {
                resp.setResponseCode(HttpURLConnection.HTTP_OK);
                // readStream joins the body lines without separators and closes the entity stream.
                response = new StringBuilder(readStream(
                        new InputStreamReader(entity.getContent(), "UTF-8")));
                resp.setResult(response.toString());
                MLog.i(TAG,
                        String.format("mutiPost<-- code(%d) time(%2d) %s",
                                rsp, endTime - startTime, response.toString()));
                // Early return for success. The finally block still shuts down the connection
                // manager first.
                return resp;
            } else
                response.append(getUnknownErrorInfo(rsp));
        } catch (Exception e) {
            response.append(getUnknownErrorInfo(rsp));
            e.printStackTrace();
        } finally {
            // Each call creates its own client, so shutting down its manager here frees that
            // call's connections and nothing else.
            if ((httpclient != null)
                    && (httpclient.getConnectionManager() != null))
                httpclient.getConnectionManager().shutdown();
        }
        String str = response.toString();
        MLog.i(TAG,
                String.format("mutiPost<-- code(%d) time(%2d) %s", rsp,
                        endTime - startTime, str));
        resp.setResult(str);
        return resp;
    }

    /**
     * Walks getmNameValuePairs() in order and turns each pair into multipart parts according to
     * its name, compared case-insensitively. The body is then sent the same way as in mutiPost.
     */
    @Deprecated
    public static ResponseModel doMutiPost(
            final OldRequestModel request) {
        final ResponseModel resp = new ResponseModel();
        MLog.i(TAG, "doMutiPost--> " + request.getRequestPath());
        List<NameValuePair> nameValuePairs = request.getmNameValuePairs();
        final HttpClient httpclient = getNewHttpClient();
        long startTime = System.currentTimeMillis();
        StringBuilder response = new StringBuilder();
        int rsp = HTTP_CODE_UNKNOWN;
        long endTime = startTime;
        try {
            final MultipartEntity multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                    null, Charset.forName("utf-8"));
            // Name dispatch: attachment_image and attachment_file go to "file[]"; file_upload goes
            // to "file"; json_data_file, v and avatar keep their own names. Any other name becomes
            // a UTF-8 text part, and pairs with null values are skipped.
            for (int index = 0; index < nameValuePairs.size(); index++) {
                if (nameValuePairs.get(index).getName().equalsIgnoreCase("attachment_image")) {
                    File file = new File(nameValuePairs.get(index).getValue());
                    // Only the last path segment is used as the multipart file name. It is kept
                    // even when the bytes sent are a re-encoded PNG.
                    String f = file.getName();
                    if (nameValuePairs.get(index) instanceof ExtraNameValuePair) {
                        ExtraNameValuePair pair = (ExtraNameValuePair) nameValuePairs.get(index);
                        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                        // The ".gif" test matches anywhere in the path, so "/x/a.gif.jpg" also
                        // takes this branch. Such files are sent byte for byte without decoding.
                        if (!TextUtils.isEmpty(pair.getValue()) && pair.getValue().contains(".gif")) {
                            File outFile = new File(pair.getValue());
                            // The file is read fully only to learn its length. The part itself
                            // streams from a new FileInputStream, and a null result from the read
                            // skips the part.
                            byte[] bitmapByte = FileUtil.getBytesFromFile(outFile);
                            if (bitmapByte != null) {
                                MInputStreamBody bin1 = new MInputStreamBody(new FileInputStream(pair.getValue()), f, bitmapByte.length);
                                multipartContent.addPart("file[]", bin1);
                            }
                        } else {
                            byte[] bitmapByte = null;
                            // isOriginal() on an ExtraNameValuePair sends the file's own bytes;
                            // otherwise the image is scaled to fit 640 by 640 and re-encoded.
                            if (pair.isOriginal()) {
                                File outFile = new File(pair.getValue());
                                bitmapByte = FileUtil.getBytesFromFile(outFile);
                            } else {
                                Bitmap bitmap = BitmapUtils.getCompressBitmap(pair.getValue(), 640, 640);
                                if (bitmap != null) {
                                    // Android ignores the quality hint for PNG because PNG is
                                    // lossless, so 50 has no effect on the output.
                                    bitmap.compress(CompressFormat.PNG, 50, outstr);
                                    bitmapByte = outstr.toByteArray();
                                }
                            }
                            if (bitmapByte != null) {
                                MInputStreamBody bin1 = new MInputStreamBody(new ByteArrayInputStream(bitmapByte), f, bitmapByte.length);
                                multipartContent.addPart("file[]", bin1);
                            }

                        }
                    } else {
                        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                        if (!TextUtils.isEmpty(nameValuePairs.get(index).getValue()) && nameValuePairs.get(index).getValue().contains(".gif")) {
                            File outFile = new File(nameValuePairs.get(index).getValue());
                            byte[] bitmapByte = FileUtil.getBytesFromFile(outFile);
                            if (bitmapByte != null) {
                                MInputStreamBody bin1 = new MInputStreamBody(new FileInputStream(nameValuePairs.get(index).getValue()), f, bitmapByte.length);
                                multipartContent.addPart("file[]", bin1);
                            }
                        } else {
                            // Pairs that are not ExtraNameValuePair have no isOriginal option, so
                            // non-GIF images are always scaled and re-encoded.
                            Bitmap bitmap = BitmapUtils.getCompressBitmap(nameValuePairs.get(index).getValue(), 640, 640);
                            byte[] bitmapByte = null;
                            if (bitmap != null) {
                                bitmap.compress(CompressFormat.PNG, 50, outstr);
                                bitmapByte = outstr.toByteArray();
                            }
                            // An image that cannot be decoded produces no bitmap, so no part is
                            // added and the request still goes out.
                            if (bitmap != null && bitmapByte != null) {
                                MInputStreamBody bin1 = new MInputStreamBody(new ByteArrayInputStream(bitmapByte), f, bitmapByte.length);
                                multipartContent.addPart("file[]", bin1);
                            }
                        }
                    }
                } else if (nameValuePairs.get(index).getName().equalsIgnoreCase("attachment_file")) {
                    // attachment_file pairs must be ExtraNameValuePair; getExtra() supplies the
                    // file name sent in the part, and the content type is fixed to
                    // application/octet-stream.
                    ExtraNameValuePair pair = (ExtraNameValuePair) nameValuePairs.get(index);
                    FileBody fileBody = new FileBody(new File(nameValuePairs.get(index).getValue()), pair.getExtra(), "application/octet-stream", null);
                    multipartContent.addPart("file[]", fileBody);
                } else if (nameValuePairs.get(index).getName().equalsIgnoreCase("json_data_file")) {
                    File jsonDataFile = new File(nameValuePairs.get(index).getValue());
                    String fileName = jsonDataFile.getName();
                    FileUtil.getBytesFromFile(jsonDataFile);
                    // Sent under the part name "json_data_file", with the file's own last path
                    // segment as the file name.
                    multipartContent.addPart("json_data_file", new FileBody(jsonDataFile, fileName, "application/octet-stream", null));
                } else if (nameValuePairs.get(index).getName().equalsIgnoreCase("file_upload")) {
                    // Handles images like attachment_image, but under the part name "file". Files
                    // that FileUtil.isImage rejects are sent with their raw bytes.
                    File file = new File(nameValuePairs.get(index).getValue());
                    String f = file.getName();
                    byte[] bitmapByte = null;
                    if (nameValuePairs.get(index) instanceof ExtraNameValuePair) {
                        ExtraNameValuePair pair = (ExtraNameValuePair) nameValuePairs.get(index);
                        if (FileUtil.isImage(pair.getValue())) {
                            if (!TextUtils.isEmpty(pair.getValue()) && pair.getValue().contains(".gif")) {
                                File outFile = new File(pair.getValue());
                                byte[] orgbitmapByte = FileUtil.getBytesFromFile(outFile);
                                if (orgbitmapByte != null) {
                                    MInputStreamBody bin1 = new MInputStreamBody(new FileInputStream(pair.getValue()), f, orgbitmapByte.length);
                                    multipartContent.addPart("file", bin1);
                                }
                            } else {
                                BitmapFactory.decodeFile(nameValuePairs.get(index).getValue());
                                if (pair.isOriginal()) {
                                    File outFile = new File(pair.getValue());
                                    bitmapByte = FileUtil.getBytesFromFile(outFile);
                                } else {
                                    ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                                    Bitmap bitmap = BitmapUtils.getCompressBitmap(pair.getValue(), 640, 640);
                                    if (bitmap != null) {
                                        bitmap.compress(CompressFormat.PNG, 50, outstr);
                                        bitmapByte = outstr.toByteArray();
                                    }
                                }
                                if (bitmapByte != null) {
                                    MInputStreamBody bin1 = new MInputStreamBody(new ByteArrayInputStream(bitmapByte), f, bitmapByte.length);
                                    multipartContent.addPart("file", bin1);
                                }
                            }
                        } else {
                            // Raw bytes are read only for their length. If the read returns null,
                            // taking .length throws, and the catch replaces the whole request
                            // result with the error JSON.
                            byte[] orgiBitmapByte = FileUtil.getBytesFromFile(new File(nameValuePairs.get(index).getValue()));
                            MInputStreamBody bin1 = new MInputStreamBody(new FileInputStream(nameValuePairs.get(index).getValue()), f, orgiBitmapByte.length);
                            multipartContent.addPart("file", bin1);
                        }
                    } else {
                        if (FileUtil.isImage(nameValuePairs.get(index).getValue())) {
                            if (!TextUtils.isEmpty(nameValuePairs.get(index).getValue()) && nameValuePairs.get(index).getValue().contains(".gif")) {
                                File outFile = new File(nameValuePairs.get(index).getValue());
                                byte[] orgbitmapByte = FileUtil.getBytesFromFile(outFile);
                                if (orgbitmapByte != null) {
                                    MInputStreamBody bin1 = new MInputStreamBody(new FileInputStream(nameValuePairs.get(index).getValue()), f, orgbitmapByte.length);
                                    multipartContent.addPart("file", bin1);
                                }
                            } else {
                                Bitmap bitmap = BitmapUtils.getCompressBitmap(nameValuePairs.get(index).getValue(), 640, 640);
                                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                                if (bitmap != null) {
                                    bitmap.compress(CompressFormat.PNG, 50, outstr);
                                    bitmapByte = outstr.toByteArray();
                                }
                                if (bitmap != null && bitmapByte != null) {
                                    MInputStreamBody bin1 = new MInputStreamBody(new ByteArrayInputStream(bitmapByte), f, bitmapByte.length);
                                    multipartContent.addPart("file", bin1);
                                }
                            }
                        } else {
                            byte[] orgiBitmapByte = FileUtil.getBytesFromFile(new File(nameValuePairs.get(index).getValue()));
                            MInputStreamBody bin1 = new MInputStreamBody(new FileInputStream(nameValuePairs.get(index).getValue()), f, orgiBitmapByte.length);
                            multipartContent.addPart("file", bin1);
                        }
                    }
                } else if (nameValuePairs.get(index).getName().equalsIgnoreCase("v")) {
                    // Plain FileBody with the library's default content type and the file's own
                    // name.
                    multipartContent.addPart(nameValuePairs.get(index)
                            .getName(), new FileBody(new File(nameValuePairs
                            .get(index).getValue())));
                } else if (nameValuePairs.get(index).getName()
                        .equalsIgnoreCase("avatar")) {
                    ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                    // Avatars are scaled to fit 320 by 320 and encoded as PNG; the full path value
                    // is used as the part's file name.
                    Bitmap bitmap = BitmapUtils.getCompressBitmap(nameValuePairs.get(index).getValue(), 320, 320);
                    if (bitmap != null) {
                        bitmap.compress(CompressFormat.PNG, 100, outstr);
                        byte[] bitmapByte = outstr.toByteArray();

                        MInputStreamBody bin = new MInputStreamBody(
                                new ByteArrayInputStream(bitmapByte),
                                nameValuePairs.get(index).getValue(), bitmapByte.length);
                        multipartContent.addPart(nameValuePairs.get(index)
                                .getName(), bin);
                    }

                } else {
                    // A null value is skipped rather than passed to StringBody.
                    if (nameValuePairs.get(index).getValue() != null) {
                        multipartContent.addPart(nameValuePairs.get(index)
                                        .getName(),
                                new StringBody(nameValuePairs.get(index)
                                        .getValue(), Charset.forName("UTF-8")));

                    }
                }
            }

            httpclient.getParams().setParameter(
                    CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            // Same HTTP/1.1 and 5000 ms connect-timeout setup as mutiPost, with no read timeout.
            int timeoutConnection = 5000;
            httpclient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutConnection);

            final HttpPost httppost = new HttpPost(request.getUrl());

            final Long totalSize = multipartContent.getContentLength();
            httppost.setEntity(new ProgressOutHttpEntity(multipartContent,
                    new ProgressListener() {
                        @Override
                        public void transferred(final long num) {
                            // Unlike mutiPost, neither the listener nor the request task is
                            // null-checked here. Both must be set before sending, or the callback
                            // throws while uploading.
                            request.getListener().transferred(num * 100 / totalSize);
                            if (((AsyncTask) request.getRequestTask())
                                    .isCancelled()) {
                                httpclient.getConnectionManager()
                                        .shutdown();


                            }
                        }
                    }));
            // Blocks until the upload completes or the cancel check shuts the manager down.
            HttpResponse httpResponse = httpclient.execute(httppost);
            HttpEntity entity = httpResponse.getEntity();
            endTime = System.currentTimeMillis();
            rsp = httpResponse.getStatusLine().getStatusCode();
            // Only 200 counts as success. Any other status, including other 2xx codes, falls
            // through to the error JSON.
            if (rsp == HttpURLConnection.HTTP_OK) {
                resp.setResponseCode(HttpURLConnection.HTTP_OK);
                response = new StringBuilder(readStream(
                        new InputStreamReader(entity.getContent(), "UTF-8")));
                resp.setResult(response.toString());
                MLog.i(TAG,
                        String.format("doMutiPost<-- code(%d) time(%2d) %s",
                                rsp, endTime - startTime, response.toString()));
                return resp;
            } else
                response.append(getUnknownErrorInfo(rsp));
        } catch (Exception e) {
            response.append(getUnknownErrorInfo(rsp));
            e.printStackTrace();
        } finally {
            if ((httpclient != null)
                    && (httpclient.getConnectionManager() != null))
                httpclient.getConnectionManager().shutdown();
        }
        // Reached on a non-200 status or after an exception. The logged time is 0 if the failure
        // came before execute returned.
        String str = response.toString();
        MLog.i(TAG,
                String.format("doMutiPost<-- code(%d) time(%2d) %s", rsp,
                        endTime - startTime, str));
        resp.setResult(str);
        return resp;

    }

    /**
     * Reports a known byte count for a stream part, because a plain InputStreamBody reports its
     * length as unknown. With every part's length known, the multipart entity can report a total,
     * which the progress percentage divides by.
     */
    static class MInputStreamBody extends InputStreamBody {

        private long size;

        public MInputStreamBody(final InputStream in, final String filename,
                                final long size) {
            super(in, filename);
            this.size = size;
        }

        @Override
        public long getContentLength() {

            return size;
        }

    }

    /**
     * Reads all lines and concatenates them without separators. On an IOException it returns
     * whatever was read before the failure. Closing the BufferedReader also closes the wrapped
     * stream.
     */
    private static String readStream(final InputStreamReader is) {
        StringBuilder response = new StringBuilder();
        BufferedReader reader = null;
        String line;
        try {
            reader = new BufferedReader(is);
            while ((line = reader.readLine()) != null) {
                response.append(line);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();

    }

    /**
     * Builds a client whose https scheme (port 443) uses SSLSocketFactoryEx over an empty key
     * store with the browser-compatible hostname verifier; http uses port 80. The connection
     * manager is thread-safe, and parameters set HTTP/1.1 and UTF-8. If any step throws, a
     * DefaultHttpClient with library defaults is returned instead.
     */
    private static HttpClient getNewHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // Loading with null input creates an empty key store; a KeyStore must be loaded before
            // it can be used.
            trustStore.load(null, null);

            SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * The conn argument is only overwritten; callers pass null and use the returned connection.
     */
    private static HttpURLConnection getUrlConnection(final String path,
                                                      HttpURLConnection conn) throws Exception {
        URL url = new URL(path);
        // Runs for every URL, http included, and replaces the default SSL socket factory for all
        // HttpsURLConnections opened afterwards in the process.
        NetUtil.trustAllHosts();
        if (url.getProtocol().toLowerCase().equals("https")) {
            HttpsURLConnection https = (HttpsURLConnection) url
                    .openConnection();
            https.setHostnameVerifier(DO_NOT_VERIFY);
            conn = https;
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }
        conn.setConnectTimeout(HTTP_CONN_TIMEOUT);
        conn.setReadTimeout(HTTP_READ_TIMEOUT);
        // Header value example: "esn_enterprise_develop/2.1 (Android; <manufacturer>; <phone
        // name>; <OS version>)" when the app version name is 2.1.
        conn.addRequestProperty(AGENT, buildHeaderUserAgent());
        return conn;
    }

    /**
     * Header name used by getUrlConnection for the value from buildHeaderUserAgent.
     */
    public static final String AGENT = "User-Agent";

    private static String buildHeaderUserAgent() {
        return "esn_enterprise_develop/"
                + SystemUtil.getAppVersionName(ESNBaseApplication.getContext())
                + " (Android; " + DeviceInfoUtils.getManufacturer() + "; "
                + DeviceInfoUtils.getPhoneName() + "; "
                + DeviceInfoUtils.getOSVersion() + ")";
    }

    /**
     * Initializing the factory with a null KeyStore makes it use the platform's default trusted
     * certificates; the first X509TrustManager found is returned. Any failure is wrapped in a
     * CertificateException, and one is thrown if no X509TrustManager exists. Because it is called
     * from checkServerTrusted, a new factory is built on every server check.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    private static void trustAllHosts() {
        // Create a trust manager that validates server certificate chains with the platform defaults
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                // Returns an empty issuer list, so no accepted issuers are advertised.
                return new java.security.cert.X509Certificate[]{};
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                // Only logs and never throws, so client chains are never rejected here.
                Log.i("trustAllHosts", "checkClientTrusted");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                Log.i("trustAllHosts", "checkServerTrusted");
                // A rejected chain throws CertificateException out of this method, which fails the
                // TLS handshake.
                defaultTrustManager().checkServerTrusted(chain, authType);
            }
        }};

        try {
            // A new TLS context is built on every call. If building it fails, the exception is
            // printed and the previously installed default factory stays in place.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
