package com.galnovex.uap.um.base;

/**
 * Marks a view that takes UM events.
 */
public interface UMEventListener {
}
