/*
 * Describes one shared-schedule entry (another member's id, name, avatar, unread count and share
 * state) that can be stored as a row through ORMLite annotations and passed between Android
 * components as a Parcelable. writeToParcel and CREATOR carry only four of the fields, in one
 * fixed order, so the stored id and share_state do not travel through a Parcel.
 */
package com.galnovex.chaoke.base.esn.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

public class ScheduleSharedData implements Parcelable {
	
	/**
	 * Filled in by ORMLite when the row is inserted; the four-argument constructor leaves it at 0.
	 */
	@DatabaseField(generatedId = true,canBeNull = false)
	private int id;
	@DatabaseField
	private int other_member_id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String avatar;
	@DatabaseField
	private int unread_num;
	@DatabaseField
	private int share_state;
	
	public ScheduleSharedData( int other_member_id, String name,
			String avatar, int unread_num) {
		super();
		this.other_member_id = other_member_id;
		this.name = name;
		this.avatar = avatar;
		this.unread_num = unread_num;
	}
	
	public ScheduleSharedData(){
	}
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getUnread_num() {
		return unread_num;
	}

	public void setUnread_num(int unread_num) {
		this.unread_num = unread_num;
	}

	
	public int getOther_member_id() {
		return other_member_id;
	}

	public void setOther_member_id(int other_member_id) {
		this.other_member_id = other_member_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static final Creator<ScheduleSharedData> CREATOR = new Creator<ScheduleSharedData>() {  
		  
		// Reads back the int, string, string, int order written by writeToParcel; changing either
		// side alone shifts every later value, and id and share_state stay 0 on the new object.
		public ScheduleSharedData createFromParcel(Parcel in) {  
			ScheduleSharedData data = new ScheduleSharedData();  
			data.setOther_member_id(in.readInt());
			data.setAvatar(in.readString());
			data.setName(in.readString());
			data.setUnread_num(in.readInt());
			return data;
		}  
		  
		public ScheduleSharedData[] newArray(int size) {  
		return new ScheduleSharedData[size];  
		}  
		  
		};  
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(other_member_id);
		dest.writeString(avatar);
		dest.writeString(name);
		dest.writeInt(unread_num);
	}

	public int getShare_state() {
		return share_state;
	}

	public void setShare_state(int share_state) {
		this.share_state = share_state;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
