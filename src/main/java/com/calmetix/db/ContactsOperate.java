/*
 * Reads every phone number from the device contacts provider, normalises each one and joins them
 * into one string separated by '|'.
 */
package com.calmetix.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.calmetix.common.CommonUtils;

public class ContactsOperate {

	private Context mContext;
	
	public ContactsOperate(Context context) {
		mContext = context;
	}
	
	public String getContacts() {
		String contacts = null;
		
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		
		// Only the NUMBER column is requested, so column index 0 below is that number.
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
		
		// A null cursor makes the method return null, while an empty cursor gives an empty string.
		if(cursor != null) {
			StringBuffer sb = new StringBuffer();
			int index = 0;
			while(cursor.moveToNext()) {
				index++;
				
				String phoneNum = cursor.getString(0);
				
				phoneNum = phoneNum.replace("+", "");
				phoneNum = CommonUtils.formatInputPhoneNum(phoneNum);
				
				// A number that starts with 8860 and has more than 10 characters loses its first
				// '0'; for example, 88601234567 becomes 8861234567.
				int indexCom = phoneNum.indexOf("8860");
				if(indexCom == 0 && phoneNum.length() > 10) {
					phoneNum = phoneNum.replaceFirst("0", "");
				}
				
				sb.append(phoneNum);
				// The separator follows every number except the last, found by comparing the
				// running index with the row count, so three numbers give a|b|c.
				if(index < cursor.getCount())
					sb.append("|");
			}
			
			cursor.close();
			
			contacts = sb.toString();
		}
		
		return contacts;
	}
	
}
