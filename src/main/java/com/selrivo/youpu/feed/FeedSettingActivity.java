/*
 * Shows the feed settings screen: it inflates its layout, looks up thirteen image views, one per
 * kind of feed event named in the note beside each field, and gives every one of them the same
 * click listener. That listener is an AntiFastClickListener whose switch on the clicked view's id
 * has only a default branch.
 */
package com.selrivo.youpu.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;

public class FeedSettingActivity extends MFragmentActivity2{
	ImageView announceIcon;             //新公告
	ImageView blogReleaseIcon; 			//新日志发布
	ImageView blogRecommendIcon; 		//日志推荐
	ImageView uploadDocIcon; 			//上传文档
	ImageView downloadDocIcon; 			//下载文档
	ImageView attentionDocIcon; 		//收藏文档
	ImageView createGroupIcon; 			//建立圈子
	ImageView joinGroupIcon; 			//加入圈子
	ImageView gainMedalIcon; 			//获得勋章
	ImageView newMemberJoinIcon; 		//新成员加入圈子
	ImageView newSpeechIcon; 			//新发言
	ImageView newVoteIcon; 				//新投票
	ImageView joinVoteIcon; 			//参与投票
	
	/**
	 * One instance serves all thirteen icons, so a click can tell the icons apart only through
	 * v.getId().
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {	
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.app_user_feed_setting);
		
		announceIcon = (ImageView) findViewById(R.id.new_announce_iv);
		announceIcon.setOnClickListener(clickListener);
		blogReleaseIcon = (ImageView) findViewById(R.id.new_blog_release_iv);
		blogReleaseIcon.setOnClickListener(clickListener);
		blogRecommendIcon = (ImageView) findViewById(R.id.blog_recommend_iv);
		blogRecommendIcon.setOnClickListener(clickListener);
		uploadDocIcon = (ImageView) findViewById(R.id.upload_doc_iv);
		uploadDocIcon.setOnClickListener(clickListener);
		downloadDocIcon = (ImageView) findViewById(R.id.download_doc_iv);
		downloadDocIcon.setOnClickListener(clickListener);
		attentionDocIcon = (ImageView) findViewById(R.id.attention_doc_iv);
		attentionDocIcon.setOnClickListener(clickListener);
		createGroupIcon = (ImageView) findViewById(R.id.create_group_iv);
		createGroupIcon.setOnClickListener(clickListener);
		joinGroupIcon = (ImageView) findViewById(R.id.join_group_iv);
		joinGroupIcon.setOnClickListener(clickListener);
		gainMedalIcon = (ImageView) findViewById(R.id.gain_medal_iv);
		gainMedalIcon.setOnClickListener(clickListener);
		newMemberJoinIcon = (ImageView) findViewById(R.id.new_member_join_qz_iv);
		newMemberJoinIcon.setOnClickListener(clickListener);
		newSpeechIcon = (ImageView) findViewById(R.id.new_speech_iv);
		newSpeechIcon.setOnClickListener(clickListener);
		newVoteIcon = (ImageView) findViewById(R.id.new_vote_iv);
		newVoteIcon.setOnClickListener(clickListener);
		joinVoteIcon = (ImageView) findViewById(R.id.join_vote_iv);
		joinVoteIcon.setOnClickListener(clickListener);
	}

}
