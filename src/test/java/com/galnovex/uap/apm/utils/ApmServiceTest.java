package com.galnovex.uap.apm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galnovex.uap.apm.database.ApmDBUtils;
import com.galnovex.uap.apm.database.apmtables.ApmActionInfo;
import com.galnovex.uap.apm.database.apmtables.ApmViewInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApmServiceTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		x.Ext.init(app);
		ApmDBUtils.getInstance(ApmDBUtils.DB_NAME, ApmDBUtils.DB_VERSION).deleteAll(ApmViewInfo.class);
		ApmDBUtils.getInstance(ApmDBUtils.DB_NAME, ApmDBUtils.DB_VERSION).deleteAll(ApmActionInfo.class);
	}

	@Test
	public void recordsAPageFromOpenToCloseInTheLocalDatabase() {
		Object page = new Object();
		ApmService apm = ApmService.getInstance(app);
		apm.startPage("win1", page);
		apm.renderedPage(page);
		apm.endPage(page);

		ApmViewInfo row = (ApmViewInfo) ApmDBUtils.getInstance(ApmDBUtils.DB_NAME, ApmDBUtils.DB_VERSION)
				.findByKey(ApmViewInfo.class, "hashcode", "" + page.hashCode());
		assertNotNull(row);
		assertEquals("win1", row.getWindowid());
		assertEquals("Object", row.getClassname());
		assertTrue(row.getOpen_date() > 0);
		assertNotNull(row.getRendered_date());
		assertNotNull(row.getClose_date());
	}

	@Test
	public void collectsNothingWhenTheSettingsTurnCollectionOff() {
		new CacheDataBase(app, ResourceUtils.SETTING_CACHE).keep(ResourceUtils.KEY_COLECT, "false");
		try {
			ApmService.getInstance(app).colectActionInfo("open", "{}");
			List<?> rows = ApmDBUtils.getInstance(ApmDBUtils.DB_NAME, ApmDBUtils.DB_VERSION).findAll(ApmActionInfo.class);
			assertTrue(rows == null || rows.isEmpty());
		} finally {
			new CacheDataBase(app, ResourceUtils.SETTING_CACHE).keep(ResourceUtils.KEY_COLECT, "true");
		}
		ApmService.getInstance(app).colectActionInfo("open", "{}");
		assertEquals(1, ApmDBUtils.getInstance(ApmDBUtils.DB_NAME, ApmDBUtils.DB_VERSION).findAll(ApmActionInfo.class).size());
	}
}
