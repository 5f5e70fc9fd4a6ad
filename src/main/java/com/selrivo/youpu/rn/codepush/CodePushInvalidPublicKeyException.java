/*
 * Unchecked, package-private exception for an invalid public key, created with or without a cause.
 */
package com.selrivo.youpu.rn.codepush;

class CodePushInvalidPublicKeyException extends RuntimeException {

    public CodePushInvalidPublicKeyException(String message, Throwable cause) {
        super(message, cause);
    }

    public CodePushInvalidPublicKeyException(String message) {
        super(message);
    }
}
