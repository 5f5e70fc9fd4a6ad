package com.galnovex.chaoke.base.esn.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip archive extraction.
 */
public class ZipUtils {

    /**
     * Extracts every entry of zip into dir, keeping the folders; entries that would land outside
     * dir are refused. Throws when the archive cannot be read or written out.
     */
    public static boolean unzipFile(File zip, File dir) throws IOException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            String root = dir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else if (!FileUtil.writeFile(new BufferedInputStream(zipFile.getInputStream(entry)),
                        target.getPath())) {
                    return false;
                }
            }
            return true;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
