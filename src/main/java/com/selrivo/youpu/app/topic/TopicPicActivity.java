/*
 * Shows a topic's pictures in a pull-to-refresh grid and opens an image browser when one is
 * tapped. The overrides give the base class this grid, its adapter and empty view, the
 * INVOKE_TOPIC_GET_PIC_LIST request, a page size of 30 and topic type 1. The activity itself is
 * registered as the grid's refresh and item-click listener.
 */
package com.selrivo.youpu.app.topic;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.attachment.ImageBrowserActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

import java.util.ArrayList;

public class TopicPicActivity extends BaseTopicFileActivity {
    private PullToRefreshGridView gridView;
    private PicAdapter adapter;
    private View emptyView;

    @Override
    public void initViews() {
        // The adapter is attached before any data arrives, so the grid starts empty.
        setContentView(R.layout.activity_topic_pic);
        gridView = (PullToRefreshGridView) findViewById(R.id.gv_topic_pic);
        gridView.setOnRefreshListener(this);
        adapter = new PicAdapter(this, R.layout.ckp_gallery_item);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        emptyView = findViewById(R.id.empty);
    }

    @Override
    public CommonAdapter getAdapter2() {
        return adapter;
    }

    @Override
    public PullToRefreshBase getRefreshView() {
        return gridView;
    }

    @Override
    public View getEmptyView() {
        return emptyView;
    }

    @Override
    public ESNConstants.RequestInterface getRequestInterface() {
        return ESNConstants.RequestInterface.INVOKE_TOPIC_GET_PIC_LIST;
    }

    @Override
    public int getPageSize() {
        return 30;
    }

    @Override
    public int getTopicType() {
        return 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ImageBrowserActivity.class); //跳转到大图界面
        ArrayList<String> files = new ArrayList<>(); //用来保存所有的文件地址
        // Only items already loaded can be browsed, because the loop stops at adapter.getCount().
        for (int i = 0; i < adapter.getCount(); i ++) {
            MemailFile file = (MemailFile) adapter.getData().get(i);
            files.add(file.getFilepath());
        }
        intent.putStringArrayListExtra("key_all_model_files_info", files); //保存地址
        intent.putExtra("image_browser_model", 273); //设置大图模式
        intent.putExtra("key_current_display_index", position);
        startActivity(intent);
    }

    /** 图片网格适配器 */
    private class PicAdapter extends CommonAdapter {

        /**
         * Each item is expected to be a MemailFile; convert casts it before bindItem uses it.
         */
        public PicAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        public void bindItem(ViewHolder holder, MemailFile entry, int position) {
        	//按文件地址显示图片
            holder.setImageByUrl(R.id.imgQueue, entry.getFilepath(), ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
        }

        @Override
        public void convert(ViewHolder holder, Object item, int position) {
            bindItem(holder, (MemailFile) item, position);
        }
    }
}
