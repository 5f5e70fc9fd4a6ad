/*
 * Picks a table style by name and sends a cell to the style method for its table position.
 */
package com.galnovex.uap.um.control.table.style;

import com.galnovex.uap.um.control.table.TableCell;
import com.galnovex.uap.um.control.table.TablePosition;

public class StyleFactory {
	/**
	 * Names match ignoring case. Any other name, including an empty one, falls back to
	 * ElegantStyle, and a null type throws NullPointerException.
	 */
	public static ITableStyle getStyle(String type){
		if(type.equalsIgnoreCase("werewolf")){
			return new WerewolfStyle();
		}else if(type.equalsIgnoreCase("risingsun")){
			return new RisingsunStyle();
		}else if(type.equalsIgnoreCase("grass")){
			return new GrassStyle();
		}else if(type.equalsIgnoreCase("elegant")){
			return new ElegantStyle();
		}
		else{
			return new ElegantStyle();
		}
	}
	
	public static TableCell buildStyle(ITableStyle style,TablePosition kind, TableCell cell, int row, int col, int rows, int cols){
		// A position outside these four cases leaves the cell as it was passed in.
		switch (kind) {
		case Title:
			cell = style.buildTitleStyle(cell, row, col, rows, cols);
			break;
		case Header:
			cell = style.buildHeaderStyle(cell, row, col, rows, cols);
			break;
		case Fixed:
			cell = style.buildFixedStyle(cell, row, col, rows, cols);
			break;
		case Content:
			cell = style.buildContentStyle(cell, row, col, rows, cols);
			break;
		}
		return cell;
	}
}
