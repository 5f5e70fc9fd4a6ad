/*
 * Holds the views of one merged-conversation favorite row, each looked up once by id. The adapter
 * fills txt1 to txt3 with up to three message previews and attaches the click that opens the full
 * conversation to container.
 */
package com.selrivo.youpu.fav.adapter.combine;

import android.view.View;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.FavoriteRowViewHolder;

public class CombineViewHolder extends FavoriteRowViewHolder {

    TextView firstText;
    TextView secondText;
    TextView thirdText;
    View container;

    public CombineViewHolder(View view) {
        super(view);
        firstText = (TextView)view.findViewById(R.id.txt1);
        secondText = (TextView)view.findViewById(R.id.txt2);
        thirdText = (TextView)view.findViewById(R.id.txt3);
        container = view.findViewById(R.id.container);
    }

}
