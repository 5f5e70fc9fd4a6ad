/*
 * Binds a string from the data source into a DynamicView, which loads it together with the data
 * source. In one-shot mode the bound field is emptied after a load. Collected values are written
 * back to the field and reported through onDataChanged.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.DynamicView;
import com.galnovex.uap.um.core.IUMContextAccessor;

public class DynamicViewBinder extends UMBinder
{
    public DynamicViewBinder(IUMContextAccessor accessor)
    {
        super(accessor);
    }
    
    /**
     * Every instance's dataCollect writes to this shared static field, so it holds the bind field
     * of whichever binder collected last.
     */
    public static String str = null;
    
    @Override
    public void dataBinding()
    {
        dataBinding(getValue().toString());
    }
    
    private boolean justOne = false;
    
    public void setJustOne(boolean justOne)
    {
        this.justOne = justOne;
    }
    
    public void dataBinding(String js)
    {
        View view = getControl();
        // An empty string loads nothing and leaves the field untouched.
        if (!js.equals(""))
        {
            if (view instanceof DynamicView)
            {
                ((DynamicView)view).loadDynamicView(js, getDataSource());
                view.requestLayout();
            }
            // When justOne is set, the field holds "" once a non-empty value has been handled.
            if (justOne)
            {
                getDataSource().setValue(getBindInfo().getBindField(), "");
            }
        }
    }
    
    @Override
    public boolean isAutoCollect()
    {
        // Returns false whatever setAutoCollect is given, since setAutoCollect ignores its
        // argument; values arrive only through dataCollect(String).
        return false;
    }
    
    @Override
    public void dataCollect(String value)
    {
        str = getBindInfo().getBindField().toString();
        getDataSource().setValue(str, value);
        onDataChanged(value);
    }
    
    @Override
    public void dataCollect()
    {
        
    }

    @Override
    public void setAutoCollect(boolean autocollect)
    {
        
    }
    
}
