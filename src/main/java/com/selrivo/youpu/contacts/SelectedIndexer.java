/*
 * Lets an implementer report its current selection as a list of strings.
 */
package com.selrivo.youpu.contacts;

import java.util.ArrayList;

public interface SelectedIndexer {
	public ArrayList<String> getSelectedIndex();
}
