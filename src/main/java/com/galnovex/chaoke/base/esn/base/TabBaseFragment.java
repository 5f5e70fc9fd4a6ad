/*
 * A base fragment that stores one OnPageTabListener, through which a tab page hands off its cache,
 * pull-to-refresh and item-click handling for its list. The field is public and stays null until
 * setOnPageTabListener is called.
 */
package com.galnovex.chaoke.base.esn.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * TabBaseFragment Fragment基础类<BR>
 * 目前主要实现 了不同Tab 列表上下文接口
 */
public class TabBaseFragment extends Fragment {
    
    public OnPageTabListener mListener;
    
    public interface OnPageTabListener {
        
        public boolean getDataFromCache();
        
        public void saveDataToCache();
        
        /**
         * Both refresh callbacks receive the PullToRefreshBase that wraps the ListView that fired
         * them.
         */
        public void pullUpToRefresh(PullToRefreshBase<ListView> refreshView);
        
        public void pullDownToRefresh(PullToRefreshBase<ListView> refreshView);
        
        public void itemClick(AdapterView<?> parent, View view, int position, long id);
    }
    
    public void setOnPageTabListener(OnPageTabListener listener) {
        this.mListener = listener;
    }
    
}
