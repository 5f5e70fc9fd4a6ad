/*
 * Shows a map screen by filling the activity window with a LinearLayout that holds a UMMapView,
 * then passing launch Intent extras to the view as properties. The configured "mapsdk" value is
 * read from ApplicationContext before the view is built. An "auto" extra equal to true takes
 * priority over a "posx"/"posy" pair.
 */
package com.galnovex.uap.um.control;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.core.UMActivity;

public class UMMapActivity extends UMActivity {
    private UMMapView mapView = null;
    /**
     * Becomes the whole content view in onCreate, so the map view added to it fills the screen.
     */
    LinearLayout mapContainer = null;

    @Override
    public void onInit(Bundle bundle) {

    }

    @Override
    public void onAfterInit() {

    }

    @Override
    public String getContextName() {
        return null;
    }

    @Override
    public String getNameSpace() {
        return null;
    }

    @Override
    public String getControllerName() {
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapContainer = new LinearLayout(this);
        this.setContentView(mapContainer);
        Intent intent = getIntent();

        // 获取配置信息
        String sdkName = ApplicationContext.getCurrent(this).getValue("mapsdk");
        // The comparison ignores case, so a configured value of "GAODE" also selects this branch.
        if(sdkName.equalsIgnoreCase("gaode")){
            mapView = new UMMapView(this);
            mapContainer.addView(mapView);
            // Any "auto" value other than true falls through, so auto="false" with posx and posy
            // present still sets a position.
            if(intent.hasExtra("auto")&& intent.getStringExtra("auto").equalsIgnoreCase("true")) {
                mapView.setProperty("auto", "true");
            }
            else if(intent.hasExtra("posx") && intent.hasExtra("posy")) {
                String posx = intent.getStringExtra("posx");
                String posy = intent.getStringExtra("posy");
                mapView.setProperty("posx", posx);
                mapView.setProperty("posy", posy);
            }
        }else{
        	mapView = new UMMapView(this);
            mapContainer.addView(mapView);
            if(intent.hasExtra("auto")&& intent.getStringExtra("auto").equalsIgnoreCase("true")) {
                mapView.setProperty("auto", "true");
            }
            else if(intent.hasExtra("posx") && intent.hasExtra("posy")) {
                String posx = intent.getStringExtra("posx");
                String posy = intent.getStringExtra("posy");
                mapView.setProperty("posx", posx);
                mapView.setProperty("posy", posy);
            }
        }
    }
}
