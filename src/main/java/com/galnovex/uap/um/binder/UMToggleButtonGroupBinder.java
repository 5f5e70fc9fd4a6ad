/*
 * Treats a UMToggleButtonGroup as a single-choice field keyed by each child's getMValue().
 * dataBinding finds the first child whose value equals the bound string, switches it on and passes
 * it to the group's onTabClick. dataCollect walks the children and stores the value of the first
 * one that is on.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.UMToggleButton;
import com.galnovex.uap.um.control.UMToggleButtonGroup;
import com.galnovex.uap.um.core.IUMContextAccessor;

public class UMToggleButtonGroupBinder extends UMBinder {

    public UMToggleButtonGroupBinder(IUMContextAccessor ctxAccessor) {
        super(ctxAccessor);
    }

    @Override
    public void dataBinding() {
        View control = getControl();
        Object object = getValue();
        String text = object.toString();
        if (control instanceof UMToggleButtonGroup) {
            UMToggleButtonGroup group = (UMToggleButtonGroup) control;
            for(int i =0;i<group.getChildCount();i++){
                // Every child is cast to UMToggleButton, so a group holding any other kind of view
                // throws ClassCastException here.
                UMToggleButton button = (UMToggleButton) group.getChildAt(i);
                // If no child matches, nothing is switched or clicked and the group keeps its
                // current selection.
                if(text.equals(button.getMValue())){
                    button.switch_(true);
                    group.onTabClick(button);
                    break;
                }
            }
        }
    }

    @Override
    public void dataCollect(String sender) {
        View control = getControl();
        if (control instanceof UMToggleButtonGroup) {
            UMToggleButtonGroup group = (UMToggleButtonGroup) control;
            for(int i =0;i<group.getChildCount();i++){
                UMToggleButton button = (UMToggleButton) group.getChildAt(i);
                if(button.isOn()){
                    // Only the first button that is on is stored; if none is on, the field is left
                    // as it was rather than cleared.
                    getDataSource().setValue(getBindInfo().getBindField().toString(),button.getMValue());
                    return;
                }
            }
        }
    }

}
