package com.galnovex.sns.im.util.net;

public class FileUploadTask {
}
