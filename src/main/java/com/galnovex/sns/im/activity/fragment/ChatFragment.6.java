package com.galnovex.sns.im.activity.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galnovex.chaoke.base.AppResourceIds;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.util.VoiceRecognize;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.contract.ChatContract;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.ImEvent;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.DialogUtil;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.IMMessageUtil;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.common.YMStorageUtil;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;
import com.galnovex.uap.sns.protocol.util.IDMaker;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen fragment. It switches between keyboard, face, extension and voice input, sends text
 * and link messages, and saves, forwards or collects the selected messages.
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, PullToRefreshBase.OnRefreshListener<ListView>, VoiceRecognize.VoiceRecognizeListener, ChatAdapterOpertionListener {

    private View menuConatiner;//功能菜单布局
    private View messageInputView;
    private String chatgroupId = "";//群聊群id
    private String chatType;//会话类型
    private long chatDate;
    private InputMethodManager inputMethodManager;
    private boolean mIsFaceShow = false;//表情键盘显示状态
    private boolean mIsAppShow = false;//拓展键盘显示状态
    private boolean isUserClcik = false;//是否为用户点击键盘引起的状态变化
    private boolean mIsRecordAudioShow = false;//语音键盘显示状态
    private boolean mIsSoftInputShow = false;//软键盘是否显示
    private Dialog imageDialog;
    /**
     * Maps a mention's text in the input to the value added to the mention list when sending.
     */
    private Map<String, String> atUser = new HashMap<>();
    // 要分享的聊天记录
    private Map<String, YYMessage> map = new HashMap<>();

    private ChatContract.IPresenter mChatPresenter;
    private EditText mChatEditText;
    private ImageButton mSendBtn;
    private ImageButton mExtendBtn;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.chat_emoji_btn) {
            mIsAppShow = false;
            mIsRecordAudioShow = false;
            if (mIsFaceShow) {
                isUserClcik = true;
                hideFace();
                Util.showInputMethod(getActivity());
                mIsSoftInputShow = true;
            } else if (mIsSoftInputShow) {
                mIsFaceShow = true;
                inputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
            } else {
                isUserClcik = true;
                showFace();
            }
        } else if (view.getId() == R.id.chat_send_btn) {
            checkUrlAndSendMessage();
        } else if (view.getId() == R.id.chat_switch_btn) {
            mIsAppShow = mIsFaceShow = false;
            if (mIsRecordAudioShow) {
                hideRecored();
                Util.showInputMethod(getActivity());
                // Runs on the edit text's queue 100 ms later, after showInputMethod, to move the
                // cursor to the end and take focus.
                mChatEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Editable editable = mChatEditText.getEditableText();
                        Selection.setSelection(editable, editable.length());
                        mChatEditText.requestFocus();
                    }
                }, 100);
            } else {
                showRecored();
                Util.hideInputMethod(getActivity());
            }
            // Switching input mode drops any pending reply target.
            resetReply();
        } else if (view.getId() == R.id.chat_extend_btn) {
            mIsRecordAudioShow = false;
            mIsFaceShow = false;
            if (mIsAppShow) {
                isUserClcik = true;
                hideAppExtend();
                Util.showInputMethod(getActivity());
                mIsSoftInputShow = true;
            } else if (mIsSoftInputShow) {
                mIsAppShow = true;
                inputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
            } else {
                isUserClcik = true;
                showAppExtend();
            }
            // Opening or closing the extension panel also drops a pending reply.
            resetReply();
        } else if (view.getId() == R.id.switch_keyboard || view.getId() == R.id.switch_keyboard2) {
            switchInput();
            resetReply();
        } else if (view.getId() == R.id.combine_btn) {//组装消息
            showCombineMessageDialog();
        } else if (view.getId() == R.id.collect_btn) {//收藏组装消息
            shareCombineMessage(true);
        } else if (view.getId() == R.id.save_btn) {
            saveMessageRes();
        }
    }

    /**
     * 保存文件
     */
    private void saveMessageRes() {
        // With nothing selected this does nothing and no progress dialog appears.
        if (map.size() > 0) {
            ((MFragmentActivity) getActivity()).showProgressDialog("");
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<YYMessage> list = new ArrayList<>();
                    for (YYMessage item : map.values()) {
                        // 8: 图片（不含 gif），10: 视频
                        if ((item.getType() == 8 && !JUMPHelper.isGif(item.getChatContent().getFileExtension()))
                                || item.getType() == 10) {
                            list.add(item);
                        }
                    }

                    // When the selection has no picture or video, only the progress dialog is
                    // dismissed and a notice is shown.
                    if (list.size() > 0) {
                        for (YYMessage item : list) {
                            // Prefers the original-resolution file. The compressed local copy is
                            // used only when no original path is recorded.
                            String path = TextUtils.isEmpty(item.getRes_original_local()) ? item.getRes_local() : item.getRes_original_local();
                            final boolean isVideo = item.getType() == 10;
                            if (YMStorageUtil.isFileExist(path)) {
                                IMHelper.saveImage(getActivity(), new File(path), isVideo, false);
                            } else {
                                // Videos are downloaded whole; images only in compressed form. The
                                // mark is passed as its ordinal.
                                MessageResDownloadTask.DownloadMark downloadMark = isVideo ?
                                        MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO : MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS;
                                MessageResDownloadTask.getInstance().doDownLoad(item, downloadMark.ordinal(), new ResHttpCallBack.ResDownloadCallBack() {
                                    @Override
                                    public void onProgress(int complete, int total) {

                                    }

                                    @Override
                                    public void onSuccess(String response) {
                                        // Each finished download is saved from its own callback,
                                        // separately from the loop that started it.
                                        IMHelper.saveImage(getActivity(), new File(response), isVideo, false);
                                    }

                                    @Override
                                    public void onFailure(Request request, Throwable throwable) {

                                    }
                                });
                            }
                        }

                        // The activity may be gone by the time the worker finishes; in that case
                        // the UI step is skipped.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MFragmentActivity) getActivity()).dismissProgressDialog();
                                    EventBus.getDefault().post(new ImEvent(1, false));
                                    ToastUtil.showShort(getContext(), "已保存到:" + YMStorageUtil.getExternalImagePath());
                                }
                            });
                        }
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MFragmentActivity) getActivity()).dismissProgressDialog();
                                    ToastUtil.showShort(getContext(), "只可保存图片和视频到系统相册");
                                }
                            });
                        }
                    }
                }
            });

        }
    }

    /**
     * 收藏集合消息
     *
     * @param title    标题
     * @param content  内容
     * @param messages 子消息
     */
    private void combineCollect(String title, String content, List<YYMessage> messages) {
        YYMessage message = new YYMessage();
        message.setMessage(YYMessageContent.parseContent(YYIMChatManager.getInstance().genCombineContent(IDMaker.makeId(), title, content, messages)));
        message.setType(15);
        message.setChat_type(getChatType());
        message.setFromId(getChatGroupId());
        message.setDirection(0);
        message.setFromId(getChatGroupId());
        int resType = YYIMUIProviderHandler.getInstance().getEsnApieProvider().getFavoriteType(message);
        String extra = YYIMUIProviderHandler.getInstance().getEsnApieProvider().genMessageExtra(message);
        int qzId = UserInfoManager.getInstance().getMuserId();
        // In a single chat the chat id is parsed as the favorite's owner id. Every other chat type
        // uses the current user's id.
        if (getChatType().equals("chat")) {
            qzId = JUMPHelper.safeParseInt(getChatGroupId());
        }

        YYIMUIProviderHandler.getInstance().getEsnApieProvider().addFavorite(qzId, message.buildKeyInfo(), 170, message.getPid(), resType, extra, new YYIMSimpleCallBack<BaseRespBean>() {
            @Override
            public void onSuccess(BaseRespBean baseRespBean) {
                super.onSuccess(baseRespBean);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(getContext(), getString(R.string.collect_success), Gravity.CENTER, 0, (int) getResources().getDimension(AppResourceIds.DimenIds.nav_height));
                        }
                    }
                });
            }
        });
        EventBus.getDefault().post(new ImEvent(1, false));
    }

    /**
     * 显示组装消息的选择对话框
     */
    private void showCombineMessageDialog() {
        // Offers one-by-one or combined forwarding only when at least one message is selected.
        if (map.size() > 0) {
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.im_one_by_one_forword));
            list.add(getString(R.string.im_combine_forword));
            imageDialog = DialogUtil.getListDialog(getContext(), list, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    imageDialog.dismiss();
                    // The choice is made by comparing label text, so the two labels must be
                    // different strings.
                    if (list.get(position).equals(getContext().getString(R.string.im_one_by_one_forword))) {
                        shareOneByOneMessage();
                    } else if (list.get(position).equals(getContext().getString(R.string.im_combine_forword))) {
                        shareCombineMessage(false);
                    }
                }
            });

            // Guards against calling show on a dialog that is already showing.
            if (!imageDialog.isShowing()) {
                imageDialog.show();
            }
        }
    }

    /**
     * 逐条转发
     */
    private void shareOneByOneMessage() {
        if (map.size() > 0) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final List<YYMessage> messages = new ArrayList<>();
                    for (YYMessage item : map.values()) {
                        // Falls back to the original-resolution path when there is no compressed
                        // local path. This rewrites the field on the selected message objects
                        // themselves, not on copies.
                        item.setRes_local(TextUtils.isEmpty(item.getRes_local()) ? item.getRes_original_local() : item.getRes_local());
                        messages.add(item);
                    }

                    Collections.sort(messages, new Comparator<YYMessage>() {
                        @Override
                        public int compare(YYMessage o1, YYMessage o2) {
                            // Sorts oldest first, so the forwarded messages keep the order they
                            // had in the conversation.
                            return o1.getDate() >= o2.getDate() ? 1 : -1;
                        }
                    });

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getActivity(), ShareActivity.class);
                                Bundle bundle = new Bundle();
                                // ArrayList is Serializable, so the sorted list can go into the
                                // bundle whole.
                                bundle.putSerializable("ONE_BY_ONE_MESSAGE_ENTITY_MARK", (Serializable) messages);
                                bundle.putInt("SHARE_MARK", 1);
                                intent.putExtras(bundle);
                                getActivity().startActivity(intent);
                            }
                        });
                    }

                }
            });

        }
    }

    /**
     * 分享组装消息
     *
     * @param isCollect true 收藏，false 转发
     */
    private void shareCombineMessage(final boolean isCollect) {
        // Builds the title and preview text off the UI thread, then either collects or opens the
        // share screen.
        if (map.size() > 0) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        YYUser user = YYIMChatManager.getInstance().queryUser(YYIMSessionManager.getInstance().getUserId());
                        // 会话类型
                        String title;
                        // The title depends on chat type: public account uses the user's name,
                        // group uses the group label, and anything else joins both parties' names.
                        // A missing user gives an empty name, not a failure.
                        if (getChatType().equals("pubaccountchat")) {//公众号
                            title = user != null ? getString(R.string.im_combine_title, user.getName()) : "";
                        } else if (getChatType().equals("groupchat")) {//群聊
                            title = getString(R.string.im_combine_title, getString(R.string.im_chatgroup));
                        } else {//单聊
                            YYUser chat_user = YYIMChatManager.getInstance().queryUser(getChatGroupId());
                            String from = user != null ? user.getName() : "";
                            String to = chat_user != null ? chat_user.getName() : "";
                            title = getString(R.string.im_combine_title, from + getString(R.string.im_and) + to);
                        }
                        final List<YYMessage> list = new ArrayList<>();
                        for (YYMessage item : map.values()) {
                            // Same local-path fallback as one-by-one forwarding; it also changes
                            // the selected message objects.
                            item.setRes_local(TextUtils.isEmpty(item.getRes_local()) ? item.getRes_original_local() : item.getRes_local());
                            list.add(item);
                        }

                        Collections.sort(list, new Comparator<YYMessage>() {
                            @Override
                            public int compare(YYMessage o1, YYMessage o2) {
                                // Oldest first, so the combined preview text and the forwarded
                                // list read in conversation order.
                                return o1.getDate() >= o2.getDate() ? 1 : -1;
                            }
                        });
                        String content = "";
                        for (YYMessage item : list) {
                            String name = "";
                            // Direction 0 takes the name from the other side: the system label,
                            // the public account name, or the message's own user. Any other
                            // direction is labelled with the current user's name.
                            if (item.getDirection() == 0) {
                                if (IMHelper.isSystemChat(item.getOppoId())) {
                                    name = getString(R.string.im_system_chat);
                                } else if ("pubaccountchat".equals(item.getChat_type())) {
                                    name = user != null ? user.getName() : "";
                                } else {
                                    YYUser userTo = item.getUser();
                                    if (userTo != null) {
                                        name = userTo.getName();
                                    }
                                }
                            } else {
                                name = user != null ? user.getName() : "";
                            }
                            // A newline goes only between entries. Two messages give
                            // "name1:text1\nname2:text2", with no leading or trailing newline.
                            content = TextUtils.isEmpty(content) ? content : content + "\n";
                            content += name + ":" + IMMessageUtil.genChatContent(getActivity(), item.getChatContent(), "", false, 0, -1);
                        }

                        if (getActivity() != null) {
                            // Collecting runs here on the worker thread. Only the success toast in
                            // combineCollect goes back to the UI thread.
                            if (isCollect) {
                                combineCollect(title, content, list);
                            } else {
                                final String finalTitle = title;
                                final String finalContent = content;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(getActivity(), ShareActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("COMBINE_ENTITY_MARK", (Serializable) list);
                                        bundle.putSerializable("COMBINE_TITLE_MARK", finalTitle);
                                        bundle.putSerializable("COMBINE_CONTENT_MARK", finalContent);
                                        bundle.putInt("SHARE_MARK", 1);
                                        intent.putExtras(bundle);
                                        getActivity().startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Hides panels and the keyboard, then flips the input row and the menu each to its opposite
     * visibility.
     */
    private void switchInput() {
        hideExtendField();
        Util.hideInputMethod(getActivity());
        if (messageInputView.getVisibility() == View.VISIBLE) {
            messageInputView.setVisibility(View.GONE);
        } else {
            messageInputView.setVisibility(View.VISIBLE);
        }
        if (menuConatiner.getVisibility() == View.VISIBLE) {
            menuConatiner.setVisibility(View.GONE);
        } else {
            menuConatiner.setVisibility(View.VISIBLE);
        }
    }

    private void checkUrlAndSendMessage() {
        String sendText = mChatEditText.getText().toString();
        // Whitespace-only input is ignored. Otherwise the untrimmed text is sent, and the field
        // and send button are reset only after sending.
        if (!TextUtils.isEmpty(sendText.trim())) {
            sendTextMessage(sendText);
            mChatEditText.setText("");
            mSendBtn.setVisibility(View.GONE);
            mExtendBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 发送分享多媒体聊天内容
     *
     * @param url          地址
     * @param icon         图标
     * @param presentation 标题
     */
    private void sendBusinessShareMessage(String url, String icon, String presentation) {
        // When banned, nothing is sent and the input field keeps its text.
        if (checkBanned()) {
            return;
        }
        YYAppBusinessEntity entity = new YYAppBusinessEntity();
        entity.setExtend_type("urlMessage");
        entity.setUrl(url);
        entity.setIcon(icon);
        entity.setTitle(presentation);
        entity.setContent(url);
        entity.setQz_id(String.valueOf(UserInfoManager.getInstance().getQzId()));
        entity.setFrom_id("0");
        entity.setFrom_type("0");
        entity.setUserid(String.valueOf(UserInfoManager.getInstance().getMuserId()));
        YYIMChatManager.getInstance().sendBussinessMessage(getChatGroupId(), getChatType(), entity, null);
        mChatEditText.setText("");
        mSendBtn.setVisibility(View.GONE);
        mExtendBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage(String sendText) {
        // Empty or blank text, or a banned state, returns before anything is sent or cleared.
        if (TextUtils.isEmpty(sendText.trim())) {
            return;
        } else if (checkBanned()) {
            return;
        }
        // Single chats send plain text. Other chat types carry the enterprise and user ids as
        // extra, plus mentions and the reply target.
        if (TextUtils.equals(getChatType(), "chat")) {
            YYIMChatManager.getInstance().sendTextMessage(getChatGroupId(), sendText, getChatType(), null);
        } else {
            JSONObject extra = new JSONObject();
            try {
                extra.put("enterpriseid", String.valueOf(UserInfoManager.getInstance().getQzId()));
                extra.put("uid", String.valueOf(UserInfoManager.getInstance().getMuserId()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<String> list = new ArrayList<>();
            // Only mentions whose key still appears in the text are sent, so mentions deleted
            // while editing drop out. The map is cleared after every send so that none carry over
            // to the next message.
            if (atUser.size() > 0) {
                for (String key : atUser.keySet()) {
                    if (sendText.contains(key)) {
                        list.add(atUser.get(key));
                    }
                }
                atUser.clear();
            }
            // When replying, the replied-to message's oppoId is added to the mention list as well.
            if (mChatPresenter.getReplyYYMessage() != null) {
                list.add(mChatPresenter.getReplyYYMessage().getOppoId());
            }
            YYIMChatManager.getInstance().sendIntelligentMessage(getChatGroupId(), sendText, getChatType(), list, extra, mChatPresenter.getReplyYYMessage(), null);
            resetReply();
        }
    }

    /******************* 处理回复消息的状态 ***************************************/
    private void resetReply() {
        if (getActivity() != null) {
            mChatPresenter.setReplyYYMessage(null);
            // Only a hint starting with the reply prefix is cleared, so any other hint stays.
            if (mChatEditText.getHint() != null && mChatEditText.getHint().toString().startsWith(ESNBaseApplication.getContext().getString(R.string.reply))) {
                mChatEditText.setHint(null);
            }
        }
    }

    public boolean isSystemChat() {
        return "systemchat".equals(getChatType());
    }

    public String getChatGroupId() {
        // Never returns null; an unset id becomes "".
        return TextUtils.isEmpty(chatgroupId) ? "" : chatgroupId;
    }

    public String getChatGroupQzid() {
        int qzId = JUMPHelper.getQzid(getChatGroupId());
        // getQzid returning -1 means the chat id carries no qz id. The current user's qz id is
        // used instead.
        return String.valueOf(qzId == -1 ? UserInfoManager.getInstance().getQzId() : qzId);
    }

    public String getChatType() {
        // Never returns null, so callers can call equals on the result directly.
        return TextUtils.isEmpty(chatType) ? "" : chatType;
    }

    public long getChatGroupDate() {
        return chatDate;
    }
}
