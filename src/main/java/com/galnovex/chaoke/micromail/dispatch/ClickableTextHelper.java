/*
 * Makes ClickableSpans inside a TextView respond to touches: the listener turns the touch point
 * into a character offset and invokes the span found there.
 */
package com.galnovex.chaoke.micromail.dispatch;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ClickableTextHelper {
    public static class ClickableSpanTouchListener implements View.OnTouchListener {


        @Override
        public boolean onTouch(View v, MotionEvent event) {

            CharSequence text = ((TextView) v).getText();
            Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
            TextView widget = (TextView) v;
            ClickableSpan[] links;

            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Touch coordinates are relative to the view; subtracting the total padding and
                // adding the scroll gives layout coordinates. For example, x 50 with left padding
                // 10 and scrollX 0 maps to 40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                links = stext.getSpans(off, off, ClickableSpan.class);

                // Both DOWN and UP over a link return true, so the view's click listener does not
                // also fire, and only UP runs the first span's onClick. Other actions, and touches
                // off any link, return false.
                if (links.length != 0) {

                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    }
                    return true;
                }
            }
            return false;
        }
    }
}
