/*
 * Callback interface with a single onRevoked notification that takes no arguments.
 */
package com.velrolor.api;

public interface RevokeCallback {
    void onRevoked();
}
