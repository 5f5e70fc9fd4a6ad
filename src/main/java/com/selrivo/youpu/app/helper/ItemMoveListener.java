package com.selrivo.youpu.app.helper;

/**
 * A list whose items can be moved by dragging (see DragCallbackHelper).
 */
public interface ItemMoveListener {

	/** Moves the item at adapter position fromPosition to toPosition; true when the drag was handled. */
	boolean moveItem(int fromPosition, int toPosition);

	void onItemDismiss(int position);
}
