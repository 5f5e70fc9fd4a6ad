/*
 * Layout helpers: fitListHeight sets a pull-to-refresh list's height so that every row shows at
 * once, and hideLastRowDivider removes the bottom line from the last visible row of a form.
 */
package com.selrivo.youpu.check;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.view.UserInfoRow;
import com.galnovex.chaoke.base.esn.view.InfoRowView;

/**
 * 视图工具类
 */
public class ViewUtils {


    /**
     * 动态计算 ListView 高度, 该方法必须在{@code ListView.setAdapter()}之后调用
     *
     * @param listView
     */
    public static void fitListHeight(PullToRefreshListView listView) {
        // With no adapter the height is left unchanged, which is why this must be called after
        // setAdapter.
        ListAdapter adapter = listView.getRefreshableView().getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            //listAdapter.getCount()返回数据项的数目
            View listItem = adapter.getView(i, null, listView);
            // measure(0,0) passes UNSPECIFIED specs, so each row reports its natural height
            // without width limits.
            listItem.measure(0, 0);
            //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();
            //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider is counted per item: three 50-pixel rows with a 2-pixel divider give 150 + 6
        // = 156.
        params.height = totalHeight + (listView.getRefreshableView().getDividerHeight() * (adapter.getCount()));
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Scans children from the end; the first visible UserInfoRow or InfoRowView loses its divider
     * and the scan stops, while visible children of other types are passed over.
     */
    public static void hideLastRowDivider(ViewGroup view) {
        if (view.getChildCount() > 0) {
            for (int i = view.getChildCount() - 1; i >= 0; i--) {
                View target = view.getChildAt(i);
                if (target.getVisibility() == View.VISIBLE) {
                    if (target instanceof UserInfoRow) {
                        ((UserInfoRow) target).setDividerVisible(false);
                        return;
                    } else if (target instanceof InfoRowView) {
                        ((InfoRowView) target).setBottomLineVisibility(View.GONE);
                        return;
                    }
                }
            }
        }

    }

}
