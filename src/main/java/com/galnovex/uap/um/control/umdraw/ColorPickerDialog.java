package com.galnovex.uap.um.control.umdraw;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

/**
 * Lets the user pick the pen colour from a palette; the current colour is framed.
 */
public class ColorPickerDialog extends Dialog {
	/** Told of the picked colour. */
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	static final int[] COLORS = { Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE, Color.RED, 0xFFFF8800,
			Color.YELLOW, Color.GREEN, 0xFF008800, Color.CYAN, Color.BLUE, Color.MAGENTA };

	public ColorPickerDialog(Context context, final OnColorChangedListener listener, int initialColor) {
		super(context);
		setTitle("Color");
		GridLayout grid = new GridLayout(context);
		grid.setColumnCount(4);
		int side = (int) (48 * context.getResources().getDisplayMetrics().density);
		for (final int color : COLORS) {
			View swatch = new View(context);
			swatch.setBackgroundColor(color);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = side;
			params.height = side;
			int margin = color == initialColor ? 2 : 6;
			params.setMargins(margin, margin, margin, margin);
			swatch.setLayoutParams(params);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.colorChanged(color);
					dismiss();
				}
			});
			grid.addView(swatch);
		}
		setContentView(grid);
	}
}
