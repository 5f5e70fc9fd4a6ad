package com.galnovex.sns.im.core.manager.multiterminals;

public interface OnCommandListener {
}
