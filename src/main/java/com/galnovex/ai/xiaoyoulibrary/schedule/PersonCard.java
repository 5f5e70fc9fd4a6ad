/*
 * Renders a contact card showing name, company, department, position, mobile and landline numbers,
 * email and avatar. It turns taps into JSON action objects sent through a ResultCallback2.
 * renderData looks up the views, registers this card as the click listener on the title, header,
 * content area and both buttons, and fills the fields from the JSON. The JSON's messageType sets
 * the negative button's label and the action that button reports. Without an avatar URL, a colored
 * rounded background is drawn instead, and the color chosen for each name is remembered in a
 * static map shared by all instances.
 */
package com.galnovex.ai.xiaoyoulibrary.schedule;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.schedule.callback.ResultCallback2;
import com.galnovex.ai.xiaoyoulibrary.ui.RoundImageView;
import com.galnovex.sns.im.entity.YYMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人卡片
 */
public class PersonCard extends BaseCard implements View.OnClickListener {
    
    private RoundImageView avatar;
    private TextView nameView;
    private TextView companyView;
    private TextView departmentView;
    private TextView positionView;
    private TextView phoneView;
    private TextView telephoneView;
    private TextView emailView;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView titleLabel;
    private LinearLayout headLayout;
    private LinearLayout contentLayout;
    /**
     * onClick reports to whichever callback the latest renderData supplied, replacing the one
     * given to the constructor.
     */
    private ResultCallback2 callback;
    /**
     * It starts empty so the equals checks in onClick work before data is bound; each render with
     * data overwrites it.
     */
    private String messageType = "";
    /**
     * Fallback avatar color chosen for each name, kept across renders. Shared by all cards, since
     * each list item gets a new card.
     */
    private static final JSONObject rgbJson = new JSONObject();
    
    public PersonCard(Activity ctx, ResultCallback2 callback2) {
        super(ctx);
        this.callback = callback2;
    }
    
    @Override
    public View createView() {
        View view = activity.getLayoutInflater().inflate(ResourceIds.ChatLayouts.xy_person_label, null);
        // The root also gets this listener. A tap on it reaches onClick but sends nothing unless
        // the root's id is one of the ids handled there.
        view.setOnClickListener(this);
        return view;
    }
    
    @Override
    public void renderData(View view, JSONObject data, ResultCallback2 cb) {
        if (view == null) {
            return;
        }
        // This replaces the constructor's callback, so later clicks go to the callback of the most
        // recent bind.
        callback = cb;
        avatar = (RoundImageView) view.findViewById(ResourceIds.ChatIds.iv_head);
        nameView = (TextView) view.findViewById(ResourceIds.ChatIds.tv_name);
        companyView = (TextView) view.findViewById(ResourceIds.ChatIds.tv_company);
        departmentView = (TextView) view.findViewById(ResourceIds.ChatIds.tv_depart);
        positionView = (TextView) view.findViewById(ResourceIds.ChatIds.tv_position);
        phoneView = (TextView) view.findViewById(ResourceIds.ChatIds.tv_phone);
        telephoneView = (TextView) view.findViewById(ResourceIds.ChatIds.tv_telephone);
        emailView = (TextView) view.findViewById(ResourceIds.ChatIds.tv_email);
        positiveButton = (TextView) view.findViewById(ResourceIds.ChatIds.bt_positive);
        negativeButton = (TextView) view.findViewById(ResourceIds.ChatIds.bt_negative);
        titleLabel = (TextView) view.findViewById(ResourceIds.ChatIds.tv_label_title);
        headLayout = (LinearLayout) view.findViewById(ResourceIds.ChatIds.ll_head);
        contentLayout = (LinearLayout) view.findViewById(ResourceIds.ChatIds.ll_content);
        titleLabel.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        if (data != null) {
            String name = data.optString("name");
            nameView.setText(name);
            String company = data.optString("company");
            companyView.setText(company);
            String department = data.optString("department");
            departmentView.setText(department);
            String position = data.optString("position");
            positionView.setText(position);
            String phone = data.optString("phone"); //移动电话
            phoneView.setText(phone);
            String landline = data.optString("landline"); //固定电话
            telephoneView.setText(landline);
            String email = data.optString("email");
            emailView.setText(email);
            String avatarUrl = data.optString("avatarUrl");
            loadAvatar(avatarUrl, name, avatar);
            
            // optString yields an empty string when the key is absent, so a missing type keeps the
            // layout's default negative label.
            messageType = data.optString("messageType");
            // The first render saves the layout's original button text in the tag. A later render
            // can then restore it after a "sendmessage" bind changed the label to 发短信.
            if (negativeButton.getTag() == null) {
                negativeButton.setTag(negativeButton.getText());
            }
            if (messageType.equals("sendmessage")) {
                negativeButton.setText("发短信");
            } else {
                negativeButton.setText((CharSequence) negativeButton.getTag());
            }
        }
    }
    
    @Override
    public void renderMessage(View view, YYMessage m, ResultCallback2 cb) {
    
    }
    
    /**
     * Builds a fresh JSON object whose single "action" key is chosen by the tapped view's id. It
     * passes that object to the callback with null as the second argument.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        JSONObject object = new JSONObject();
        
        if (i == ResourceIds.ChatIds.bt_positive) {
            // JSONObject.put declares JSONException, but a literal key with a string value does
            // not trigger it.
            try {
                object.put("action", "contacts_chat");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onCallback(object, null);
        } else if (i == ResourceIds.ChatIds.bt_negative) {
            try {
                // "phonecall" and "searchpeople" both map to contacts_call. Any other messageType,
                // including an empty one, leaves the object without an action, and it is still
                // sent to the callback.
                if (messageType.equals("phonecall")) {
                    object.put("action", "contacts_call");
                } else if (messageType.equals("sendmessage")) {
                    object.put("action", "action_send_message");
                } else if (messageType.equals("searchpeople")) {
                    object.put("action", "contacts_call");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onCallback(object, null);
        } else if (i == ResourceIds.ChatIds.tv_label_title
                || i == ResourceIds.ChatIds.ll_head
                || i == ResourceIds.ChatIds.ll_content) {
            try {
                object.put("action", "contacts_card");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onCallback(object, null);
        }
    }
    
    /**
     * 加载头像
     */
    private void loadAvatar(String path, String name, ImageView avatar) {
        // The literal "undefined" is treated the same as a missing or empty URL.
        if (TextUtils.isEmpty(path) || path.equals("undefined")) {
            // Math.random() is in [0, 1), so value ranges from 0 to 4. For example, 0.73 * 5 =
            // 3.65 truncates to 3, which gives "#ff33cc". The random value is only used when the
            // name has no stored color yet.
            int value = (int) (Math.random() * 5);
            // A name already seen reuses its stored color, so the same contact keeps one color
            // across cards and renders.
            String color = rgbJson.optString(name);
            if (color.equals("")) {
                color = colorForIndex(value);
                try {
                    rgbJson.put(name, color);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Fill and stroke use the same color, so the one-pixel stroke blends into the fill.
            int strokeColor = Color.parseColor(color);
            int fillColor = Color.parseColor(color);
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(fillColor);
            // The radius is 60 pixels, so the background is fully round only when the view is at
            // most 120 pixels on each side.
            gd.setCornerRadius(60);
            gd.setStroke(1, strokeColor);
            // Clearing the image drawable removes any earlier Glide result so the colored
            // background shows through.
            avatar.setImageDrawable(null);
            // setBackground exists from API 16; on older versions nothing is drawn in place of the
            // avatar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                avatar.setBackground(gd);
            }
        } else {
            // Glide sets the image drawable only, so a background left by an earlier fallback
            // render stays behind the loaded photo.
            Glide.with(activity)
                    .load(path)
                    .centerCrop()
                    .into(avatar);
        }
    }
    
    
    /**
     * Maps 0 through 5 to fixed hex colors; any other value falls back to the same red as 2.
     * Called from loadAvatar, it only receives 0 through 4.
     */
    private String colorForIndex(int value) {
        String color;
        switch (value) {
            case 0:
                color = "#0000ff";
                break;
            case 1:
                color = "#b85fff";
                break;
            case 2:
                color = "#ff0000";
                break;
            case 3:
                color = "#ff33cc";
                break;
            case 4:
                color = "#66ffff";
                break;
            case 5:
                color = "#003366";
                break;
            default:
                color = "#ff0000";
        }
        return color;
    }
}
