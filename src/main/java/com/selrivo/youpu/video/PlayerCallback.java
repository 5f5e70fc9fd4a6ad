/*
 * Declares no members of its own beyond those it inherits from d.
 */
package com.selrivo.youpu.video;

import c.a.a.d;

public interface PlayerCallback extends d{
}
