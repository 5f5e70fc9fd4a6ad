package com.ralnebex.redpacketsdk.bean;

import java.io.Serializable;

/**
 * Paging of a list answer: the offset and length that were asked for.
 */
public class PageInfo implements Serializable {
    public int offset;
    public int length;
}
