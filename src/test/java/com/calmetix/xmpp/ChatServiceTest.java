package com.calmetix.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.calmetix.MyApplication;
import com.calmetix.TestBackend;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.db.MessageOperate;
import com.calmetix.entity.Message;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat service against prosody: the app's account and a second device talk, one-to-one and in a room. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

	private Context context;
	private XMPPTCPConnection other;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		context = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(context, "com.calmetix.activity.MainActivity");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
	}

	@After
	public void tearDown() throws Exception {
		// Stops the app's chat service, and disconnects Bob's device when a test got that far, so
		// no connection is carried into the next test.
		TestBackend.stopChat();
		if (other != null) {
			other.disconnect();
		}
	}

	/** The other account, signed in on its own device with the app's fixed chat password. */
	private XMPPTCPConnection device(String userid) throws Exception {
		// A plain connection on the standard XMPP client port of the local server, with TLS turned
		// off.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		connection.connect();
		try {
			AccountManager.getInstance(connection).createAccount(userid, "<DEFAULT_PASSWORD>");
		} catch (XMPPException.XMPPErrorException alreadyThere) {
			// as in the app's regAccount: an account left by an earlier run still logs in
		}
		connection.login(userid, "<DEFAULT_PASSWORD>");
		return connection;
	}

	@Test
	public void twoAccountsExchangeAMessageAndShareARoom() throws Exception {
		String ann = TestBackend.register(TestBackend.newPhone(), "pw");
		String bob = TestBackend.register(TestBackend.newPhone(), "pw");
		MyApplication.mUser.setUserid(ann);
		IXmppManager chat = TestBackend.startChat();
		assertEquals(ann, chat.getUserId());
		other = device(bob);

		// Bob's message arrives and MessageCenter stores it in Ann's conversation with him
		Message hello = new Message(bob, "Bob", "", 1000, 1, "hello Ann", false, "");
		hello.setRecordUserId(ann);
		hello.setGroupMemberId("");
		hello.setMark("m-" + bob);
		// The recipient JID is Ann's userid at the server host, and the body is the app's own
		// message format.
		ChatManager.getInstanceFor(other).createChat(ann + "@127.0.0.1", null).sendMessage(hello.toXmppString());
		List<Message> record = null;
		// Delivery and storage happen asynchronously, so the local store is polled up to 100
		// times, 100 ms apart, which is about 10 s in all.
		for (int i = 0; i < 100; i++) {
			record = new MessageOperate().queryChatRecord(context, ann + bob);
			if (!record.isEmpty()) {
				break;
			}
			Thread.sleep(100);
		}
		assertEquals(1, record.size());
		assertEquals("hello Ann", record.get(0).getContent());

		// a room made by Ann is joined by Bob, and her group message reaches him there
		String group = "g" + ann + "t" + System.currentTimeMillis();
		assertTrue(chat.createGroup(group));
		// Rooms live on the muc subdomain of the server host; Bob joins with his userid as
		// nickname.
		MultiUserChat room = new MultiUserChat(other, group + "@muc.127.0.0.1");
		room.join(bob);
		assertTrue(room.isJoined());
		chat.sendGroupMessage(group, "hi all");
		// nextMessage gives null after 10 s without a message, and then the getBody call throws.
		org.jivesoftware.smack.packet.Message got = room.nextMessage(10000);
		while (got.getBody() == null) {
			got = room.nextMessage(10000); // the room's subject comes first
		}
		// The group message body arrives URL-encoded, so it is decoded as UTF-8 before the
		// comparison.
		assertEquals("hi all", URLDecoder.decode(got.getBody(), "UTF-8"));
	}
}
