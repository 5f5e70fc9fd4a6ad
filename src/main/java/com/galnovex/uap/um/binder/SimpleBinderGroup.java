/*
 * Holds binders keyed by control and bind field so that one call can bind or collect all of them.
 * dataBinding forwards to bindingAll, and dataCollect() forwards to collectAll. Every other
 * IBinder method throws an Error, since the group has no control, data source or value of its own.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.log.ULog;

import java.util.Collection;
import java.util.HashMap;

public class SimpleBinderGroup implements IBinderGroup
{
    /**
     * A binder added for a control and field already present replaces the earlier one; the same
     * control under another field adds a second entry.
     */
    private HashMap<BindKey, IBinder> mBinderGroup = new HashMap<BindKey, IBinder>();
    
    private boolean mIsAutoCollect = true;
    
    @Override
    public void addBinderToGroup(int key, IBinder binder)
    {
        // The key is ignored; binders are keyed by their control and field.
        this.addBinderToGroup(binder);
        
    }
    
    @Override
    public void addBinderToGroup(IBinder binder)
    {
        View control = binder.getControl();
        if (control == null)
        {
            // This is an Error, not an Exception, so ordinary catch (Exception) blocks do not
            // absorb it.
            throw new Error("绑定控件不能为空");
        }
        
        BindKey key = new BindKey();
        key.view = control;
        // The key copies the field at add time, so changing the binder's field later does not move
        // its entry.
        key.bindfield = binder.getBindInfo().getBindField();
        mBinderGroup.put(key, binder);
    }
    
    private static class BindKey
    {
        public String bindfield;
        
        public View view;
        
        @Override
        public boolean equals(Object o)
        {
            if (o == null || !(o instanceof BindKey))
            {
                return false;
            }
            
            BindKey target = (BindKey)o;
            return target.view.equals(this.view) && target.bindfield.equals(this.bindfield);
        }
        
        @Override
        public int hashCode()
        {
            // The two hashes are combined with a bitwise AND; equal keys always give equal hashes,
            // which is all HashMap requires.
            return this.view.hashCode() & this.bindfield.hashCode();
        }
    }
    
    @Override
    public void bindingAll()
    {
        // Iterates in HashMap order, so binders run in no fixed order.
        Collection<IBinder> binders = values();
        for (IBinder binder : binders)
        {
            if (binder != null)
            {
                if (ULog.isLogable())
                {
                    ULog.logBinder(binder);
                }
                binder.dataBinding();
            }
        }
    }

    @Override
    public void collectAll()
    {
        Collection<IBinder> binders = values();
        for (IBinder binder : binders)
        {
            if (binder != null)
            {
                if (ULog.isLogable())
                {
                    ULog.logBinder(binder);
                }
                binder.dataCollect();
            }
        }
    }
    
    @Override
    public void setBindInfo(BindInfo bindInfo)
    {
        // Each accessor below throws for the same reason: a group carries no single bind info,
        // data source, control or value.
        throw new Error("BinderGroup not support the bindinfo");
    }
    
    @Override
    public BindInfo getBindInfo()
    {
        throw new Error("BinderGroup not support the bindinfo");
    }
    
    @Override
    public void setDataSource(IUMContextAccessor dataProvider)
    {
        throw new Error("BinderGroup not support the data source");
    }
    
    @Override
    public IUMContextAccessor getDataSource()
    {
        throw new Error("BinderGroup not support the data source");
    }
    
    @Override
    public void setControl(View control)
    {
        throw new Error("BinderGroup not support the view");
    }
    
    @Override
    public View getControl()
    {
        throw new Error("BinderGroup not support the view");
    }
    
    @Override
    public Object getValue()
    {
        throw new Error("BinderGroup not support the getvalue");
    }
    
    @Override
    public void dataBinding()
    {
        bindingAll();
    }
    
    @Override
    public void dataCollect(String str)
    {
        throw new Error("BinderGroup not support the data collect value");
    }
    
    @Override
    public void dataCollect()
    {
        collectAll();
    }
    
    @Override
    public boolean isAutoCollect()
    {
        return mIsAutoCollect;
    }
    
    @Override
    public void setAutoCollect(boolean autocollect)
    {
        this.mIsAutoCollect = autocollect;
    }
    
    @Override
    public Collection<IBinder> values()
    {
        // Returns the map's live view, so adding binders while bindingAll or collectAll iterates
        // would make that iteration fail.
        return mBinderGroup.values();
    }
}
