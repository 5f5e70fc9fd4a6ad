/*
 * Binds schedule messages to list rows that show a title and a time. Each row shows either a
 * schedule icon (mode 0) or a selection toggle (any other mode). Row clicks go to a
 * ScheduleMessageListener: toggling selection flips the flag stored on the ScheduleMessage itself,
 * and the agree and deny views report the row position with status 1 or 0. setMode redraws the
 * list so the icon switch takes effect at once.
 */
package com.selrivo.youpu.app.schedule2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.vo.ScheduleMessage;

public class ScheduleMessageAdapter extends CommonAdapter
{
    
    private int mode;
    
    public ScheduleMessageListener listener;
    
    public ScheduleMessageAdapter(Context context, int layoutId)
    {
        super(context, layoutId);
    }
    
    @Override
    public void convert(ViewHolder holder, Object item, int position)
    {
        ScheduleMessage msgInfo = (ScheduleMessage) item;
        bindItem(holder, msgInfo, position);
    }
    
    public void setListener(ScheduleMessageListener listener)
    {
        this.listener = listener;
    }
    
    public void setMode(int mode)
    {
        this.mode = mode;
        // Every visible row must be rebound, because the icon choice is made only in bindItem.
        notifyDataSetChanged();
    }
    
    public void bindItem(ViewHolder holder, final ScheduleMessage msgInfo, final int position)
    {
        holder.setText(R.id.tv_title, msgInfo.getTitle());
        holder.setText(R.id.tv_time, msgInfo.getShow_time());
        
        final ImageView scheduleIcon = (ImageView) holder.getView(R.id.iv_schedule);
        final ImageView selectIcon = (ImageView) holder.getView(R.id.iv_select);
        if (mode == 0)
        {
            scheduleIcon.setVisibility(View.VISIBLE);
            selectIcon.setVisibility(View.GONE);
        }
        else
        {
            scheduleIcon.setVisibility(View.GONE);
            selectIcon.setVisibility(View.VISIBLE);
            selectIcon.setSelected(msgInfo.isSelected());;
        }
        
        // Listeners are set again on every bind because rows are recycled. Each closure captures
        // this row's own message and position.
        selectIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // The selection is kept on the model rather than the view, so a recycled row shows
                // the right state when it is bound to this message again.
                msgInfo.setSelected(!msgInfo.isSelected());
                selectIcon.setSelected(msgInfo.isSelected());
                listener.onItemSelected(msgInfo);
            }
        });
        holder.getView(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onReply(position, 1);
            }
        });
        holder.getView(R.id.tv_deny).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onReply(position, 0);
            }
        });
    }
    
    public interface ScheduleMessageListener
    {
        public void onItemSelected(ScheduleMessage message);
        
        public void onReply(int position, int status);
    }
}
