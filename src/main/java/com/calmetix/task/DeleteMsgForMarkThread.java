/*
 * Fires a GET to /message/delete_msg.php with the given mark on its own thread and ignores the
 * reply.
 */
package com.calmetix.task;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

public class DeleteMsgForMarkThread extends Thread {

	String mark;

	public DeleteMsgForMarkThread(String mark) {
		super();
		this.mark = mark;
	}

	@Override
	public void run() {
		NetConnection.getInstance().request(
				"/message/delete_msg.php", HttpMethod.GET, "mark", mark);
		super.run();
	}

}
