package com.galnovex.chaoke.base.esn.util;

import java.util.List;

/**
 * List text for logs.
 */
public class ListUtils {

    /**
     * The items joined with ",", e.g. "[a,b]"; "null" for null.
     */
    public static String toString(List<?> list) {
        if (list == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(list.get(i));
        }
        return sb.append(']').toString();
    }
}
