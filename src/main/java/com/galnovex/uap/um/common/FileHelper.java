/*
 * Copies a directory tree recursively. copyDirectory creates the target, lists the source, sends
 * each plain file through copyFile and recurses into each subdirectory with the entry name
 * appended to both paths. copyFile streams bytes through an 8 KB buffer. An unlistable source
 * directory raises IOException, which also aborts every outer level of the recursion.
 */
package com.galnovex.uap.um.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

	public static void copyDirectory(String sourceDir, String targetDir)
			throws IOException {
		// 新建目标目录
		(new File(targetDir)).deleteOnExit();
		(new File(targetDir)).mkdirs();

		// 获取源文件夹当前下的文件或目录
		File[] file = (new File(sourceDir)).listFiles();
		// listFiles returns null when the path is not a directory or cannot be read.
		if (file == null) {
			throw new IOException("Cannot list directory: " + sourceDir);
		}
		for (int i = 0; i < file.length; i++) {
			if (file[i].isFile()) {
				// 源文件
				File sourceFile = file[i];
				// 目标文件
				File targetFile = new File(
						new File(targetDir).getAbsolutePath() + File.separator
								+ file[i].getName());
				copyFile(sourceFile, targetFile);
			} else {
				// 准备复制的源文件夹
				String dir1 = sourceDir + File.separator + file[i].getName();
				// 准备复制的目标文件夹
				String dir2 = targetDir + File.separator + file[i].getName();
				copyDirectory(dir1, dir2);

			}
		}
	}

	public static void copyFile(File sourceFile, File targetFile)
			throws IOException {
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			// 新建文件输入流并对它进行缓冲

			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));

			// 新建文件输出流并对它进行缓冲
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

			// 缓冲数组
			byte[] b = new byte[1024 * 8];
			int len;
			// read returns -1 at end of stream; writing only len bytes keeps the last partial
			// chunk from carrying stale buffer bytes.
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			// 刷新此缓冲的输出流

			inBuff.close();
			outBuff.flush();
			outBuff.close();

		} finally {
			// 关闭流

			if (inBuff != null)
				inBuff.close();
			if (outBuff != null)
				outBuff.close();

		}
	}
}
