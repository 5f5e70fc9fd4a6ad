/*
 * Moves PDF annotations between Annotation objects and JSON array text, with helpers for files and
 * hex strings. annotationToJson writes each annotation's fields under fixed keys and hex-encodes
 * binary payloads: the signature image file named by a stamp's content and the raw sound data.
 * getAnnotsFromJson reverses this. It decodes hex back to bytes and writes each stamp's signature
 * image into IAppPDFActivity.signaturePath under the annotation's unType, after isUnderBasePath
 * checks that the resolved path stays inside that folder. The I/O helpers print the exceptions
 * they catch and return null, an empty string or nothing.
 */
package com.selrivo.youpu.library.pdf;

import android.os.Environment;
import android.util.Log;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.pdfservice.Annotation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfUtil {
    /**
     * Built when the class loads; it holds no state, so one shared instance serves every caller.
     */
    private static PdfUtil mPdfUtil=new PdfUtil();

    public static PdfUtil getIntance(){
        return mPdfUtil;
    }
    private PdfUtil(){

    }

    /**
     * 把制定文件转换成字节数组返回
     * @param file File 对象
     * @return 成功返回字节流，失败返回null;
     */
    public byte[] file2ByteArray(File file){
        if (file == null) {
            return null;
        }
        byte[] ret=null;
        try (FileInputStream input =new FileInputStream(file)) {
            ByteArrayOutputStream output=new ByteArrayOutputStream();
            byte[] buffer=new byte[2048];
            int n=0;
            while ((n=input.read(buffer,0,1024))!=-1){
                output.write(buffer,0,n);
            }
            output.close();
            output.flush();
            ret=output.toByteArray();
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /** 把字符串写入外部存储的文本文件 */
    public void writeStringToTxt(String str) {
        try {
            String path = Environment.getExternalStorageDirectory() + "/test_export.txt";
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(str.getBytes("UTF-8"));
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates or truncates the file at path. A null bytes array fails inside the try and is only
     * printed, which leaves an empty file; getAnnotsFromJson detects that case through the file
     * length.
     */
    public void writeToFile(String path,byte[] bytes){
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(bytes);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the JSON array text, or null if any put throws JSONException. Styles other than
     * Stamp, Text and Sound get no styleId and no annotSignature.
     */
    public String annotationToJson(List<Annotation> annotations){
        JSONObject annotObj;
        JSONArray array = new JSONArray();
        try{
            Annotation anootation;
            for (int i = 0, n = annotations.size(); i < n; i++) {
                anootation = annotations.get(i);
                annotObj = new JSONObject();
                String annotId=anootation.getAnnotId();
                String authorId=anootation.getAuthorId();
                String authorName=anootation.getAuthorName();
                String p=anootation.getPageNo();
                String x=anootation.getX();
                String y=anootation.getY();
                String w=anootation.getWidth();
                String h=anootation.getHeight();
                String styleName=anootation.getStyleName();
                String createTime=anootation.getCreateTime();
                String content=anootation.getAnnoContent();
                String unType=anootation.getUnType();
                Log.d("PdfAnnot", "annotId = " + annotId);

                annotObj.put("annotId", annotId);
                annotObj.put("authorId", authorId);
                annotObj.put("authorName", authorName);
                annotObj.put("unType",unType);
                annotObj.put("styleName",styleName);
                annotObj.put("pageNo", p);
                annotObj.put("X", x);
                annotObj.put("Y",y);
                annotObj.put("width", w);
                annotObj.put("height", h);
                annotObj.put("createTime", createTime);
                annotObj.put("annotContent", content);
                if (anootation.getStyleName().equals("Stamp")) {
                    annotObj.put("styleId", "12");
                    if (content != null){
                        // Stamp content that starts with q is kept as text and sends an empty
                        // signature. Any other content is taken as a file path, and that file's
                        // bytes are sent as lowercase hex.
                        if(content.startsWith("q")){
                            annotObj.put("annotSignature", "");
                        }else {
                            // An empty or unreadable file gives a null hex string, and org.json's
                            // put with a null value removes the key, so annotSignature is then
                            // absent.
                            annotObj.put("annotSignature",bytesToHexString(getBytesFromFile(new File(content))));
                        }
                    }
                }else if (anootation.getStyleName().equals("Text")) {
                    annotObj.put("styleId", "0");
                    annotObj.put("annotSignature","");
                }else if (anootation.getStyleName().equals("Sound")) {
                    annotObj.put("styleId", "17");
                    annotObj.put("annotSignature","");
                    // Sound settings are sent as decimal strings and the samples as hex.
                    // getAnnotsFromJson reads them back with Integer.valueOf and hexStr2Bytes.
                    annotObj.put("annotRate", String.valueOf(anootation.getSoundRate()));
                    annotObj.put("annotChannels",String.valueOf(anootation.getSoundChannels()));
                    annotObj.put("annotBitspersample", String.valueOf(anootation.getSoundBitspersample()));
                    annotObj.put("soundData", bytesToHexString(anootation.getSoundData()));
                }

                array.put(annotObj);
            }
            Log.d("PdfUtil","array.toString() : "+array.toString());
            return array.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the JSON array text that annotationToJson writes. The try wraps the whole loop, so
     * the first JSONException, such as a missing pageNo or authorId key, stops parsing and the
     * annotations built so far are returned. Text that is not a JSON array gives an empty list.
     */
    public ArrayList<Annotation> getAnnotsFromJson(String json){
        Log.d("PdfUtil"," getAnnotsFromJson ");
        ArrayList<Annotation> annotations=new ArrayList<Annotation>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            Log.d("PdfUtil"," jsonArray.length() : "+jsonArray.length());
            JSONObject annotJson;
            for (int i = 0,n=jsonArray.length(); i < n; i++) {
                annotJson=(JSONObject)(jsonArray.opt(i));
                Annotation annotation=new Annotation();
                if(annotJson.has("annotId")){
                    annotation.setAnnotId(annotJson.getString("annotId"));
                }
                // These keys are required. annotId, styleName and unType are optional: annotId is
                // left unset and the other two default to an empty string.
                annotation.setPageNo(annotJson.getString("pageNo"));
                annotation.setX(annotJson.getString("X"));
                annotation.setY(annotJson.getString("Y"));
                annotation.setWidth(annotJson.getString("width"));
                annotation.setHeight(annotJson.getString("height"));
                annotation.setCreateTime(annotJson.getString("createTime"));
                annotation.setAuthorName(annotJson.getString("authorName"));
                annotation.setAuthorId(annotJson.getString("authorId"));
                String styleName="";
                if(annotJson.has("styleName")){
                    styleName=annotJson.getString("styleName");
                }
                annotation.setStyleName(styleName);
                String unType="";
                if(annotJson.has("unType")){
                    unType=annotJson.getString("unType");
                }
                annotation.setUnType(unType);

                // For these styles, content that starts with q is kept as it is. Otherwise the hex
                // signature is written out as an image file, and its path becomes the content.
                if (styleName.equals("Stamp")||
                        styleName.equals("test")||
                        styleName.equals("unknown")) {
                    String annotContent=annotJson.getString("annotContent");
                    if(annotContent.startsWith("q")){
                        annotation.setAnnoContent(annotContent);
                    }else{
                        byte[] d = hexStr2Bytes(annotJson.getString("annotSignature"));
                        // The file name comes from unType, so the resolved location is checked
                        // against the signature folder before anything is written.
                        String fileName=IAppPDFActivity.signaturePath+annotJson.getString("unType");
                        File signaturePic = new File(fileName);
                        if (!isUnderBasePath(IAppPDFActivity.signaturePath, signaturePic)) {
                            Log.w("PdfUtil", "signature path outside of signature folder: " + fileName);
                            // Such an annotation is still returned, but with no content set.
                            annotations.add(annotation);
                            continue;
                        }
                        if (!signaturePic.exists()) {
                            File parentDir = signaturePic.getParentFile();
                            if (parentDir != null) {
                                parentDir.mkdirs();
                            }
                            try {
                                signaturePic.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // An empty or missing annotSignature decodes to null, so the write fails
                        // and leaves an empty file. The annotation is then left out of the result
                        // instead of being added without content.
                        writeToFile(fileName,d);
                        if (signaturePic.length() > 0) {
                            annotation.setAnnoContent(fileName);
                        } else {
                            Log.w("PdfUtil", "signature image not written: " + fileName);
                            continue;
                        }
                    }
                }
                if(styleName.equals("Text")) {
                    annotation.setAnnoContent(annotJson.getString("annotContent"));
                }

                if(styleName.equals("Sound")) {
                    // Integer.valueOf throws NumberFormatException on a value that is not a
                    // number. The JSONException catch does not handle it, so it propagates out of
                    // this method.
                    annotation.setSoundRate(Integer.valueOf(annotJson.getString("annotRate")));
                    annotation.setSoundChannels(Integer.valueOf(annotJson.getString("annotChannels")));
                    annotation.setSoundBitspersample(Integer.valueOf(annotJson.getString("annotBitspersample")));
                    annotation.setSoundData(hexStr2Bytes(annotJson.getString("soundData")));
                }
                annotations.add(annotation);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return annotations;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. Example: basePath /data/sig/
     * with the file /data/sig/../x resolves to /data/x, which does not start with /data/sig/, so
     * the result is false. A null or empty base means the current directory, and any IOException
     * returns false.
     */
    private boolean isUnderBasePath(String basePath, File file) {
        try {
            String base = new File(basePath == null || basePath.isEmpty() ? "." : basePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            if (basePath == null || basePath.isEmpty() || basePath.endsWith(File.separator)) {
                // Canonical paths drop a trailing separator, so one is added back; this requires
                // the target to be strictly inside the base.
                return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
            }
            // When basePath has no trailing separator, the target only has to start with the base
            // text and differ from it.
            return target.startsWith(base) && !target.equals(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps 0-9 and A-F to 0 through 15 and any other character to -1, so callers must pass upper
     * case.
     */
    private byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Returns null for null or empty input. Lower case is accepted because of the upper-casing,
     * and an odd trailing character is ignored: 0aF3 gives the bytes 0x0A and 0xF3.
     */
    public byte[] hexStr2Bytes(String src) {
        if(src==null||src.equals("")){
            return null;
        }
        src = src.toUpperCase();
        int m = 0, n = 0;
        int l = src.length() / 2; // 算出转换后所占的byte数组大小
        byte[] ret = new byte[l]; // 分配byte数组空间
        for (int i = 0; i < l; i++) { // 一次循环，处理两个字符
            m = i * 2;
            n = m + 1;
            // The high nibble is shifted left by 4 and combined by OR with the low nibble.
            ret[i] = (byte) (charToByte(src.toCharArray()[m]) << 4| charToByte(src.toCharArray()[n]));
        }
        return ret;
    }

    /**
     * Returns null for null or empty input, otherwise two lowercase hex digits per byte: -1
     * becomes ff and 5 becomes 05.
     */
    public String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns negative bytes into values from 0 to 255 before formatting.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the file's bytes, or null for a null file or on an IOException such as a missing
     * file.
     */
    public byte[] getBytesFromFile(File f) {
        if (f == null) {
            return null;
        }
        try (FileInputStream stream = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
            byte[] b = new byte[4096];
            int n;
            while ((n = stream.read(b)) != -1)
                out.write(b, 0, n);
            out.close();
            return  out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the file's text, or an empty string on any caught exception. The bytes are decoded
     * with the platform default charset.
     */
    public String readFromTxt(String path){
        String s = "";
        try (FileInputStream inputStream = new FileInputStream(path)) {
            byte[] bytes = new byte[1024*4];
            Log.d("PdfUtil","bytes");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n;
            while((n = inputStream.read(bytes)) != -1) {
                bos.write(bytes,0,n);
            }
            Log.d("PdfUtil","inputStream");
            bos.close();
            s = new String(bos.toByteArray());
            Log.d("PdfUtil",s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
