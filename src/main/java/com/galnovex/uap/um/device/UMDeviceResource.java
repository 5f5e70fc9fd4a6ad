/*
 * Wraps intents that send mail, SMS or MMS, place calls, or open the camera, gallery, contacts app
 * or a two-dimensional code capture screen. It also reads phone and SIM contacts into PhoneContact
 * lists. Instance methods start activities from the UMActivity given to the constructor. Those
 * started for a result pass PHOTOHRAPH, PHOTOZOOM or CAPTURE_TWO_DCODE so the activity's result
 * handling can tell the replies apart. Static state is shared by every instance: ServiceProcess
 * reads twodcode before it wakes the object it waits on, and each contact read replaces phoneList.
 */
package com.galnovex.uap.um.device;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.uap.um.control.UMTwoDCodeActivity;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class UMDeviceResource {
	
	public  ServiceProcess sp = null;
	/**
	 * Column order fixes the cursor indexes read below: 0 name, 1 number, 2 contact id, 3 photo
	 * id.
	 */
	private static final String[] PHONE_CURSOR = {
		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
		ContactsContract.CommonDataKinds.Phone.NUMBER,
		ContactsContract.CommonDataKinds.Phone.CONTACT_ID,   
        ContactsContract.CommonDataKinds.Phone.PHOTO_ID,         
	};
	/**
	 * Reassigned, not cleared, by each contact method, so a list returned earlier keeps its own
	 * contents.
	 */
	private static ArrayList<PhoneContact> phoneList = null;
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照  
	public static final int PHOTOZOOM = 2; // 缩放  
	public static final int PHOTORESULT = 3;// 结果
	/**
	 * Request code for UMTwoDCodeActivity, distinct from 1 to 3 so its result is not taken for a
	 * photo request.
	 */
	public static final int CAPTURE_TWO_DCODE = 32142;
	/**
	 * ServiceProcess notifies its waiting object only when this is non-null.
	 */
	public static String twodcode = null;;
    private static String fileStr = null;  
    private static File photoPath=null;  
	private UMActivity mContext = null;

	public UMDeviceResource(UMActivity context) {
		mContext = context;
	}
	/**
	 * A non-empty bodyText becomes the mailto: address of an ACTION_SENDTO intent, with the to and
	 * cc arrays attached only when non-empty. Otherwise a generic ACTION_SEND intent of type
	 * plain/text is built. Subject and text are added either way. Any exception, for example no
	 * activity able to handle the intent, shows a long grey toast instead of propagating.
	 */
	public static void sendEmail(Context context, String bodyText, String subject, String text,  
			String[] toArr, String[] ccArr) {
		try 
		{
			// 启动邮件客户端  
			Intent emailIntent = new Intent();  
			
			if (!TextUtils.isEmpty(bodyText)) 
			{  
				// 邮件客户端收发  
				emailIntent.setAction(Intent.ACTION_SENDTO);  
				emailIntent.setData(Uri.parse("mailto:"+bodyText));
				if(toArr != null && toArr.length > 0){
					emailIntent.putExtra(Intent.EXTRA_EMAIL, toArr);
				}
				if(ccArr != null && ccArr.length > 0){
					emailIntent.putExtra(Intent.EXTRA_CC, ccArr);
				}
			}  
			else 
			{  
				// 邮件客户端发送  
				emailIntent.setAction(Intent.ACTION_SEND);  
				emailIntent.putExtra(Intent.EXTRA_EMAIL, "");  
				emailIntent.setType("plain/text");  
			}  
			
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);  
			emailIntent.putExtra(Intent.EXTRA_TEXT, text);  
			context.startActivity(emailIntent);  
		} 
		catch(Exception e)
		{
			Toast toast=new Toast(context);    
			TextView text1 = new TextView(context);
			text1.setTextSize(30);
			text1.setBackgroundColor(Color.GRAY);
			text1.setText("没有配置邮箱账号或不支持收发电子邮件，请确认后重试！");   
			toast.setView(text1);    
			toast.setDuration(Toast.LENGTH_LONG);    
			toast.show(); 
		}
	}  
	@SuppressLint("ShowToast")
	public void getTwoDCodeCapture() {
		Intent intent = null;
		try {
			intent = new Intent(mContext, UMTwoDCodeActivity.class);
			mContext.startActivityForResult(intent, CAPTURE_TWO_DCODE);
		} catch (Exception e) {
			Toast toast=Toast.makeText(mContext, "该手机暂不支持二维码拍照……", Toast.LENGTH_LONG);
			toast.show();
	      }
	}
	/**
	 * Opens the camera in still-image mode with startActivity, so no result comes back.
	 */
	public void getCameraForStill() {
		Intent intent = new Intent();
		intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
		mContext.startActivity(intent);
	}
	public void getCameraForAction() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		// Output goes to IMG_<current wall-clock milliseconds>.jpg in the external storage root,
		// for example IMG_1400000000000.jpg.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment  
                .getExternalStorageDirectory(), "IMG_"+System.currentTimeMillis()+".jpg")));  
        // The activity's result handler receives this capture under PHOTOHRAPH.
        mContext.startActivityForResult(intent, PHOTOHRAPH);
	}
	
	/**
	 * Opens contacts through the legacy Contacts.People URI; no result is returned.
	 */
	public void getTelephoneContent(){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Contacts.People.CONTENT_URI);  
		mContext.startActivity(intent);
	}
	
	/**
	 * ACTION_CALL places the call straight away and needs the CALL_PHONE permission.
	 */
	public void openCallPhone(String phoneNumber){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CALL");
		// 设置拨打电话的电话号码为输入框中输入的号码
		intent.setData(Uri.parse("tel:" + phoneNumber));
		// 开启系统拨号器
		mContext.startActivity(intent);
	}
	
	/**
	 * Commas in numbers become semicolons, e.g. "123,456" gives "123;456"; numbers must not be
	 * null.
	 */
	public void sendSMS(String numbers, String Photoboday){
		String strnums = null;
		if (numbers.contains(","))
		{
			strnums = numbers.replace(",", ";");
		}
		else
		{
			strnums = numbers;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("address", strnums);//设定发送的目标手机号码
		intent.putExtra("sms_body", Photoboday);//发送内容填充
		intent.setType("vnd.android-dir/mms-sms");
		mContext.startActivity(intent);
	}
	/**
	 * An empty filePath sends text only. Otherwise the path must name an existing regular file;
	 * when it does not, no activity starts and the call does nothing. filePath must not be null.
	 */
	public void sendCaixin(String numbers, String Photoboday, String filePath){
    	if(filePath.equals(""))//只发短信
    	{
			Intent intent = new Intent(Intent.ACTION_VIEW);
	 	    intent.setType("text/plain");
	 	    intent.putExtra("address", numbers);//要发送给谁（配置联系人选择模块后，该项可省略）
	 	    intent.putExtra("sms_body", Photoboday);//短信内容
	 	    intent.setType("vnd.android-dir/mms-sms"); //这一行的意思是需要指定短信所在的数据库地址
	 	    mContext.startActivity(intent);
	    }
    	else //发彩信带照片
    	{
		    Intent intent = new Intent(Intent.ACTION_SEND);
			
		    File picFile = new File(filePath);
		    if (picFile != null && picFile.exists() && picFile.isFile()) {
		    	intent.setType("image/*");
		        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picFile));
		        intent.putExtra("address", numbers);//要发送给谁（配置联系人选择模块后，该项可省略）
				intent.putExtra("sms_body", Photoboday);//短信内容
		 	    intent.setType("vnd.android-dir/mms-sms"); //这一行的意思是需要指定短信所在的数据库地址
		 	    mContext.startActivity(intent);
		    }
		}
	}
	
	/**
	 * The coordinates travel as the string extras posx and posy.
	 */
	public void gotoMapView(String posx, String posy) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("posx", posx);
		bundle.putString("posy", posy);
		intent.putExtras(bundle );
		mContext.startActivity(intent);
	}
	
	/**
	 * Picks an image from external media; the result comes back under PHOTOZOOM.
	 */
	public void getGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,null);  
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
        mContext.startActivityForResult(intent, PHOTOZOOM);  
	}
	
	/**
	 * Reads each phone-number row, so a contact with several numbers appears once per number, and
	 * rows with an empty number are skipped. A photo id above zero loads the contact's photo by
	 * contact id; otherwise the platform's default app icon is used. A null cursor yields an empty
	 * list.
	 */
	@SuppressWarnings({ "deprecation" })
	public ArrayList<PhoneContact> getPhoneContact() {
		phoneList = new ArrayList<PhoneContact>();
		ContentResolver resolver = mContext.getContentResolver();
		// 获取手机联系人   
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_CURSOR,   
                null, null, null);  
		if(phoneCursor != null) 
		{
			while(phoneCursor.moveToNext()){   
	                	String phoneNumber = phoneCursor.getString(1); 
	                	if (!TextUtils.isEmpty(phoneNumber)) { 
	                		String contactName = phoneCursor.getString(0);//0为DISPLAY_NAME 定义
	                		 Long contactid = phoneCursor.getLong(2);    
	                         //获取头像照片ID    
	                         Long photoid = phoneCursor.getLong(3);   //3为PHOTO_ID
	                         Bitmap contactPhoto = null; 
                        	 //photoid 大于0 表示有联系人图像   
                             if(photoid > 0 ) {     
                                 Uri uri =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);     
                                 // The stream can be null, hence the check before closing; a
                                 // failed close is ignored.
                                 InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);    
                                 contactPhoto = BitmapFactory.decodeStream(input);     
                                 if (input != null) {
                                     try { input.close(); } catch (IOException e) { }
                                 }
                             }    
                             else {
         	                	 contactPhoto = BitmapFactory.decodeResource(mContext.getResources(), android.R.drawable.sym_def_app_icon);
                             } 
	                		 PhoneContact phoneContact = new PhoneContact();
	                		 phoneContact.setPhoto(contactPhoto);
	                		 phoneContact.setName(contactName);
	                		 phoneContact.setNumber(phoneNumber);
	                		 phoneList.add(phoneContact);
	                		 Log.i("UMDeviceResource", "Device name--->" + phoneContact.getName());
	                		 Log.i("UMDeviceResource", "Device phoneNumber--->" + phoneContact.getNumber());
	                		 Log.i("UMDeviceResource", "Device photo--->" + phoneContact.getPhoto());
	                	}
	            }   
	            phoneCursor.close();
		}
        return phoneList;
	}
	public ArrayList<PhoneContact> getSIMContact() {
	    phoneList = new ArrayList<PhoneContact>();
	    Cursor phoneCursor = mContext.getContentResolver().query(Uri.parse("content://icc/adn"),PHONE_CURSOR, null, null, 
	        	null);
	    if (phoneCursor != null) {
	       	while (phoneCursor.moveToNext()) {
	            // 取电话号码（可能存在多个号码）
	            String number = phoneCursor.getString(1);
	            if (!TextUtils.isEmpty(number)) {
	            	// 取联系人姓名
	            	String name = phoneCursor.getString(0);
	            	PhoneContact phoneContact = new PhoneContact();
                	phoneContact.setName(name);
                	phoneContact.setNumber(number);
                	phoneList.add(phoneContact);
                	Log.i("UMDeviceResource", "SIM name--->" + phoneContact.getName());
                	Log.i("UMDeviceResource", "SIM phoneNumber--->" + phoneContact.getNumber());
	        	}
	        }
	      	phoneCursor.close();
     	}
        return phoneList;
	}
}
