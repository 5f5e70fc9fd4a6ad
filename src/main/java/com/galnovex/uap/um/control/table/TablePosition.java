package com.galnovex.uap.um.control.table;

/**
 * Part of a table a cell or a layout belongs to: the corner title, the header rows, the fixed
 * columns or the scrolling content.
 */
public enum TablePosition {
	Title, Header, Fixed, Content
}
