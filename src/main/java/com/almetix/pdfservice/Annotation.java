/*
 * Holds one annotation's data: a handle, identifiers, author, page placement and size kept as
 * strings, style, times, text content, an optional signature byte array, and recorded sound with
 * its rate, channels and bit depth. Its main job is the trip through a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in exactly the same order, or every later
 * field is read from the wrong bytes. Position and size are plain strings, so nothing here checks
 * that they are numeric.
 */
package com.almetix.pdfservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 注释
 */
public class Annotation implements Parcelable {
    private long annotHandle;
    private String annotId;
    private String authorId;
    private String authorName;
    private String pageNo;
    private String X;
    private String Y;
    private String width;
    private String height;
    private String styleName;
    private String createTime;
    private String curDateTime;
    private String annoContent;
    private String unType;

    private long annotRate;
    private long annotChannels;
    private long annotBitspersample;
    private byte[] soundData;

    /**
     * Public and without accessors, so callers read and assign it directly. A null array and an
     * empty array are both parcelled as length 0 and come back as null.
     */
    public byte[] annotSignature;

    public long getAnnotHandle() {
        return annotHandle;
    }

    public void setAnnotHandle(long annotHandle) {
        this.annotHandle = annotHandle;
    }

    public String getAnnotId() {
        return annotId;
    }

    public void setAnnotId(String annotId) {
        this.annotId = annotId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getX() {
        return X;
    }

    public void setX(String x) {
        X = x;
    }

    public String getY() {
        return Y;
    }

    public void setY(String y) {
        Y = y;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCurDateTime() {
        return curDateTime;
    }

    public void setCurDateTime(String curDateTime) {
        this.curDateTime = curDateTime;
    }

    public String getAnnoContent() {
        return annoContent;
    }

    public void setAnnoContent(String annoContent) {
        this.annoContent = annoContent;
    }

    public String getUnType() {
        return unType;
    }

    public void setUnType(String unType) {
        this.unType = unType;
    }

    /**
     * Returning 0 declares that no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(annotHandle);
        parcel.writeString(annotId);
        parcel.writeString(authorId);
        parcel.writeString(authorName);
        parcel.writeString(pageNo);
        parcel.writeString(X);
        parcel.writeString(Y);
        parcel.writeString(width);
        parcel.writeString(height);
        parcel.writeString(styleName);
        parcel.writeString(createTime);
        parcel.writeString(curDateTime);
        parcel.writeString(annoContent);
        parcel.writeString(unType);
        // The length prefix lets the reader allocate a correctly sized array, which readByteArray
        // needs, before reading. Length 0 means no array bytes follow.
        parcel.writeInt(annotSignature == null ? 0 : annotSignature.length);
        if (annotSignature != null)
            parcel.writeByteArray(annotSignature);
        parcel.writeLong(annotRate);
        parcel.writeLong(annotChannels);
        parcel.writeLong(annotBitspersample);
        // Unlike the signature, this is written without a prefix. Parcel marks a null array
        // itself, so createByteArray gives back null for null.
        parcel.writeByteArray(soundData);

    }

    /**
     * Rebuilds an Annotation by reading the values in the same order writeToParcel wrote them.
     */
    public static final Creator<Annotation> CREATOR = new Creator<Annotation>() {

        public Annotation createFromParcel(Parcel source) {
            Annotation mAnnotation = new Annotation();
            mAnnotation.setAnnotHandle(source.readLong());
            mAnnotation.setAnnotId(source.readString());
            mAnnotation.setAuthorId(source.readString());
            mAnnotation.setAuthorName(source.readString());
            mAnnotation.setPageNo(source.readString());
            mAnnotation.setX(source.readString());
            mAnnotation.setY(source.readString());
            mAnnotation.setWidth(source.readString());
            mAnnotation.setHeight(source.readString());
            mAnnotation.setStyleName(source.readString());
            mAnnotation.setCreateTime(source.readString());
            mAnnotation.setCurDateTime(source.readString());
            mAnnotation.setAnnoContent(source.readString());
            mAnnotation.setUnType(source.readString());

            // A length of 0 reads nothing more, matching the writer, which skips the array. The
            // field then stays null.
            int length = source.readInt();
            if (length != 0) {
                byte[] annotSignature = new byte[length];
                source.readByteArray(annotSignature);
                mAnnotation.annotSignature = annotSignature;

            }
            // The sound values come after the signature block, as in writeToParcel.
            mAnnotation.setSoundRate(source.readLong());
            mAnnotation.setSoundChannels(source.readLong());
            mAnnotation.setSoundBitspersample(source.readLong());
            mAnnotation.setSoundData(source.createByteArray());
            return mAnnotation;
        }

        public Annotation[] newArray(int size) {
            return new Annotation[size];
        }
    };

    /**
     * Only the text content is shown. Ids, position and sound are left out.
     */
    public String toString() {
        return "annotation content: " + getAnnoContent();
    }

    /**
     * 设置录音数据
     */
    public void setSoundData(byte[] data) {
        soundData = data;
    }

    /**
     * 设置录音采样率
     */
    public void setSoundRate(long rate) {
        annotRate = rate;
    }

    /**
     * 设置录音声道
     */
    public void setSoundChannels(long channels) {
        annotChannels = channels;
    }

    /**
     * 设置录音bit数
     */
    public void setSoundBitspersample(long bitspersample) {
        annotBitspersample = bitspersample;
    }

    /**
     * 获取录音数据
     */
    public byte[] getSoundData() {
        return soundData;
    }

    /**
     * 录音采样率
     */
    public long getSoundRate() {
        return annotRate;
    }

    /**
     * 录音声道
     */
    public long getSoundChannels() {
        return annotChannels;
    }

    /**
     * 录音bit数
     */
    public long getSoundBitspersample() {
        return annotBitspersample;
    }

}
