/*
 * Converts between plain bodies and the wire format used by the HTTP layer. encodeRequest encrypts
 * bytes with the DesCipher singleton, Base64-encodes them and gzips the UTF-8 text of that
 * encoding. decodeResponse undoes the same three layers in reverse order, returning a string. A
 * body made by one method is read back only by applying every step of the other in turn.
 */
package com.selrivo.youpu.app.checking.http;

import com.galnovex.chaoke.base.esn.util.encrypt.BASE64Decoder;
import com.galnovex.chaoke.base.esn.util.encrypt.BASE64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipBase64Codec {

    /**
     * 解压缩、Base64解码并解密响应数据
     */
    public static String decodeResponse(InputStream inputStream) throws Exception {
        GZIPInputStream gzipStream = new GZIPInputStream(inputStream);
        byte[] byteBuffer = new byte[4096];
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
        int len = 0;
        while ((len = gzipStream.read(byteBuffer)) != -1)
            oStream.write(byteBuffer, 0, len);
        byte[] cryptData = oStream.toByteArray();
        // The gunzipped bytes are Base64 text, so UTF-8 decoding here cannot alter them before
        // decodeBuffer.
        String codedStr = new String(cryptData, "UTF-8");
        BASE64Decoder base64 = new BASE64Decoder();
        byte[] decryptData = base64.decodeBuffer(codedStr);
        byte[] data = DesCipher.getInstance().decrypt(decryptData);
        // Unlike the UTF-8 text above, the decrypted bytes become a string in the platform default
        // charset.
        String responseData = new String(data);
        gzipStream.close();
        return responseData;
    }

    /**
     * 加密、Base64编码并压缩请求数据
     *
     * @throws Exception
     */
    public static byte[] encodeRequest(byte[] data) throws Exception {
        byte[] encryptData = DesCipher.getInstance().encrypt(data);
        BASE64Encoder base64 = new BASE64Encoder();
        String codedStr = base64.encode(encryptData);
        byte[] gzipData = codedStr.getBytes("UTF-8");
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(oStream);
        gzip.write(gzipData);
        gzip.flush();
        // Closing writes the gzip trailer, so toByteArray must come after close to return a
        // complete stream.
        gzip.close();
        return oStream.toByteArray();
    }
}
