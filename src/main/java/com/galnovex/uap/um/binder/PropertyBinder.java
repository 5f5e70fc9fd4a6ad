/*
 * Pushes the result of an expression into a named property of a third-party control. The bind
 * field holds the expression, which UMParser evaluates against the data source and the activity.
 */
package com.galnovex.uap.um.binder;

import android.content.Context;
import android.view.View;

import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.lexer.UMParser;

public class PropertyBinder extends UMBinder
{
    
    private String mProperty = "";
    
    public PropertyBinder(IUMContextAccessor dataSource, View control, String propertyName, String fieldName)
    {
        super(dataSource);
        
        mProperty = propertyName;
        setControl(control);
        setBindInfo(new BindInfo(fieldName));
        // Binding runs inside the constructor, so the data source and the control must be ready
        // when the binder is created.
        dataBinding();
    }
    
    @Override
    public void dataBinding()
    {
        if (Common.isEmpty(mProperty) == false)
        {
            View control = getControl();
            Context context = control.getContext();
            // An empty property name, or any control that is not a UMThirdControl inside a
            // UMActivity, is skipped without notice.
            if (control instanceof UMThirdControl && context instanceof UMActivity)
            {
                UMActivity activity = (UMActivity)context;
                UMThirdControl thirdControl = (UMThirdControl)control;
                
                UMParser exprParser = new UMParser();
                String value =
                    exprParser.parseExpr(getBindInfo().getBindField(), getDataSource(), activity);
                thirdControl.setProperty(mProperty, value);
            }
        }
    }
    
    /**
     * One-way binding: nothing is collected back from the property.
     */
    @Override
    public void dataCollect(String str)
    {

    }
    
}
