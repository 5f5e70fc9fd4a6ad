/*
 * Carries the parameters of one group lookup: an id, a count, an offset and a space id.
 * SelectCategory lists the kinds of selection with their integer codes.
 */
package com.galnovex.chaoke.base.esn.data;

public class SelectGroupData{
	private String id;
	private int count;
	private int offset;
	private int spaceId;


	public SelectGroupData() {

	}
	public SelectGroupData(String id,int count,int offset,int spaceId){
		this.id = id;
		this.count = count;
		this.offset = offset;
		this.spaceId = spaceId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getSpaceId() {
		return spaceId;
	}
	public void setSpaceId(int spaceId) {
		this.spaceId = spaceId;
	}
	public enum SelectCategory{
		SELECT_INIT(15),SELECT_CONTACT(0),
		SELECT_QUNZU(1),SELECT_DISCUSSION(2),SELECT_DEPT(3),SELECT_GROUP(3);
		
		private int mIntValue;
		SelectCategory(int value){
			this.mIntValue = value;
		}
		/**
		 * Returns the first constant, in declaration order, whose code matches. So 3 always yields
		 * SELECT_DEPT and never SELECT_GROUP, and an unknown code such as 7 falls back to
		 * SELECT_INIT.
		 */
		public static SelectCategory mapIntToValue(final int value) {
			for (SelectCategory type : SelectCategory.values()) {
				if (value == type.getIntValue()) {
					return type;
				}
			}
			return SELECT_INIT;
		}
		public int getIntValue() {
			return mIntValue;
		}
		
	}

}
