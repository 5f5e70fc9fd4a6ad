/*
 * Passes a draft mail's sequence_id and new status straight to DraftInfo.updateDraft, with no
 * logic of its own.
 */
package com.selrivo.youpu.micromail.biz.draftmail;

import com.galnovex.chaoke.base.esn.draft.DraftInfo;

public class DraftUpdater {
	
	/**
	 * @param sequence_id
	 *            草稿邮件sequence_id
	 * @param status
	 *            草稿邮件状态
	 */
	public static void update(long sequence_id, int status) {
		DraftInfo.updateDraft(sequence_id, status);
	}
}
