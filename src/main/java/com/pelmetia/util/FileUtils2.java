package com.pelmetia.util;

import android.content.Context;

import com.pelmetia.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the OCR model archive out of the assets.
 */
public class FileUtils2 {
    /** Copies assets/&lt;zipFileName&gt; to destPath unless a file is already there. */
    public static void copyZipFile(Context context, String destPath) throws IOException {
        File dest = new File(destPath);
        if (dest.exists()) {
            return;
        }
        File parent = dest.getParentFile();
        if (parent != null) parent.mkdirs();
        File tmp = new File(destPath + ".tmp");
        InputStream in = context.getAssets().open(AppConfig.zipFileName);
        OutputStream out;
        try {
            out = new FileOutputStream(tmp);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) out.write(b, 0, n);
        } catch (IOException e) {
            tmp.delete();
            throw e;
        } finally {
            in.close();
            out.close();
        }
        if (!tmp.renameTo(dest)) {
            throw new IOException("Could not move " + tmp + " to " + dest);
        }
    }
}
