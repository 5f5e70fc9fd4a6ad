/*
 * Shows a file entry inside a merged-message list and opens the file when it is tapped. getView
 * inflates the row layout once and stores a FileCombineHolder as the view's tag. bindView reads
 * that tag back, fills in the name, size and icon from the message content, and attaches a click
 * listener. On a click, a file that has an fid and comes from a group JUMPHelper sees as a scene
 * or team group opens by that fid and the group's qzid. Any other file is described by a FileModel
 * built from its attachment and opened through mode 4 of RedirectHelper.startDocView.
 */
package com.galnovex.sns.im.adapter.combine.file;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.BaseCombineRow;
import com.galnovex.sns.im.adapter.combine.CombineMessageEnum;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.MD5Util;

public class FileCombineRow extends BaseCombineRow {
    public FileCombineRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // A recycled convertView already carries its holder as its tag, so inflating the layout
        // and looking up its views happen only for new views.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.combine_file_item, parent, false);
            FileCombineHolder holder = new FileCombineHolder(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public View bindView(View view, final YYCombineMessage yyMessage) {
        Object tag = view.getTag();
        // A view whose tag is not a FileCombineHolder is returned untouched.
        if (tag instanceof FileCombineHolder) {
            FileCombineHolder holder = (FileCombineHolder) tag;
            if (yyMessage.getMessageContent() != null) {
                holder.fileName.setText(yyMessage.getMessageContent().getFileName());
                holder.fileSize.setText(FileUtils.bytes2kb(yyMessage.getMessageContent().getFileSize()));
                holder.fileIcon.setImageResource(FileUtil.getFileIcon(yyMessage.getMessageContent().getFileExtension()));
                // Each bind sets a new listener in place of the one left from the view's previous
                // message, so a recycled row opens the file it now shows.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String fid = yyMessage.getMessageContent().getFid();
                        String chatGroupId = yyMessage.getFrom();
                        // This check reads the sender from getFrom, while the fallback below reads
                        // getYyChatGroup. An empty fid always takes the fallback, even inside a
                        // scene or team group.
                        if (!TextUtils.isEmpty(fid) && (JUMPHelper.isSenceGroup(chatGroupId) || JUMPHelper.isTeamChatGroup(chatGroupId))) {
                            if (JUMPHelper.isSenceGroup(chatGroupId)) {
                                // Both group kinds make the same call: mode 1 with the group's
                                // qzid and the fid.
                                RedirectHelper.startDocView(getContext(), 1, JUMPHelper.getQzid(chatGroupId), fid);
                            } else if (JUMPHelper.isTeamChatGroup(chatGroupId)) {
                                RedirectHelper.startDocView(getContext(), 1, JUMPHelper.getQzid(chatGroupId), fid);
                            }
                        } else {
                            FileModel fileModel = new FileModel();
                            YYMessageContent yyMessageContent = yyMessage.getMessageContent();
                            // The model's fid is an MD5 of the attach id, and the raw attach id
                            // goes in as the download URL.
                            fileModel.setFid(MD5Util.encodeByMD5(yyMessageContent.getAttachId()));
                            fileModel.setCanDownload(1);
                            fileModel.setFileDownUrl(yyMessageContent.getAttachId());
                            fileModel.setFilename(yyMessageContent.getFileName());
                            fileModel.setFileext(yyMessageContent.getFileExtension());
                            // changeExt runs after setFileext, so it works from the extension just
                            // set.
                            fileModel.setExtflag(fileModel.changeExt());
                            fileModel.setCreated(yyMessage.getDateline());
                            // A size beyond the int range is capped at Integer.MAX_VALUE.
                            fileModel.setFileSize((int) Math.min(yyMessageContent.getFileSize(), Integer.MAX_VALUE));
                            YYChatGroup yyChatGroup = yyMessage.getYyChatGroup();
                            // Group id and name are attached only for scene or team groups. A
                            // scene group's apply id goes through safeParseInt, and a team group's
                            // id comes from getTeamId.
                            if (yyChatGroup != null && (JUMPHelper.isSenceGroup(yyChatGroup.getId()) || JUMPHelper.isTeamChatGroup(yyChatGroup.getId()))) {
                                fileModel.setCid(JUMPHelper.isSenceGroup(yyChatGroup.getId()) ? JUMPHelper.safeParseInt(JUMPHelper.getSgroupApplyId(yyChatGroup.getId())) : JUMPHelper.getTeamId(yyChatGroup.getId()));
                                fileModel.setCname(yyChatGroup.getName());
                            }
                            // A message without a user gives an empty uploader name rather than
                            // null.
                            fileModel.setUname(yyMessage.getUser() != null ? yyMessage.getUser().getName() : "");
                            RedirectHelper.startDocView(getContext(), 4, fileModel);
                        }
                    }
                });
            }
        }
        return view;
    }

    @Override
    public int getRowType() {
        // The enum ordinal serves as the row type and sets this row apart from the other row
        // classes.
        return CombineMessageEnum.FILE.ordinal();
    }
}
