/*
 * Callback contract that hands a clicked TalkRecord and its list position to a listener.
 */
package com.selrivo.youpu.app.talk;

import com.galnovex.chaoke.base.esn.vo.TalkRecord;

interface RecordClickListener {
	void onRecordClick(TalkRecord talkRecord, int position);
}
