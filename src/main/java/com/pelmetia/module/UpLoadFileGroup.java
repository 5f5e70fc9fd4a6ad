/*
 * Describes a named group of image files stored under the app directory. It is serializable so it
 * can travel as the item_photo intent extra.
 */
package com.pelmetia.module;

import android.content.Context;

import com.pelmetia.util.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class UpLoadFileGroup implements Serializable{
	private static final long serialVersionUID = 8996789687856009397L;
	public String name;
	public int imagecount;
	public int index;
	public String batchnum;
	public boolean isChack;
	public String bindbarcode;
	public ArrayList<UpLoadFile> files; 
	public String path;
	public  UpLoadFileGroup(String name,Context ctx){
		this.name = name;
		files = new ArrayList<UpLoadFileGroup.UpLoadFile>();
		// The path is the app directory plus the name, for example <appDir>/batch1 for name
		// batch1; the files list starts empty.
		this.path = StorageUtils.getAppDir(ctx).getAbsolutePath() +File.separator +name;
	}
	 
	public static class UpLoadFile implements Serializable{
		private static final long serialVersionUID = 4569741335682320668L;
		public String path;
		public int index;
		public UpLoadFile(String path,int index){
			this.path = path;
			this.index = index;
		}
	}
	

	}
