package com.galnovex.chaoke.base.esn.data;

/**
 * Kind of a selectable group.
 */
public enum MGroupType {
    TYPE_GROUP, TYPE_DEPT, TYPE_DISS, TYPE_LABEL
}
