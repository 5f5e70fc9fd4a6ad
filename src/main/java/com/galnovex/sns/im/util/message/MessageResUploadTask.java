package com.galnovex.sns.im.util.message;

public class MessageResUploadTask {

    public enum MediaType {
    }
}
