/*
 * Unchecked exception for an invalid update, carrying only a message.
 */
package com.selrivo.youpu.rn.codepush;

public class CodePushInvalidUpdateException extends RuntimeException {

    public CodePushInvalidUpdateException(String message) {
        super(message);
    }
}
