/*
 * Reduces a path to its last segment and, unless keepSuffix is set, cuts everything from the last
 * dot on, also dropping a .9 marker. For example, img/logo.png gives logo and a/b.9.png gives b.
 */
package com.galnovex.uap.um.core.nativeweb;

import java.util.StringTokenizer;

public class NativeWebAdapter {
	public static String getFileName(String fullPath, boolean keepSuffix){
		String filename = fullPath;
		if(!keepSuffix){
			int index = fullPath.indexOf('.');
			int tempIndex=0;
			while(index>=0){
				tempIndex += index+1;
				String wait_deal = fullPath.substring(tempIndex);
				index = wait_deal.indexOf(".");
			}
			// A path with no dot keeps its whole text before the segment step.
			if(tempIndex>0){
				int ext_index = tempIndex-1;
				String ext = fullPath.substring(0, ext_index);
				
                // 是否为9.png
                if(ext_index-2 >= 0 && fullPath.substring(ext_index-2, ext_index).equals(".9")) {
                	filename = fullPath.substring(0,ext_index-2);
                }else
                {
                	filename = ext;
                }
			}
		}
		if(filename.contains("/")){
			StringTokenizer tk = new StringTokenizer(filename,"/");
			String temp=null;
			while(tk.hasMoreElements()){
				temp = tk.nextToken();
			}
			return temp;
		}
		return filename;
	}
}
