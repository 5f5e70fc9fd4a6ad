package com.galnovex.sns.im.entity.multilogin;

import java.io.Serializable;

/**
 * A newer client version the server announced.
 */
public class YYVersionEntity implements Serializable {

    private final long ts;
    private final boolean upgrade;
    private final String version;

    public YYVersionEntity(long ts, boolean upgrade, String version) {
        this.ts = ts;
        this.upgrade = upgrade;
        this.version = version;
    }

    public long getTs() {
        return ts;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public String getVersion() {
        return version;
    }
}
