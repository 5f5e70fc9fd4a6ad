/*
 * Exchanges files with a server by posting iMsgServer packets over HTTP. Each public transfer
 * first calls webConnected, which probes url and, only on HTTP 200, creates a new msgServer. That
 * is why url must be set before any call. Download sends OPTION LOADFILE and writes the reply's
 * file body to filePath. Upload sends SAVEFILE with the file at filePath. uploadTxtFileToServer
 * sends SENDMESSAGE with COMMAND SavetxtFile. Each returns "TRUE", "ERROR", or "ERROR:" followed
 * by a network-unreachable message.
 */
package com.almetix.kgpdfService;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PDFServicePostDB extends PDFServiceBase {
    /**
     * Replaced on every successful probe, so each transfer starts from a new packet; it stays null
     * until a probe first succeeds.
     */
    private iMsgServer msgServer;

    public PDFServicePostDB(String xmlPath, String fileName, String filePath) {

        super(xmlPath, fileName, filePath);

    }

    /**
     * Uses the default request method with a 5 second connect timeout; any status other than 200,
     * or any I/O error, yields false.
     */
    public boolean webConnected() {

        boolean flag = false;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url1 = new URL(this.url);
            httpURLConnection = (HttpURLConnection) url1.openConnection();
            httpURLConnection.setConnectTimeout(5000);
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                flag = true;
                this.msgServer = new iMsgServer();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return flag;

    }

    /**
     * Set by prepareOpenFile and consumed by downPDFFileFromServer; if the request fails it keeps
     * its earlier value, which is null the first time.
     */
    private InputStream inputStream;

    /**
     * Uses the GBK charset and sends RECORDID, FILENAME and FILETYPE with OPTION LOADFILE.
     * IOExceptions are only printed, so the failure surfaces later when readStream runs inside
     * downPDFFileFromServer's catch and the result becomes "ERROR".
     */
    protected void prepareOpenFile() {
        this.msgServer.setCharset("GBK");
        try {
            URL u = new URL(this.url);
            HttpURLConnection con = (HttpURLConnection) u.openConnection();
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.connect();
            OutputStream os = con.getOutputStream();
            this.msgServer.SetMsgByName("DBSTEP", "DBSTEP");
            this.msgServer.SetMsgByName("OPTION", "LOADFILE");
            this.msgServer.SetMsgByName("RECORDID", recordId);
            this.msgServer.SetMsgByName("FILENAME", this.fileName);
            this.msgServer.SetMsgByName("FILETYPE", this.fileType);
            os.write(this.msgServer.MsgVariant());
            os.flush();
            this.inputStream = con.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String downPDFFileFromServer() {
        String backtag = "ERROR";
        if (!webConnected()) {
            backtag = "ERROR:网络不通！";
        } else {
            this.prepareOpenFile();
            try {
                byte[] arr = this.readStream(this.inputStream);
                Log.d("PdfService", "packData:" + arr);
                this.msgServer.MsgTextClear();
                this.msgServer.MsgVariant(arr);
                // An empty MsgError() is the only success test; only then is the file body
                // written.
                if (this.msgServer.MsgError().equals("")) {
                    byte[] fileArr = this.msgServer.MsgFileBody();
                    File adressFile = null;

                    // Creates or overwrites the file at filePath with the downloaded body.
                    adressFile = new File(filePath);
                    FileOutputStream fileOutputStream = new FileOutputStream(adressFile);
                    try {
                        fileOutputStream.write(fileArr);
                    } finally {
                        fileOutputStream.close();
                    }
                    backtag = "TRUE";
                    Log.d("PdfService", "下载生成输出流成功!");
                } else {
                    backtag = "ERROR";
                    Log.d("PdfService", "下载生成输出流失败:" + this.msgServer.MsgError());
                }
            } catch (Exception e) {
                backtag = "ERROR";
                Log.d("PdfService", "下载失败!");
                e.printStackTrace();
            }
        }
        return backtag;
    }

    @Override
    public String upLoadPDFFileToServer() {
        String backtag = "ERROR";
        if (!webConnected()) {
            backtag = "ERROR:网络不通！";
        } else {
            // The same msgServer created by webConnected is reused for the request and, after
            // MsgTextClear, for parsing the reply.
            this.msgServer.setCharset("GBK");
            Log.d("PdfService", "准备上传!");
            try {
                URL u = new URL(this.url);
                HttpURLConnection con = (HttpURLConnection) u.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                con.connect();
                OutputStream os = con.getOutputStream();
                // 写入msgServer
                this.msgServer.SetMsgByName("DBSTEP", "DBSTEP");
                this.msgServer.SetMsgByName("OPTION", "SAVEFILE");
                this.msgServer.SetMsgByName("USERNAME", this.userName);
                this.msgServer.SetMsgByName("RECORDID", this.recordId);
                this.msgServer.SetMsgByName("FILENAME", this.fileName);
                this.msgServer.SetMsgByName("FILETYPE", this.fileType);
                // Loads the file at filePath into the packet before it is serialised by
                // MsgVariant.
                this.msgServer.MsgFileLoad(this.filePath);
                os.write(this.msgServer.MsgVariant());
                os.flush();
                this.msgServer.MsgTextClear();
                byte[] arr = this.readStream(con.getInputStream());
                this.msgServer.MsgVariant(arr);
                if (this.msgServer.MsgError().equals("")) {
                    backtag = "TRUE";
                    Log.d("PdfService", "上传成功!");
                } else {
                    backtag = "ERROR";
                }
            } catch (Exception e) {
                e.printStackTrace();
                backtag = "ERROR";
            }
        }
        return backtag;
    }

    public String uploadTxtFileToServer() {
        String backtag = "ERROR";
        if (!webConnected()) {
            backtag = "ERROR:网络不通！";
        } else {
            // Unlike the PDF upload, this uses UTF-8 and sends no USERNAME, RECORDID or FILETYPE.
            this.msgServer.setCharset("UTF-8");
            Log.d("PdfService", "准备上传!");
            try {
                URL u = new URL(this.url);
                HttpURLConnection con = (HttpURLConnection) u.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                con.connect();
                OutputStream os = con.getOutputStream();
                // 写入msgServer
                this.msgServer.SetMsgByName("DBSTEP", "DBSTEP");
                // 保存txt文件,就需要改参数
                this.msgServer.SetMsgByName("OPTION", "SENDMESSAGE");
                this.msgServer.SetMsgByName("COMMAND", "SavetxtFile");

                this.msgServer.SetMsgByName("FILENAME", this.fileName);
                this.msgServer.MsgFileLoad(this.filePath);
                os.write(this.msgServer.MsgVariant());
                os.flush();
                this.msgServer.MsgTextClear();
                byte[] arr = this.readStream(con.getInputStream());
                this.msgServer.MsgVariant(arr);
                Log.d("tbz", "error: " + this.msgServer.MsgError());
                if (this.msgServer.MsgError().equals("")) {
                    backtag = "TRUE";
                    Log.d("PdfService", "上传成功!");
                } else {
                    backtag = "ERROR";
                }
            } catch (Exception e) {
                e.printStackTrace();
                backtag = "ERROR";
            }
        }
        return backtag;
    }

    /**
     * A separate probe that uses POST with a 2 second timeout and does not create msgServer, so a
     * true result here is not enough on its own for the transfer methods.
     */
    @Override
    public boolean checkNetConnected() {
        boolean result = false;
        HttpURLConnection con = null;
        try {
            URL url = new URL(this.url);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(2000);
            con.setRequestMethod("POST");
            if (con.getResponseCode() == 200)
                result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return result;
    }
}
