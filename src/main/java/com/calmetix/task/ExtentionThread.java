/*
 * Runs a single GET through NetConnection.requestCall on its own thread, passing "extention" and
 * the user id, and ignores any response.
 */
package com.calmetix.task;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

public class ExtentionThread extends Thread{

	private String userId;
	
	public ExtentionThread(String uid){
		userId = uid;
	}
	
	@Override
	public void run() {
		NetConnection.getInstance().requestCall(HttpMethod.GET,
				"extention", userId);
		super.run();
	}
	
}
