/*
 * Lists a topic's documents in a pull-to-refresh list and opens a document when tapped. The
 * superclass BaseTopicFileActivity gets its list, adapter and empty view through these overrides.
 * It also receives the INVOKE_TOPIC_GET_DOC_LIST request, topic type 0 and a page size of 20.
 */
package com.selrivo.youpu.app.topic;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.attachment.adapter.FileAdapter;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

/**
 * 主题文件列表页面
 */
public class TopicDocsActivity extends BaseTopicFileActivity implements AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private FileAdapter fileAdapter;
    private View emptyView;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_topic_docs);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        fileAdapter = new FileAdapter(this);
        listView.setAdapter(fileAdapter);
        listView.setOnItemClickListener(this);
        // Passing this hands pull-to-refresh handling to the BaseTopicFileActivity superclass.
        listView.setOnRefreshListener(this);
        emptyView = findViewById(R.id.empty);
    }

    @Override
    public CommonAdapter getAdapter2() {
        return fileAdapter;
    }

    @Override
    public PullToRefreshBase getRefreshView() {
        return listView;
    }

    @Override
    public View getEmptyView() {
        return emptyView;
    }

    @Override
    public ESNConstants.RequestInterface getRequestInterface() {
        return ESNConstants.RequestInterface.INVOKE_TOPIC_GET_DOC_LIST;
    }

    @Override
    public int getTopicType() {
        return 0;
    }

    @Override
    public int getPageSize() {
        return 20;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        MemailFile file = (MemailFile) listView.getRefreshableView()
                .getAdapter().getItem(position);

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Three paths: a remote file whose ext is not 8 opens in the in-app doc viewer with
            // the inherited qz_id and the file id, then the method returns. A remote file with ext
            // 8 opens its URL with ACTION_VIEW. A local path uses the intent from
            // FileUtil.openFile.
            if (file.getFilepath().startsWith("http")) {
                if (file.getExt() != 8) {
                    RedirectHelper.startDocView(TopicDocsActivity.this, 0, qz_id, String.valueOf(file.getId()));
                    return;
                }
                intent.setData(Uri.parse(file.getFilepath()));
            } else {
                intent = FileUtil.openFile(file.getFilepath());
            }
            this.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(this, "文件打开失败");
            e.printStackTrace();
        }
    }
}
