/*
 * Puts a string on the system clipboard as an unlabeled plain-text clip and reports whether that
 * worked.
 */
package com.galnovex.chaoke.base.esn.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class CopyUtil { 
	 /** * 实现文本复制功能 * @param content */ 
	public static boolean copyMsg(Context context,String content) { 
		boolean copySuccess = false ;
		try {
			//得到剪贴板管理器 
			if (Build.VERSION.SDK_INT >= 11) {
				ClipboardManager cmb =(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText(null, content));
			}else{ 
				ClipboardManager cmb =(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText(null, content));
			}
			// Reached only when setPrimaryClip returned without throwing; any exception leaves
			// false.
			copySuccess = true ;
		} catch(Exception e) { 
			e.printStackTrace();
		} 
		
		return copySuccess;
	} 
}
