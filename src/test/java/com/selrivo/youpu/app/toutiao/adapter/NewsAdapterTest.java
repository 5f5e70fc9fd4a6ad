package com.selrivo.youpu.app.toutiao.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.vo.Items;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A news channel page: the first page replaces the rows, later pages append, and each row shows
 * the item's title, text and source.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsAdapterTest {

    private static List<Items> page(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Items>>() {}.getType());
    }

    @Test
    public void pagesFillRowsAndRowsShowTheItem() {
        Application app = RuntimeEnvironment.getApplication();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        NewsAdapter adapter = new NewsAdapter(app);
        adapter.setItems(page("[{\"id\":1,\"title\":\"Old\",\"updatetime\":\"1700000000000\"}]"));
        adapter.setItems(page("[{\"id\":2,\"title\":\"Weibo one\",\"content\":\"Body\",\"site\":\"Site A\","
                + "\"updatetime\":\"1700000000000\"}]"));
        adapter.addItems(page("[{\"id\":3,\"title\":\"Weibo two\",\"updatetime\":\"1700000000000\"}]"));
        assertEquals(2, adapter.getCount());
        assertEquals(3, adapter.getItems().get(1).getId());

        View row = adapter.getView(0, null, new FrameLayout(app));
        assertEquals("Weibo one", ((TextView) row.findViewById(R.id.tv_weibo_item_title)).getText().toString());
        assertEquals("Body", ((TextView) row.findViewById(R.id.tv_weibo_item_detail)).getText().toString());
        assertEquals("Site A", ((TextView) row.findViewById(R.id.tv_weibo_item_from)).getText().toString());
    }
}
