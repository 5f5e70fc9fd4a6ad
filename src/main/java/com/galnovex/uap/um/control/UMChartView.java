/*
 * A chart view built on umpchartview that turns string properties into chart settings and parses a
 * JSON "datasource" into chartdata series. setProperty dispatches by key: recognised keys set
 * chart options, a few keys are accepted and ignored, and all others fall through to the inherited
 * mControl. ChartDataParser rebuilds the series list, hands it to setSerisedata and invalidates
 * the view so it redraws. Binders come from mControl and use UMChartViewBinder.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.chartdata;
import com.galnovex.uap.um.base.umpchartview;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMChartViewBinder;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMChartView extends umpchartview implements IBindingAble {
    /**
     * Set only by the "id" property; it stays null until then.
     */
    private String mId=null;
    private List<chartdata> list=null;
    int halign;
    int valign;

    public String getMId() {
        return mId;
    }

    public UMChartView(Context context) {
        super(context);
    }

    public UMChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UMChartView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    public void setProperty(String key, String value) {
         // Only "id" is matched case-sensitively, so "ID" falls through to mControl while every
         // other key ignores case.
         if(key.equals("id"))
         {
             mId=new String(value);
         }
         else if(key.equalsIgnoreCase("datasource")) {
             ChartDataParser(value);
         }
         else if(key.equalsIgnoreCase("dockstylename")){
             setDockStyleName(value);
         }
         else if(key.equalsIgnoreCase("appearancename")){
             setAppearanceName(value);
         }
         else if(key.equalsIgnoreCase("palettename")){
             setPaletteName(value);
         }else if(key.equalsIgnoreCase("useanimation")){
         }
        else if(key.equalsIgnoreCase("type")){
         }
        else if(key.equalsIgnoreCase("rotated")){
             // Boolean.valueOf yields true only for "true" in any case; any other text, including
             // null, gives false.
             this.setRotated(Boolean.valueOf(value));
        }
        else if(key.equalsIgnoreCase("ishittestenabled")){
             this.setIsHitTestEnabled(Boolean.valueOf(value));
         }
        else if(key.equalsIgnoreCase("axisxlabelangle")){
             // Float.valueOf throws NumberFormatException for text that is not a number, and only
             // JSONException is caught anywhere in this class.
             this.setAxisXLabelAngle(Float.valueOf(value));

         }
        else if(key.equalsIgnoreCase("axisylabelangle")){
             this.setAxisYLabelAngle(Float.valueOf(value));
         }
        else if(key.equalsIgnoreCase("begintext")){
             this.setBeginText(value);
         }
        else if(key.equalsIgnoreCase("endtext")){
             this.setEndText(value);
         }
        else if(key.equalsIgnoreCase("seriespointhited")){
         }else if(key.equalsIgnoreCase("background-color")){
            // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a colour name, and
            // throws IllegalArgumentException otherwise.
            this.setBackgroundColor(Color.parseColor(value));

        }else if(key.equalsIgnoreCase("background-img")){
            this.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.loadIdImage(value, this.getContext())));
        }else{
            mControl.setProperty(key, value);
        }
    }
    /**
     * Expects
     * {"ChartData":[{"seriseName":..,"chartType":int,"data":[{"key":..,"value":..,"id":..}]}]} and
     * builds one chartdata per series.
     */
    public void ChartDataParser(String json)
    {
        // The same list object is reused and cleared on every call; a null or empty string clears
        // it but skips setSerisedata and invalidate.
        if(list==null)
            list=new ArrayList<chartdata>();
        else
            list.clear();

        if(json!=null&&json.length()>0){
            JSONObject js;
            // If a JSONException occurs partway through, the series already added stay in the
            // list, but setSerisedata and invalidate are not reached.
            try {
                js = new JSONObject(json);
                JSONArray serisearray=js.getJSONArray("ChartData");

                for(int i=0;i<serisearray.length();i++){

                    JSONObject serise = (JSONObject) serisearray.opt(i);
                    chartdata chartdatas=new chartdata();
                    chartdatas.setSeriseName(serise.getString("seriseName"));
                    // getInt throws if chartType is missing or not numeric, which ends the whole
                    // parse through the catch below.
                    chartdatas.setChartType(serise.getInt("chartType"));


                        JSONArray data=serise.getJSONArray("data");
                        List<String>keylist=new ArrayList<String>();
                        List<String>valuelist=new ArrayList<String>();
                        List<String>idlist=new ArrayList<String>();

                        for(int j=0;j<data.length();j++){
                            JSONObject obj=data.getJSONObject(j);
                            keylist.add(obj.getString("key"));
                            valuelist.add(obj.getString("value"));
                            // A missing id becomes "", which keeps the key, value and id arrays
                            // the same length and aligned by index; for example,
                            // [{"key":"Q1","value":"10"}] gives ["Q1"], ["10"] and [""].
                            try{
                            idlist.add(obj.getString("id"));}catch (Exception e){idlist.add("");}
                        }
                        // The three lists always grow together, so these arrays have equal sizes.
                        String[] keyarray=new String[keylist.size()];
                        String[] valuearray=new String[valuelist.size()];
                        String[] idarray=new String[idlist.size()];

                        chartdatas.setKeyArr(keylist.toArray(keyarray));
                        chartdatas.setValueArr(valuelist.toArray(valuearray));
                        chartdatas.setId(idlist.toArray(idarray));
                        list.add(chartdatas);
                    }
                // setSerisedata runs once, after every series has parsed.
                this.setSerisedata(list);
                    this.invalidate();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
	public void setProperty(UMAttributeSet umas) {
		mControl.setProperty(umas);
	}

	@Override
	public String getProperty(String key) {
		// Always returns null, so property reads through this control get nothing back.
		return null;
	}

	@Override
	public IBinder getBinder(boolean notCreateWhenNull) {
		return mControl.getBinder(this, UMChartViewBinder.class, notCreateWhenNull);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMChartViewBinder.class);
	}

	@Override
	public void setBinder(IBinder ibinder) {
		mControl.setBinder(ibinder);
	}
}
