package com.selrivo.youpu.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.selrivo.youpu.reg.entity.IndustryEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The industry and area steps of creating a company, as CreateSpaceCompanyActivity starts them
 * (extra_action 0 and 1, result in result_data).
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCompanyInfoActivityTest {

    @Before
    public void setUp() {
        RegistrationDataCache.getInstance().setIndustries(null);
        RegistrationDataCache.getInstance().setProvinces(null);
    }

    private static ActivityController<SelectCompanyInfoActivity> open(int action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCompanyInfoActivity.class);
        intent.putExtra("extra_action", action);
        return Robolectric.buildActivity(SelectCompanyInfoActivity.class, intent).setup();
    }

    private static void tap(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(com.selrivo.youpu.R.id.lv_select);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void pickingAnIndustryReturnsItsCodeAndName() {
        SelectCompanyInfoActivity activity = open(0).get();
        tap(activity, 8);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        IndustryEntity industry = shadow.getResultIntent().getParcelableExtra("result_data");
        assertEquals("I", industry.getKey());
        assertEquals("信息传输、软件和信息技术服务业", industry.getValue());
    }

    @Test
    public void areaIsPickedProvinceCityDistrictAndBackGoesUpOneLevel() {
        SelectCompanyInfoActivity activity = open(1).get();
        tap(activity, 4); // 广东省
        tap(activity, 1); // 深圳市
        activity.onBackPressed(); // back to the cities of 广东省
        assertNull(shadowOf(activity).getResultIntent());
        tap(activity, 0); // 广州市
        tap(activity, 2); // 天河区

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("广东省 广州市 天河区", shadowOf(activity).getResultIntent().getStringExtra("result_data"));
    }

    @Test
    public void aMunicipalityIsNamedOnce() {
        SelectCompanyInfoActivity activity = open(1).get();
        tap(activity, 0); // 北京市
        tap(activity, 0); // 北京市
        tap(activity, 3); // 海淀区

        assertEquals("北京市 海淀区", shadowOf(activity).getResultIntent().getStringExtra("result_data"));
    }
}
