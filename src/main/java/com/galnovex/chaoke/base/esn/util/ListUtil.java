package com.galnovex.chaoke.base.esn.util;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public class ListUtil {

    /**
     * Splits list into consecutive parts of at most quantity items, e.g. 5 items by 2 gives
     * [2, 2, 1]; an empty or null list gives no parts.
     */
    public static <T> List<List<T>> groupListByQuantity(List<T> list, int quantity) {
        List<List<T>> groups = new ArrayList<List<T>>();
        if (list == null || quantity <= 0) {
            return groups;
        }
        for (int i = 0; i < list.size(); i += quantity) {
            groups.add(new ArrayList<T>(list.subList(i, Math.min(i + quantity, list.size()))));
        }
        return groups;
    }

    /**
     * The items from index from (inclusive) to to (exclusive), held within the list; an empty
     * list when from is past the end.
     */
    public static <T> List<T> subList(List<T> list, int from, int to) {
        if (list == null || from >= list.size() || from >= to) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(Math.max(0, from), Math.min(to, list.size())));
    }
}
