package com.galnovex.sns.im.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.ui.component.topbar.BaseTopFunc;
import com.galnovex.sns.im.ui.component.topbar.CommonBackTopBtnFunc;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * A screen with a top bar above the layout that init sets: a left function (back by default), the
 * title or a middle function, and the right functions. Each function is given by its class and
 * built with this activity.
 */
public abstract class SimpleTopbarActivity extends MFragmentActivity2 {

    /**
     * Set while a progress dialog that guards a request is showing; the screens clear it when the
     * request ends.
     */
    protected boolean isShowDialog;

    /**
     * The request code under which the contacts selector is started.
     */
    protected static final int REQUEST_SELECT_USER = 0x51;

    /**
     * The container of the right top bar functions.
     */
    protected ViewGroup rightFuncZone;

    private ContactsSelectHelper selectHelper;

    private final List<BaseTopFunc> topFuncs = new ArrayList<BaseTopFunc>();
    private TextView titleView;
    private TextView titleExtraView;
    private ImageView titleIconView;
    private TextView subTitleView;

    protected Object getTopbarTitle() {
        return null;
    }

    protected Class<?> getTopbarLeftFunc() {
        return CommonBackTopBtnFunc.class;
    }

    protected Class<?> getTopbarMiddleFunc() {
        return null;
    }

    protected Class<?>[] getTopbarRightFuncArray() {
        return null;
    }

    @Override
    public void setContentView(int layoutResID) {
        View root = getLayoutInflater().inflate(R.layout.im_simple_topbar_activity, null);
        ViewGroup content = (ViewGroup) root.findViewById(R.id.topbar_content);
        getLayoutInflater().inflate(layoutResID, content, true);
        super.setContentView(root);
        initTopbar(root);
    }

    @Override
    public void setContentView(View view) {
        View root = getLayoutInflater().inflate(R.layout.im_simple_topbar_activity, null);
        ViewGroup content = (ViewGroup) root.findViewById(R.id.topbar_content);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(root);
        initTopbar(root);
    }

    @Override
    public void showProgressDialog(String msg) {
        isShowDialog = true;
        super.showProgressDialog(msg);
    }

    private void initTopbar(View root) {
        topFuncs.clear();
        titleView = (TextView) root.findViewById(R.id.topbar_title);
        titleExtraView = (TextView) root.findViewById(R.id.topbar_title_extra);
        titleIconView = (ImageView) root.findViewById(R.id.topbar_title_icon);
        subTitleView = (TextView) root.findViewById(R.id.topbar_sub_title);
        rightFuncZone = (ViewGroup) root.findViewById(R.id.topbar_right);
        addFunc((ViewGroup) root.findViewById(R.id.topbar_left), getTopbarLeftFunc());
        Class<?> middle = getTopbarMiddleFunc();
        if (middle != null) {
            root.findViewById(R.id.topbar_title_layout).setVisibility(View.GONE);
            addFunc((ViewGroup) root.findViewById(R.id.topbar_middle), middle);
        } else {
            resetTopbarTitle(getTopbarTitle());
        }
        Class<?>[] rights = getTopbarRightFuncArray();
        if (rights != null) {
            for (Class<?> right : rights) {
                addFunc(rightFuncZone, right);
            }
        }
    }

    private void addFunc(ViewGroup container, Class<?> funcClass) {
        if (funcClass == null) {
            return;
        }
        final BaseTopFunc func = createFunc(funcClass);
        View view = func.initFuncView(getLayoutInflater());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                func.onclick(v);
            }
        });
        container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        topFuncs.add(func);
    }

    private BaseTopFunc createFunc(Class<?> funcClass) {
        try {
            try {
                return (BaseTopFunc) funcClass.getConstructor(Activity.class).newInstance(this);
            } catch (NoSuchMethodException e) {
                Constructor<?> constructor = funcClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                BaseTopFunc func = (BaseTopFunc) constructor.newInstance();
                func.setActivity(this);
                return func;
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot build top bar function " + funcClass.getName(), e);
        }
    }

    /**
     * Runs reView on every top bar function, so each follows the screen's current state.
     */
    public void refreshFuncView() {
        for (BaseTopFunc func : topFuncs) {
            func.reView();
        }
    }

    /**
     * The title: a CharSequence as it is, an Integer as a string resource, null as empty.
     */
    public void resetTopbarTitle(Object title) {
        if (titleView == null) {
            return;
        }
        if (title instanceof Integer) {
            titleView.setText((Integer) title);
        } else {
            titleView.setText(title == null ? "" : title.toString());
        }
        titleExtraView.setVisibility(View.GONE);
        titleIconView.setVisibility(View.GONE);
    }

    public void resetTopbarTitleWithExtra(String title, String extra) {
        resetTopbarTitle(title);
        if (titleExtraView != null && !TextUtils.isEmpty(extra)) {
            titleExtraView.setText(extra);
            titleExtraView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * As resetTopbarTitleWithExtra, with an icon after the title (e.g. the muted mark).
     */
    public void resetTopbarTitleWithExtra(String title, String extra, int iconRes) {
        resetTopbarTitleWithExtra(title, extra);
        if (titleIconView != null) {
            titleIconView.setImageResource(iconRes);
            titleIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The line under the title; hidden when empty.
     */
    public void resetSubTopTitle(String subTitle) {
        if (subTitleView == null) {
            return;
        }
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
    }

    /**
     * Listens for the people picked in the contacts selector under procId; the whole selection
     * then goes to processUserSelect on the UI thread.
     */
    protected void startSelectUser(String procId) {
        startSelectUser(procId, null);
    }

    /**
     * As startSelectUser(procId), with the people the selector starts with.
     */
    protected void startSelectUser(String procId, List<ISelectUser> initSelectDatas) {
        if (selectHelper == null) {
            selectHelper = new ContactsSelectHelper();
        }
        selectHelper.startSelectUser(procId, procId + getClass().getSimpleName(), initSelectDatas, 0,
                new ICallback<List<ISelectUser>>() {
                    @Override
                    public void onResult(final List<ISelectUser> result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processUserSelect(result);
                            }
                        });
                    }
                });
    }

    /**
     * The people picked after startSelectUser.
     */
    protected void processUserSelect(List<ISelectUser> result) {
    }

    @Override
    protected void onDestroy() {
        if (selectHelper != null) {
            selectHelper.clear();
            selectHelper = null;
        }
        super.onDestroy();
    }
}
