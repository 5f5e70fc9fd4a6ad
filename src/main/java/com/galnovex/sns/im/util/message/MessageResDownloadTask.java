package com.galnovex.sns.im.util.message;

public class MessageResDownloadTask {

    public enum DownloadMark {
    }
}
