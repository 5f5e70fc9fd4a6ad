/*
 * Row kinds of the old notification list. valueOf(int) maps an ordinal back to its constant, and
 * any other number gives undefined.
 */
package com.galnovex.sns.im.adapter.oldnotify;

public enum ESNNotifyEnum {
    team, space, dynamic, micropost, system, moreMark, undefined;
    public static ESNNotifyEnum valueOf(int st) {
        return team.ordinal() == st ? team : space.ordinal() == st ? space : dynamic.ordinal() == st ? dynamic : micropost.ordinal() == st ? micropost : system.ordinal() == st ? system : moreMark.ordinal() == st ? moreMark : undefined;
    }
}
