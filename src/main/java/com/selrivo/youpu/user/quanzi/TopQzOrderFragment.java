/*
 * Orders top-level circles; the submitted list is the adapter's own reordered copy.
 */
package com.selrivo.youpu.user.quanzi;

import com.galnovex.chaoke.base.esn.vo.Quanzi;

import java.util.List;

/**
 * 圈子排序页面
 */
public class TopQzOrderFragment extends BaseQzOrderFragment {

    @Override
    protected List<Quanzi> collectOrderedList() {
        return adapter.getData();
    }
}
