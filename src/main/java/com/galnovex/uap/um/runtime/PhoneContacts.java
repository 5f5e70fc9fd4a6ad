/*
 * Reads the device address book through the contacts content provider and turns each contact into
 * a JSON object holding id, name, phones, photo URI, e-mails, addresses and note. getContactItem
 * and getContactsSync both walk the Contacts cursor and call per-field helpers; each helper runs
 * its own query keyed by the contact id and closes its cursor. getContacts does this walk on a new
 * thread. It then either stores the rows in a SQLite table or puts a JSON array on the shared
 * UMEventArgs, and finally runs the named callback. The args given to the constructor are expected
 * to carry a UMActivity, because the thread casts the context to that type.
 */
package com.galnovex.uap.um.runtime;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.UMDataBase;
import com.galnovex.uap.um.util.UMJSONParserUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

public class PhoneContacts {
	
	
	/**
	 * This comes from args.getUMActivity(). It supplies the content resolver and resources, and it
	 * is cast back to UMActivity to run callbacks.
	 */
	private Context context;
	private final static String TAG = PhoneContacts.class.getSimpleName();
	/**
	 * These are the keys under which the helpers store each field. Phones, emails, addresses, IM
	 * and org hold arrays; the others hold single strings.
	 */
	private final static String KEY_PHOTO = "contactPhoto";
	private final static String KEY_PHONE = "phones";
	private final static String KEY_NICKNAME = "nickname";
	private final static String KEY_EMAIL = "emails";
	private final static String KEY_ADDR = "addresses";
	private final static String KEY_BIRTH = "birthday";
	private final static String KEY_WEBSITE = "website";
	private final static String KEY_NOTE = "notes";
	private final static String KEY_IM = "IM";
	private final static String KEY_ORG = "org";
	/**
	 * This carries the request options (usedb, callback) and also receives the results that
	 * getContacts writes back.
	 */
	UMEventArgs args;


	public PhoneContacts(UMEventArgs args) {
		this.context = args.getUMActivity();
		this.args = args;
	}

	public void getContacts() { 

        // All provider work runs off the calling thread, so getContacts returns immediately and
        // the caller learns the outcome only through the callback.
        new Thread(new Runnable() {


			@Override
			public void run() {
		        String mIsUseDb = args.getString("usedb");
		        Cursor cursor = null;
		        try {
		            cursor=context.getContentResolver().query(
		                                 ContactsContract.Contacts.CONTENT_URI, 
		                                 null, null, null, null);
		            // Only the text true, in any letter case, selects the database path; any other
		            // value builds an in-memory JSON list.
		            if(mIsUseDb.equalsIgnoreCase("true")){
		            	UMEventArgs paramArgs = new UMEventArgs((UMActivity)context);
		    			paramArgs.put("db", "contactdb.db");
		    			// UMSQLite.openDB must report "success" before the table is prepared;
		    			// otherwise a warning is logged and the code continues to the row loop.
		    			String isOK = UMSQLite.openDB(paramArgs);
		    			if(!isOK.equalsIgnoreCase("success")){
		    				Log.w("db", "create id failed");
		    			}else{
		    				UMDataBase.openDB("contactdb.db", context);
		    				// A SQLiteException from CREATE is taken to mean contactform already
		    				// exists, so the table is emptied and the new rows replace the
		    				// previous snapshot instead of adding to it.
		    				try{
		    				// The seven columns match the keys getContactItem writes (name,
		    				// phones, addresses, contactPhoto, id, emails, notes), so each contact
		    				// JSON maps onto one row.
		    				UMDataBase.execute("CREATE TABLE contactform(name text,phones text,addresses text,contactPhoto text,id text,emails text,notes text)");
		    				}catch(SQLiteException e){
		    					UMDataBase.execute("DELETE FROM contactform");
		    					((UMActivity)context).runOnUiThread(new Runnable() {
									
									// The log call is posted to the UI thread; the worker thread
									// does not wait for it.
									@Override
									public void run() {
										Log.w("SQLiteException", "数据库已存在");
										
									}
								});
		    				}
		    			}
		            	// Each row becomes contact JSON, then a map through umGetMap, and is
		            	// inserted as one table row.
		            	while (cursor.moveToNext()) {
		            		UMDataBase.insertSql("contactform", UMJSONParserUtils.umGetMap(getContactItem(cursor).toString()));
		            	}
		            	// On this path the caller receives the database path and the table name,
		            	// not the contact data itself.
		            	args.put("dbpath", UMDataBase.getDBPath());
		            	args.put("dbname", "contactform");
		            }else{
		            	 JSONArray list = new JSONArray();
					     while (cursor.moveToNext()) {
						 JSONObject jsonObject = getContactItem(cursor);
					     list.put(jsonObject);
					     }
					     JSONObject ret = new JSONObject();
					     
					     ret.put("Contacts", list);
					     ret.put("TIMESTAMP", System.currentTimeMillis());
					     // Only the bare array is returned to the caller, under the key
					     // "contacts".
					     args.put("contacts", list);
					     
		            }
		            
				    // The callback is invoked from this worker thread with the same args, which
				    // now hold either contacts or dbpath and dbname.
				    if(args.containkey("callback")){
				    	String callback = args.getString("callback","");
				    	if (!Common.isEmpty(callback)) {
				    		((UMActivity)context).run(callback, args);
				    	}
				    }

		        }catch (Exception e) {
		            // Any failure, such as a missing contacts permission or a helper that throws,
		            // stops the walk here: the stack trace is printed and the callback is not run.
		            e.printStackTrace();
		        } finally {
		            // Closing the cursor in finally releases it on every path, including the
		            // exception path.
		            if (cursor != null) cursor.close();
		        }
			}
		}).start();
    	
        
    }
 
    
    /**
     * Reads the cursor's current row without moving it and assembles one contact. Phones are
     * looked up only when HAS_PHONE_NUMBER is 1, so a contact without numbers has no "phones" key
     * at all. The photo, email, address and note keys are always set unless a helper throws. Every
     * helper queries the provider separately, so one contact costs several round trips, and any
     * exception propagates to the caller.
     */
    public JSONObject getContactItem(Cursor cursor) throws Exception {
        String id=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        int has_phone_number=cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        String name=cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        long photo_id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));         
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("name", name);
        if(has_phone_number==1){
        	getPhone(id,jsonObject);
        }
        getPhoto(id, photo_id,jsonObject);
        getEmail(id,jsonObject);
        getAddress(id,jsonObject);
        getNote(id,jsonObject);
        return jsonObject;
    }


	/**
	 * Runs the same walk synchronously on the caller's thread, with getContactItem's steps written
	 * inline. It returns the array of contacts, an empty array when the address book is empty, or
	 * null when any query or JSON step throws, so callers must check for null.
	 */
	public JSONArray getContactsSync() {
		Cursor cursor = null;
		JSONArray list = null;
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null,
					null);
			// moveToNext方法返回的是一个boolean类型的数据
			list = new JSONArray();
			while (cursor.moveToNext()) {
				// 读取通讯录的姓名，id，是否有电话
				String id = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				int has_phone_number = cursor.getInt(cursor
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				String name = cursor.getString(cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				long photo_id = cursor.getLong(cursor
						.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
				JSONObject contact = new JSONObject();
				contact.put("id", id);
				contact.put("name", name);
				// 如果是有联系人电话，获取联系人电话导联系人信息之中
				if (has_phone_number == 1) {
					getPhone(id, contact);
				}
				// 获得联系人的联系人头像
				getPhoto(id, photo_id, contact);
				getEmail(id, contact);
				getAddress(id, contact);
				getNote(id, contact);

				list.put(contact);

			}
			JSONObject ret = new JSONObject();

			ret.put("Contacts", list);
			ret.put("TIMESTAMP", System.currentTimeMillis());

		} catch (Exception e) {
			e.printStackTrace();
			// One failing contact discards everything read so far, rather than returning a partial
			// list.
			list = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}
    
    /**
     * Stores every phone row of the contact as a {phone, type} object under "phones", and sets an
     * empty array when no rows match.
     */
    private void getPhone(String id, JSONObject jsonObject) throws JSONException {
    	Cursor cursor=null;
        try {
        // Get all phone numbers.
         cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id +""}, null);
         JSONArray array = new JSONArray();
	     while (cursor.moveToNext()) {
	     int phoneType=cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
         // Because an empty label is passed in, a custom phone type yields the platform's generic
         // custom label rather than the user's own text.
         String  phoneLabel =ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), phoneType, "").toString();
         String number=cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	 	 JSONObject jsonObject1 = new JSONObject();
	 	 jsonObject1.put("phone", number);
	 	 jsonObject1.put("type", phoneLabel);
	 	 array.put(jsonObject1);
        }
	    jsonObject.put(KEY_PHONE, array);
        }finally{
           if(cursor!=null){
	   		 cursor.close();
	       }
        }
 	}

    /**
     * Follows the same pattern as getPhone for Email rows and builds {email, type} entries under
     * "emails". Phone.CONTACT_ID names the same contact_id column that Email rows carry.
     */
    private void getEmail(String id, JSONObject jsonObject) throws JSONException {
    	Cursor cursor = null;
        try {
              cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
    	  JSONArray array = new JSONArray();
          while (cursor.moveToNext()) {
            String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            int emailType=cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
            String emailLabel =ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), emailType, "").toString();
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("email", email);
            jsonObject1.put("type", emailLabel);
            
            array.put(jsonObject1);
            
          }
          jsonObject.put(KEY_EMAIL, array);
      }finally{
           if(cursor!=null){
        		cursor.close();
        	}
        }
     }
  
 
    
    /**
     * Reads the first note row for the contact from the generic Data table, filtered by contact id
     * and the note MIME type; any further note rows are ignored.
     */
    private void getNote(String contactId, JSONObject jsonObject)
    		throws JSONException {
    Cursor columns = null;
    try {
		String where = ContactsContract.Data.CONTACT_ID + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] whereParameters = new String[] { contactId,
				ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE };

		columns = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, null, where,
				whereParameters, null);

		if (columns.moveToFirst()) {
			// When the note text is null, the key is left out, because JSONObject.put with a null
			// value removes the name.
			jsonObject
					.put(KEY_NOTE,
							columns.getString(columns
									.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)));
		}else{
		    // An empty string is written when there is no note row, so "notes" is present in that
		    // case too.
		    jsonObject.put(KEY_NOTE, "");
		}
	} finally {
		if (columns != null) {
			columns.close();
		}

	}

}

  /**
   * Uses the same Data-table lookup as getNote, for the website MIME type, and keeps only the
   * first URL. Unlike getNote, it leaves "website" unset when nothing matches.
   */
  private void getWebsite(String contactId, JSONObject jsonObject) throws JSONException {
    	Cursor columns = null;
		try {
    		String where =
    				ContactsContract.Data.CONTACT_ID + " = ? AND " +
    				ContactsContract.Data.MIMETYPE + " = ?";
    		String[] whereParameters = new String[] {
    				contactId,
    				ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
    				};

            columns =  context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
    			null,
    			where,
    			whereParameters,
    			null);
    	   
    		if (columns.moveToFirst()) {
    			jsonObject.put(KEY_WEBSITE, columns.getString(columns.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL)));
    		}
		} finally {
		    if(columns!=null){
		    	columns.close();
		    }
			
		}
	}

	/**
	 * Collects every IM row of the contact as an {imName, imType} object under "IM"; the array is
	 * set even when it is empty.
	 */
	private void getIM(String contactId, JSONObject jsonObject) throws JSONException {
		Cursor columns = null;
		try {
        String where =
				ContactsContract.Data.CONTACT_ID + " = ? AND " +
				ContactsContract.Data.MIMETYPE + " = ?";
		String[] whereParameters = new String[] {
				contactId,
				ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
				};
         columns = context.getContentResolver().query(
            ContactsContract.Data.CONTENT_URI,
			null,
			where,
			whereParameters,
			null);
	   
         JSONArray array = new JSONArray();
		 while (columns.moveToNext()) {
			 String im = columns.getString(columns.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
        	    int imType=columns.getInt(columns.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE));
           	    String  imLabel =ContactsContract.CommonDataKinds.Im.getTypeLabel(context.getResources(), imType, "").toString();
        	    JSONObject jsonObject1 = new JSONObject();
           	     jsonObject1.put("imName", im);
           	     jsonObject1.put("imType", imLabel);
           	     array.put(jsonObject1);
		 }
		 jsonObject.put(KEY_IM, array);
		} finally {
            if(columns!=null){
		    	columns.close();
		     }
		}

	}

	/**
	 * Collects the company and title of each organization row as {orgName, title} under "org". A
	 * null company or title is simply absent from that entry.
	 */
	private void getOrg(String contactId, JSONObject jsonObject) throws JSONException {
		Cursor organizations = null;
		try {
           String where =
				ContactsContract.Data.CONTACT_ID + " = ? AND " +
				ContactsContract.Data.MIMETYPE + " = ?";
		   String[] whereParameters = new String[] {
				  contactId,
				ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
				};

              organizations =  context.getContentResolver().query(
                  ContactsContract.Data.CONTENT_URI,
			null,
			where,
			whereParameters,
			null);
	   
		   JSONArray array = new JSONArray();
		   while (organizations.moveToNext()) {
			    String organization =organizations.getString(organizations.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
        	    String title =organizations.getString(organizations.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
        	    JSONObject jsonObject1=new JSONObject();
        	    jsonObject1.put("orgName", organization);
        	    jsonObject1.put("title", title);
        	    array.put(jsonObject1);
		   }
		   jsonObject.put(KEY_ORG, array);
		} finally {
		    if(organizations!=null){
		    	organizations.close();
		    }
			
		}
	}

   /**
    * Keeps only the first nickname. On a fresh cursor, moveToNext reaches the first row just as
    * moveToFirst would.
    */
   private void getNickname(String contactId, JSONObject jsonObject) throws JSONException {
    	Cursor columns=null;
    	try {
    		String where =
    				ContactsContract.Data.CONTACT_ID + " = ? AND " +
    				ContactsContract.Data.MIMETYPE + " = ?";
    		String[] whereParameters = new String[] {
    				contactId,
    				ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE
    			};

              columns =  context.getContentResolver().query(
                  ContactsContract.Data.CONTENT_URI,
    			null,
    			where,
    			whereParameters,
    			null);
    		if (columns.moveToNext()) {
    			jsonObject.put(KEY_NICKNAME, columns.getString(columns.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME)));
    		}
		} finally {
		    if(columns!=null){
		    	columns.close();
		    }
			
		}

	}

	/**
	 * Unlike the other lookups, this one writes the contact id and the event type into the
	 * selection text instead of binding them; for id 42 the clause begins "contact_id = 42 AND".
	 * Only START_DATE is projected, which is why getString(0) reads it.
	 */
	private void getBirthday(String contactId, JSONObject jsonObject) throws JSONException {
		Cursor birthday = null;
		try {
            
    		String[]  projection = new String[] { ContactsContract.CommonDataKinds.Event.START_DATE };
    		String where  = ContactsContract.Data.CONTACT_ID + " = " + contactId + " AND " + 
    		    ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' AND " + 
    		    ContactsContract.CommonDataKinds.Event.TYPE + " = " + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
    		
              birthday =  context.getContentResolver().query(
    			    ContactsContract.Data.CONTENT_URI,
    			    projection,
    			    where,
    			    null,
    			    null);
    	    
    		if (birthday.moveToNext()) {
    			jsonObject.put(KEY_BIRTH,
    					birthday.getString(0));
    		}
		} finally {
		   if(birthday!=null){
			   birthday.close();
		   }
			
		}
	}

   /**
    * Lists postal addresses under "addresses" as {type, address} objects. The column indexes are
    * resolved once, before the loop, and the contact id is concatenated into the selection rather
    * than bound.
    */
   private void getAddress(String contactId, JSONObject jsonObject)throws JSONException {
		Cursor address = null;
		try {
            address = context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactId, null, null);
    		int streetNum = address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA);
    		int aType =address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
    		int sType = address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA4);
    	    JSONArray array = new JSONArray();
    		while(address.moveToNext()) {
    		    
    			String  addrType = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(context.getResources(), address.getInt(aType), "").toString();
    			String addrStreet = address.getString(streetNum);
    			String addrSteet1 = address.getString(sType);
    			JSONObject jsonObject1 = new JSONObject();
    			jsonObject1.put("type", addrType);
    			// The formatted address (DATA) is preferred, then the street (DATA4), then an
    			// empty string. For example, a row with no formatted address and street "1 Main
    			// St" yields "1 Main St".
    			jsonObject1.put("address", addrStreet != null ? addrStreet : (addrSteet1 != null ? addrSteet1 : ""));
    			array.put(jsonObject1);
    		}
    		jsonObject.put(KEY_ADDR, array);
    		
		} finally {
		   if(address!=null){
			   address.close();
		   }
		}
	}

   /**
    * Sets "contactPhoto" to the Data-row URI of the photo when photoId is positive, and to ""
    * otherwise. The photo stream and the blob read below serve only for debug logging.
    */
   private void getPhoto(String contactId, long photoId, JSONObject jsonObject) throws JSONException {
    	byte[] photoBytes  = null;
    	
    	// Long.parseLong throws NumberFormatException for a non-numeric id, and that exception
    	// reaches the caller.
    	Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
    	InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
    	
    	if (photoStream == null) {
    		Log.d(TAG, "First try failed to load photo!");
    	}
    	UMFile.closeQuietly(photoStream);
    	
    	if (photoId > 0) {
    		// The stored value is the Data content URI with the photo id appended as its last path
    		// segment.
    		uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
    		uri.toString();
    		jsonObject.put(KEY_PHOTO, uri.toString());
    		Cursor photo = context.getContentResolver().query(uri,
    				new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO},null,null,null);

    		try {
    			if (photo.moveToFirst()) {
    				photoBytes = photo.getBlob(0);
    			}
    		} catch(Exception e) {
    			e.printStackTrace();
    		} finally {
    			photo.close();
    		}
    		if (photoBytes == null) {
    			Log.d(TAG, "Second try also failed!");
    		}

    	} else {
    		jsonObject.put(KEY_PHOTO, "");
    	} 
    }
   
   
}
