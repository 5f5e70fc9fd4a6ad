package com.galnovex.sns.im.core.manager.multiterminals;

import com.galnovex.sns.im.entity.multiterminals.YYCommand;

/**
 * Receives a command sent from another client of the same user.
 */
public interface OnCommandListener {

    void onCommand(YYCommand command);
}
