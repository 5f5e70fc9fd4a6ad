/*
 * Sends form requests to a server over HttpURLConnection and returns the response body as a
 * string, or a JSON error built from Jmodel when the request fails. doPost sends URL-encoded
 * parameters, and doMultiPost builds a multipart/form-data body whose file and image parts are
 * read, compressed or streamed by field name. Both first merge parameters taken from the URL by
 * EncryptUtil and put them in the order EncryptUtil gives. init installs a process-wide cookie
 * handler, so cookies are kept across calls and both kinds of request share them. getUrlConnection
 * opens each connection, and readStream gathers multipart responses.
 */
package com.galnovex.chaoke.base.esn.task;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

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
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 处理与服务器的连接请求
 */
@Deprecated
public class UrlManager {
    private static final String TAG = UrlManager.class.getSimpleName();

    /**
     * Sets JVM-wide HTTP state once, before any request. When SDK_INT is above 8 it installs a
     * shared CookieManager, so every later connection sends and stores cookies. When SDK_INT is
     * below 8 it turns off HTTP keep-alive. At exactly 8 neither branch runs.
     */
    @SuppressLint("NewApi")
    public static void init() {

        if (Build.VERSION.SDK_INT > 8) {
            CookieManager cookieManager = new CookieManager();
            CookieHandler.setDefault(cookieManager);
        }
        if (Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    private static HttpURLConnection getUrlConnection(String url,
                                                      HttpURLConnection conn) throws Exception {
        URL serverUrl = new URL(url);
        if (serverUrl.getProtocol().toLowerCase().equals("https")) {
            HttpsURLConnection https = (HttpsURLConnection) serverUrl
                    .openConnection();
            conn = https;
        } else {
            conn = (HttpURLConnection) serverUrl.openConnection();
        }
        return conn;
    }

    /**
     * Sends the pairs as an application/x-www-form-urlencoded body, with 10 s to connect and 20 s
     * to read. It returns the response lines joined without line breaks. On a non-200 status it
     * returns a Jmodel JSON with error code "-1", and on any exception one with code "-9999", so
     * the result is never null.
     */
    public static String doPost(String url, List<NameValuePair> nameValuePairs) {
        MLog.i(TAG, "doPost---->" + url);
        StringBuilder pramasBuilder = new StringBuilder();
        // This appends EncryptUtil's URL-derived pairs to the caller's own list, so a list reused
        // for a second call already holds the pairs added by the first.
        nameValuePairs.addAll(EncryptUtil.getNameValuePairs(url));
        EncryptUtil.sortNameValuePairWithKT(nameValuePairs);

        //将键值对拼接成字符串
        for (int i = 0; i < nameValuePairs.size(); i++) {
            // The separator is added even when the value below is null and the pair is skipped.
            // For example, a=1, b=null, c=2 becomes "a=1&&c=2".
            if (i != 0) {
                pramasBuilder.append("&");
            }
            try {
                if (nameValuePairs.get(i).getValue() != null) {
                    pramasBuilder.append(nameValuePairs.get(i).getName()).append("=")
                            .append(URLEncoder.encode(nameValuePairs.get(i).getValue(), "utf-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        MLog.i(TAG, "pramasBuilder==" + pramasBuilder.toString());
        StringBuilder responseBuilder = new StringBuilder();
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            conn = getUrlConnection(url, null);
            // Enabling output makes the connection send a request body, which is what turns this
            // request into a POST.
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setUseCaches(false);
            BufferedOutputStream outputStream = new BufferedOutputStream(
                    conn.getOutputStream());

            // The body is written and the stream closed before getResponseCode, because the
            // request is only complete once the body has been sent.
            outputStream.write(pramasBuilder.toString().getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Jmodel jmodel = new Jmodel();
                jmodel.setError("-1");
                jmodel.setError_code("-1");
                jmodel.setError_description("网络连接不可用，请检查网络或稍候重试");
                responseBuilder.append(GsonUtils.toJson(jmodel));
            } else {
                reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream(), "UTF-8"));
                String aString = null;
                while ((aString = reader.readLine()) != null) {
                    responseBuilder.append(aString);
                }
            }

        } catch (Exception e) {
            Jmodel jmodel = new Jmodel();
            jmodel.setError("-1");
            jmodel.setError_code("-9999");
            jmodel.setError_description("网络连接不可用，请检查网络或稍候重试");
            responseBuilder.append(GsonUtils.toJson(jmodel));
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
        MLog.i(TAG, "doPost---->" + responseBuilder.toString());
        return responseBuilder.toString();
    }

    /**
     * Builds one multipart body from the pairs and returns the response text on status 200. On any
     * other status it returns null, and on an exception it returns a Jmodel JSON with code
     * "-9999", so callers must handle both null and error JSON. The names attachment_image,
     * attachment_file, file_upload, v and avatar choose the file-handling branches, and every
     * other non-null value goes in as a UTF-8 text part.
     */
    public static String doMultiPost(String url,
                                     List<? extends NameValuePair> nameValuePairs) {
        MLog.i(TAG, "doMultiPost---->" + url);
        HttpURLConnection conn = null;
        if (nameValuePairs != null && nameValuePairs.size() != 0) {
            // The class of the first element alone picks the sort helper, so a list that mixes
            // pair classes is handled according to its first entry.
            if (nameValuePairs.get(0) instanceof ExtraNameValuePair) {
                nameValuePairs = sortCommonPairs(url, nameValuePairs);
            } else if (nameValuePairs.get(0) instanceof NameValuePair) {
                nameValuePairs = sortCommonNamePairs(url, nameValuePairs);
            }
        }
        if (nameValuePairs == null) {
            nameValuePairs = new ArrayList<NameValuePair>();
        }
        // This joined string is only logged. The multipart parts below carry the actual values.
        StringBuilder pramasBuilder = new StringBuilder();
        for (int i = 0; i < nameValuePairs.size(); i++) {
            if (i != 0) {
                pramasBuilder.append("&");
            }
            if (nameValuePairs.get(i).getValue() != null) {
                pramasBuilder.append(nameValuePairs.get(i).getName()).append(
                        "=").append(nameValuePairs.get(i).getValue());
            }
        }
        MLog.i(TAG, "pramasBuilder==" + pramasBuilder.toString());
        InputStream inputStream = null;
        List<InputStream> openedStreams = new ArrayList<>();
        try {
            // 使用multipart/form-data表单上传文件
            MultipartEntity builder = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, null,
                    Charset.forName("utf-8"));
            //存放压缩后图片的ByteArrayOutputStream
            ByteArrayOutputStream bos = null;
            //压缩后的图片bytes
            byte[] resizeImagebyte = null;
            for (NameValuePair nameValuePair : nameValuePairs) {
                // An attachment_image is sent as a "file[]" part named by getExtra(). A path
                // containing ".gif" anywhere is streamed unchanged. An original image is sent as
                // its raw bytes, and any other image is scaled within 1280x1280 and re-encoded as
                // JPEG at quality 60.
                if (nameValuePair.getName().equalsIgnoreCase("attachment_image")) {
                    ExtraNameValuePair extraNameValuePair = (ExtraNameValuePair) nameValuePair;
                    bos = new ByteArrayOutputStream();
                    byte[] fileData = null;
                    if (!TextUtils.isEmpty(extraNameValuePair.getValue()) && extraNameValuePair.getValue().contains(".gif")) {
                        File file = new File(extraNameValuePair.getValue());
                        // For a GIF the bytes are read here only to learn the length. The part
                        // itself streams from a new FileInputStream, which is recorded for closing
                        // in finally.
                        fileData = FileUtil.getBytesFromFile(file);
                        if (fileData != null) {
                            inputStream = new FileInputStream(extraNameValuePair.getValue());
                            openedStreams.add(inputStream);
                            builder.addPart("file[]", new MInputStreamBody(inputStream, extraNameValuePair.getExtra(), fileData.length));
                            continue;
                        }
                    } else if (extraNameValuePair.isOriginal()) {
                        File file = new File(extraNameValuePair.getValue());
                        fileData = FileUtil.getBytesFromFile(file);
                    } else {
                        Bitmap bitmap = BitmapUtils.getCompressBitmap(extraNameValuePair.getValue(),
                                1280, 1280);
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                            fileData = bos.toByteArray();
                        }
                    }
                    // When the file cannot be read or the bitmap cannot be decoded, fileData stays
                    // null and no part is added, so the upload goes ahead without that attachment.
                    if (fileData != null)
                        builder.addPart("file[]", new MInputStreamBody(new ByteArrayInputStream(fileData), extraNameValuePair.getExtra(), fileData.length));
                } else if (nameValuePair.getName().equalsIgnoreCase("attachment_file")) {
                    ExtraNameValuePair extraNameValuePair = (ExtraNameValuePair) nameValuePair;
                    // An attachment_file is sent unchanged as a binary "file[]" part, with
                    // getExtra() as its filename.
                    builder.addPart("file[]",
                            new FileBody(new File(nameValuePair.getValue()),
                                    extraNameValuePair.getExtra(),
                                    "application/octet-stream", null));
                } else if (nameValuePair.getName().equalsIgnoreCase("file_upload")) {
                    byte[] fileData = null;
                    // A file_upload part is named "file" and takes its filename from the last
                    // segment of the path, for example "IMG_1.png" from "/sdcard/DCIM/IMG_1.png".
                    String filename = new File(nameValuePair.getValue())
                            .getName();
                    ExtraNameValuePair extraNameValuePair = (ExtraNameValuePair) nameValuePair;
                    // For image paths, the GIF, original and compressed rules match
                    // attachment_image. The continue after them keeps images from also reaching
                    // the plain-file streaming below.
                    if (FileUtil.isImage(extraNameValuePair.getValue())) {
                        if (!TextUtils.isEmpty(extraNameValuePair.getValue()) && extraNameValuePair.getValue().contains(".gif")) {
                            File file = new File(extraNameValuePair.getValue());
                            fileData = FileUtil.getBytesFromFile(file);
                            if (fileData != null) {
                                inputStream = new FileInputStream(extraNameValuePair.getValue());
                                openedStreams.add(inputStream);
                                builder.addPart("file", new MInputStreamBody(inputStream, filename, fileData.length));
                                continue;
                            }
                        } else if (extraNameValuePair.isOriginal()) {
                            File file = new File(extraNameValuePair.getValue());
                            fileData = FileUtil.getBytesFromFile(file);
                        } else {
                            bos = new ByteArrayOutputStream();
                            Bitmap bitmap = BitmapUtils.getCompressBitmap(extraNameValuePair.getValue(),
                                    1280, 1280);
                            if (bitmap != null) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                                fileData = bos.toByteArray();
                            }
                        }
                        if (fileData != null)
                            builder.addPart("file", new MInputStreamBody(new ByteArrayInputStream(fileData), filename, fileData.length));
                        continue;
                    }
                    // Any other file is read once only to measure its length, then streamed from a
                    // tracked FileInputStream, so the declared part size matches the file on disk.
                    byte[] bys = FileUtil.getBytesFromFile(new File(nameValuePair.getValue()));
                    inputStream = new FileInputStream(nameValuePair.getValue());
                    openedStreams.add(inputStream);
                    builder.addPart("file", new MInputStreamBody(inputStream, filename, bys.length));
                } else if (nameValuePair.getName().equalsIgnoreCase("v")) {
                    // A "v" pair becomes a file part under its own field name, and FileBody takes
                    // its filename and content type from its defaults.
                    FileBody fileBody = new FileBody(
                            new File(nameValuePair.getValue()));
                    builder.addPart(nameValuePair.getName(), fileBody);
                } else if (nameValuePair.getName().equalsIgnoreCase("avatar")) {
                    // An avatar is scaled within 320x320 and encoded as lossless PNG. The full
                    // path value is used as the part's filename. If decoding fails, no avatar part
                    // is sent.
                    bos = new ByteArrayOutputStream();
                    Bitmap bitmap = BitmapUtils.getCompressBitmap(nameValuePair.getValue(),
                            320, 320);
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        resizeImagebyte = bos.toByteArray();
                        builder.addPart(
                                nameValuePair.getName(),
                                new MInputStreamBody(new ByteArrayInputStream(
                                        resizeImagebyte), nameValuePair
                                        .getValue(), resizeImagebyte.length));
                    }
                } else {
                    if (nameValuePair.getValue() != null)
                        builder.addPart(
                                nameValuePair.getName(),
                                new StringBody(nameValuePair.getValue(), Charset.forName("UTF-8")));
                }
            }

            conn = getUrlConnection(url, null);
            // The 30-minute read timeout gives the server time to answer after receiving large
            // uploads.
            conn.setReadTimeout(30 * 60 * 1000); // 30分钟读取数据超时
            conn.setConnectTimeout(15 * 1000); // 15秒连接超时
            conn.setRequestMethod("POST"); // 设置请求方式
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
            // Content-length comes from the sum of the part sizes. This is why every stream part
            // uses MInputStreamBody with a known size.
            conn.addRequestProperty("Content-length", String.valueOf(builder
                    .getContentLength()));
            // The Content-Type header value includes the multipart boundary that MultipartEntity
            // writes between parts, so the header and the body stay consistent.
            conn.addRequestProperty(builder.getContentType().getName(), builder
                    .getContentType().getValue());
            OutputStream os = conn.getOutputStream();
            builder.writeTo(conn.getOutputStream());
            os.close();
            conn.connect();
            conn.getResponseCode();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String result = readStream(conn.getInputStream());
                return result;
            } else {
                return null;
            }
        } catch (Exception e) {
            Jmodel jmodel = new Jmodel();
            jmodel.setError("-1");
            jmodel.setError_code("-9999");
            jmodel.setError_description("网络连接不可用，请检查网络或稍候重试");
            e.printStackTrace();
            return GsonUtils.toJson(jmodel);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Every FileInputStream opened for a part is tracked and closed here.
            for (InputStream openedStream : openedStreams) {
                try {
                    openedStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @NonNull
    private static List<ExtraNameValuePair> sortCommonPairs(String url, List<? extends NameValuePair> nameValuePairs) {
        List<ExtraNameValuePair> commenNameValuePairs = new ArrayList<>();
        List<ExtraNameValuePair> mutipartNamePairs = new ArrayList<>();
        //把url中需要加密的参数与附件表单分离(http://www.baidu.com/mangue?user=a&password=b)
        List<ExtraNameValuePair> commonUrlParams = EncryptUtil.getExtraNameValuePairs(url);
        commenNameValuePairs.addAll(commonUrlParams);
        for (int j = 0; j < nameValuePairs.size(); j++) {
            ExtraNameValuePair nameValuePair = (ExtraNameValuePair) nameValuePairs.get(j);
            String name = nameValuePair.getName();
            if (name.equalsIgnoreCase("attachment_image") ||
                    name.equalsIgnoreCase("attachment_file") ||
                    name.equalsIgnoreCase("file_upload") ||
                    name.equalsIgnoreCase("v") ||
                    name.equalsIgnoreCase("avatar")) {
                mutipartNamePairs.add(nameValuePair);
            } else {
                commenNameValuePairs.add(nameValuePair);
            }
        }
        EncryptUtil.sortTreeMapWithKT(commenNameValuePairs);
        commenNameValuePairs.addAll(mutipartNamePairs);
        return commenNameValuePairs;
    }

    @NonNull
    private static List<NameValuePair> sortCommonNamePairs(String url, List<? extends NameValuePair> nameValuePairs) {
        List<NameValuePair> commenNameValuePairs = new ArrayList<>();
        List<NameValuePair> mutipartNamePairs = new ArrayList<>();
        //把url中需要加密的参数与附件表单分离(http://www.baidu.com/mangue?user=a&password=b)
        List<NameValuePair> commonUrlParams = EncryptUtil.getNameValuePairs(url);
        commenNameValuePairs.addAll(commonUrlParams);
        for (int j = 0; j < nameValuePairs.size(); j++) {
            NameValuePair nameValuePair = nameValuePairs.get(j);
            String name = nameValuePair.getName();
            if (name.equalsIgnoreCase("attachment_image") ||
                    name.equalsIgnoreCase("attachment_file") ||
                    name.equalsIgnoreCase("file_upload") ||
                    name.equalsIgnoreCase("v") ||
                    name.equalsIgnoreCase("avatar")) {
                mutipartNamePairs.add(nameValuePair);
            } else {
                commenNameValuePairs.add(nameValuePair);
            }
        }
        EncryptUtil.sortNameValuePairWithKT(commenNameValuePairs);
        commenNameValuePairs.addAll(mutipartNamePairs);
        return commenNameValuePairs;
    }

    /**
     * Reads the whole stream with the platform default charset, dropping line breaks, and closes
     * it. An IOException part-way through is logged and returns whatever text was read up to that
     * point.
     */
    private static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bf != null)
                    bf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        MLog.i(TAG, "doMultiPost 2---->" + sb.toString());
        return sb.toString();
    }

    /**
     * An InputStreamBody that reports a size given by the caller. The base class reports an
     * unknown length, which would stop MultipartEntity from giving a total content length. The
     * size must equal the number of bytes the stream yields, as it does for both the byte-array
     * and file streams built in doMultiPost.
     */
    static class MInputStreamBody extends InputStreamBody {
        private long size;

        public MInputStreamBody(InputStream in, String filename, long size) {
            super(in, filename);
            this.size = size;
        }

        @Override
        public long getContentLength() {
            return size;
        }

    }


}
