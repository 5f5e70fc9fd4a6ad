// Stand-in for swipemenulistview: fills the swipe menu of the rows.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
