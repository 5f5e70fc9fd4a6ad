/*
 * Builds posting-lifecycle event objects from an app name: getPostingEvent, getPostedEvent and
 * getFailedEvent each test the same app strings, so the caller picks the stage by method and the
 * kind by the string. Each result extends the abstract Event, whose fields are set once in its
 * constructor and only read afterwards. An unrecognised app name yields null, so callers must
 * check before use.
 */
package com.galnovex.chaoke.base.esn.events;

public class EventFactory {

	/**
	 * Static, so it needs no factory instance, while the stage classes below are inner classes
	 * created through the factory's instance methods.
	 */
	public abstract static class Event {
		private String result;
		private int mode;
		private long localId;
		private String ukey;
		private int fileId;

		Event(int mode, String result, long localId, String ukey, int fileId) {
			this.mode = mode;
			this.result = result;
			this.localId = localId;
			this.ukey = ukey;
			this.fileId = fileId;
		}

		public String getResult() {
			return result;
		}

		public int getFileId() {
			return fileId;
		}

		public long getId() {
			return localId;
		}

		public int getMode() {
			return mode;
		}

		public String getUkey() {
			return ukey;
		}

	}

	/**
	 * Matching calls equals on app, so a null app throws NullPointerException instead of returning
	 * null; "post_feed", "post_memail", "post_reply" and "post_task" all share one event class.
	 */
	public Event getPostingEvent(String app, int mode, long id) {
		if (app.equals("post_feed") || app.equals("post_memail")
				|| app.equals("post_reply") || app.equals("post_task")) {
			return new PostingFeedOrMemailEvent(mode, id);
		} else if (app.equals("post_scheduel")) {
			return new PostingScheduelEvent(mode, id);
		} else {
			return null;
		}
	}

	/**
	 * The file id is always passed as 0 for both kinds.
	 */
	public Event getPostedEvent(String app, int mode, String result, long id,
			String ukey) {
		if (app.equals("post_feed") || app.equals("post_memail")
				|| app.equals("post_reply") || app.equals("post_task")) {
			return new PostedFeedOrMemailEvent(mode, result, id, ukey, 0);
		} else if (app.equals("post_scheduel")) {
			return new PostedScheduelEvent(mode, result, id, ukey, 0);
		} else {
			return null;
		}
	}

	public Event getFailedEvent(String app, String result, int mode, long id) {
		if (app.equals("post_feed") || app.equals("post_memail")
				|| app.equals("post_reply") || app.equals("post_task")) {
			return new FailedFeedOrMemailEvent(result, mode, id);

		} else if (app.equals("post_scheduel")) {
			return new FailedScheduelEvent(result, mode, id);
		} else {
			return null;
		}
	}

	// **************************************************Failed******************************************* //

	public class FailedScheduelEvent extends Event {

		/**
		 * super receives "" as result and the given result in the ukey slot, so getUkey returns
		 * the text passed here and getResult returns "".
		 */
		FailedScheduelEvent(String result, int mode, long id) {
			super(mode, "", id, result, 0);
		}

	}

	// **************************************************Posted******************************************* //

	public class PostedScheduelEvent extends Event {

		// fileId is always stored as 0
		PostedScheduelEvent(int mode, String result, long id, String ukey,
				int fileId) {
			super(mode, result, id, ukey, 0);
		}
	}

	// **************************************************Posting******************************************* //

	public class PostingScheduelEvent extends Event {

		/**
		 * Result and ukey start empty and the file id is 0; only mode and id carry data.
		 */
		PostingScheduelEvent(int mode, long id) {
			super(mode, "", id, "", 0);
		}

	}
}
