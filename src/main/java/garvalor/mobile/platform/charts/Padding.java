package garvalor.mobile.platform.charts;

/**
 * Space kept free on each side of an element.
 */
public class Padding {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Padding() {
		this(0);
	}

	public Padding(int all) {
		this(all, all, all, all);
	}

	public Padding(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
