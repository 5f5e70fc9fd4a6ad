package com.velrolor.api;

import com.velrolor.SecurityEngineException;

/**
 * The security engine's failure as the public API hands it on: the engine status, with the
 * message SecurityEngineException derives from it.
 */
public class SecEngineException extends SecurityEngineException {
    private static final long serialVersionUID = 1L;

    public SecEngineException(int status) {
        super(status);
    }
}
