// Stand-in for the siit_cn invoice service signer: the ticket is the upper-case MD5 hex of the text.
package com.siit_cn.ocr;

import java.security.MessageDigest;

public class TicketSigner {
    public static String sign(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }
}
