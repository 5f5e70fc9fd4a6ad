/*
 * Binds a list of FileModel entries to the rows of a file library list and keeps that list in step
 * with what is shown. Each mutator changes the list in place and then calls notifyDataSetChanged
 * so the list redraws. getView reads a three-level category string such as "3,0,0" from the
 * FileListListener. That string, the listener's show type and the search keyword decide whether
 * row 0 is a plain header row or a file row. File rows are filled by processView for files and
 * folders, or by processGroupOrProject for team and project entries. getViewTypeCount and getView
 * call the listener without a null check, so it must be set before the list is drawn.
 */
package com.selrivo.youpu.library.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.listener.FileListListener;
import com.galnovex.chaoke.base.esn.contants.Consts;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 云库文件列表适配器
 */
public class LibraryListAdapter extends BaseAdapter {

    /**
     * The first constructor makes its own list, while the other two keep the caller's list, so
     * setData, addData and removeItem then change the caller's list as well.
     */
    private List<FileModel> fileModelList;
    private Context mContext;
    private LayoutInflater inflater;
    private FileListListener fileChooseListener;
    private int padd;
    private String firstType;
    private String secondType;
    /**
     * A non-empty keyword turns on search mode: a single view type, highlighted titles and names,
     * and no more-options button.
     */
    private String keyword;


    public LibraryListAdapter(Context context) {
        this.fileModelList = new ArrayList<FileModel>();
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public LibraryListAdapter(Context context, List<FileModel> list) {
        this.fileModelList = list;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public LibraryListAdapter(Context context, List<FileModel> list, FileListListener listener, String keyword) {
        this.fileModelList = list;
        mContext = context;
        fileChooseListener = listener;
        this.keyword = keyword;
        inflater = LayoutInflater.from(mContext);
    }

    public void setKeyWord(String keyWord) {
        this.keyword = keyWord;
    }

    @Override
    public int getCount() {
        return fileModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Replaces the contents rather than the list reference, so a caller that shared the list sees
     * the change; a null argument just empties the list.
     */
    public void setData(List<FileModel> list) {
        fileModelList.clear();
        if (list != null) {
            fileModelList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * A null argument changes nothing and triggers no redraw.
     */
    public void addData(List<FileModel> list) {
        if (list != null) {
            fileModelList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the checked flag on every item, redraws, and returns the adapter's own list rather than
     * a copy.
     */
    public List<FileModel> getData(boolean isChecked) {
        for (int i = 0; i < fileModelList.size(); i++) {
            fileModelList.get(i).setIsChecked(isChecked);
        }
        notifyDataSetChanged();
        return fileModelList;
    }

    public List<FileModel> getData() {
        return fileModelList;
    }

    public void updateData(boolean isChecked) {
        for (int i = 0; i < fileModelList.size(); i++) {
            fileModelList.get(i).setIsChecked(isChecked);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Positions at or past the end are ignored instead of throwing.
        if (fileModelList.size() > position) {
            fileModelList.remove(position);
            notifyDataSetChanged();
        }
    }

    public FileModel getFileItem(int position) {
        // Returns null for a position at or past the end, where getItem would throw.
        return fileModelList.size() > position ? fileModelList.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // With two view types, row 0 is type 0 and every other row is type 1, so positions 0, 1
        // and 2 give 0, 1 and 1.
        return getViewTypeCount() == 1 ? 1 : (position == 0 ? 0 : 1);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types only in list show type with no search keyword; otherwise the header row
        // can never appear.
        return (fileChooseListener.getShowType() == Consts.LibraryContent.TYPE_SHOW_LIST && TextUtils.isEmpty(keyword)) ? 2 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The string is split on commas and needs at least three parts, or indexing the array
        // throws; "3,0,0" gives first "3", second "0" and third "0".
        String types = fileChooseListener.getCurrentType();
        String[] typeArray = types.split(",");
        firstType = typeArray[0]; // 一级分类
        String secondType = typeArray[1]; // 二级分类
        String thirdType = typeArray[2]; // 三级分类

        ViewHolder holder;
        View view;
        // The header row appears only as row 0 of category "3,0,0" in list show type; view type 0
        // also requires an empty keyword.
        boolean showOtherShare = getItemViewType(position) == 0 && "3".equals(firstType) && "0".equals(secondType) && "0".equals(thirdType)
                && fileChooseListener.getShowType() == Consts.LibraryContent.TYPE_SHOW_LIST;
        // Header views carry no tag and file rows carry a ViewHolder tag. A recycled view is
        // reused only when it is the kind this row needs, so a header view offered for a file row
        // is dropped and a fresh file row is inflated.
        if (convertView == null || (convertView.getTag() == null) != showOtherShare) {
            // 最近共享第一个显示其他人共享文件
            if (showOtherShare) {
                view = inflater.inflate(R.layout.item_other_share, null);
                // A null holder marks the header row, which gets no data binding below.
                holder = null;
            } else {
                view = inflater.inflate(R.layout.item_list_library, null);
                holder = new ViewHolder();
                holder.pic = (ImageView) view.findViewById(R.id.pic);
                holder.moreOptionsIv = (ImageView) view.findViewById(R.id.icon_more_option);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.size = (TextView) view.findViewById(R.id.size);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.desc = (LinearLayout) view.findViewById(R.id.desc);
                holder.checked = (CheckBox) view.findViewById(R.id.checked);

                view.setTag(holder);
            }

        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        if (holder != null) {
            holder.checked.setTag(position);
            // 置空title的图标
            holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            FileModel fileModel = fileModelList.get(position);
            // processView overwrites this title, while processGroupOrProject keeps it.
            holder.title.setText(Html.fromHtml(fileModel.getFilename()));
            // Only second-level "0" takes the team or project branch: "2,0,x" binds a team,
            // "4,0,x" binds a project, and every other category uses processView.
            if ("0".equals(secondType)) {
                if ("2".equals(firstType)) { // 团队库
                    processGroupOrProject(0, holder, fileModel);
                } else if ("3".equals(firstType)) { // 共享库
                    processView(holder, fileModel, position);
                } else if ("4".equals(firstType)) { // 项目库
                    processGroupOrProject(1, holder, fileModel);
                } else {
                    processView(holder, fileModel, position);
                }
            } else {
                processView(holder, fileModel, position);
            }
        }
        return view;
    }

    public void setFileChooseListener(FileListListener fileChooseListener) {
        this.fileChooseListener = fileChooseListener;
    }

    private void processView(ViewHolder holder, final FileModel fileModel, final int position) {
        // Padding is reset on every bind because views are recycled between row kinds.
        holder.pic.setPadding(0, 0, 0, 0);
        // 有关键字时高亮显示搜索结果
        if (TextUtils.isEmpty(keyword)) {
            // The extension is appended only when it is missing: "report" with ext "pdf" shows
            // "report.pdf", while "report.pdf" and folders show unchanged.
            if (fileModel.getFilename().endsWith("." + fileModel.getFileext()) || fileModel.isDir())
                holder.title.setText(fileModel.getFilename());
            else
                holder.title.setText(fileModel.getFilename() + "." + fileModel.getFileext());

            holder.name.setText(fileModel.getUname());
        } else {
            holder.title.setText(Html.fromHtml(fileModel.getHighLightTitle()));
            holder.name.setText(
                    Util.setGreenTitle(fileModel.getUname(), keyword, mContext.getResources().getColor(R.color.blue_text_color)));
        }
        if (fileModel.isDir()) {
            holder.pic.setImageResource(R.drawable.icon_dir);
        } else if ((fileModel.getExtflag() >= 0 && fileModel.getExtflag() < 7) || fileModel.getExtflag() == 8) {
            holder.pic.setImageResource(ESNConstants.ICON[fileModel.getExtflag()]);
        } else if (fileModel.getExtflag() == 7) {
            if (!TextUtils.isEmpty(fileModel.getThumb())) {
                ImageLoader.getInstance().displayImage(fileModel.getThumb(), holder.pic,
                        ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
            } else {
                holder.pic.setImageResource(ESNConstants.ICON[fileModel.getExtflag()]);
            }
        } else if (fileModel.getExtflag() == -1) {
            holder.pic.setImageResource(ESNConstants.ICON[9]);
        }

        // The checkbox shows for every row in show type 3, only for files in show type 1, and
        // never when there is no listener.
        if (fileChooseListener != null
                && (fileChooseListener.getShowType() == 3
                || (fileChooseListener.getShowType() == 1 && !fileModel.isDir()))) {
            holder.checked.setChecked(fileModel.isChecked());
            holder.checked.setVisibility(View.VISIBLE);
        } else {
            holder.checked.setVisibility(View.GONE);
        }

        if (fileModel.isDir()) {
            holder.size.setVisibility(View.GONE);
        } else {
            holder.size.setText(FileUtil.formatFileSize(fileModel.getFileSize()));
            holder.size.setVisibility(View.VISIBLE);
        }
        // The timestamp is multiplied by 1000 to get milliseconds, and the long literal keeps the
        // product from overflowing int.
        holder.time.setText(DateUtil.getTimeFormat6(fileModel.getCreated() * 1000L));
        holder.desc.setVisibility(View.VISIBLE);

        // 根据条件显示item更多按钮
        if (fileChooseListener == null || fileChooseListener.getShowType() != Consts.LibraryContent.TYPE_SHOW_LIST || !TextUtils.isEmpty(keyword) || fileChooseListener.getFromType() == 2)
            holder.moreOptionsIv.setVisibility(View.GONE);
        else
            holder.moreOptionsIv.setVisibility(View.VISIBLE);
        // The click listener is set again on every bind, so a recycled row reports its current
        // model and position to deleteOrRename.
        holder.moreOptionsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileChooseListener.deleteOrRename(fileModel, position);
            }
        });
    }

    /**
     * Hides the more button and the size/time block. type 0 is a team, and type 1 is a project
     * shown by its logo URL.
     */
    private void processGroupOrProject(int type, ViewHolder holder, FileModel fileModel) {
        holder.pic.setPadding(0, 0, 0, 0);
        holder.moreOptionsIv.setVisibility(View.GONE);
        holder.desc.setVisibility(View.GONE);
        if (type == 0) {
            // Integer.parseInt throws if the fid is not numeric.
            LoadImageUtils.getInstance().loadTeamAvatar(Integer.parseInt(fileModel.getFid()), fileModel.getFilename(),
                    fileModel.getLogo(), holder.pic, R.dimen.margin_48);
            if (fileModel.isSecret()) {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        mContext.getResources().getDrawable(R.drawable.icon_group_secret), null);
            }
        } else {
            ImageLoader.getInstance().displayImage(fileModel.getLogo(), holder.pic,
                    ImageLoaderUtil.getCommonDisplayImageOptions());
        }
    }

    /**
     * Holds the child views of a file row, kept as that row's tag so recycled rows skip the
     * findViewById lookups.
     */
    class ViewHolder {

        ImageView pic;
        ImageView moreOptionsIv; // 右侧更多icon
        TextView title;
        TextView size;
        TextView time;
        TextView name;
        LinearLayout desc;
        CheckBox checked;
    }
}
