package com.galnovex.uap.um.core.window;

public interface WindowProxy {
}
