package com.ralnebex.redpacketui.utils;

/**
 * Paging of the record lists, 12 entries a page.
 */
public class PageUtils {
    private static final int PAGE_SIZE = 12;
    private static PageUtils instance;

    public static synchronized PageUtils getInstance() {
        if (instance == null) {
            instance = new PageUtils();
        }
        return instance;
    }

    public int getPageCount(int totalCount) {
        return (totalCount + PAGE_SIZE - 1) / PAGE_SIZE;
    }
}
