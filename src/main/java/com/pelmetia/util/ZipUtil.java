package com.pelmetia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive into the folder it lies in.
 */
public class ZipUtil {
    /** Returns false when the archive is missing or broken; entries leaving the folder are skipped. */
    public static boolean unzip(String zipPath) {
        File zip = new File(zipPath);
        if (!zip.exists()) {
            return false;
        }
        File dir = zip.getParentFile();
        try {
            String root = dir.getCanonicalPath() + File.separator;
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                ZipEntry e;
                byte[] b = new byte[8192];
                while ((e = in.getNextEntry()) != null) {
                    File out = new File(dir, e.getName());
                    if (!out.getCanonicalPath().startsWith(root)) continue;
                    if (e.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        int n;
                        while ((n = in.read(b)) > 0) os.write(b, 0, n);
                    } finally {
                        os.close();
                    }
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
