package com.galnovex.chaoke.base.esn.events;

import com.galnovex.chaoke.base.esn.vo.FileInfo;

/**
 * Event posted on the EventBus.
 */
public class UpdateLibraryListEvent {

    private FileInfo fileInfo;

    public UpdateLibraryListEvent() {
    }

    public UpdateLibraryListEvent(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }
}
