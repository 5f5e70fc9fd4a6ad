/*
 * Compresses a string into gzip bytes and expands gzip bytes back into a string, reading and
 * writing the text as UTF-8 both ways. Both directions work in memory over byte-array streams and
 * close each stream they opened in a finally block, where close failures are only logged. They
 * handle I/O errors differently: compress logs the error and returns null, while deCompress logs
 * it and throws IllegalStateException.
 */
package com.galnovex.uap.sns.protocol.parser.compress;

import com.galnovex.uap.sns.protocol.util.logger.JumpLogger;
import com.galnovex.uap.sns.protocol.util.logger.JumpLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip算法压缩方式
 */
public class GzipCompress implements Compress {

  private static final JumpLogger logger = JumpLoggerFactory.getLogger();

  @Override
  public byte[] compress(String body) {
    byte[] bytes = null;
    // A null body yields null and no streams are created.
    if (body != null) {
      GZIPOutputStream gzipOut = null;
      ByteArrayOutputStream bytesOut = null;
      try {
        bytesOut = new ByteArrayOutputStream();
        gzipOut = new GZIPOutputStream(bytesOut);
        gzipOut.write(body.getBytes("utf-8"));
        // finish writes the gzip trailer into bytesOut; reading the array before this call would
        // give truncated output.
        gzipOut.finish();
        bytes = bytesOut.toByteArray();
      } catch (IOException e) {
        logger.error("IOException when compress string", e);
      } finally {
        if (gzipOut != null) {
          try {
            gzipOut.close();
          } catch (IOException e) {
            logger.error("IOException when close stream", e);
          }
        }
        if (bytesOut != null) {
          try {
            bytesOut.close();
          } catch (IOException e) {
            logger.error("IOException when close stream", e);
          }
        }
      }
    }
    return bytes;
  }

  @Override
  public String deCompress(byte[] body) {
    String str = null;
    // A null body yields null. An empty array fails while GZIPInputStream reads its header, and
    // that failure comes out as IllegalStateException.
    if (body != null) {
      GZIPInputStream gzipIn = null;
      ByteArrayInputStream in = null;
      ByteArrayOutputStream out = null;
      try {
        out = new ByteArrayOutputStream();
        in = new ByteArrayInputStream(body);
        gzipIn = new GZIPInputStream(in);
        byte[] buffer = new byte[1024];
        int offset = -1;
        // The inflated data is copied in 1 KB chunks until read returns -1. The whole buffer is
        // then decoded at once, so a multibyte UTF-8 character split across two chunks stays
        // whole.
        while ((offset = gzipIn.read(buffer)) != -1) {
          out.write(buffer, 0, offset);
        }
        str = out.toString("utf-8");
      } catch (IOException e) {
        logger.error("IOException when decompress bytes", e);
        // The error is rethrown so that callers such as DefaultPacketDecoder see the failure
        // instead of getting null text.
        throw new IllegalStateException("IOException when decompress bytes", e);
      } finally {
        if (gzipIn != null) {
          try {
            gzipIn.close();
          } catch (IOException e) {
            logger.error("IOException when close stream", e);
          }
        }
        if (in != null) {
          try {
            in.close();
          } catch (IOException e) {
            logger.error("IOException when close stream", e);
          }
        }
        if (out != null) {
          try {
            out.close();
          } catch (IOException e) {
            logger.error("IOException when close stream", e);
          }
        }
      }
    }
    return str;
  }

}
