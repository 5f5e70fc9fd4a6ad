// Stand-in for handmark pulltorefresh: the labels of the header/footer that shows while pulling or refreshing.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);
}
