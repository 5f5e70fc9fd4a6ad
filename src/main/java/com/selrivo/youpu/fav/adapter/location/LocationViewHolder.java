/*
 * Holds the address text, clickable container and map image of a location favorite row, found once
 * at inflation so every bind reuses the same view references.
 */
package com.selrivo.youpu.fav.adapter.location;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.FavoriteRowViewHolder;

public class LocationViewHolder extends FavoriteRowViewHolder {

    public TextView locationDesc;

    public View container;

    public ImageView location;

    public LocationViewHolder(View rootView) {
        super(rootView);
        this.locationDesc = (TextView) rootView.findViewById(R.id.location_desc);
        this.container = (View) rootView.findViewById(R.id.container);
        this.location = (ImageView)rootView.findViewById(R.id.location);
    }

}
