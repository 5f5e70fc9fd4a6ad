package com.galnovex.sns.im.entity.multilogin;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYVersionEntity implements Serializable {
    private boolean upgrade;

    public boolean isUpgrade() {
        return upgrade;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

}
