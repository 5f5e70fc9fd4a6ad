/*
 * Renders a list of calendar-selection candidates, one row per CalendarSelectBean, each row
 * showing a name line and a department line. A bean with several infos is shown as undecided until
 * one of its infos is checked, while a bean with a single info shows that info directly.
 */
package com.galnovex.ai.xiaoyoulibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarSelectBean;

import java.util.List;

public class CalendarSelectAdapter extends BaseAdapter {
    private List<CalendarSelectBean> items;
    private Context context;
    private LayoutInflater inflater = null;

    public CalendarSelectAdapter(Context context, List<CalendarSelectBean> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        CalendarSelectBean suggestion = items.get(i);

        // Each call inflates a new row from the label-item layout.
        View view = inflater.inflate(ResourceIds.layout.xy_schedule_select_label_item, null);

        TextView nameText = (TextView) view.findViewById(ResourceIds.id.calendar_select_name);
        TextView deptText = (TextView) view.findViewById(ResourceIds.id.calendar_select_content);
        nameText.setText(suggestion.getName());

        // With several infos, the row starts with the bean's own name. Each checked info
        // overwrites both name and department, so if two are checked the later one in the list
        // wins.
        if (suggestion.getInfos().size() > 1) {
            boolean isChecked = false;
            for (int j = 0; j < suggestion.getInfos().size(); j++) {
                if (suggestion.getInfos().get(j).isChecked()) {
                    deptText.setText(suggestion.getInfos().get(j).getDepartment());
                    nameText.setText(suggestion.getInfos().get(j).getName());
                    isChecked = true;
                }
            }
            // When no info is checked, the bean name stays and the department line shows the
            // prompt "multiple results found, please select".
            if (!isChecked) {
                deptText.setText("找到多个结果，请选择");
            }
        } else {
            // The single-info branch reads index 0, so getInfos() must hold at least one entry.
            nameText.setText(suggestion.getInfos().get(0).getName());
            deptText.setText(suggestion.getInfos().get(0).getDepartment());
        }

        return view;
    }
}
