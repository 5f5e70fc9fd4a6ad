/*
 * Builds and fills rows for dynamic notifications. Each row shows the author's avatar, a title
 * with the author's name in front, highlighted content with clickable spans, a formatted time and
 * a right-side image. getView inflates the layout for a new row and stores a holder in its tag.
 * bindView reads the holder back and fills it from the message's ESNSrcData. TextOnTouchListener
 * handles taps on the clickable spans inside the content text.
 */
package com.galnovex.sns.im.adapter.oldnotify.dynamic;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.oldnotify.BaseNotifyRow;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.util.TimeUtil;

public class DynamicNotifyRow extends BaseNotifyRow {

    public DynamicNotifyRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated with attachToRoot false so the list view attaches it itself. The holder is
            // made once here and then travels with the view as it is recycled.
            view = LayoutInflater.from(getContext()).inflate(R.layout.oldnotify_item_dynamic, viewGroup, false);
            DynamicRowViewHolder viewHolder = new DynamicRowViewHolder(view);
            view.setTag(viewHolder);
        }
        return view;
    }

    @Override
    public View bindView(View view, YYMessage yyMessage) {
        Object tag = view.getTag();
        // A view not tagged with this holder, such as one from another row type, is returned
        // unfilled.
        if (tag instanceof DynamicRowViewHolder) {
            DynamicRowViewHolder viewHolder = (DynamicRowViewHolder) tag;
            // Any failure ends binding silently, such as missing source data, an unknown author or
            // a created value that is not a number. The text fields and right image are then
            // cleared.
            try {
                ESNSrcData esnSrcData = yyMessage.getChatContent().getEsnSrcData();
                // The numeric author id becomes the string key for the user lookup. The same user
                // supplies the avatar and the name placed before the title.
                YYUser user = YYIMChatManager.getInstance().queryUser(String.valueOf(esnSrcData.getAuthorid()));
                getAvatarManager().loadAvatarOnRoute(user, AvatarType.user, viewHolder.avatar);
                // Title and content are set only when non-empty. Otherwise they are cleared.
                if (!TextUtils.isEmpty(esnSrcData.getTitle())) {
                    // Builds the name followed by a space, with the name given as the highlight
                    // text in blue_normal, and then appends the title after it.
                    SpannableStringBuilder styledText = ContentParser.getHighLightString2(user.getName()+" ",user.getName(),getContext().getResources().getColor(R.color.blue_normal));
                    styledText.append(esnSrcData.getTitle());

                    viewHolder.title.setText(styledText);
                } else {
                    viewHolder.title.setText("");
                }
                if (!TextUtils.isEmpty(esnSrcData.getContent())) {
                    // The content is highlighted by the source's highlight value in the same blue,
                    // then passed through ContentParser with two click listeners. The returned
                    // sequence is what gets shown.
                    SpannableStringBuilder styledText = ContentParser.getHighLightString2(esnSrcData.getContent(),esnSrcData.getHighlight(),getContext().getResources().getColor(R.color.blue_normal));
                    CharSequence sequence = ContentParser.getInstance().parsorContent(styledText, getContext(), true, new ContentParser.AtOnTextClcikedListener(), null,new ContentParser.RULClickedListener());
                    
                    viewHolder.content.setText(sequence);
                    // A fresh touch listener is set on each bind, so the content's spans respond
                    // to taps even though the text view is inside a list row.
                    viewHolder.content.setOnTouchListener(new TextOnTouchListener());
                } else {
                    viewHolder.content.setText("");
                }
                // created is taken as seconds and multiplied by 1000 to get milliseconds, e.g.
                // 1700000 becomes 1700000000.
                viewHolder.time.setText(TimeUtil.parseTimeDetail(Long.valueOf(esnSrcData.getCreated())*1000));
                ImageLoader.getInstance().displayImage(esnSrcData.getRightImg(), viewHolder.rightImage);
            } catch (Exception e) {
                viewHolder.title.setText("");
                viewHolder.content.setText("");
                viewHolder.time.setText("");
                // A null URL replaces the right image, so a recycled view does not keep the
                // previous row's picture.
                ImageLoader.getInstance().displayImage(null, viewHolder.rightImage);
            }
        }
        return view;
    }

    /**
     * Caches the row's child views so bindView avoids repeated findViewById. It is stored as the
     * inflated view's tag.
     */
    class DynamicRowViewHolder {
        ImageView avatar;
        TextView title;
        TextView content;
        TextView time;
        ImageView rightImage;

        public DynamicRowViewHolder(View itemView) {
            this.avatar = (ImageView) itemView.findViewById(R.id.avatar);
            this.title = (TextView) itemView.findViewById(R.id.tv_title);
            this.content = (TextView) itemView.findViewById(R.id.tv_content);
            this.time = (TextView) itemView.findViewById(R.id.tv_time);
            this.rightImage = (ImageView) itemView.findViewById(R.id.iv_right_image);
        }
    }
    
    /**
     * Maps a touch point to a character offset in the text layout and fires the ClickableSpan
     * found there. It returns true for DOWN and UP on a span, so the gesture is consumed.
     * Otherwise it returns false, and the view handles the touch as usual.
     */
    public static class TextOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            CharSequence text = ((TextView)v).getText();
            // Wraps the current text as a Spannable so its ClickableSpans can be queried by
            // offset.
            Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
            TextView widget = (TextView) v;
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates by removing padding and adding
                // scroll. Example: a tap at x=50 with 16 px total left padding and no scroll lands
                // at layout x=34.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                // Finds the line under y, then the character offset on that line nearest to x.
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Passing the same start and end returns the spans that touch that one offset.
                ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    // DOWN is consumed so the view keeps getting the rest of the gesture, but only
                    // UP fires the click, so one tap calls onClick once.
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    }
                    return true;
                } 
            }
            // MOVE, CANCEL and taps outside any span return false, leaving the event to the
            // TextView and its parent.
            return false;
        }
    }
}
