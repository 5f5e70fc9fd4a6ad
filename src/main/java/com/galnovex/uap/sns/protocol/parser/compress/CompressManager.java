/*
 * Maps a CompressStrategy to the Compress codec that converts a body between UTF-8 text and
 * compressed bytes. The table is static and is filled once in the class initializer with zip and
 * gzip only, so every instance shares it and nothing else can add a codec. Decompressing with none
 * is handled inline, but none has no codec, so compressing with it throws.
 */
package com.galnovex.uap.sns.protocol.parser.compress;

import com.galnovex.uap.sns.protocol.parser.CompressStrategy;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class CompressManager {
  /**
   * None has no entry here, which is why deCompress treats it separately.
   */
  private static final Map<CompressStrategy, Compress> compresses = new HashMap<CompressStrategy, Compress>(3);

  static {
    addCompress(CompressStrategy.zip, new ZipCompress());
    addCompress(CompressStrategy.gzip, new GzipCompress());
  }

  private static void addCompress(CompressStrategy strategy, Compress compress) {
    compresses.put(strategy, compress);
  }

  private static Compress getCompress(CompressStrategy strategy) {
    return compresses.get(strategy);
  }

  /**
   * Any strategy without a codec, none included, throws UnsupportedOperationException instead of
   * returning the plain bytes.
   */
  public byte[] compress(CompressStrategy strategy, String bodyPlainText) {
    Compress compress = getCompress(strategy);
    if (compress == null) {
      throw new UnsupportedOperationException(
          "Compress method with strategy " + strategy.name() + "not supoorted");
    }
    return compress.compress(bodyPlainText);
  }

  private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");

  public String deCompress(CompressStrategy strategy, byte[] body) {
    String bodyDeCompressedText = null;
    // None skips the table and decodes the bytes as UTF-8. Zip and gzip go to their codec, which
    // throws IllegalStateException on corrupt input.
    if (strategy == CompressStrategy.none) {
      bodyDeCompressedText = new String(body, CHARSET_UTF8);
    } else {
      Compress compress = getCompress(strategy);
      if (compress == null) {
        throw new UnsupportedOperationException(
            "Compress method with strategy " + strategy.name() + " not supoorted");
      }
      bodyDeCompressedText = compress.deCompress(body);
    }

    return bodyDeCompressedText;
  }
}
