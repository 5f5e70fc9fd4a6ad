/*
 * Represents one mail part by an id, and can copy its input stream to a file under content_images/
 * on a new background thread. When the copy succeeds, the saved path is stored for getSavedFile
 * and posted as a string on the default EventBus. Until then getSavedFile returns null, which
 * Email counts as not yet loaded.
 */
package com.galnovex.email.bean;

import com.galnovex.email.utils.EmailTools;
import com.galnovex.email.utils.FileConfig;
import com.galnovex.email.utils.IOUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * 处理邮件附件
 * 
 */
public class MailAttachments implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String savePathFile = null;
	private static final String filePath = FileConfig.EMAIL_FILE_ROOT
			+ "content_images/";
	private String fileName = null;

	public MailAttachments(final String filename, String id,
			final InputStream instream, boolean isSaveFile) {
		this.id = id;
		this.fileName = filename;

		if (isSaveFile) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						savePathFile = IOUtil.stream2file(instream,
								resolveSavePath(filename));
						EventBus.getDefault().post(savePathFile);
					} catch (Exception e) {
						e.printStackTrace();
						// On failure the stream is closed here, savePathFile stays null and no
						// event is posted.
						EmailTools.closeStream(instream);
					}

				}
			}).start();
		}
	}

	private static String resolveSavePath(String name) throws IOException {
		// Both paths are made canonical, so a name that resolves outside the base folder throws:
		// "a/../b.png" passes, but "../x.png" throws. The path returned is filePath plus the name
		// as given.
		File base = new File(filePath).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid attachment file name: " + name);
		}
		return filePath + name;
	}

	public String getId() {
		return id;
	}

	public String getSavedFile() {
		return savePathFile;
	}

	public String getFileName() {
		return fileName;
	}

	public String getAbsolutePath() {
		// Built from the name alone, whether or not the file was saved.
		return filePath + fileName;
	}
}
