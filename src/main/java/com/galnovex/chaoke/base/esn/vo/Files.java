/*
 * Holds a message's attachments split into four lists (image, video, audio and other files), plus
 * a flag for whether the file list is shown expanded. setImage marks every entry as an image
 * before storing the list. hasFile and getFileList skip null or empty lists. getTotalSize walks
 * all four lists directly, so every list must be set first.
 */
package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Files implements Serializable {
    private List<MemailFile> image;
    private List<MemailFile> video;
    private List<MemailFile> audio;
    private List<MemailFile> file;
    /**
     * 文件列表是否展开
     */
    private boolean isFileListExpand;

    public List<MemailFile> getImage() {
        return image;
    }

    public void setImage(List<MemailFile> image) {
        // The loop runs before the field is assigned, so a null argument throws
        // NullPointerException and leaves the old list in place.
        for (MemailFile i : image) {
            i.setIsImg(true);
        }
        this.image = image;
    }

    public void setVideos(List<MemailFile> videos) {
        this.video = videos;
    }

    public List<MemailFile> getVideo() {
        return video;
    }

    public void setAudios(List<MemailFile> audios) {
        this.audio = audios;
    }

    public List<MemailFile> getAudio() {
        return audio;
    }

    public List<MemailFile> getFile() {
        return file;
    }

    public void setFile(List<MemailFile> file) {
        this.file = file;
    }

    /**
     * Null and empty lists count the same, so this is true only when at least one of the four
     * lists has an entry.
     */
    public boolean hasFile() {
        return (this.image != null && this.image.size() > 0) ||
                (this.video != null && this.video.size() > 0) ||
                (this.audio != null && this.audio.size() > 0) ||
                (this.file != null && this.file.size() > 0);
    }

    /**
     * Precondition: all four lists must be non-null, because there are no null checks here, unlike
     * hasFile. Example: images of 100 and 200 bytes, one file of 50, and empty video and audio
     * lists give 350.
     */
    public long getTotalSize() {
        long total = 0;
        for (MemailFile i : this.image) {
            total += i.getFilesize();
        }

        for (MemailFile i : this.video) {
            total += i.getFilesize();
        }

        for (MemailFile i : this.audio) {
            total += i.getFilesize();
        }

        for (MemailFile i : this.file) {
            total += i.getFilesize();
        }

        return total;
    }

    /**
     * Builds a new list in the fixed order image, video, audio, file, skipping null lists, and
     * returns an empty list when none are set. Adding to or removing from the result does not
     * change the fields, but the MemailFile objects are shared with them.
     */
    public List<MemailFile> getFileList() {
        List<MemailFile> files = new ArrayList<MemailFile>();
        if (this.image != null && this.image.size() > 0) {
            files.addAll(this.image);
        }
        if (this.video != null && this.video.size() > 0) {
            files.addAll(this.video);
        }
        if (this.audio != null && this.audio.size() > 0) {
            files.addAll(this.audio);
        }
        if (this.file != null && this.file.size() > 0) {
            files.addAll(this.file);
        }
        return files;
    }

    public boolean isFileListExpanded() {
        return isFileListExpand;
    }

    public void setFileListExpand(boolean isExpand) {
        this.isFileListExpand = isExpand;
    }

}
