/*
 * Defines the callbacks a tab's list screen implements: pull-down and pull-up refresh on a
 * ListView, plus saving and loading its data with SQLite.
 */
package com.galnovex.chaoke.base.esn.listener;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public interface TabListener {

    void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView);

    void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView);

    void saveDataToSqlite();

    void getDataFromSqlite();
}
