/*
 * Local-file entry for audio files. It reuses the LocalFileFunc item view and supplies its own id,
 * icon and label. The label is given through getFuncName and is also set directly on the inflated
 * func_name text.
 */
package com.galnovex.sns.im.ui.component.func.localfile;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;

/**
 * 音频文件
 * 
 */
public class LocalFileMusicFunc extends LocalFileFunc {

    @Override
    public View initFuncView(boolean isLastItem, Object... extras) {
        // The parent builds the item view, which must contain a func_name TextView. That view's
        // text is then replaced with the music label.
        View view = super.initFuncView(isLastItem, extras);
        ((TextView) view.findViewById(R.id.func_name)).setText(getActivity().getResources().getString(R.string.local_file_music));
        return view;
    }

    public LocalFileMusicFunc(Activity activity) {
        super(activity);
    }

    @Override
    public void onclick() {

    }
    @Override
    public int getFuncId() {
        return R.id.local_file_music;
    }

    @Override
    public int getFuncIcon() {
        return R.drawable.local_file_music;
    }

    @Override
    public int getFuncName() {
        return R.string.local_file_music;
    }

}
