/*
 * Keeps the state that a PDF transfer service needs, such as the server URL, record id, file name,
 * type and path, and user name, and leaves the network check, upload and download to subclasses.
 * Callers set these fields through the setters before calling upLoadPDFFileToServer or
 * downPDFFileFromServer, which read them. It also provides shared helpers that Base64-encode
 * strings or files, write bytes or decoded Base64 to files, read a file as UTF-8 text, and drain a
 * stream into memory. readStream also records the byte count in currfilesize.
 */
package com.almetix.kgpdfService;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public abstract class PDFServiceBase implements Constant, Serializable {
    protected String url;
    protected String upXmlInfoBase64;
    protected String businessID;
    protected int currfilesize;
    protected String photoString;
    protected String xmlInfo;
    protected XMLparse xmLparse;
    protected String impXmlInfoBase64;
    protected String imei;

    protected String resultString;
    protected String recordId;
    protected String fileName;
    protected String fileType;
    protected String filePath;
    protected String userName;

    /**
     * Reads the whole file at xmlPath into xmlInfo at construction, so that file must already
     * exist.
     */
    public PDFServiceBase(String xmlPath, String filePath) {
        this.xmlInfo = xmlToStr(xmlPath);
        this.filePath = filePath;
    }

    // the first argument is not used by this constructor
    public PDFServiceBase(String xmlPath, String fileName, String filePath) {
        this.xmlInfo = "";
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public void setUserName(String username) {
        this.userName = username;
    }

    public String getUserName() {
        return userName;
    }

    public void setRecordId(String recordID) {
        this.recordId = recordID;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Each non-empty path appends that file's Base64 text and then a ";" separator, so two calls
     * build "A;B;". An empty path resets the value to "". A read failure is printed and leaves the
     * earlier value unchanged. The path must not be null, because equals is called on it.
     */
    public void setPhotoString(String filePath) {
        if (!filePath.equals("")) {
            try {
                this.photoString = (this.photoString == null ? "" : this.photoString) + encodeBase64File(filePath) + ";";
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else
            this.photoString = "";
    }

    public String getXMLInfo() {
        return this.xmlInfo;
    }

    /**
     * Encodes the in-memory xmlInfo and caches the result in impXmlInfoBase64. On failure it
     * returns whatever was cached before, which is null the first time.
     */
    protected String getImpXmlInfobase64() {

        try {
            this.impXmlInfoBase64 = encodeBase64String(this.xmlInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return impXmlInfoBase64;
    }

    //取得编码后的xml报文
    protected String getImpXmlInfobase64(String xmlPath) {

        try {
            this.impXmlInfoBase64 = encodeBase64File(xmlPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return impXmlInfoBase64;
    }

    public abstract boolean checkNetConnected();

    public abstract String upLoadPDFFileToServer();

    public abstract String downPDFFileFromServer();

    public String getBusinessID() {
        return businessID;
    }

    public void setBusinessID(String bID) {
        this.businessID = bID;
    }

    /**
     * getBytes uses the platform default charset. Base64.DEFAULT produces line-wrapped output that
     * ends with a newline.
     */
    public String encodeBase64String(String input) throws Exception {
        return Base64.encodeToString(input.getBytes(), Base64.DEFAULT);
    }

    /**
     * The buffer is sized from file.length() and filled by one read call, so the whole file is
     * held in memory. Exceptions from opening or reading reach the caller.
     */
    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        try {
            inputFile.read(buffer);
        } finally {
            inputFile.close();
        }
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * Returns the file's raw bytes and does no Base64 step. It reads in 16 KB chunks. On a read
     * error it prints the error and returns whatever was collected, which may be an empty array.
     */
    public static byte[] encodeBase64FileToByteArray(File file) throws Exception {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            byte[] buff = new byte[16 * 1024];
            int rc = 0;
            while ((rc = bis.read(buff)) != -1) {
                if (rc > 0) {
                    swapStream.write(buff, 0, rc);
                }
            }
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return swapStream.toByteArray();
    }

    /**
     * Writes byteData unchanged to saveFile, replacing any existing content. Errors are printed
     * rather than thrown, even though the method declares throws Exception.
     */
    public static void decoderBase64ByteArrayToFile(byte[] byteData, String saveFile) throws Exception {
        BufferedOutputStream bos = null;
        try {
            File file = new File(saveFile);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(byteData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the Base64 text first, so malformed input fails before any file is created. I/O
     * errors reach the caller.
     */
    public static void decoderBase64File(String base64, String saveFile) throws Exception {
        byte[] buffer = Base64.decode(base64, Base64.DEFAULT);

        FileOutputStream out = new FileOutputStream(saveFile);
        Log.d("Kevin", "fileOutputStream:" + out.toString());
        BufferedOutputStream bos = new BufferedOutputStream(out);
        bos.write(buffer);
        Log.d("Kevin", "bufferedOutputStream:" + bos.toString());

        bos.flush();
        bos.close();
        out.flush();
        out.close();

    }

    /**
     * Sizes the buffer with available(), which for a local file stream is the remaining file
     * length, then decodes the bytes as UTF-8.
     */
    public String xmlToStr(String fileName) {

        FileInputStream fisPost = null;
        try {
            //用文件输入流来读取xml文件
            fisPost = new FileInputStream(fileName);
        } catch (IOException e) {
            Log.d("post", "fisPost:" + e.getMessage());
        }
        byte[] buf = null;
        try {
            buf = new byte[fisPost.available()];

        } catch (IOException e) {
            Log.d("post", "xmlToStr:" + e.getMessage());
        }
        try {
            fisPost.read(buf);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fisPost.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String realString = null;
        try {
            realString = new String(buf, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return realString;
    }

    /**
     * Drains the stream in 1 KB chunks until read returns -1, then closes it. currfilesize is
     * reset to 0 and grows by each chunk, so it ends as the total; for example, reads of 1024,
     * 1024 and 452 bytes leave it at 2500.
     */
    protected byte[] readStream(InputStream inStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        this.currfilesize = 0;
        while ((len = inStream.read(buffer)) != -1) {
            this.currfilesize += len;
            outStream.write(buffer, 0, len);

        }
        inStream.read(buffer);
        inStream.close();
        return outStream.toByteArray();
    }
}
