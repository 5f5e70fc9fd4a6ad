package com.galnovex.chaoke.base.esn.util.encrypt;

/**
 * Decodes Base64 text (line breaks allowed).
 */
public class BASE64Decoder extends com.galnovex.chaoke.base.esn.util.BASE64Decoder {
}
