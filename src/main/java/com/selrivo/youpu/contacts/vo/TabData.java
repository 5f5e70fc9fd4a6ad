/*
 * Forwards a tab name and integer type to TabDataImpl, and declares two fragment kinds, SUBSCRIBE
 * and TEAM.
 */
package com.selrivo.youpu.contacts.vo;

import com.galnovex.chaoke.base.esn.model.TabDataImpl;

public class TabData extends TabDataImpl {

    public TabData(String name, int type) {
        super(name, type);
    }

    public enum FragmentType {
        /**
         * 订阅号
         */
        SUBSCRIBE,

        /**
         * 团队
         */
        TEAM
    }
}
