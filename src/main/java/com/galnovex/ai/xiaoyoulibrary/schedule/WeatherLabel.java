/*
 * Fills a weather card from a JSON result. createView inflates the card layout; renderData then
 * looks up the card's icon and labels and writes city, date, description, weather text and
 * temperatures into them. Nothing is written when the view or the result is null.
 */
package com.galnovex.ai.xiaoyoulibrary.schedule;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.helper.WeatherIconMapper;
import com.galnovex.ai.xiaoyoulibrary.schedule.callback.ResultCallback2;
import com.galnovex.sns.im.entity.YYMessage;

import org.json.JSONObject;

public class WeatherLabel extends BaseCard implements View.OnClickListener {

    private ImageView weatherIcon;
    private TextView cityText;
    private TextView dateText;
    private TextView tempText;
    private TextView highTempText;
    private TextView lowTempText;
    private TextView weatherText;
    private TextView descText;


    public WeatherLabel(Activity activity){
        super(activity);
    }

    @Override
    public View createView() {
        // With a null root, no parent layout params are created for the card's root view, so its
        // layout_ attributes are not applied here.
        return activity.getLayoutInflater().inflate(ResourceIds.ChatLayouts.xy_weather_label, null);
    }

    @Override
    public void renderData(View view, JSONObject result, ResultCallback2 clickCallback) {
        if(view!=null) {
            // Views are looked up again on every call and stored in fields, so the fields always
            // refer to the last view rendered.
            weatherIcon = (ImageView) view.findViewById(ResourceIds.ChatIds.iv_temp);
            cityText = (TextView) view.findViewById(ResourceIds.ChatIds.tv_city);
            dateText = (TextView) view.findViewById(ResourceIds.ChatIds.tv_date);
            tempText = (TextView) view.findViewById(ResourceIds.ChatIds.tv_temp);
            highTempText = (TextView) view.findViewById(ResourceIds.ChatIds.tv_high_temp);
            lowTempText = (TextView) view.findViewById(ResourceIds.ChatIds.tv_low_temp);
            weatherText = (TextView) view.findViewById(ResourceIds.ChatIds.tv_weather);
            descText = (TextView) view.findViewById(ResourceIds.ChatIds.tv_weather_des);
            if(result!=null) {
                // optString yields an empty string for a missing key, so an absent field clears
                // its label instead of throwing.
                String weatherDesc = result.optString("weatherDescription");
                descText.setText(weatherDesc);
                String cityName = result.optString("city");
                cityText.setText(cityName);
                String maxTem = result.optString("maxTemp");
                String minTem = result.optString("minTemp");
                String tem1 = result.optString("currentTemp");
                // Without currentTemp, a range is shown at the smaller size 28. For example,
                // minTemp 12度 and maxTemp 20度 become 12~20℃, each value cut at its first 度. With
                // currentTemp, that value is shown as given at size 34.
                if (TextUtils.isEmpty(tem1)) {
                    tempText.setText(minTem.split("度")[0] + "~" + maxTem.split("度")[0] + "℃");
                    tempText.setTextSize(28);
                }else {
                    tempText.setText(tem1);
                    tempText.setTextSize(34);
                }
                String high = maxTem;
                // An empty maxTemp is shown as the empty string; otherwise 20度 becomes 最高20℃. The
                // low label below follows the same rule with 最低.
                if (!TextUtils.isEmpty(maxTem)) {
                    high = "最高" + maxTem.split("度")[0] + "℃";
                }
                highTempText.setText(high);
                String low = minTem;
                if (!TextUtils.isEmpty(minTem)) {
                    low = "最低" + minTem.split("度")[0] + "℃";
                }
                lowTempText.setText(low);
                String weatherInfo = result.optString("weather");
                weatherText.setText(weatherInfo);
                // The icon is set as a background from the resource id the mapper returns for the
                // weather text.
                weatherIcon.setBackgroundResource(WeatherIconMapper.getWeatherIconId(weatherInfo));
                String date = result.optString("time");
                dateText.setText(date);
            }
        }
    }

    @Override
    public void renderMessage(View view, YYMessage message, ResultCallback2 clickCallback) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
