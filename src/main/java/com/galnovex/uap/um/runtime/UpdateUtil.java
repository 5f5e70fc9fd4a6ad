/*
 * Uploads files to a server as multipart form data, by two routes. The private post passes the
 * first file's bytes and the form fields to HttpUtil for an asynchronous request, then reports the
 * outcome to a Handler as a Message. post1 instead writes a raw HTTP/1.1 request over a Socket
 * itself and maps the reply to a status string. postUpload reads a file from disk with File2byte
 * and sends it through post. uploadFileName builds the name the server receives, while
 * getFileNameNoEx and getExtensionName split a path at its last dot.
 */
package com.galnovex.uap.um.runtime;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galnovex.uap.um.log.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class UpdateUtil {

    /**
     * Only files[0] is sent, as the "file" field. The return value is always an empty string, so
     * callers learn the result only from the Handler: what 1 with the response on success, or what
     * -2 with the response text on failure.
     */
    private static String post(String actionUrl,UpdateFile[] files,Map<String, String> params,final Handler handler){
        //创建请求参数

        // A null params map adds no fields.
        RequestParams requestParams = new RequestParams(params);
        // An empty files array throws here, before any request is made.
        requestParams.put("file", new ByteArrayInputStream(files[0].getData()));

        // The callbacks run after post has already returned.
        HttpUtil.post(actionUrl,requestParams,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                // obtainMessage gives a pooled Message already targeted at this handler.
                android.os.Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = response;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Throwable arg0, String response) {
                Log.i("上传照片2", response+arg0.getMessage());
                Message msg = handler.obtainMessage();
                msg.what=-2;
                msg.obj=response;
                handler.sendMessage(msg);
            }
        });

        return "";


    }

    /**
     * The whole body length is computed before the socket opens, because Content-Length must go
     * out in the headers ahead of the body. The method returns "0" when the reply contains
     * "success":1. It returns "-1" for a status line without 200 or for "success":-1. It returns
     * "-2" for "success":-2 or any other reply.
     */
    public static String post1(String actionUrl, UpdateFile[] files, Map<String, String> params) throws Exception {
        String BOUNDARY = "---------------------------"; // 定义数据分隔线
        int filesLength = 0;
        // Each file's counted size is its part header plus one CRLF. That CRLF stands for the one
        // written after the file data in the send loop below.
        for (UpdateFile file : files) {
            StringBuilder fileExplain = new StringBuilder();
            fileExplain.append("--");
            fileExplain.append(BOUNDARY);
            fileExplain.append("\r\n");
            fileExplain.append("Content-Disposition: form-data;name=\"file\";filename=\""
                    + uploadFileName(file) + "\"\r\n");
            fileExplain.append("Content-Type: " + file.getContentType()
                    + "\r\n\r\n");
            fileExplain.append("\r\n");
            filesLength += fileExplain.length();
            // A stream-backed file is counted by the length of its File on disk, since the stream
            // is only read later. Otherwise the length of the in-memory data array is used.
            if (file.getInStream() != null) {
                filesLength += file.getFile().length();
            }else{
                filesLength += file.getData().length;
            }
        }

        StringBuilder textEntity = new StringBuilder();
        // Text fields come first in the body. Each is a boundary line, a Content-Disposition
        // header, a blank line, the value and a CRLF. params must not be null, since entrySet is
        // called on it.
        for (Map.Entry<String, String> entry : params.entrySet()) { //构造文本类型参数的实体数据
            textEntity.append("--");
            textEntity.append(BOUNDARY);
            textEntity.append("\r\n");
            textEntity.append("Content-Disposition: form-data; name=\""
                    + entry.getKey() + "\"\r\n\r\n");
            textEntity.append(entry.getValue());
            textEntity.append("\r\n");
        }
        // 计算传输给服务器的实体数据总长度
        int dataLength = textEntity.toString().getBytes().length
                + filesLength
                + ("-------------------------------" + "\r\n")
                .getBytes().length;
        URL url = new URL(actionUrl);
        int port = url.getPort() == -1 ? 80 : url.getPort();
        Socket socket = new Socket(InetAddress.getByName(url.getHost()), port);
        try {
        OutputStream outStream = socket.getOutputStream();
        // 下面完成HTTP请求头的发送
        String requestmethod = "POST " + url.getPath() + " HTTP/1.1\r\n";
        outStream.write(requestmethod.getBytes());
        String accept = "Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*\r\n";
        outStream.write(accept.getBytes());
        String language = "Accept-Language: zh-CN\r\n";
        outStream.write(language.getBytes());
        String contenttype = "Content-Type: multipart/form-data; boundary="
                + BOUNDARY + "\r\n";
        outStream.write(contenttype.getBytes());
        String contentlength = "Content-Length: " + dataLength + "\r\n";
        outStream.write(contentlength.getBytes());
        String alive = "Connection: close\r\n";
        outStream.write(alive.getBytes());
        String host = "Host: " + url.getHost() + ":" + port + "\r\n";
        outStream.write(host.getBytes());
        // 写完HTTP请求头后根据HTTP协议再写一个回车换行
        outStream.write("\r\n".getBytes());
        // 把所有文本类型的实体数据发送出来
        outStream.write(textEntity.toString().getBytes());
        // 把所有文件类型的实体数据发送出来
        for (UpdateFile file : files) {
            StringBuilder fileEntity = new StringBuilder();
            fileEntity.append("--");
            fileEntity.append(BOUNDARY);
            fileEntity.append("\r\n");
            fileEntity.append("Content-Disposition: form-data;name=\"file\";filename=\""
                    + uploadFileName(file) + "\"\r\n");
            Log.i("fileEntity",fileEntity.toString());
            fileEntity.append("Content-Type: " + file.getContentType()
                    + "\r\n\r\n");
            outStream.write(fileEntity.toString().getBytes());

            if (file.getInStream() != null) {
                byte[] buffer = new byte[1024];
                int len = 0;
                // The stream is copied in 1024-byte chunks until read returns -1, then closed.
                // getInStream is called for every chunk, so it must keep returning the same
                // stream.
                while ((len = file.getInStream().read(buffer, 0, 1024)) != -1) {
                    outStream.write(buffer, 0, len);
                }

                file.getInStream().close();
            }else{
                outStream.write(file.getData(), 0, file.getData().length);
            }
            // This CRLF closes each file part and matches the one counted in the length loop.
            outStream.write("\r\n".getBytes());
        }
        // 下面发送数据结束标志，表示数据已经结束
        outStream.write(("-------------------------------" + "\r\n").getBytes());
        Log.i("上传照片1",new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())));
        // The reply is decoded as UTF-8 line by line, and the first line read is the HTTP status
        // line.
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        Log.i("上传照片2",new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())));
        // Any status line not containing "200", for example "HTTP/1.1 500 Internal Server Error",
        // makes the method return "-1".
        if (reader.readLine().indexOf("200") == -1) {  //读取web服务器返回的数据，判断请求码是否为200，如果不是200，代表请求失败
            outStream.flush();
            outStream.close();
            reader.close();
            socket.close();
            return "-1";     //code不是200，代表失败
        }
        Log.i("上传照片3",new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())));
        // 读取返回消息的全部剩余行并拼接


        String buff = null;
        String line;
        // Every remaining line, headers included, is joined without separators, so the success
        // markers are searched across headers and body alike.
        while ((line=reader.readLine())!=null) {
            buff += line;
        }
        Log.i("上传照片4",new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())));

        Log.i("上传照片",buff);
        // "success":-1 is checked before "success":1, and neither string contains the other, so
        // the order of checks does not change the outcome.
        if (buff.contains("\"success\":-1")) {
            outStream.flush();
            outStream.close();
            reader.close();
            socket.close();
            return "-1";
        } else if (buff.contains("\"success\":-2")) {
            outStream.flush();
            outStream.close();
            reader.close();
            socket.close();
            return "-2";
        } else {
            outStream.flush();
            outStream.close();
            reader.close();
            socket.close();
            if (buff.contains("\"success\":1")) {
                return "0";
            }
            return "-2";
        }
        } finally {
            // The finally block closes the socket on every exit, including exceptions thrown while
            // writing the request.
            socket.close();
        }
    }

    /**
     * 获取文件名(不包含后缀名)
     *
     * @param pathandname 文件路径
     * @return
     */
    public static String getFileNameNoEx(String pathandname) {
        // The cut is at the last dot anywhere in the path: "a/b.tar.gz" gives "a/b.tar", and
        // "dir.v1/file" gives "dir". Null, empty or dotless input comes back unchanged.
        if ((pathandname != null) && (pathandname.length() > 0)) {
            int dot = pathandname.lastIndexOf('.');
            if ((dot > -1) && (dot < (pathandname.length()))) {
                return pathandname.substring(0, dot);
            }
        }
        return pathandname;
    }

    /**
     * The name the server gets for a file, test_<yyyyMMddHHmmssSSS>.<extension>. post1 counts it
     * for Content-Length and later writes it, so both places call this and agree on its length.
     */
    private static String uploadFileName(UpdateFile file) {
        return "test_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())) + "." + getExtensionName(file.getFilname());
    }

    /**
     * 获取扩展名
     *
     * @param pathandname 文件路径
     * @return
     */
    public static String getExtensionName(String pathandname) {
        // Returns the text after the last dot, so "photo.jpg" gives "jpg". With no dot, or a dot
        // as the last character, the whole input is returned: "photo" gives "photo" and "photo."
        // gives "photo.".
        if ((pathandname != null) && (pathandname.length() > 0)) {
            int dot = pathandname.lastIndexOf('.');
            if ((dot > -1) && (dot < (pathandname.length() - 1))) {
                return pathandname.substring(dot + 1);
            }
        }
        return pathandname;
    }


    /**
     * The result is the empty string from the private post; the real outcome arrives at handler.
     */
    public static String post(String actionUrl, UpdateFile file, Map<String, String> params,Handler handler) throws Exception {
        return post(actionUrl,new UpdateFile[]{file},params,handler);
    }

    public static void postUpload(String url,String imgPath,Map<String, String> params) throws Exception {
        // The handler's overrides only defer to Handler, so upload results are delivered but not
        // acted on. Its no-argument constructor needs the calling thread to have a Looper.
        Handler mHandle = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);


            }

            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                return super.sendMessageAtTime(msg, uptimeMillis);
            }

        };
        // File2byte returns null if the file cannot be read.
        byte[] data = File2byte(imgPath);

        post(url,new UpdateFile[]{new UpdateFile(imgPath,data)},params,mHandle);
    }

    /**
     * Copies the file into memory 1 KB at a time. A missing file or read error prints the stack
     * trace and returns null instead of throwing.
     */
    public static byte[] File2byte(String filePath)
    {
        byte[] buffer = null;
        try
        {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1)
            {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return buffer;
    }
}
