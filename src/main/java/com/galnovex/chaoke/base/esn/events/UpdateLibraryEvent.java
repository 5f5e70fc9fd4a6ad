package com.galnovex.chaoke.base.esn.events;

import com.galnovex.chaoke.base.esn.data.FileModel;

/**
 * Event posted on the EventBus.
 */
public class UpdateLibraryEvent {

    private boolean delete;
    private FileModel mFileModel;
    private boolean attention;
    private int position;

    public UpdateLibraryEvent(boolean attention, boolean delete, FileModel mFileModel, int position) {
        this.attention = attention;
        this.delete = delete;
        this.mFileModel = mFileModel;
        this.position = position;
    }

    public boolean isDelete() {
        return delete;
    }

    public FileModel getmFileModel() {
        return mFileModel;
    }

    public boolean isAttention() {
        return attention;
    }

    public int getPosition() {
        return position;
    }
}
