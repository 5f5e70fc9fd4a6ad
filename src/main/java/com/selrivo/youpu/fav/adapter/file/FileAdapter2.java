/*
 * Renders a favorited file message as a list row. createView inflates favorite_file_item once and
 * stores a FileHolder in the view's tag, and bindView reads that holder back to fill the name,
 * size and type icon from the favorite's message content. Clicking the row opens a document viewer
 * in one of two ways. When the content has a fid and the chat id is a scene group or a team chat
 * group, the viewer is opened by group id and fid. Otherwise a FileModel is built from the
 * attachment fields and passed to the startDocView overload with 4.
 */
package com.selrivo.youpu.fav.adapter.file;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.BaseFavoriteRowAdapter;
import com.selrivo.youpu.fav.entity.YYFavoriteExtra;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.MD5Util;
import com.galnovex.sns.im.util.common.YMStringUtils;

/**
 * 收藏类型中的文件类型
 * 
 */
public class FileAdapter2 extends BaseFavoriteRowAdapter {

	public FileAdapter2(Context context) {
		super(context);
	}

	@Override
	public View createView(View convertView, ViewGroup parent) {

		// A new layout is inflated only when no recycled view is passed; a recycled view already
		// carries the FileHolder tag that bindView relies on.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// inflate the layout
			convertView = inflater.inflate(R.layout.favorite_file_item, parent, false);
			FileHolder holder = new FileHolder(convertView);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public void bindView(View view, final YYFavoriteList.Favorite favorite) {
		Object tag = view.getTag();

		// A view whose tag is not a FileHolder is left unchanged.
		if (tag instanceof FileHolder) {
			FileHolder holder = (FileHolder) tag;
			final YYFavoriteExtra favoriteExtra = favorite.getFavoriteExtra();

			// The row is cleared, including the click listener, when the extra or its message
			// content is null.
			if (favoriteExtra == null || favoriteExtra.getMessageContent() == null) {
				holder.fileName.setText("");
				holder.fileSize.setText("");
				holder.fileIcon.setImageDrawable(null);
				holder.container.setOnClickListener(null);
				return;
			}
			// The file name goes through YMStringUtils.initStyle together with keyword and the
			// blue_normal color.
			holder.fileName.setText(YMStringUtils.initStyle(favoriteExtra.getMessageContent().getFileName(), keyword, getContext().getResources().getColor(R.color.blue_normal)));
			holder.fileSize.setText(FileUtils.bytes2kb(favoriteExtra.getMessageContent().getFileSize()));
			holder.fileIcon.setImageResource(FileUtil.getFileIcon(favoriteExtra.getMessageContent().getFileExtension()));
			holder.container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The fid and chat id are read when the row is clicked, from the extra
					// captured at bind time.
					String fid = favoriteExtra.getMessageContent().getFid();
					String chatId = favoriteExtra.getChatId();
					// Both inner branches call startDocView with the same arguments, so scene
					// groups and team groups open the viewer the same way.
					if (!TextUtils.isEmpty(fid) && (JUMPHelper.isSenceGroup(chatId) || JUMPHelper.isTeamChatGroup(chatId))) {

						// TODO 去掉这段判断
						if (JUMPHelper.isSenceGroup(chatId)) {
							RedirectHelper.startDocView(getContext(), 1, JUMPHelper.getQzid(chatId), fid);
						} else if (JUMPHelper.isTeamChatGroup(chatId)) {
							RedirectHelper.startDocView(getContext(), 1, JUMPHelper.getQzid(chatId), fid);
						}

					} else {
						FileModel fileModel = new FileModel();
						YYMessageContent messageContent = favoriteExtra.getMessageContent();
						// The attach id serves as the download URL, and its MD5 digest becomes the
						// model's fid.
						fileModel.setFid(MD5Util.encodeByMD5(messageContent.getAttachId()));
						fileModel.setCanDownload(1);
						fileModel.setFileDownUrl(messageContent.getAttachId());
						fileModel.setFilename(messageContent.getFileName());
						fileModel.setFileext(messageContent.getFileExtension());
						// changeExt is called on a model whose extension has already been set.
						fileModel.setExtflag(fileModel.changeExt());
						fileModel.setCreated(favorite.getCreated());
						// A size beyond the int range is capped at Integer.MAX_VALUE.
						fileModel.setFileSize((int) Math.min(messageContent.getFileSize(), Integer.MAX_VALUE));

						YYChatGroup chatGroup = favoriteExtra.getChatGroup();
						// Cid and cname are set only for scene or team groups: a scene group gets
						// its apply id parsed to an int, and a team group gets its team id. Other
						// groups, or a null group, leave both unset.
						if (chatGroup != null && (JUMPHelper.isSenceGroup(chatGroup.getId()) || JUMPHelper.isTeamChatGroup(chatGroup.getId()))) {
							fileModel.setCid(JUMPHelper.isSenceGroup(chatGroup.getId()) ? JUMPHelper.safeParseInt(JUMPHelper.getSgroupApplyId(chatGroup.getId())) : JUMPHelper.getTeamId(chatGroup.getId()));
							fileModel.setCname(chatGroup.getName());
						}

						fileModel.setUname(favorite.getName());
						RedirectHelper.startDocView(getContext(), 4, fileModel);
					}
				}
			});
		}
	}

}
