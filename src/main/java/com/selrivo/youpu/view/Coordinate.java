/*
 * Holds a float x and y position and a row and column index; both indices start at zero, and the
 * no-argument constructor leaves the position at zero.
 */
package com.selrivo.youpu.view;

public class Coordinate {
	public float x, y;
	public int rowIndex = 0, columnIndex = 0;
	
	public static int TYPE_0 = 0;
	public static int TYPE_1 = 1;
	public static int TYPE_2 = 2;
	
	public Coordinate() {}
	
	public Coordinate(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
