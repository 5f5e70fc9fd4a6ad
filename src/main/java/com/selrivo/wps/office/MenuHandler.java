/*
 * Runs one remote action on a WPS Document chosen by a menu id string: close, save, toggle
 * revision mode, toggle protection or toggle finger ink; any other id does nothing.
 * RemoteExceptions are printed and swallowed, so the caller gets no failure signal.
 */
package com.selrivo.wps.office;

import android.os.RemoteException;

import cn.wps.moffice.service.doc.Document;

public class MenuHandler {
	private Document document;
	private String menuId;

	public MenuHandler(Document document, String menuId) {
		this.document = document;
		this.menuId = menuId;
	}

	public void executeMenu() {

		switch (menuId) {
		case "menu_id_close":
			try {
				document.close();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case "menu_id_save":
			try {
				document.save(false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case "menu_id_comment":
			try {
				if (document.isInRevisionMode()) {
					document.exitReviseMode();
				} else {
					document.enterReviseMode();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case "menu_id_protect":
			try {
				// unprotect uses the same password string that protect sets, so a second press
				// removes the protection.
				if(document.isProtectOn()){
					document.unprotect("123");
				}else{
					document.protect("123", 3, true);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case "menu_id_handwrite":
			try {
				document.toggleInkFinger();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
