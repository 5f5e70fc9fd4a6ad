package com.selrivo.youpu.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.reg.entity.AreaEntity;
import com.selrivo.youpu.reg.entity.CityEntity;
import com.selrivo.youpu.reg.entity.IndustryEntity;
import com.selrivo.youpu.reg.entity.ProvinceEntity;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the industry (extra_action 0: result_data is an IndustryEntity) or the area (extra_action
 * 1: province, city and district, result_data is their names) of a new company. The lists are
 * kept in RegistrationDataCache; they are filled from the app's resources the first time.
 */
public class SelectCompanyInfoActivity extends MFragmentActivity implements AdapterView.OnItemClickListener {

    private int action;
    private ListView listView;
    private NavBar navBar;
    /** For the area: the province and city chosen so far. */
    private ProvinceEntity province;
    private CityEntity city;

    private final AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            if (v.getId() == R.id.nav_left_bt) {
                onBackPressed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_company_info);
        action = getIntent().getIntExtra("extra_action", 0);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitle(action == 0 ? R.string.select_industry : R.string.select_area);
        navBar.setOnClickListener(clickListener);
        listView = (ListView) findViewById(R.id.lv_select);
        listView.setOnItemClickListener(this);
        loadData();
        showList();
    }

    private void loadData() {
        RegistrationDataCache cache = RegistrationDataCache.getInstance();
        if (action == 0 && (cache.getIndustries() == null || cache.getIndustries().isEmpty())) {
            String[] keys = getResources().getStringArray(R.array.industry_keys);
            String[] names = getResources().getStringArray(R.array.industry_names);
            List<IndustryEntity> industries = new ArrayList<IndustryEntity>();
            for (int i = 0; i < keys.length && i < names.length; i++) {
                industries.add(new IndustryEntity(keys[i], names[i]));
            }
            cache.setIndustries(industries);
        } else if (action == 1 && (cache.getProvinces() == null || cache.getProvinces().isEmpty())) {
            InputStreamReader reader = new InputStreamReader(getResources().openRawResource(R.raw.areas));
            try {
                List<ProvinceEntity> provinces = new Gson().fromJson(reader, new TypeToken<List<ProvinceEntity>>() {
                }.getType());
                cache.setProvinces(provinces);
            } finally {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void showList() {
        List<String> names = new ArrayList<String>();
        if (action == 0) {
            for (IndustryEntity industry : RegistrationDataCache.getInstance().getIndustries()) {
                names.add(industry.getValue());
            }
        } else if (province == null) {
            for (ProvinceEntity p : RegistrationDataCache.getInstance().getProvinces()) {
                names.add(p.getName());
            }
        } else if (city == null) {
            for (CityEntity c : province.getCityList()) {
                names.add(c.getName());
            }
        } else {
            for (AreaEntity a : city.getAreaEntities()) {
                names.add(a.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_select_company_info, R.id.tv_name, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        if (action == 0) {
            data.putExtra("result_data", RegistrationDataCache.getInstance().getIndustries().get(position));
        } else if (province == null) {
            province = RegistrationDataCache.getInstance().getProvinces().get(position);
            showList();
            return;
        } else if (city == null) {
            city = province.getCityList().get(position);
            showList();
            return;
        } else {
            AreaEntity area = city.getAreaEntities().get(position);
            String prefix = province.getName().equals(city.getName())
                    ? city.getName() : province.getName() + " " + city.getName();
            data.putExtra("result_data", prefix + " " + area.getName());
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (city != null) {
            city = null;
            showList();
        } else if (province != null) {
            province = null;
            showList();
        } else {
            super.onBackPressed();
        }
    }
}
