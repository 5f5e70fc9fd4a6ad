package com.galnovex.uap.um.third;

/**
 * The third-party controls' name for {@link com.galnovex.uap.um.base.UMControl}.
 */
public interface UMControl extends com.galnovex.uap.um.base.UMControl {
}
