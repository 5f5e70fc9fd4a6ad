/*
 * Shows a drop-down panel of six mailbox items that slides in from the top and out again. It
 * reports taps as box positions 0 to 5 and fills in per-box message counts from the server. The
 * layout is inflated in the constructor, and onFinishInflate then binds the items, the click
 * listener and both animations. toggle stores the caller's VisibilityListener and starts whichever
 * animation fits the current visibility; when the slide-in ends, counts are refreshed using the
 * qzId set beforehand. Counts can also arrive through onPostExecute, which parses a task response
 * on a pool thread and applies it on the main handler.
 */
package com.galnovex.chaoke.micromail.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.selrivo.youpu.micromail.biz.api.MemailApi;
import com.selrivo.youpu.micromail.biz.api.ResultCallback2;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.FolderNum;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.micromail.MicromailResources.MemailAnimations;
import com.galnovex.chaoke.micromail.MicromailResources.MemailLayouts;
import com.galnovex.chaoke.micromail.MicromailResources.MemailViewIds;

//邮箱列表弹窗
public class MemailBoxPopup extends LinearLayout implements MAsyncTask.OnTaskListener {
    /**
     * These items map to positions 0 to 5 in this order, both in setChecked and in the click
     * listener's callbacks.
     */
    private ItemMemailBoxPopup inboxItem;//收件箱
    private ItemMemailBoxPopup noreadItem;//未读
    private ItemMemailBoxPopup outboxItem;//发件箱
    private ItemMemailBoxPopup draftboxItem;//草稿箱
    private ItemMemailBoxPopup delboxItem;//已删除
    private ItemMemailBoxPopup dirboxItem;//我的文件夹


    /**
     * Loaded once in setupListeners; every show and hide reuses these same instances.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * Replaced on every toggle call, so only the most recent caller hears onShown and onHiding.
     */
    private VisibilityListener visibilityListener;
    private OnBoxSelectedListener onBoxSelectedListener;
    /**
     * Sent with the folder-count request. It stays 0 until setQzId is called, and it is read when
     * the slide-in finishes, so set it before calling toggle.
     */
    private int qzId;

    public MemailBoxPopup(Context context) {
        this(context, null);
    }

    public MemailBoxPopup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemailBoxPopup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // attachToRoot is true, so the inflated children become children of this LinearLayout and
        // findViewById on this view can reach the items.
        LayoutInflater.from(context).inflate(MemailLayouts.popup_mail_box, this, true);
    }


    @Override
    protected void onFinishInflate() {
        // Until this runs, the item and animation fields are null, so setChecked and toggle depend
        // on it having run.
        super.onFinishInflate();

        // bind views
        bindItems();

        // set up listeners
        setupListeners();
    }

    private void bindItems() {
        // Each cast assumes the view with that id in the inflated layout is an ItemMemailBoxPopup;
        // any other type throws ClassCastException here.
        inboxItem = (ItemMemailBoxPopup) findViewById(MemailViewIds.item_inbox);//收件箱
        noreadItem = (ItemMemailBoxPopup) findViewById(MemailViewIds.item_noread);//未读
        outboxItem = (ItemMemailBoxPopup) findViewById(MemailViewIds.item_outbox);//发件箱
        draftboxItem = (ItemMemailBoxPopup) findViewById(MemailViewIds.item_draftbox);//草稿箱
        delboxItem = (ItemMemailBoxPopup) findViewById(MemailViewIds.item_delbox);//已删除
        dirboxItem = (ItemMemailBoxPopup) findViewById(MemailViewIds.item_dirbox);//我的文件夹
    }

    private void setupListeners() {
        inboxItem.setOnClickListener(clickListener);
        noreadItem.setOnClickListener(clickListener);
        outboxItem.setOnClickListener(clickListener);
        draftboxItem.setOnClickListener(clickListener);
        delboxItem.setOnClickListener(clickListener);
        dirboxItem.setOnClickListener(clickListener);

        // The view is made VISIBLE when the slide starts so it can be seen while moving in. Counts
        // are refetched and onShown fires only after it has fully arrived.
        slideInAnimation = AnimationUtils.loadAnimation(getContext(), MemailAnimations.slide_in_from_top);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshCounts();
                if (visibilityListener != null) {
                    visibilityListener.onShown();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The slide-out works the other way round. onHiding fires as the slide begins, and GONE is
        // set only when it ends, so isPopupShowing stays true for the whole slide-out.
        slideOutAnimation = AnimationUtils.loadAnimation(getContext(), MemailAnimations.slide_out_to_top);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (visibilityListener != null) {
                    visibilityListener.onHiding();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    public void setQzId(int qz_id) {
        this.qzId = qz_id;
    }

    /**
     * Leaves exactly one item checked, using the same 0 to 5 order as the click callbacks. Any
     * other position matches no case, so uncheckAll is skipped and the current checks stay as they
     * are.
     */
    public void setChecked(int position) {
        switch (position) {
            case 0:
                uncheckAll();
                inboxItem.setChecked(true);
                break;
            case 1:
                uncheckAll();
                noreadItem.setChecked(true);
                break;
            case 2:
                uncheckAll();
                outboxItem.setChecked(true);
                break;
            case 3:
                uncheckAll();
                draftboxItem.setChecked(true);
                break;
            case 4:
                uncheckAll();
                delboxItem.setChecked(true);
                break;
            case 5:
                uncheckAll();
                dirboxItem.setChecked(true);
                break;
        }
    }


    /**
     * 是否已显示
     */
    public boolean isPopupShowing() {
        // Only VISIBLE counts as showing; INVISIBLE and GONE both read as hidden.
        return getVisibility() == VISIBLE;
    }

    /**
     * 切换显示与隐藏
     */
    public void toggle(VisibilityListener listener) {
        // The listener is replaced before the branch, so it receives callbacks from whichever
        // animation this call starts.
        this.visibilityListener = listener;
        // The view stays VISIBLE until the slide-out ends, so a second toggle during a slide-out
        // calls hide again and restarts the slide-out instead of showing the panel.
        if (isPopupShowing()) {
            hide();
        } else {
            show();
        }
    }

    /**
     * 显示
     */
    private void show() {
        if (!isPopupShowing()) {
            // Any animation still attached is removed before the new one starts.
            clearAnimation();
            startAnimation(slideInAnimation);
        }
    }

    /**
     * 隐藏
     */
    private void hide() {
        if (isPopupShowing()) {
            clearAnimation();
            startAnimation(slideOutAnimation);
        }
    }


    /**
     * onValidClick turns an item id into the position used by setChecked. Taps are dropped when no
     * OnBoxSelectedListener is set. The tapped item is not checked here; callers do that with
     * setChecked.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View view) {
            if (view.getId() == MemailViewIds.item_inbox) {
                if (onBoxSelectedListener != null) {
                    onBoxSelectedListener.onBoxSelected(0);
                }
            } else if (view.getId() == MemailViewIds.item_noread) {
                if (onBoxSelectedListener != null) {
                    onBoxSelectedListener.onBoxSelected(1);
                }
            } else if (view.getId() == MemailViewIds.item_outbox) {
                if (onBoxSelectedListener != null) {
                    onBoxSelectedListener.onBoxSelected(2);
                }
            } else if (view.getId() == MemailViewIds.item_draftbox) {
                if (onBoxSelectedListener != null) {
                    onBoxSelectedListener.onBoxSelected(3);
                }
            } else if (view.getId() == MemailViewIds.item_delbox) {
                if (onBoxSelectedListener != null) {
                    onBoxSelectedListener.onBoxSelected(4);
                }
            } else if (view.getId() == MemailViewIds.item_dirbox) {
                if (onBoxSelectedListener != null) {
                    onBoxSelectedListener.onBoxSelected(5);
                }
            }
        }
    };

    /**
     * 显示的监听者
     */
    public interface VisibilityListener {
        /**
         * 已显示
         */
        void onShown();

        /**
         * 将要隐藏
         */
        void onHiding();
    }

    /**
     * position uses the same 0 to 5 order as setChecked, e.g. 3 means the draft box item.
     */
    public interface OnBoxSelectedListener {
        void onBoxSelected(int position);
    }

    private void uncheckAll() {
        inboxItem.setChecked(false);
        noreadItem.setChecked(false);
        outboxItem.setChecked(false);
        draftboxItem.setChecked(false);
        delboxItem.setChecked(false);
        dirboxItem.setChecked(false);
    }

    /**
     * Requests folder counts for qzId. On success, five items get numbers; the folder item's count
     * is not set here. onResponse hands error display to HttpResultUtil. This runs after every
     * completed slide-in, so counts are fetched again each time the popup opens.
     */
    private void refreshCounts(){
        MemailApi.getFolderNum(qzId, new ResultCallback2<FolderNum>() {
            @Override
            public void onResponse(Jmodel jModel) {
                HttpResultUtil.showErrorByTipLevel(getContext(),jModel);
            }

            @Override
            public void onSuccess(FolderNum data) {
                inboxItem.setCount(data.getReceiveNum());
                noreadItem.setCount(data.getNoreadNum());
                outboxItem.setCount(data.getSendNum());
                draftboxItem.setCount(data.getDraftNum());
                delboxItem.setCount(data.getDeleteNum());
            }
        });
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface ri) {
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface ri, final String response) {
        // Gson parsing runs on the shared pool so it stays off the calling thread. The result is
        // posted to the main handler because the item views must be changed on the UI thread.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Jmodel jmodel = GsonUtils.getJmodel(response, FolderNum.class);
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // An error_code of "0" counts as success, and getData is then cast to
                        // FolderNum because getJmodel was given FolderNum.class. Any other code
                        // shows the response's error description as a toast.
                        if ("0".equals(jmodel.getError_code())) {
                            FolderNum data = (FolderNum) jmodel.getData();
                            inboxItem.setCount(data.getReceiveNum());
                            noreadItem.setCount(data.getNoreadNum());
                            outboxItem.setCount(data.getSendNum());
                            draftboxItem.setCount(data.getDraftNum());
                            delboxItem.setCount(data.getDeleteNum());
                        } else {
                            ToastUtil.showToast(getContext(), jmodel.getError_description());
                        }
                    }
                });
            }
        });
    }

    /**
     * This stores the box-selection listener that clickListener calls; passing null makes taps
     * report nothing.
     */
    public void setOnItemClickListener(OnBoxSelectedListener onBoxSelectedListener) {
        this.onBoxSelectedListener = onBoxSelectedListener;
    }

}
