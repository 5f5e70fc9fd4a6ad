/*
 * Orders one parent circle's sub-circles and splices the new order back into that parent before
 * submitting.
 */
package com.selrivo.youpu.user.quanzi;

import android.os.Bundle;
import android.view.View;

import com.galnovex.chaoke.base.esn.vo.Quanzi;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子排序页面
 */
public class SubQzOrderFragment extends BaseQzOrderFragment {
    // 要排序的子圈所属父圈对象
    private Quanzi parentQz;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Overrides the top-level data set by super; parentQz must be set first.
        adapter.setData(parentQz.getSubChildren());
    }

    public void setParentQz(Quanzi parentQz) {
        this.parentQz = parentQz;
    }

    @Override
    protected List<Quanzi> collectOrderedList() {
        List<Quanzi> orderedList = new ArrayList<Quanzi>(quanziList);
        for (Quanzi quanzi : orderedList) {
            // 更新子圈列表时缓存
            if (quanzi.getQzId() == parentQz.getQzId()) {
                // Mutates the shared parent Quanzi, so the new order is in place even if the
                // submit fails.
                quanzi.setSubChildren(adapter.getData());
                break;
            }
        }

        return orderedList;
    }
}
