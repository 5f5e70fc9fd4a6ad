package com.galnovex.chaoke.base.esn.util;

import android.util.Base64;

import java.io.IOException;

/**
 * Decodes Base64 text (line breaks allowed).
 */
public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
    }
}
