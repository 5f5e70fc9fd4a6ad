/*
 * Unchecked exception for malformed data. The constructor is chosen by the cause's static type: a
 * MalformedURLException gives the download-URL message, and any other Throwable gives the
 * corrupted-file message.
 */
package com.selrivo.youpu.rn.codepush;

import java.net.MalformedURLException;

public class CodePushMalformedDataException extends RuntimeException {

    public CodePushMalformedDataException(String path, Throwable cause) {
        super("Unable to parse contents of " + path + ", the file may be corrupted.", cause);
    }

    public CodePushMalformedDataException(String url, MalformedURLException cause) {
        super("The package has an invalid downloadUrl: " + url, cause);
    }
}
