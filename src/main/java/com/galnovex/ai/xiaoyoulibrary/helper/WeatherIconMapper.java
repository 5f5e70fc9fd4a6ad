/*
 * Maps a Chinese weather description to an icon resource id from ResourceIds.WeatherIconResources
 * by testing substrings in a fixed order.
 */
package com.galnovex.ai.xiaoyoulibrary.helper;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

public class WeatherIconMapper{
    /**
     * weather must not be null, since equals and contains are called on it. The first matching
     * test wins, so the order decides overlaps. "雨加雪" is tested exactly before "雪" and "雨" and so
     * gets its own icon, while "雷阵雨" contains "雨" and returns xyaiic_yu before "雷" is tested. Text
     * that matches no test falls back to xyaiic_wumai.
     */
    public static int getWeatherIconId(String weather){
        //雨加雪
        if(weather.equals("雨加雪")){
            return ResourceIds.WeatherIconResources.xyaiic_yujiaxue;
        }else if(weather.contains("雪")){
            return ResourceIds.WeatherIconResources.xyaiic_xue;
        }else if(weather.contains("雨")){
            return ResourceIds.WeatherIconResources.xyaiic_yu;
        }else if(weather.contains("云")){
            return ResourceIds.WeatherIconResources.xyaiic_duoyun;
        }else if(weather.contains("雷")){
            return ResourceIds.WeatherIconResources.xyaiic_leidian;
        }else if(weather.contains("风")){
            return ResourceIds.WeatherIconResources.xyaiic_feng;
        }else if(weather.contains("晴")){
            return ResourceIds.WeatherIconResources.xyaiic_qing;
        }else if(weather.contains("沙尘暴")){
            return ResourceIds.WeatherIconResources.xyaiic_shachenbao;
        }else if(weather.contains("台风")){
            return ResourceIds.WeatherIconResources.xyaiic_taifeng;
        }else if(weather.contains("晚间多云")){
            return ResourceIds.WeatherIconResources.xyaiic_wanjianduoyun;
        }else if(weather.contains("雾")){
            return ResourceIds.WeatherIconResources.xyaiic_wumai;
        }else if(weather.contains("雪")){
            return ResourceIds.WeatherIconResources.xyaiic_xue;
        }else if(weather.contains("阴")){
            return ResourceIds.WeatherIconResources.xyaiic_yin;
        }else if(weather.contains("雨")){
            return ResourceIds.WeatherIconResources.xyaiic_yu;
        }else if(weather.contains("浮尘")){
            return ResourceIds.WeatherIconResources.xyaiic_fuchen;
        }else{
            return ResourceIds.WeatherIconResources.xyaiic_wumai;
        }
    }
}
