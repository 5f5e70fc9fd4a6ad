/*
 * Docks chart elements such as titles and legends against the edges of a rectangle. Each visible
 * item is measured, given a strip along its dock edge inside the space still free, and told its
 * rectangle through layout; the free space then shrinks by the item's size plus the spacing. The
 * rectangle that is left over is returned, for the next group of items or for the plot.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.DockStyle;
import garvalor.mobile.platform.charts.IDockableLayoutItem;

class DockableLayout
{
	public static RectF calculateLayout(IDockableLayoutItem[] items, RectF bounds, int spaceBetweenItems)
	{
		if (items == null || items.length == 0)
		{
			// Returns the same rectangle instance, not a copy, when there is nothing to lay out.
			return bounds;
		}

		// Every item is measured against the full original size, not against the space left by
		// earlier items.
		float availableWidth = bounds.width();
		float availableHeight = bounds.height();
		
		RectF remainingBounds = new RectF(bounds);
		
		for (IDockableLayoutItem item : items)
		{
			if (!item.isVisible())
			{
				continue;
			}
			
			// The item rectangle starts as the whole free space; the switch below trims it to a
			// strip along one edge.
			RectF itemRect = new RectF(remainingBounds.left, remainingBounds.top, remainingBounds.right, remainingBounds.bottom);
			
			Dimension size = item.measure(new Dimension(availableWidth, availableHeight));

			switch (item.getDockStyle())
			{
				case Top:
					itemRect.bottom = remainingBounds.top + size.getHeight();
					// Example: free top 0, a title 30 high and spacing 5 give the item rows 0 to
					// 30, and the free space then starts at 35.
					remainingBounds.top += size.getHeight() + spaceBetweenItems;
					break;

				case Left:
					itemRect.right = remainingBounds.left + size.getWidth();
					remainingBounds.left += size.getWidth() + spaceBetweenItems;
					break;

				case Right:
					itemRect.left = remainingBounds.right - size.getWidth();
					// The spacing is subtracted together with the width, so the next item starts
					// clear of this one.
					remainingBounds.right -= size.getWidth() + spaceBetweenItems;
					break;

				case Bottom:
					itemRect.top = remainingBounds.bottom - size.getHeight();
					remainingBounds.bottom -= size.getHeight() + spaceBetweenItems;
					break;
			}
			
			// A dock style other than these four keeps the whole free space as the item rectangle
			// and leaves the free space unchanged.
			item.layout(itemRect);
		}

		return remainingBounds;
	}
}
