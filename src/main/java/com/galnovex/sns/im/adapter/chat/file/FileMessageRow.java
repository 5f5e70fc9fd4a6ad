/*
 * Fills a file message row and decides how a tap opens the file. bindView reads the
 * FileRowViewHolder that a subclass's getView stored in the view tag, shows the file area, sets
 * icon, name and size, and installs click and long-click handlers that act only when
 * onInterceptChildTouchEvent returns true. A tap on a file from a sence or team chat group opens
 * that group's document view by file id; any other tap builds a FileModel from the attachment
 * fields and opens it directly.
 */
package com.galnovex.sns.im.adapter.chat.file;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.MD5Util;

public abstract class FileMessageRow extends BaseMessageRow {

    public FileMessageRow(Context context, final ChatAdapterOpertionListener opOperationListener) {
        super(context, opOperationListener);
    }

    @Override
    public View bindView(View convertView, final YYMessage yyMessage) {
        Object tag = convertView.getTag();
        // Views whose tag is not a file holder are returned unchanged.
        if (tag instanceof FileRowViewHolder) {
            final FileRowViewHolder viewHolder = (FileRowViewHolder) convertView.getTag();
            setCanShare(true, viewHolder);
            viewHolder.fileArea.setVisibility(View.VISIBLE);
            viewHolder.fileArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onInterceptChildTouchEvent(yyMessage, true)) {
                        // 判断是否是当前工作圈
                        String fileId = yyMessage.getChatContent().getFid();
                        // The id tested below is the other party: the sender of a received
                        // message, the recipient of a sent one.
                        String fromId;
                        // 0：收到的消息，1：发出的消息
                        if (yyMessage.getDirection().intValue() == YYMessage.DIRECTION_RECEIVE) {
                            fromId = yyMessage.getFromId();
                        } else {
                            fromId = yyMessage.getToId();
                        }

                        // A group chat message with an empty file id falls through to the direct
                        // opening below.
                        if (!TextUtils.isEmpty(fileId) && (JUMPHelper.isSenceGroup(fromId) || JUMPHelper.isTeamChatGroup(fromId))) {
                            if (JUMPHelper.isSenceGroup(fromId)) {//跳到圈子文件
                                // Both group kinds open doc view mode 1 with the id getQzid gives
                                // for the chat group id.
                                RedirectHelper.startDocView(getContext(), 1, JUMPHelper.getQzid(yyMessage.getChatGroupId()), fileId);
                            } else if (JUMPHelper.isTeamChatGroup(fromId)) {//跳到工作圈文件预览
                                RedirectHelper.startDocView(getContext(), 1, JUMPHelper.getQzid(yyMessage.getChatGroupId()), fileId);
                            }
                        } else {
                            // 直接在界面打开
                            FileModel fileModel = new FileModel();
                            YYMessageContent chatContent = yyMessage.getChatContent();
                            // The MD5 of the attachment id becomes the file id while the raw
                            // attachment id serves as download URL, so one attachment always maps
                            // to one file id.
                            fileModel.setFid(MD5Util.encodeByMD5(chatContent.getAttachId()));
                            fileModel.setCanDownload(1);
                            fileModel.setFileDownUrl(chatContent.getAttachId());
                            fileModel.setFilename(chatContent.getFileName());
                            fileModel.setFileext(chatContent.getFileExtension());
                            fileModel.setExtflag(fileModel.changeExt());
                            fileModel.setCreated(yyMessage.getDate());
                            // A size beyond the int range is capped at Integer.MAX_VALUE.
                            fileModel.setFileSize((int) Math.min(chatContent.getFileSize(), Integer.MAX_VALUE));

                            YYChatGroup yyChatGroup = yyMessage.getYyChatGroup();
                            // 所属圈子
                            if (yyChatGroup != null && (JUMPHelper.isSenceGroup(yyChatGroup.getId()) || JUMPHelper.isTeamChatGroup(yyChatGroup.getId()))) {
                                fileModel.setCid(JUMPHelper.isSenceGroup(yyChatGroup.getId()) ?
                                        JUMPHelper.safeParseInt(JUMPHelper.getSgroupApplyId(yyChatGroup.getId())) : JUMPHelper.getTeamId(yyChatGroup.getId()));
                                fileModel.setCname(yyChatGroup.getName());
                            }
                            // 创建者
                            String uname = "";
                            if (yyMessage.getDirection().intValue() == YYMessage.DIRECTION_SEND) {
                                YYUser yyUser = YYIMChatManager.getInstance().queryUser(YYIMSessionManager.getInstance().getUserId());
                                if (yyUser != null) {
                                    uname = yyUser.getName();
                                }
                            } else {
                                if (yyMessage.getUser() != null) {
                                    uname = yyMessage.getUser().getName();
                                }
                            }
                            fileModel.setUname(uname);

                            // Mode 4 takes the assembled FileModel instead of a group and file id.
                            RedirectHelper.startDocView(getContext(), 4, fileModel);
                        }
                    }
                }
            });
            viewHolder.fileArea.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onInterceptChildTouchEvent(yyMessage, false)) {
                        showOpMessageDialog(yyMessage);
                    }
                    // The long click is consumed exactly when isBlockTouchEvent returns true,
                    // whether or not the dialog appeared.
                    return isBlockTouchEvent(yyMessage);
                }
            });
            viewHolder.fileIcon.setImageResource(FileUtil.getFileIcon(yyMessage.getChatContent().getFileExtension()));
            viewHolder.fileName.setText(yyMessage.getChatContent().getFileName());
            // Both branches set visibility because holders are reused: a size shown for an earlier
            // row would otherwise stay visible on a row with no positive size.
            if (yyMessage.getChatContent().getFileSize() > 0) {
                viewHolder.fileSize.setText(FileUtils.bytes2kb(yyMessage.getChatContent().getFileSize()));
                viewHolder.fileSize.setVisibility(View.VISIBLE);
            } else {
                viewHolder.fileSize.setVisibility(View.GONE);
            }

        }
        return convertView;
    }
}
