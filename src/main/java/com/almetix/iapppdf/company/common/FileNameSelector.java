/*
 * Filters listings to names ending in a dot plus the given extension, so "pdf" matches "a.pdf" but
 * not "apdf"; the match is case-sensitive.
 */
package com.almetix.iapppdf.company.common;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 对文件的筛选器
 */
public class FileNameSelector implements FilenameFilter {
	String extension =".";
	public FileNameSelector(String extension){
		this.extension+=extension;
	}
	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(extension);//判断文件名字符串是否以指定扩展名结尾
	}
}
