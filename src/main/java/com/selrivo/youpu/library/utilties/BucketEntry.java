package com.selrivo.youpu.library.utilties;

/**
 * A media bucket (album folder): its id, name, the url of its newest picture and its picture count.
 */
public class BucketEntry {
    private int bucketId;
    private String bucketName;
    private String bucketUrl;
    private int count;

    public BucketEntry(int bucketId, String bucketName, String bucketUrl, int count) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.bucketUrl = bucketUrl;
        this.count = count;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getBucketUrl() {
        return bucketUrl;
    }

    public void setBucketUrl(String bucketUrl) {
        this.bucketUrl = bucketUrl;
    }

    public int getSize() {
        return count;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BucketEntry && ((BucketEntry) o).bucketId == bucketId;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }
}
