package com.galnovex.uap.um.base;

/**
 * A control that a UM page description creates: it takes the page's attributes and events, and
 * answers its properties by name, as every control of the third-party set does.
 */
public interface UMControl extends UMThirdControl {
}
