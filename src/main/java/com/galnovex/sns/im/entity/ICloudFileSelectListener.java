package com.galnovex.sns.im.entity;

/**
 * How the cloud file list shows selection and transfer progress.
 */
public interface ICloudFileSelectListener {

    boolean isShowCheckBox();

    boolean isItemSelected(FileItem item);

    boolean isShowProgress(FileItem item);

    int getFileProgress(FileItem item);
}
