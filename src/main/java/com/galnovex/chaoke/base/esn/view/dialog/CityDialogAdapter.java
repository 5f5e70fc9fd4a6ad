package com.galnovex.chaoke.base.esn.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galnovex.chaoke.base.esn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Bottom sheet with a province wheel and a city wheel (from the bundled area list); the buttons
 * tv_city_ok and tv_city_cancel go to the given listener, which reads the choice.
 */
public class CityDialogAdapter extends DialogAdapter implements OnWheelChangedListener {

    private final View.OnClickListener mOnClickListener;
    private final List<String> mProvinces = new ArrayList<String>();
    private final List<String[]> mCities = new ArrayList<String[]>();
    private WheelView mProvinceWheel;
    private WheelView mCityWheel;

    public CityDialogAdapter(Context context, View.OnClickListener onClickListener) {
        super(context);
        mOnClickListener = onClickListener;
        loadAreas();
    }

    private void loadAreas() {
        try {
            InputStream in = mContext.getResources().openRawResource(R.raw.areas);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONArray provinces = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject province = provinces.getJSONObject(i);
                mProvinces.add(province.getString("name"));
                JSONArray cities = province.getJSONArray("city");
                String[] names = new String[cities.length()];
                for (int j = 0; j < cities.length(); j++) {
                    names[j] = cities.getJSONObject(j).getString("name");
                }
                mCities.add(names);
            }
        } catch (Exception e) {
            // no area list: the wheels stay empty
            mProvinces.clear();
            mCities.clear();
        }
    }

    @Override
    public View getContentView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ckp_dialog_city, null);
        view.findViewById(R.id.tv_city_ok).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.tv_city_cancel).setOnClickListener(mOnClickListener);
        mProvinceWheel = (WheelView) view.findViewById(R.id.province);
        mCityWheel = (WheelView) view.findViewById(R.id.city);
        mProvinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mProvinces.toArray(new String[0])));
        mProvinceWheel.addChangingListener(this);
        updateCities();
        return view;
    }

    private void updateCities() {
        int index = mProvinceWheel.getCurrentItem();
        String[] cities = index < mCities.size() ? mCities.get(index) : new String[0];
        mCityWheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cities));
        mCityWheel.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mProvinceWheel) {
            updateCities();
        }
    }

    public String getCurrentProvince() {
        int index = mProvinceWheel.getCurrentItem();
        return index < mProvinces.size() ? mProvinces.get(index) : "";
    }

    public String getCurrentCity() {
        int province = mProvinceWheel.getCurrentItem();
        if (province >= mCities.size()) {
            return "";
        }
        String[] cities = mCities.get(province);
        int index = mCityWheel.getCurrentItem();
        return index < cities.length ? cities[index] : "";
    }

    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getDialogTheme() {
        return R.style.action_sheet;
    }

    @Override
    public int getWindowAnimations() {
        return R.style.action_sheet_animation;
    }
}
