/*
 * Renders one chat message as an interactive schedule card and keeps the card, the message and its
 * stored copy in step as the user acts on it. createView inflates the layout and caches its views,
 * so it must run before renderMessage, which parses the message into calendarBean, shows either
 * the participant-selection panel or the schedule details, and builds actionCallback. Each click
 * packs an action into a JSONObject and hands it to listener.onCallback together with
 * actionCallback. The outcome comes back through actionCallback, which sends it to handleAction
 * when it carries a ChatMessageSink under "adapter" and to handleResult otherwise. Both handlers
 * change calendarBean, write it back as JSON, and call updateStatus to redraw the card.
 */
package com.galnovex.ai.xiaoyoulibrary.schedule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.adapter.CalendarSelectAdapter;
import com.galnovex.ai.xiaoyoulibrary.adapter.ChatMessageSink;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarBean;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarBean.Attributes;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarSelectBean;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarUserBean;
import com.galnovex.ai.xiaoyoulibrary.helper.ChatMessageUtils;
import com.galnovex.ai.xiaoyoulibrary.plugin.Callback2;
import com.galnovex.ai.xiaoyoulibrary.plugin.PluginHost;
import com.galnovex.ai.xiaoyoulibrary.schedule.callback.ResultCallback2;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the detail area, the title and the two buttons itself; bindDetails
 * registers this as their listener.
 */
public class ScheduleCard extends BaseCard implements View.OnClickListener {

    private LinearLayout bottomLayout;
    private LinearLayout todoLayout;
    private TextView doneText;
    private LinearLayout scheduleLayout;

    private View bottomDivider;

    private TextView labelTitle;

    private TextView subjectText;
    private TextView timeText;
    private TextView actorText;
    private TextView positiveButton;
    private TextView negativeButton;

    /**
     * Receives every action built by the card; replaced on each renderData or renderMessage call,
     * so the latest caller gets later clicks.
     */
    private ResultCallback2 listener;

    /**
     * Set by renderMessage and then changed in place by the action handlers; its Gson JSON is what
     * gets written back into the message.
     */
    private CalendarBean calendarBean;

    /**
     * Created only when the selection panel is shown, so it stays null for cards that never enter
     * selection mode.
     */
    private CalendarSelectAdapter selectAdapter;

    private LinearLayout selectLabelLayout;
    private ListView selectListView;
    private TextView selectDoneText;

    private LinearLayout scheduleLabelLayout;

    public ScheduleCard(Activity activity, ResultCallback2 listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * 创建渲染视图
     *
     * @return 视图
     */
    @Override
    public View createView() {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent, so the root's own layout params are not applied until a
        // container adds the view.
        View view = inflater.inflate(ResourceIds.layout.xy_schedule_label, null);

        bottomLayout = (LinearLayout) view.findViewById(ResourceIds.id.ll_bottom);
        todoLayout = (LinearLayout) view.findViewById(ResourceIds.id.ll_todo);
        doneText = (TextView) view.findViewById(ResourceIds.id.tv_done);
        scheduleLayout = (LinearLayout) view.findViewById(ResourceIds.id.ll_schedule);
        scheduleLabelLayout = (LinearLayout) view.findViewById(ResourceIds.id.schedule_label);

        bottomDivider = view.findViewById(ResourceIds.id.v_bottom);
        labelTitle = (TextView) view.findViewById(ResourceIds.id.tv_label_title);

        subjectText = (TextView) view.findViewById(ResourceIds.id.tv_subject);
        timeText = (TextView) view.findViewById(ResourceIds.id.tv_time);
        actorText = (TextView) view.findViewById(ResourceIds.id.tv_actor);
        positiveButton = (TextView) view.findViewById(ResourceIds.id.bt_positive);
        negativeButton = (TextView) view.findViewById(ResourceIds.id.bt_negative);

        selectLabelLayout = (LinearLayout) view.findViewById(ResourceIds.id.schedule_select_label);
        selectListView = (ListView) view.findViewById(ResourceIds.id.lv_select);
        selectDoneText = (TextView) view.findViewById(ResourceIds.id.tv_select_done);

        return view;
    }

    /**
     * 渲染数据
     *
     * @param view     视图
     * @param data     数据
     * @param listener 事件回调
     */
    @Override
    public void renderData(View view, JSONObject data, ResultCallback2 listener) {
        // A null view or data leaves the card as it was, including the previous listener.
        if (view == null || data == null) {
            return;
        }

        // Only the listener is stored here; the data object itself is not read.
        this.listener = listener;
    }

    /**
     * 渲染消息
     *
     * @param view     视图
     * @param message  消息
     * @param listener 事件回调
     */
    @Override
    public void renderMessage(View view, YYMessage message, ResultCallback2 listener) {
        if (view == null || message == null) {
            return;
        }

        this.listener = listener;

        // The card JSON comes from the extend field for this one sender and from the business
        // entity content for all others.
        JSONObject jsonObject = new JSONObject();
        try {
            if (message.getFromId().equals("xiaoyou_ai_bot_pre")) {
                jsonObject = ChatMessageUtils.parseIntelligentResponse(message.getChatContent().getExtend());
            } else {
                jsonObject = new JSONObject(message.getChatContent().getYyAppBusinessEntity().getContent());
            }

            // Gson maps the JSON onto CalendarBean; a parse failure here is not caught by the
            // JSONException handler below.
            calendarBean = new Gson().fromJson(jsonObject.toString(), CalendarBean.class);
            showSelectList(message.getToId());
            adjustListHeight();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /**接口回调*/
        initCallback();
    }

    private Callback2 actionCallback;

    /**
     * Builds a fresh callback on every render; the click handlers read the field when clicked, so
     * they always use the latest one.
     */
    private void initCallback() {
        actionCallback = new Callback2() {
            @Override
            public void onResult(Object result) {

                if (result == null) {
                    return;
                }

                JSONObject json = (JSONObject) result;

                // A sink stored under "adapter" sends the result to handleAction, which runs
                // plugin work and can post reply bubbles; without it handleResult applies the
                // result directly and saves it locally.
                ChatMessageSink chatMessageSink = (ChatMessageSink) json.opt("adapter");

                if (chatMessageSink == null) {
                    handleResult(result);
                } else {
                    handleAction(result, chatMessageSink);
                }

            }
        };
    }

    @SuppressLint("ResourceAsColor")
    private void showSelectList(String toId) {
        // With no attributes nothing is shown or bound, and both panels keep their inflated
        // visibility.
        Attributes attributes = calendarBean.getAttributes();
        if (attributes != null) {
            // The mode depends on this count check over the recipient id, the bean and the
            // message's at-users; only the returned values 126 and 123 are acted on below.
            int checkParticipats = ChatMessageUtils.checkParticipantsNumber(toId, calendarBean, message.getChatContent().getAtUser());
            boolean selectcomfirm = calendarBean.isSelectcomfirm();
            // Selection mode needs the check to return 126 and the selection to be unconfirmed; in
            // every other case the detail panel is shown instead.
            if (checkParticipats == 126 && !selectcomfirm) {
                selectLabelLayout.setVisibility(View.VISIBLE);
                if (!selectcomfirm) {
                    scheduleLabelLayout.setVisibility(View.GONE);
                } else {
                    scheduleLabelLayout.setVisibility(View.VISIBLE);
                }
                // Only participant groups whose number is above 1 need a choice. Example: groups
                // A(number 1), B(number 3), C(number 2) give selected = [B with position 1, C with
                // position 2]; the stored position lets later handlers write choices back into the
                // full participant list.
                final List<CalendarSelectBean> participates = attributes.getParticipates();
                final List<CalendarSelectBean> selected = new ArrayList<>();

                selectAdapter = new CalendarSelectAdapter(activity, selected);
                for (int i = 0; i < participates.size(); i++) {
                    CalendarSelectBean calendarSelectBean = participates.get(i);
                    if (calendarSelectBean.getNumber() > 1) {
                        calendarSelectBean.setParticipatesPosition(i);
                        selected.add(calendarSelectBean);
                    }
                }
                // An empty selection list leaves the ListView without an adapter, though the
                // adapter itself was still created.
                if (selected != null && selected.size() > 0) {
                    selectListView.setAdapter(selectAdapter);
                }

                //listView点击
                selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Once the selection is confirmed, row clicks are ignored.
                        if (!calendarBean.isSelectcomfirm()) {
                            CalendarSelectBean bean = selected.get(position);
                            JSONObject action = new JSONObject();
                            try {
                                action.put("action", "schedule_select_list_item");
                                // The bean object itself goes into the JSONObject, so the handlers
                                // read it back with opt and a cast instead of parsing JSON.
                                action.put("selectBean", bean);
                                action.put("itemposition", position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.onCallback(action, actionCallback);
                        }
                    }
                });

                //确认
                if (!selectcomfirm) {
                    selectDoneText.setClickable(true);
                    selectDoneText.setText(ResourceIds.string.xy_calendar_comfirm);
                    selectDoneText.setTextColor(Color.parseColor("#47BAEE"));
                    selectDoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming needs at least one checked person in every group; the
                            // first group with none checked ends the click silently. Example: B
                            // has [x unchecked, y checked] and C has [z unchecked], so the check
                            // fails at C's last entry and nothing is sent. A group with an empty
                            // infos list passes, because its inner loop never runs.
                            for (int i = 0; i < selected.size(); i++) {
                                boolean isCheck = false;
                                for (int j = 0; j < selected.get(i).getInfos().size(); j++) {
                                    if (selected.get(i).getInfos().get(j).isChecked()) {
                                        isCheck = true;
                                    }
                                    if (j == selected.get(i).getInfos().size() - 1) {
                                        if (!isCheck) {
                                            return;
                                        }
                                    }
                                }
                            }
                            JSONObject action = new JSONObject();
                            try {
                                action.put("action", "schedule_select_confirm");
                                // The whole selected list is passed as a Java object and is cast
                                // back to a List in both handlers.
                                action.put("attendPerson", selected);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.onCallback(action, actionCallback);
                        }
                    });
                }
            } else {
                // Not in selection mode, so the select panel is hidden and the schedule panel is
                // shown.
                selectLabelLayout.setVisibility(View.GONE);
                scheduleLabelLayout.setVisibility(View.VISIBLE);
            }
            // Details are bound for a check result of 123 or once the selection is confirmed; any
            // other result outside selection mode shows the schedule panel without filling it.
            if (checkParticipats == 123 || selectcomfirm) {
                bindDetails();
            }
        }
    }

    /**
     * Mirror the bean's cancel and confirm flags; onClick uses them to decide whether a tap opens
     * the editable card or the confirmed one.
     */
    private boolean cancelled;
    private boolean confirmed;

    /**
     * Fills the detail panel from calendarBean; updateStatus calls it again, so it reads the flags
     * back from the bean rather than keeping the values set in the fields.
     */
    private void bindDetails() {
        cancelled = calendarBean.isClickcancel();
        confirmed = calendarBean.isClickcomfirm();

        bottomLayout.setVisibility(View.VISIBLE);

        // Cancel is checked before confirm, so a bean with both flags set shows the cancelled
        // text.
        if (cancelled) {
            todoLayout.setVisibility(View.GONE);
            doneText.setVisibility(View.VISIBLE);
            doneText.setText("已取消");
        } else if (confirmed) {
            todoLayout.setVisibility(View.GONE);
            doneText.setVisibility(View.VISIBLE);
            doneText.setText("已确认");
        } else {
            // The bottom divider is hidden only while the buttons are pending; the done states
            // leave its visibility as it is.
            bottomDivider.setVisibility(View.GONE);
            todoLayout.setVisibility(View.VISIBLE);
            doneText.setVisibility(View.GONE);
        }

        Attributes attributes = calendarBean.getAttributes();

        String topicStr = attributes.getTopic();
        // An empty topic falls back to the business entity title and is written into the
        // attributes, so later Gson output and the attributes sent with actions carry it too.
        if (TextUtils.isEmpty(topicStr)) {
            attributes.setTopic(message.getChatContent().getYyAppBusinessEntity().getTitle());
            subjectText.setText(message.getChatContent().getYyAppBusinessEntity().getTitle());
        } else {
            subjectText.setText(topicStr);
        }

        // Groups with exactly one person show that person's name and larger groups show the group
        // name, joined by commas. Example: [group with infos [Li], group "Team" with 3 infos]
        // gives "Li,Team".
        List<CalendarSelectBean> actors = attributes.getParticipates();
        if (actors != null && actors.size() > 0) {
            String actor = "";
            for (int i = 0; i < actors.size(); i++) {
                CalendarSelectBean calendarSelectBean = actors.get(i);
                if (calendarSelectBean.getInfos().size() == 1) {
                    CalendarUserBean bean = calendarSelectBean.getInfos().get(0);
                    actor = TextUtils.isEmpty(actor) ? bean.getName() : actor + "," + bean.getName();
                } else {
                    actor = TextUtils.isEmpty(actor) ? calendarSelectBean.getName() : actor + "," + calendarSelectBean.getName();
                }
            }
            actorText.setText(actor);
        } else {
            actorText.setText("");
        }

        String timeStr = attributes.getTime();

        timeText.setText(timeStr);

        // Listeners are attached only after details are bound, so taps before that point produce
        // no actions.
        scheduleLayout.setOnClickListener(this);
        labelTitle.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }


    //置灰完成取消
    @SuppressLint("ResourceAsColor")
    public void updateStatus(final ChatMessageSink sink, String state) {
        // Called before createView, the view fields are still null and the update is skipped.
        if (todoLayout == null || doneText == null) {
            return;
        }
        // State strings are compared exactly; anything other than "selectperson", "selectcomfirm"
        // or "comfirm" is handled as a cancel. Calling this with a null state throws.
        if (state.equals("selectperson")) {
            // Refreshes the list so the changed checked flags on the shared beans are drawn.
            selectAdapter.notifyDataSetChanged();
        } else if (state.equals("selectcomfirm")) {
            scheduleLabelLayout.setVisibility(View.VISIBLE);

            // The confirm button turns into a non-clickable result label and the select panel is
            // hidden, so the selection cannot be confirmed twice.
            selectDoneText.setText(ResourceIds.string.xy_calendar_comfirm_result);
            selectDoneText.setTextColor(activity.getResources().getColor(ResourceIds.color.color_999999));
            selectDoneText.setClickable(false);
            selectLabelLayout.setVisibility(View.GONE);

            // The handlers set selectcomfirm on the bean before this call, so bindDetails now
            // fills the detail panel.
            bindDetails();

            refreshAfterDelay(sink);
        } else {
            if (state.equals("comfirm")) {
                todoLayout.setVisibility(View.GONE);
                doneText.setVisibility(View.VISIBLE);
                doneText.setText("已确认");

                // bindDetails below reads the flags from calendarBean again, so these assignments
                // last only if the bean flags were also set, as the handlers do before calling.
                confirmed = true;

            } else {
                todoLayout.setVisibility(View.GONE);
                doneText.setVisibility(View.VISIBLE);
                doneText.setText("已取消");

                cancelled = true;
            }
            bindDetails();

        }
    }

    private void refreshAfterDelay(final ChatMessageSink chatMessageSink) {

        // Waits 100 ms on a worker thread and then scrolls on the UI thread, so the scroll is
        // posted after the card's new visibility changes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // handleResult passes a null sink, and then no scroll takes place.
                            if (chatMessageSink != null) {
                                chatMessageSink.scrollToBottom();
                            }

                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        // Every action carries an "action" key; the button actions also send the current
        // attributes object, which the plugin or listener works on.
        int vId = v.getId();

        JSONObject action = new JSONObject();

        if (vId == ResourceIds.id.bt_positive) {
            try {
                action.put("action", "schedule_confirm");
                action.put("calendarInfo", calendarBean.getAttributes());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //添加日程
            listener.onCallback(action, actionCallback);
        } else if (vId == ResourceIds.id.bt_negative) {
            //取消
            try {
                action.put("calendarInfo", calendarBean.getAttributes());
                action.put("action", "schedule_cancel");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.onCallback(action, actionCallback);
        } else if (vId == ResourceIds.id.tv_label_title || vId == ResourceIds.id.ll_schedule) {
            try {
                // Before any confirm or cancel a tap asks for the editable card; afterwards it
                // asks for the saved entry by the fromId and qzid kept on the message.
                if (!confirmed && !cancelled) {
                    action.put("action", "schedule_card");
                    action.put("calendarInfo", calendarBean.getAttributes());
                } else {
                    action.put("action", "schedule_confirm_card");
                    action.put("fromId", message.getExtendValue("fromId"));
                    action.put("qzid", message.getExtendValue("qzid"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onCallback(action, actionCallback);
        }

    }


    /**
     * Sizes the ListView to show every row at once by measuring each row unconstrained and adding
     * the dividers between rows. Example: 3 rows of 60 px with a 2 px divider give 180 + 2 × 2 =
     * 184 px.
     */
    public void adjustListHeight() {
        //重新计算listview高度
        if (selectAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < selectAdapter.getCount(); i++) {
                View listItem = selectAdapter.getView(i, null, selectListView);
                // measure(0, 0) passes the UNSPECIFIED spec for both axes, so each row reports its
                // natural size.
                listItem.measure(0, 0);
                totalHeight = totalHeight + listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = selectListView.getLayoutParams();
            params.height = totalHeight
                    + (selectListView.getDividerHeight() * Math.max(0, selectAdapter.getCount() - 1));
            selectListView.setLayoutParams(params);
        }
    }

    /**
     * Builds a local text bubble that copies status, type, direction, user and sender from the
     * card's message, then hands it to the sink to show.
     */
    private void sendTextMessage(String msg, ChatMessageSink sink, YYMessage chatMessage) {
        YYMessage messageObj = new YYMessage();
        messageObj.setChat_type("chat");
        messageObj.setDate(System.currentTimeMillis());
        messageObj.setSpecific_status(chatMessage.getSpecific_status());
        messageObj.setStatus(chatMessage.getStatus());
        messageObj.setType(chatMessage.getType());
        messageObj.setRes_status(chatMessage.getRes_status());
        messageObj.setDirection(chatMessage.getDirection());
        messageObj.setUser(chatMessage.getUser());
        messageObj.setFromId(chatMessage.getFromId());
        messageObj.getChatContent().setMessage(msg);
        // The pid is the current time in milliseconds, so two bubbles made in the same millisecond
        // get the same pid.
        messageObj.setPid(System.currentTimeMillis() + "");
        sink.addMessage(messageObj);
    }

    /**
     * 处理按钮事件
     *
     * @param result 参数
     * @param sink   聊天界面适配器
     */
    private void handleAction(Object result, final ChatMessageSink sink) {
        // Read once up front and shared by the cancel, confirm and card branches as the payload
        // sent to the plugin.
        Attributes attributes = calendarBean.getAttributes();
        JSONObject json = (JSONObject) result;
        String action = json.optString("action");
        // Every plugin action runs through the sink's conversation; when that is null, every
        // branch except the selection confirm does nothing.
        final PluginHost plugin = sink.getConversation();
        if ("schedule_cancel".equals(action)) {
            if (plugin != null) {
                plugin.execute(activity, "schedule_cancel", attributes, new Callback2() {
                    @Override
                    public void onResult(Object result) {
                        if (result == null) {
                            return;
                        }
                        if (result instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) result;
                            // A JSONObject result whose code is 0 ends the callback with no bubble
                            // and no state change.
                            if (jsonObject.optInt("code") == 0) {
                                return;
                            }
                        }
                        //显示结果气泡
                        sendTextMessage("好的，那我就不安排啦。", sink, message);
                        // The cancel flag is set on the bean and the bean is written into the
                        // message's extend under "intelligentResponse", the field renderMessage
                        // reads for the bot sender.
                        calendarBean.setClickcancel(true);
                        String contentStr = new Gson().toJson(calendarBean);
                        JSONObject extend = new JSONObject();
                        try {
                            extend.put("intelligentResponse", contentStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        message.getChatContent().setExtend(extend.toString());
                        updateStatus(sink, "cancel");
                    }
                });
            }
        } else if ("schedule_select_confirm".equals(action)) {
            // Each selected group is found in the full participant list by its stored position,
            // and its infos are cut down to the checked person. Example: infos [x, y checked, z]
            // become [y].
            List<CalendarSelectBean> selectList = (List<CalendarSelectBean>) json.opt("attendPerson");
            for (int i = 0; i < selectList.size(); i++) {
                List<CalendarUserBean> infos = calendarBean.getAttributes().getParticipates()
                        .get(selectList.get(i).getParticipatesPosition()).getInfos();
                for (int j = 0; j < infos.size(); j++) {
                    if (infos.get(j).isChecked()) {
                        CalendarUserBean userBean = infos.get(j);//选中的
                        infos.clear();
                        infos.add(userBean);
                    }
                }
            }
            // Marking the selection as confirmed makes later list clicks a no-op and lets
            // bindDetails run on the next render.
            calendarBean.setSelectcomfirm(true);
            String content2 = new Gson().toJson(calendarBean);
            JSONObject extend2 = new JSONObject();
            try {
                extend2.put("intelligentResponse", content2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            message.getChatContent().setExtend(extend2.toString());
            updateStatus(sink, "selectcomfirm");
        } else if ("schedule_select_list_item".equals(action)) {
            if (plugin != null) {
                final CalendarSelectBean selectBean = (CalendarSelectBean) json.opt("selectBean");
                int itemposition = json.optInt("itemposition");

                // The plugin picks a person for this group and returns a CalendarUserBean; any
                // other result type is ignored.
                plugin.execute(activity, "schedule_select_list_item", selectBean, new Callback2() {
                    @Override
                    public void onResult(Object result) {
                        if (result == null) {
                            return;
                        }
                        if (!(result instanceof CalendarUserBean)) {
                            return;
                        }
                        CalendarUserBean userBean = (CalendarUserBean) result;
                        List<CalendarUserBean> infos = selectBean.getInfos();
                        boolean isContained = false;
                        int i;
                        // Marks only the entry with the returned memberid as checked and clears
                        // all others; a person not yet in the group is appended.
                        for (i = 0; i < infos.size(); i++) {
                            if (userBean.getMemberid().equals(infos.get(i).getMemberid())) {
                                infos.get(i).setChecked(true);
                                isContained = true;
                            } else {
                                infos.get(i).setChecked(false);
                            }
                        }
                        if (!isContained) {
                            infos.add(userBean);
                        }
                        // The updated infos are written back into the bean's group at the stored
                        // position, so the saved JSON keeps the choice.
                        calendarBean.getAttributes().getParticipates().get(selectBean.getParticipatesPosition()).setInfos(infos);
                        String content = new Gson().toJson(calendarBean);
                        JSONObject extend = new JSONObject();
                        try {
                            extend.put("intelligentResponse", content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        message.getChatContent().setExtend(extend.toString());
                        // A null sink is passed because a selection change needs no scroll.
                        updateStatus(null, "selectperson");

                    }
                });
            }

        } else if ("schedule_confirm".equals(action)) {
            if (plugin != null) {
                plugin.execute(activity, "schedule_confirm", attributes, new Callback2() {
                    @Override
                    public void onResult(Object result) {
                        if (result == null) {
                            return;
                        }
                        if (result instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) result;
                            if (jsonObject.optInt("code") == 0) {
                                return;
                            }
                        }
                        // The fromId and qzid returned by the plugin are saved as extend values,
                        // so a later tap on the card can open the saved entry.
                        String fromId = ((JSONObject) result).optString("fromId");
                        String qzid = ((JSONObject) result).optString("qzid");

                        //显示结果气泡
                        sendTextMessage("添加日程成功。", sink, message);
                        calendarBean.setClickcomfirm(true);
                        String content = new Gson().toJson(calendarBean);
                        message.setExtendValue("fromId", fromId);
                        message.setExtendValue("qzid", qzid);
                        JSONObject extend = new JSONObject();
                        try {
                            extend.put("intelligentResponse", content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        message.getChatContent().setExtend(extend.toString());
                        updateStatus(sink, "comfirm");
                    }
                });
            }
        } else if ("schedule_card".equals(action)) {
            if (plugin != null) {
                // Handled like schedule_confirm: the card tap runs through the plugin, and a
                // non-zero result marks the card confirmed.
                plugin.execute(activity, "schedule_card", attributes, new Callback2() {
                    @Override
                    public void onResult(Object result) {
                        if (result == null) {
                            return;
                        }
                        if (result instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) result;
                            if (jsonObject.optInt("code") == 0) {
                                return;
                            }
                        }
                        String fromId = ((JSONObject) result).optString("fromId");
                        String qzid = ((JSONObject) result).optString("qzid");

                        //显示结果气泡
                        sendTextMessage("添加日程成功。", sink, message);
                        calendarBean.setClickcomfirm(true);
                        String content = new Gson().toJson(calendarBean);
                        message.setExtendValue("fromId", fromId);
                        message.setExtendValue("qzid", qzid);
                        JSONObject extend = new JSONObject();
                        try {
                            extend.put("intelligentResponse", content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        message.getChatContent().setExtend(extend.toString());
                        updateStatus(sink, "comfirm");
                    }
                });
            }
        } else if ("schedule_confirm_card".equals(action)) {
            if (plugin != null) {
                // Opens the saved entry by the stored ids; no callback is passed, so the card does
                // not change.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("fromId", message.getExtendValue("fromId"));
                    obj.put("qzid", message.getExtendValue("qzid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                plugin.execute(activity, "schedule_confirm_card", obj, null);
            }
        }

    }

    /**
     * Applies a result that came back without a sink; the state is saved into the business entity
     * content and the local message store instead of the extend field.
     */
    private void handleResult(Object result) {
        String action = ((JSONObject) result).optString("action");

        if ("schedule_cancel".equals(action)) {
            if (result instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) result;
                // As in handleAction, a result with code 0 leaves the card unchanged.
                if (jsonObject.optInt("code") == 0) {
                    return;
                }
            }
            calendarBean.setClickcancel(true);
            String content = new Gson().toJson(calendarBean);
            saveContent(content);
            updateStatus(null, "cancel");
        } else if ("schedule_select_confirm".equals(action)) {
            if (result == null) {
                return;
            }
            if (result instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) result;
                if (jsonObject.optInt("code") == 0) {
                    return;
                }
            }
            // Same collapse as in handleAction: each selected group keeps only its checked person.
            List<CalendarSelectBean> selectList = (List<CalendarSelectBean>) ((JSONObject) result).opt("attendPerson");
            for (int i = 0; i < selectList.size(); i++) {
                List<CalendarUserBean> list = calendarBean.getAttributes().getParticipates()
                        .get(selectList.get(i).getParticipatesPosition()).getInfos();
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).isChecked()) {
                        CalendarUserBean userBean = list.get(j);//选中的
                        list.clear();
                        list.add(userBean);
                    }
                }
            }
            calendarBean.setSelectcomfirm(true);
            String content2 = new Gson().toJson(calendarBean);
            saveContent(content2);
            updateStatus(null, "selectcomfirm");
        } else if ("schedule_select_list_item".equals(action)) {
            CalendarSelectBean selectBean = (CalendarSelectBean) ((JSONObject) result).opt("selectBean");
            // Here the chosen person arrives in the result under "userBean"; without one the
            // result is ignored.
            CalendarUserBean member = (CalendarUserBean) ((JSONObject) result).opt("userBean");
            int itemposition = ((JSONObject) result).optInt("itemposition");
            if (member == null) {
                return;
            }
            List<CalendarUserBean> infos = selectBean.getInfos();
            boolean isContained = false;
            int i;
            for (i = 0; i < infos.size(); i++) {
                if (member.getMemberid().equals(infos.get(i).getMemberid())) {
                    infos.get(i).setChecked(true);
                    isContained = true;
                } else {
                    infos.get(i).setChecked(false);
                }
            }
            if (!isContained) {
                infos.add(member);
            }
            calendarBean.getAttributes().getParticipates().get(selectBean.getParticipatesPosition()).setInfos(infos);
            String content = new Gson().toJson(calendarBean);
            saveContent(content);
            updateStatus(null, "selectperson");
        } else if ("schedule_confirm".equals(action)) {
            if (result == null) {
                return;
            }
            if (result instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) result;
                if (jsonObject.optInt("code") == 0) {
                    return;
                }
            }
            // The result's calendarInfo replaces the bean's attributes, so any edits made during
            // confirmation are kept.
            Attributes oldAttributes = (Attributes) ((JSONObject) result).opt("calendarInfo");
            calendarBean.setAttributes(oldAttributes);
            calendarBean.setClickcomfirm(true);
            String content = new Gson().toJson(calendarBean);

            String fromId = ((JSONObject) result).optString("fromId");
            String qzid = ((JSONObject) result).optString("qzid");
            // Here fromId and qzid are stored on the business entity and as message extend
            // values.
            message.setExtendValue("fromId", fromId);
            message.setExtendValue("qzid", qzid);
            // The ids are kept in both the business entity and the extend values; onClick reads
            // the extend values.
            message.getChatContent().getYyAppBusinessEntity().setFrom_id(fromId);
            message.getChatContent().getYyAppBusinessEntity().setQz_id(qzid);

            saveContent(content);
            updateStatus(null, "comfirm");
        } else if ("schedule_card".equals(action)) {
            if (result == null) {
                return;
            }
            if (result instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) result;
                if (jsonObject.optInt("code") == 0) {
                    return;
                }
            }
            // Same as schedule_confirm: take the returned attributes, mark confirmed, and save the
            // ids in both places.
            Attributes oldAttributes = (Attributes) ((JSONObject) result).opt("calendarInfo");
            calendarBean.setAttributes(oldAttributes);
            calendarBean.setClickcomfirm(true);
            String content = new Gson().toJson(calendarBean);

            String fromId = ((JSONObject) result).optString("fromId");
            String qzid = ((JSONObject) result).optString("qzid");
            message.getChatContent().getYyAppBusinessEntity().setFrom_id(fromId);
            message.getChatContent().getYyAppBusinessEntity().setQz_id(qzid);
            message.setExtendValue("fromId", fromId);
            message.setExtendValue("qzid", qzid);

            saveContent(content);
            updateStatus(null, "comfirm");
        } else if ("schedule_confirm_card".equals(action)) {

        }
    }


    /**
     * Puts the JSON into the business entity and updates the locally stored message found by the
     * message's pid.
     */
    private void saveContent(String content) {
        //更新并保存本地消息
        message.getChatContent().getYyAppBusinessEntity().setContent(content);
        YYIMChatManager.getInstance().updateLocalBusinessMessage(message.getPid(), message.getChatContent());
    }

}
