/*
 * Stores a string as a zip archive with a single entry and reads such an archive back into a
 * string, using UTF-8 both ways. The entry written is named "0", and reading takes only the first
 * entry, whatever its name. As in GzipCompress, all work is done in memory and streams are closed
 * in finally blocks, where close errors are only logged. Compress returns null on an I/O error,
 * while deCompress throws IllegalStateException.
 */
package com.galnovex.uap.sns.protocol.parser.compress;

import com.galnovex.uap.sns.protocol.util.logger.JumpLogger;
import com.galnovex.uap.sns.protocol.util.logger.JumpLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZipCompress 是Compress.java的实现类， 定义了使用zip方法压缩字符串后的格式
 */
public class ZipCompress implements Compress {
  private static final JumpLogger logger = JumpLoggerFactory.getLogger();

  @Override
  public byte[] compress(String body) {
    byte[] bytes = null;
    if (body != null) {
      ZipOutputStream zipOut = null;
      ByteArrayOutputStream bytesOut = null;
      try {
        bytesOut = new ByteArrayOutputStream();
        zipOut = new ZipOutputStream(bytesOut);
        // The entry name is fixed, and deCompress never checks it.
        ZipEntry zipEntry = new ZipEntry("0");
        zipOut.putNextEntry(zipEntry);
        zipOut.write(body.getBytes("utf-8"));
        // closeEntry writes the entry's data descriptor, and finish writes the archive's central
        // directory. Taking the array before finish would leave an incomplete archive.
        zipOut.closeEntry();
        zipOut.finish();
        bytes = bytesOut.toByteArray();
      } catch (IOException e) {
        logger.error("IOException when compress string", e);
      } finally {
        if (zipOut != null) {
          try {
            zipOut.close();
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
    // A null body yields null.
    if (body != null) {
      ZipInputStream zipIn = null;
      ByteArrayInputStream in = null;
      ByteArrayOutputStream out = null;
      try {
        out = new ByteArrayOutputStream();
        in = new ByteArrayInputStream(body);
        zipIn = new ZipInputStream(in);
        // This moves the stream to the first entry, but its return value is ignored. Input with no
        // readable entry therefore makes read report end of stream at once and yields an empty
        // string.
        zipIn.getNextEntry();
        byte[] buffer = new byte[1024];
        int offset = -1;
        // Reading stops at the end of this first entry, and any later entries are left unread.
        while ((offset = zipIn.read(buffer)) != -1) {
          out.write(buffer, 0, offset);
        }
        str = out.toString("utf-8");
      } catch (IOException e) {
        logger.error("IOException when compress string", e);
        // Corrupt entry data comes out here as IllegalStateException, with the IOException as its
        // cause.
        throw new IllegalStateException("IOException when decompress bytes", e);
      } finally {
        if (zipIn != null) {
          try {
            zipIn.close();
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
