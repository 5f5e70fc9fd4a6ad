/*
 * Looks up the file row's icon, name, size and clickable container by id once, so that
 * FileAdapter2 can rebind a recycled row straight from its fields.
 */
package com.selrivo.youpu.fav.adapter.file;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.FavoriteRowViewHolder;

public class FileHolder extends FavoriteRowViewHolder {

	public ImageView fileIcon;
	public TextView fileName;
	public TextView fileSize;
	public View container;

	public FileHolder(View view) {
		super(view);
		fileIcon = (ImageView) view.findViewById(R.id.file_icon);
		fileName = (TextView) view.findViewById(R.id.file_name);
		fileSize = (TextView) view.findViewById(R.id.file_size);
		container = view.findViewById(R.id.container);
	}

}
