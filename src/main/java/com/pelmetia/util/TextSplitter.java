package com.pelmetia.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits recognised OCR text into its entries, one per line.
 */
public class TextSplitter {
    /** The non-empty lines of text, trimmed; empty for null. */
    public static List<String> split(String text) {
        List<String> list = new ArrayList<String>();
        if (text == null) {
            return list;
        }
        for (String line : text.split("\\r?\\n")) {
            String t = line.trim();
            if (t.length() > 0) {
                list.add(t);
            }
        }
        return list;
    }
}
