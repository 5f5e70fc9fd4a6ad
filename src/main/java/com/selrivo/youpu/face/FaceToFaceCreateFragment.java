/*
 * Runs a face-to-face group screen: the user taps four digits on a keypad, and once the fourth box
 * gets text a location helper starts high-accuracy fixes. Each good fix sends the four-digit code
 * with longitude and latitude to the chat manager, unless the code is rejected as too simple. A
 * successful reply swaps the keypad for a member grid, and a registered listener keeps that grid
 * current as others join or leave. Joining opens the chat screen and finishes the host activity;
 * otherwise onDestroy exits the group that was found. Chat manager callbacks hop to the UI thread
 * before touching views.
 */
package com.selrivo.youpu.face;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.location.amap.helper.AmapLocationHelper;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.core.manager.muc.FaceToFaceCustomListener;
import com.galnovex.sns.im.entity.chatgroup.YYFaceToFaceChatGroup;
import com.galnovex.sns.im.entity.chatgroup.YYFaceToFaceChatGroup.FaceToFaceMember;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceToFaceCreateFragment extends BaseFaceFragment implements TextWatcher, View.OnClickListener {

    /**
     * Keypad stub and member-grid stub; a ViewStub can be inflated once, so the keypad is inflated
     * in createView and the grid only on the first showGroup call.
     */
    private ViewStub inputNumberStub, usersStub;
    /**
     * Digit boxes filled strictly left to right; the code is their text joined in this order.
     */
    private TextView firstDigit, secondDigit, thirdDigit, fourthDigit;
    private TextView discussTitle, discussTip;
    private TableLayout numberPanel;
    /**
     * Created lazily on the first completed code and reused afterwards; destroyed when a group is
     * shown and in onDestroy.
     */
    private AmapLocationHelper locator;
    private AMapLocationClientOption locationOption;
    /**
     * Cleared only after a successful join, so onDestroy does not exit the group the user just
     * entered.
     */
    private boolean exitOnDestroy = true;

    private FaceToFaceMemberAdapter memberAdapter;
    /**
     * Group returned for the entered code; null until showGroup runs, and used by the join button
     * and to filter listener events.
     */
    private YYFaceToFaceChatGroup currentGroup;

    @Override
    public void initData() {

    }

    @Override
    public View createView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.fragment_face_to_face_create, null);

        NavBar navBar = (NavBar) root.findViewById(R.id.nav_bar);
        if (navBar != null) {
            navBar.setOnClickListener(this);
        }

        inputNumberStub = (ViewStub) root.findViewById(R.id.face_to_face_input_number);
        usersStub = (ViewStub) root.findViewById(R.id.face_to_face_users);
        discussTip = (TextView) root.findViewById(R.id.face_discuss_tip);

        firstDigit = (TextView) root.findViewById(R.id.et_pwd1);
        secondDigit = (TextView) root.findViewById(R.id.et_pwd2);
        thirdDigit = (TextView) root.findViewById(R.id.et_pwd3);
        fourthDigit = (TextView) root.findViewById(R.id.et_pwd4);

        discussTitle = (TextView) root.findViewById(R.id.face_discuss_title);

        //数字框
        numberPanel = (TableLayout) inputNumberStub.inflate().findViewById(R.id.number_panel);
        int rowCount = numberPanel.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            TableRow row = (TableRow) numberPanel.getChildAt(i);
            int childCount = row.getChildCount();
            for (int j = 0; j < childCount; j++) {
                row.getChildAt(j).setOnClickListener(this);
            }
        }

        // Only the fourth box is watched: fillDigit fills boxes in order, so text appears there
        // only once all four are set.
        fourthDigit.addTextChangedListener(this);
        // Paired with the unregister call in onDestroy.
        ChatGroupHandler.getInstance().registerCustomFaceToFaceListener(faceToFaceListener);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        memberAdapter = null;
        ChatGroupHandler.getInstance().unRegisterCustomFaceToFaceListener(faceToFaceListener);
        if (locator != null) {
            locator.destroy();
        }
        // The cipher and mucId together name the group to leave; the null callback means the
        // result is ignored.
        if (currentGroup != null && exitOnDestroy) {
            YYIMChatManager.getInstance().exitFaceToFaceChatGroup(currentGroup.getCipher(), currentGroup.getMucId(), null);
        }
        currentGroup = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                // Delete acts only while the fourth box is empty, so a completed code cannot be
                // backspaced from the keypad.
                if (TextUtils.isEmpty(fourthDigit.getText()) && !TextUtils.isEmpty(firstDigit.getText())) {
                    deleteLastDigit();
                }
                break;
            case R.id.join_discuss://加入讨论
                joinGroup(currentGroup);
                break;
            case R.id.nav_left_bt:
                handleBack();
                break;
            // Any other Button's label is taken as the digit to enter; a key with an empty label
            // does nothing.
            default:
                if (v instanceof Button) {
                    String n = ((Button) v).getText().toString();
                    if (!TextUtils.isEmpty(n)) {
                        fillDigit(n);
                    }
                }
        }
    }

    @Override
    public boolean handleBack() {
        // Returns true after handing the back action to the callback.
        faceToFaceCallback.onBack();
        return true;
    }

    /**
     * The join button is wired only inside showGroup, after currentGroup has been set.
     */
    private void joinGroup(final YYFaceToFaceChatGroup chartGroup) {
        YYIMChatManager.getInstance().joinFaceToFaceChatGroup(chartGroup.getCipher(), chartGroup.getMucId(), new YYIMCallBack() {

            @Override
            public void onProgress(int progress, String chatId) {

            }

            @Override
            public void onSuccess(Object o) {
                YYFaceToFaceChatGroup faceChartGroup = (YYFaceToFaceChatGroup) o;
                onGroupJoined(faceChartGroup);
            }

            public void onGroupJoined(final YYFaceToFaceChatGroup joinedGroup) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Opens the chat with the mucId of the requested group, not the one in the
                        // reply; exitOnDestroy is cleared before finish() so the teardown does not
                        // leave the group.
                        ChatActivity.start(mainActivity, chartGroup.getMucId(), "groupchat");
                        exitOnDestroy = false;
                        mainActivity.finish();
                    }
                });
            }

            @Override
            public void onError(int errorCode, final String error) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the error text from the chat manager as a short toast.
                        ToastUtil.showShort(mainActivity, error);
                    }
                });
            }
        });
    }

    @SuppressLint("NewApi")
    private void fillDigit(String number) {
        TextView focus = null;
        if (TextUtils.isEmpty(firstDigit.getText())) {
            focus = firstDigit;
        } else if (TextUtils.isEmpty(secondDigit.getText())) {
            focus = secondDigit;
        } else if (TextUtils.isEmpty(thirdDigit.getText())) {
            focus = thirdDigit;
        } else if (TextUtils.isEmpty(fourthDigit.getText())) {
            focus = fourthDigit;
        }
        if (focus != null) {
            focus.setText(number);
            focus.setBackground(null);
            numberPanel.invalidate();
            numberPanel.requestLayout();
        }
    }

    /**
     * Clears the last filled box and restores its grey hint background; with all boxes empty it
     * does nothing.
     */
    private void deleteLastDigit() {
        TextView focus = null;
        if (!TextUtils.isEmpty(fourthDigit.getText())) {
            focus = fourthDigit;
        } else if (!TextUtils.isEmpty(thirdDigit.getText())) {
            focus = thirdDigit;
        } else if (!TextUtils.isEmpty(secondDigit.getText())) {
            focus = secondDigit;
        } else if (!TextUtils.isEmpty(firstDigit.getText())) {
            focus = firstDigit;
        }
        if (focus != null) {
            focus.setBackgroundResource(R.drawable.num_grey_hint);
            focus.setText("");
            numberPanel.invalidate();
            numberPanel.requestLayout();
        }
    }

    /**
     * Called on the UI thread for each successful participation reply. The first call inflates the
     * grid, hides the keypad, title and tip, and wires the join button; later calls only replace
     * the member list.
     */
    public void showGroup(YYFaceToFaceChatGroup face2faceCharGroup) {
        // Stops further location fixes, so no more participation requests are sent once a group is
        // shown.
        if (locator != null) {
            locator.destroy();
        }
        currentGroup = face2faceCharGroup;
        if (memberAdapter == null) {
            View view = usersStub.inflate();
            inputNumberStub.setVisibility(View.GONE);
            discussTitle.setVisibility(View.GONE);
            discussTip.setVisibility(View.GONE);
            Button btn = (Button) view.findViewById(R.id.join_discuss);
            btn.setOnClickListener(this);
            GridView gridView = (GridView) view.findViewById(R.id.members_gridview);
            memberAdapter = new FaceToFaceMemberAdapter(getActivity(), face2faceCharGroup.getMembers());
            gridView.setAdapter(memberAdapter);
        }
        if (face2faceCharGroup != null && face2faceCharGroup.getMembers() != null) {
            memberAdapter.setMembers(face2faceCharGroup.getMembers());
        }
    }

    public void clearDigits() {
        // Four calls empty all boxes, since each removes the last filled one.
        for (int i = 0; i < 4; i++) {
            deleteLastDigit();
        }
    }

    private AMapLocationClientOption getLocationOption() {
        // Built once and reused; with repeated fixes every 30000 ms the locator keeps reporting
        // until stopped or destroyed.
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            /*
            不使用定位缓存
            */
            locationOption.setLocationCacheEnable(false);
            /*
            设置是否只定位一次
            */
            locationOption.setOnceLocation(false);
            /*
            设置发送定位请求的时间间隔
            */
            locationOption.setInterval(30000);
            /*
            设置定位模式为高精度模式
            */
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        return locationOption;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Fires on any change to the fourth box, including being cleared; the non-empty check means
     * only a completed code starts location, and a later completion restarts the same locator.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(fourthDigit.getText().toString())) {
            if (locator == null) {
                locator = new AmapLocationHelper();
                locator.setup(getContext(), getLocationOption(), new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(final AMapLocation loc) {
                        // Error code 0 marks a usable fix; any other result only shows the
                        // locate-failure toast.
                        if (loc != null && loc.getErrorCode() == 0) {
                            double lon = loc.getLongitude();
                            double lat = loc.getLatitude();
                            // The code is read when the fix arrives, not when location started;
                            // boxes 4,0,2,9 give "4029".
                            final String cipher = "" + firstDigit.getText() + secondDigit.getText() + thirdDigit.getText() + fourthDigit.getText();

                            // With four digits, find() matches only the whole codes 1111 and 1234;
                            // those are cleared and the locator stopped, so a new code must be
                            // entered.
                            Pattern pattern = Pattern.compile("1111|1234");
                            Matcher matcher = pattern.matcher(cipher);
                            if (matcher.find()) {
                                ToastUtil.showShort(getContext(), "数字太简单了");
                                clearDigits();
                                locator.stop();
                                return;
                            }

                            // Sends the code with the fix coordinates; on success the reply object
                            // is cast to the face-to-face group.
                            YYIMChatManager.getInstance().participatFaceToFaceChatGroup(cipher, lon, lat, new YYIMCallBack() {

                                @Override
                                public void onProgress(int progress, String chatId) {

                                }

                                @Override
                                public void onSuccess(Object o) {
                                    YYFaceToFaceChatGroup faceChartGroup = (YYFaceToFaceChatGroup) o;
                                    onGroupReady(faceChartGroup);
                                }

                                public void onGroupReady(final YYFaceToFaceChatGroup face2faceCharGroup) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showGroup(face2faceCharGroup);
                                        }
                                    });
                                }

                                @Override
                                public void onError(int errorCode, String error) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Stops location on failure so requests are not
                                            // repeated; the locator starts again only when the
                                            // fourth box changes to a non-empty value.
                                            if (locator != null) {
                                                locator.stop();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            ToastUtil.showShort(getContext(), getString(R.string.locate_fail));
                        }
                    }
                });
            }
            locator.start();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Ignores events until a group is shown, and afterwards only handles events whose mucId
     * matches currentGroup.
     */
    private FaceToFaceCustomListener faceToFaceListener = new FaceToFaceCustomListener() {
        @Override
        public void onUserParticipat(final YYFaceToFaceChatGroup face2FaceChatGroup) {
            if (currentGroup != null && currentGroup.getMucId().equals(face2FaceChatGroup.getMucId())) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (memberAdapter != null && face2FaceChatGroup != null && face2FaceChatGroup.getMembers() != null) {
                            // Replaces the whole member list with the one in the event.
                            memberAdapter.setMembers(face2FaceChatGroup.getMembers());
                        }
                    }
                });
            }

        }

        @Override
        public void onUserExit(final YYFaceToFaceChatGroup face2FaceChatGroup) {
            if (currentGroup != null && currentGroup.getMucId().equals(face2FaceChatGroup.getMucId())) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (memberAdapter == null) {
                            return;
                        }
                        // Removes the member whose id equals the event's operator; the break right
                        // after the removal ends the for-each before it can continue over the
                        // changed list, which would throw ConcurrentModificationException.
                        for (FaceToFaceMember member : memberAdapter.getMembers()) {
                            if (member.getId().equals(face2FaceChatGroup.getOperator())) {
                                memberAdapter.getMembers().remove(member);
                                memberAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });
            }
        }
    };
}
