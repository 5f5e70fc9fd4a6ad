/*
 * Shows child views as swipeable pages in an AutoScrollViewPager, with a row of dot indicators
 * near the bottom. addView is overridden: each child goes into the adapter's list and adds one
 * dot, and the adapter hands those views back to the pager by position. A page change updates
 * currentNum and the dots. It also raises "onnextflipper" or "onpreviousflipper" through
 * ThirdControl, taken from the page index by default or from the swipe direction in dynamic mode.
 * viewindex, flippertype, hasdot and isScroll are handled here; other keys and all events go to
 * ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.control.imageflipper.AutoScrollViewPager;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class UMViewFlipper extends FrameLayout implements UMControl {

    private MyAdapter adapter;
    private AutoScrollViewPager view_pager;
    private Context mContext = null;
    private ThirdControl mControl = new ThirdControl(this);
    private LinearLayout ll = null;
    private ArrayList<ImageView> indicator_imgs = new ArrayList<ImageView>();
    /**
     * Both dot drawables and hasDot are static, so every flipper shares them, and the last hasdot
     * setting wins.
     */
    public static Drawable dotcurrent = BitmapUtil.getDrawableFromSrc("",
            "dotcurrent.png");
    public static Drawable dotothers = BitmapUtil.getDrawableFromSrc("",
            "dotothers.png");
    List<View> list = null;
    /**
     * Index of the selected page. It is set by viewindex and onPageSelected, and compared with the
     * new position to tell the direction.
     */
    private int currentNum = 0;
    /**
     * Returned from the pager's touch listener; true consumes the touch, so the pager cannot be
     * swiped.
     */
    private boolean isScroll = false;
    public static boolean hasDot = false;
    /**
     * True raises the flip events from page selection; false ("dynamic") raises them from the
     * swipe direction on finger-up.
     */
    private boolean flippertype = true;
    /**
     * One-shot flag, so the stored index is applied on only one layout pass.
     */
    boolean globalLayout = true;
    String TAG = "CODE";

    /**
     * Every constructor builds the pager.
     */
    public UMViewFlipper(Context context) {
        super(context);
        mContext = context;
        initVf(mContext);
    }

    public UMViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initVf(mContext);
    }

    public UMViewFlipper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initVf(mContext);
    }

    private void initVf(Context context) {

        view_pager = new AutoScrollViewPager(context);
        ll = new LinearLayout(context);
        list = new ArrayList<View>();
        adapter = new MyAdapter();
        view_pager.setAdapter(adapter);
        view_pager.setOnPageChangeListener(new MyListener());

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        LayoutParams linearParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        linearParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The dot row sits 40 px above the bottom edge and stays hidden until hasdot is "true".
        linearParams.bottomMargin = 40;
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        ll.setVisibility(View.GONE);

        this.addView(view_pager, layoutParams);
        this.addView(ll, linearParams);

        view_pager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x = event.getX();
                    y = event.getY();
                }
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    // A negative distance means the finger moved left. For example, down at x=300
                    // and up at x=100 gives -200, which raises onnextflipper; a distance of 0
                    // counts as previous.
                    int disX = (int) (event.getX() - x);
                    // In dynamic mode the swipe direction raises the flip events
                    if (!flippertype) {
                        if (disX < 0) {
                            mControl.onEvent("onnextflipper", UMViewFlipper.this,
                                    null);
                        } else {
                            mControl.onEvent("onpreviousflipper", UMViewFlipper.this,
                                    null);
                        }
                    }

                }
                return isScroll;
            }
        });

        view_pager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // A nonzero index stored before the pager was laid out is reapplied on the
                        // first layout pass that sees it. If that fails, page 0 is shown.
                        if (currentNum != 0 && globalLayout) {
                            try {
                                view_pager.setCurrentItem(currentNum, false);
                            } catch (Exception e) {
                                view_pager.setCurrentItem(0, false);
                            }
                            globalLayout = false;
                        }

                    }
                });
    }

    float x = -1;
    float y = -1;

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
    }

    @Override
    public void setup() {

    }

    @Override
    public void init() {

    }

    @Override
    public void setProperty(String strKey, String strValue) {

        if (strKey.equalsIgnoreCase("viewindex")) {
            try {
                // A non-numeric value throws, which shows page 0 and leaves currentNum unchanged.
                // The return keeps viewindex out of ThirdControl.
                int index = Integer.parseInt(strValue);
                view_pager.setCurrentItem(index, false);
                currentNum = index;
            } catch (Exception e) {
                view_pager.setCurrentItem(0, false);
            }
            return;
        } else if (strKey.equalsIgnoreCase("flippertype")) {
            // Only "dynamic" changes the mode, and nothing here switches it back.
            if (strValue.equalsIgnoreCase("dynamic")) {
                flippertype = false;
            }
        } else if (strKey.equalsIgnoreCase("hasdot")) {
            if(strValue.equalsIgnoreCase("true")) {
                hasDot = true;
                ll.setVisibility(View.VISIBLE);
            }else {
                hasDot = false;
                ll.setVisibility(View.GONE);
            }
            
        }else if(strKey.equalsIgnoreCase("isScroll")){
            // The value is inverted: "false" makes isScroll true, which blocks swiping, while
            // "true" or any other text lets swipes through.
            isScroll = !Boolean.valueOf(strValue);
            return;
        }
        mControl.setProperty(strKey, strValue);
    }

    @Override
    public void setProperty(UMAttributeSet umAttrs) {

        // A "disabled" attribute whose value is "disabled" turns the pager off before the rest of
        // the set goes to ThirdControl.
        if(umAttrs.containsKey("disabled")
                && umAttrs.pop("disabled").equalsIgnoreCase("disabled")) {
            view_pager.setEnabled(false);
        }
        
        mControl.setProperty(umAttrs);
    }

    @Override
    public String getProperty(String strKey) {

        return strKey.equalsIgnoreCase("viewindex") ? String.valueOf(currentNum)
                : mControl.getProperty(strKey);
    }

    @Override
    public String getAllProperty() {

        return mControl.toString();
    }

    @Override
    public void setEvent(String name, OnEventListener onevent) {

        mControl.setEvent(name, onevent);
    }

    /**
     * Pages are the views in mList. Each view is also its own key object, so isViewFromObject is
     * an identity test.
     */
    private class MyAdapter extends PagerAdapter {
        private List<View> mList = new ArrayList<View>();

        public MyAdapter() {

        }

        @Override
        public int getCount() {

            return mList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(mList.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // addView sets clearFlag after putting the view straight into the pager. The next
            // instantiateItem clears all pager children once, so pages are re-added only through
            // the adapter.
            if (clearFlag) {
                view_pager.removeAllViews();
                clearFlag = false;
            }

            // Removing before adding avoids the IllegalStateException Android throws when a view
            // that already has a parent is added again.
            container.removeView(mList.get(position));
            container.addView(mList.get(position));
            return mList.get(position);
        }

        public List<View> getmList() {

            return mList;
        }

        public void setmList(List<View> mList) {

            this.mList = mList;
        }
    }

    private class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {

            // The old and new indexes set the direction: 1→2 raises onnextflipper, and 2→1, or an
            // equal index, raises onpreviousflipper.
            int tempCurrentNum = currentNum;
            currentNum = position;
            for (int i = 0; i < indicator_imgs.size(); i++) {
                indicator_imgs.get(i).setImageDrawable(dotothers);
            }
            // There is one dot per added view, so each position the pager selects has a dot.
            indicator_imgs.get(position).setImageDrawable(dotcurrent);
            if (flippertype) {
                if (tempCurrentNum < position) {
                    mControl
                            .onEvent("onnextflipper", UMViewFlipper.this, null);
                    Log.e(TAG, "next--------- " + position);
                } else {
                    mControl.onEvent("onpreviousflipper", UMViewFlipper.this,
                            null);
                    Log.e(TAG, "previous--------- " + position);
                }
            }
        }
    }

    @Override
    public void addView(View view) {

        // Runs before the adapter is notified, so the instantiateItem that follows clears the
        // direct child added below.
        clearFlag = true;
        adapter.getmList().add(view);
        view_pager.addView(view);
        adapter.notifyDataSetChanged();
        initIndicator();
    }

    private boolean clearFlag = false;

    /**
     * Each call adds one 20×20 px dot with 10 px margins, then rebuilds the row. The rebuild marks
     * the first dot as current whichever page is selected.
     */
    private void initIndicator() {

        ImageView img = new ImageView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                20, 20);
        layoutParams.setMargins(10, 10, 10, 10);
        img.setLayoutParams(layoutParams);

        indicator_imgs.add(img);
        ll.removeAllViews();
        for (int i = 0; i < indicator_imgs.size(); i++) {
            if (i == 0) {
                indicator_imgs.get(i).setImageDrawable(dotcurrent);
            } else {
                indicator_imgs.get(i).setImageDrawable(dotothers);
            }
            ll.addView(indicator_imgs.get(i));
        }
    }

}
