/*
 * Adds nothing to ESNBaseApplication; all behaviour comes from the base class.
 */
package com.selrivo.youpu;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;

public class YouPuApplication extends ESNBaseApplication {

}
