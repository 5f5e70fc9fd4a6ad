/*
 * Highlights a pressed row, or any of its direct children, in blue. The row's saved background is
 * put back when the touch ends or is cancelled.
 */
package com.galnovex.uap.um.binder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.uap.um.base.UMListViewBase;

public class ListViewLineToucher implements View.OnTouchListener
{
    private Drawable mBackground = null;
    
    public ListViewLineToucher(UMListViewBase listView, View view)
    {
        // Saved once from the row, so a touched child also gets this row background back on
        // release, not its own.
        mBackground = view.getBackground();
        view.setOnTouchListener(this);
        
        if (view instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup)view;
            for (int i = 0; i < vg.getChildCount(); i++)
            {
                // Only direct children are hooked; deeper descendants get no listener from here.
                vg.getChildAt(i).setOnTouchListener(this);
            }
        }
        
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean isSelector = false;
        // Blue is set on every event, including moves. Only ACTION_UP or ACTION_CANCEL restores
        // the background.
        v.setBackgroundColor(Color.BLUE);
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            v.setBackgroundColor(Color.BLUE);
            isSelector = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            v.setBackgroundDrawable(mBackground);
            isSelector = true;
        }
        // Down, up and cancel are consumed; move events return false, so they are not consumed
        // here.
        return isSelector;
    }
    
}
