/*
 * Shows a date or date-time picker dialog for a web page and answers with the chosen moment as
 * epoch milliseconds. handle reads "time" and "mode" from the "parameters" object. showTimeDialog
 * seeds the dialog from time and stores it in timeDialog, and clickListener reads the selection
 * from that field when OK is pressed. Cancel only closes the dialog, so the page gets no reply.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.view.dialog.TimeDialogAdapter;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TimePickerBridge extends JsBridgeHandler{

    private TimeDialogAdapter timeDialog;

    public TimePickerBridge(WVJBWebViewClient.WVJBResponseCallback callback){
        super(callback);
    }

    @Override
    public void execute2() {

    }

    @Override
    public void handle(WebBrowserFragment webBrowserFragment, JSONObject param) {
        JSONObject parameters = param.optJSONObject("parameters");
        // optLong and optInt return 0 for an absent key, so a missing time means no preset and a
        // missing mode means the date-only dialog.
        long time = parameters.optLong("time");
        int mode = parameters.optInt("mode");
        showTimeDialog(webBrowserFragment,time,mode);
    }

    private void showTimeDialog(final WebBrowserFragment webBrowserFragment,long time, int mode){
        int year = 0;
        int month = 0;
        int day = 0;
        int hour=0;
        int minute=0;
        // A time of 0 leaves all five fields at 0. Otherwise they are taken in the device's
        // default time zone, with the 0-based Calendar.MONTH shifted to 1..12 before being passed
        // on.
        if(time!= 0){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(time));
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH)+1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        // Only mode 1 passes hour and minute together with Mode.HOUR; every other mode uses the
        // constructor without them.
        if(mode == 1){
            timeDialog = new TimeDialogAdapter(webBrowserFragment.getActivity(), clickListener, year, month,
                    day, 10, hour, minute, TimeDialogAdapter.Mode.HOUR);
        }else {
            timeDialog = new TimeDialogAdapter(webBrowserFragment.getActivity(), clickListener, year, month, day, 10);
        }
        // Each call replaces timeDialog, so the listener reads the dialog shown most recently.
        timeDialog.setTag(1);
        timeDialog.showDialog();
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        protected void onValidClick(View v) {
            Map<String,Object> map = new HashMap<>();
            switch (v.getId()){
                case R.id.tv_time_ok:
                    timeDialog.dismissDialog();
                    int year = timeDialog.getCurrentYear();
                    int month = timeDialog.getCurrentMonth();
                    int day = timeDialog.getCurrentDay();
                    int hour = timeDialog.getCurrentHour();
                    int minute = timeDialog.getCurrentMinute();
                    // Seconds and milliseconds are cleared, so the returned value depends only on
                    // the chosen fields.
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    calendar.set(Calendar.YEAR,year);
                    calendar.set(Calendar.MONTH,month);
                    calendar.set(Calendar.DATE,day);
                    calendar.set(Calendar.MINUTE,minute);
                    calendar.set(Calendar.HOUR_OF_DAY,hour);
                    calendar.set(Calendar.SECOND,0);
                    calendar.set(Calendar.MILLISECOND,0);
                    // The moment is computed in the device's default time zone; the locale passed
                    // above affects only calendar rules such as the first day of the week.
                    long time = calendar.getTimeInMillis();
                    map.put("time",time);
                    Jmodel jmodel = new Jmodel();
                    jmodel.setData(map);
                    callback.callback(GsonUtils.toJson(jmodel));
                    break;
                case R.id.tv_time_cancel:
                    timeDialog.dismissDialog();
                    break;
            }
        }
    };

    /**
     * Nothing arrives here, because the answer is sent from the OK click.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
