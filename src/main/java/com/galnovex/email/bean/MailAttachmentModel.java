/*
 * Describes one attachment file for display: its path, name and size, plus a file-type category
 * and icon resources derived from the name. The three-argument constructor and setFileName both
 * run parseFileType and then setIconDrawableId, in that order, because the icon switch reads the
 * fileType just computed. The no-argument constructor leaves fileType and both icon ids at 0 until
 * a name is set.
 */
package com.galnovex.email.bean;

import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.email.R;

import java.io.Serializable;

/**
 * 邮箱附件模型
 * 
 */
public class MailAttachmentModel implements Serializable {

	/** 图片 **/
	public static final int IMAGE = 1;

	/** 视频 **/
	public static final int VIDEO = 2;

	/** 压缩包 **/
	public static final int ZIP = 3;

	/** excel文档 **/
	public static final int EXCEL = 4;

	/** Word文档 **/
	public static final int WORD = 5;

	/** PPT文档 **/
	public static final int PPT = 6;

	/** PDF文档 **/
	public static final int PDF = 7;

	/** TXT文档 **/
	public static final int TXT = 8;

	/** 其他文件 **/
	public static final int OTHER_FILE = 9;

	private String filePath;

	private String fileName;

	private long fileSize;

	/**
	 * Holds one of the constants IMAGE to OTHER_FILE once a name has been parsed, and 0 before
	 * that.
	 */
	private int fileType;

	private long attachmentSize;

	private int iconDrawableId; // 图标资源

	/**
	 * The switch always sets this to the same resource as iconDrawableId.
	 */
	private int iconBigDrawableId; // 图标资源

	public String getFilePath() {
		return filePath;
	}

	public MailAttachmentModel() {

	}

	public MailAttachmentModel(String path, String fileName, long fileSize) {
		this.filePath = path;
		this.fileName = fileName;
		this.fileSize = fileSize;
		parseFileType(fileName);
		setIconDrawableId();
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
		parseFileType(fileName);
		setIconDrawableId();
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getIconDrawableId() {
		return iconDrawableId;
	}

	/**
	 * 根据文件类型名，设置图标显示
	 */
	private void setIconDrawableId() {
		// Each category maps both icon ids to one drawable. parseFileType always assigns a value
		// from 1 to 9 before this runs, so the default branch is not reached from the calls shown
		// here.
		switch (fileType) {
		// 设置图片
		case IMAGE:
			iconDrawableId = R.drawable.icon_ext_pic;
			iconBigDrawableId = R.drawable.icon_ext_pic;
			break;
		// 设置视频
		case VIDEO:
			iconDrawableId = R.drawable.icon_ext_video;
			iconBigDrawableId = R.drawable.icon_ext_video;
			break;
		case ZIP:
			iconDrawableId = R.drawable.icon_ext_rar;
			iconBigDrawableId = R.drawable.icon_ext_rar;
			break;
		case EXCEL:
			iconDrawableId = R.drawable.icon_ext_excel;
			iconBigDrawableId = R.drawable.icon_ext_excel;
			break;
		case WORD:
			iconDrawableId = R.drawable.icon_ext_word;
			iconBigDrawableId = R.drawable.icon_ext_word;
			break;
		case PPT:
			iconDrawableId = R.drawable.icon_ext_ppt;
			iconBigDrawableId = R.drawable.icon_ext_ppt;
			break;
		case PDF:
			iconDrawableId = R.drawable.icon_ext_pdf;
			iconBigDrawableId = R.drawable.icon_ext_pdf;
			break;
		case TXT:
			iconDrawableId = R.drawable.icon_ext_txt;
			iconBigDrawableId = R.drawable.icon_ext_txt;
			break;
		case OTHER_FILE:
			iconDrawableId = R.drawable.icon_ext_other;
			iconBigDrawableId = R.drawable.icon_ext_other;
			break;
		default:
			break;
		}

	}

	public long getAttachmentSize() {
		return attachmentSize;
	}

	public void setAttachmentSize(long attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	public int getFileType() {
		return fileType;
	}

	/**
	 * Changes only the category; both icon ids keep the values from the last parsed name.
	 */
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	/**
	 * Overrides only the small icon; iconBigDrawableId is left unchanged.
	 */
	public void setIconDrawableId(int iconDrawableId) {
		this.iconDrawableId = iconDrawableId;
	}

	/**
	 * 根据文档名的后缀，判断文档类型fileType
	 */
	private void parseFileType(String fileName) {
		// The suffix is taken from the last dot and lower-cased, so "Q3.Report.XLSX" becomes
		// ".xlsx" and maps to EXCEL. A null or dot-less name is compared whole and falls through
		// to OTHER_FILE.
		if (!StringUtil.isEmptyOrNull(fileName) && fileName.contains(".")) {
			fileName = fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
		}

		// Matching is exact against the listed suffixes; any other suffix, such as ".jpeg" or
		// ".pptx", gives OTHER_FILE.
		if (".jpg".equals(fileName) || ".png".equals(fileName)) {
			fileType = IMAGE;
		} else if (".rmvb".equals(fileName) || ".avi".equals(fileName)
				|| ".rm".equals(fileName) || ".mpeg".equals(fileName)
				|| ".wmv".equals(fileName) || ".3gp".equals(fileName)
				|| ".mp4".equals(fileName) || ".dat".equals(fileName)
				|| ".vob".equals(fileName) || ".flv".equals(fileName)) {
			fileType = VIDEO;
		} else if (".zip".equals(fileName) || ".rar".equals(fileName)) {
			fileType = ZIP;
		} else if (".xls".equals(fileName) || ".xlsx".equals(fileName)
				|| ".xlsm".equals(fileName)) {
			fileType = EXCEL;
		} else if (".doc".equals(fileName) || ".docx".equals(fileName)) {
			fileType = WORD;
		} else if (".ppt".equals(fileName)) {
			fileType = PPT;
		} else if (".pdf".equals(fileName)) {
			fileType = PDF;
		} else if (".txt".equals(fileName)) {
			fileType = TXT;
		} else {
			fileType = OTHER_FILE;
		}
	}

	public int getIconBigDrawableId() {
		return iconBigDrawableId;
	}
}
