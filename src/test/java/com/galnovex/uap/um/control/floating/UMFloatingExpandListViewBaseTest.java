package com.galnovex.uap.um.control.floating;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SimpleExpandableListAdapter;

import com.galnovex.uap.um.control.list.XListViewTest;
import com.galnovex.uap.um.core.UMNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UMFloatingExpandListViewBaseTest {
	private UMFloatingExpandListViewBase list;
	private int refreshes;
	private int loads;

	@Test
	public void hidingTheRefreshStopsPullToRefreshAndKeepsLoadMore() {
		UMNativeActivity page = Robolectric.buildActivity(UMNativeActivity.class).setup().get();
		list = new UMFloatingExpandListViewBase(page);
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		for (String name : new String[] { "a", "b", "c" }) {
			groups.add(Collections.singletonMap("name", name));
			children.add(new ArrayList<Map<String, String>>());
		}
		list.setAdapter(new SimpleExpandableListAdapter(page, groups, android.R.layout.simple_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 }, children,
				android.R.layout.simple_list_item_1, new String[] { "name" }, new int[] { android.R.id.text1 }));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.setXListViewListener(new XExpListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});

		list.setProperty("visibleRefresh", "false");
		XListViewTest.drag(list, 100, 600);
		assertEquals("no refresh once it is hidden", 0, refreshes);
		XListViewTest.drag(list, 600, 100);
		assertEquals("load-more still answers a pull up", 1, loads);
	}
}
