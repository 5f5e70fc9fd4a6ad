/*
 * Orders country entries by catalog only. "@" sorts before everything, "#" after everything, and
 * other catalogs use natural String order.
 */
package com.selrivo.youpu.reg.sortlistview;

import java.util.Comparator;

public class CountryItemComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        CountryItem c1 = (CountryItem) o1;
        CountryItem c2 = (CountryItem) o2;
        return compareItems(c1, c2);
    }

    /**
     * 以@开头的数据排在最前面，以#开头的数据排在最后面
     */
    public int compareItems(CountryItem item1, CountryItem item2) {
        // Equality is checked first, so two "@" or two "#" entries compare as 0 and never fall
        // into the -1 or 1 branches.
        if (item1.getCatalog().equals(item2.getCatalog())) {
            return 0;
        } else if (item1.getCatalog().equals("@") || item2.getCatalog().equals("#")) {
            return -1;
        } else if (item1.getCatalog().equals("#") || item2.getCatalog().equals("@")) {
            return 1;
        } else {
            // Ordinary catalogs compare by character codes, so "A" comes before "B" and upper case
            // comes before lower case.
            return item1.getCatalog().compareTo(item2.getCatalog());
        }
    }
}
