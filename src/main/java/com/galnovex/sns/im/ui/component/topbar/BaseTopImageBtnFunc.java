package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.galnovex.sns.im.R;

/**
 * A top bar function shown as an icon.
 */
public abstract class BaseTopImageBtnFunc extends BaseTopFunc {

    protected View funcView;
    protected ImageView imageView;

    public BaseTopImageBtnFunc(Activity activity) {
        super(activity);
    }

    public abstract int getFuncIcon();

    @Override
    public View initFuncView(LayoutInflater inflater) {
        funcView = inflater.inflate(R.layout.button_topbar_image, null);
        funcView.setId(getFuncId());
        imageView = (ImageView) funcView.findViewById(R.id.topbar_func_icon);
        imageView.setImageResource(getFuncIcon());
        return funcView;
    }

    protected View getFuncView() {
        return funcView;
    }

    protected ImageView getImageView() {
        return imageView;
    }
}
