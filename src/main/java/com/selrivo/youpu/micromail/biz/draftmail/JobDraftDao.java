/*
 * Stores, reads and deletes draft mail jobs in DbInfo.JobStateDraft, keyed by a sequence id.
 */
package com.selrivo.youpu.micromail.biz.draftmail;

import com.galnovex.chaoke.base.esn.db.DbInfo;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.Memail;

public class JobDraftDao {
	/**
	 * @param buildMId
	 *            草稿邮件的sequenceMId
	 */
	public static BaseJob queryJob(int buildMId) {
		// All three methods pass the same constant 11 first, so they address the same group of
		// records, and the constant must change in all three together.
		return DbInfo.JobStateDraft.queryJob(
				11,
				buildMId, Memail.class);
	}

	public static void insertJob(int sequenceId, BaseJob job) {
		DbInfo.JobStateDraft.insertJob(
				11,
				sequenceId, job);
	}

	/**
	 * 删除草稿箱
	 * */
	public static int deleteJob(int sequenceId) {
		return DbInfo.JobStateDraft
				.deleteJob(
						11, sequenceId);
	}
}
