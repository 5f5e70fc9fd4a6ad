/*
 * Collects file data, name, bytes and a read-only flag, all as strings, through chained setters
 * that each return this same instance.
 */
package com.selrivo.youpu.vo;

public class WpsParams {

    private String fileData, fileName, fileBytes;
    private String isReadOnly;


    /**
     * Starts a chain such as newInstance().setFileName(name).setIsReadOnly("1").
     */
    public static WpsParams newInstance() {
        return new WpsParams();
    }

    public String getFileData() {
        return fileData;
    }

    public WpsParams setFileData(String fileData) {
        this.fileData = fileData;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public WpsParams setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFileBytes() {
        return fileBytes;
    }

    public WpsParams setFileBytes(String fileBytes) {
        this.fileBytes = fileBytes;
        return this;
    }

    public WpsParams setIsReadOnly(String isReadOnly) {
        this.isReadOnly = isReadOnly;
        return this;
    }

    /**
     * Only the exact string "1" counts as read-only; null, "0" or "true" give false.
     */
    public boolean isReadOnly() {
        return "1".equals(isReadOnly);
    }
}
