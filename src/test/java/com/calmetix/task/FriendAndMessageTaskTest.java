package com.calmetix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.calmetix.MyApplication;
import com.calmetix.TestBackend;
import com.calmetix.db.MessageOperate;
import com.calmetix.entity.Friend;
import com.calmetix.entity.Message;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** One-to-one messages go through the server's pending inbox; a friend request is one of them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class FriendAndMessageTaskTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	/**
	 * Fails the test when the list callback never ran, so callers may index the result directly.
	 */
	private static List<Friend> friends(String userid) throws Exception {
		final AtomicReference<List<Friend>> list = new AtomicReference<List<Friend>>();
		FriendListTask task = new FriendListTask(new FriendListTask.SuccessCallback() {
			@Override
			public void success(List<Friend> friendList) {
				list.set(friendList);
			}
		}, null);
		task.execute(userid);
		TestBackend.finish(task);
		assertNotNull(list.get());
		return list.get();
	}

	@Test
	public void acceptedFriendRequestMakesFriendsBothWays() throws Exception {
		String ann = TestBackend.register(TestBackend.newPhone(), "pw");
		String bob = TestBackend.register(TestBackend.newPhone(), "pw");
		// Message type 1002 is the friend request; Ann's side lists Bob at once, with type 2.
		TestBackend.send(ann, bob, 1002, "hello, add me", "");
		// Ann's request is pending (type 2) until Bob answers
		assertEquals(2, friends(ann).get(0).getType());

		final AtomicReference<Friend> added = new AtomicReference<Friend>();
		AddFriendTask task = new AddFriendTask(new AddFriendTask.SuccessCallback() {
			@Override
			public void success(Friend friend) {
				added.set(friend);
			}
		}, null);
		// Bob, the receiver, accepts Ann's request.
		task.execute(bob, ann);
		TestBackend.finish(task);

		assertEquals(ann, added.get().getUserid());
		assertEquals(ann, friends(bob).get(0).getUserid());
		// After acceptance, both sides see type 0 and each other's userid.
		assertEquals(0, friends(bob).get(0).getType());
		assertEquals(bob, friends(ann).get(0).getUserid());
		assertEquals(0, friends(ann).get(0).getType());
	}

	@Test
	public void deferredMessageIsHandedOutOnce() throws Exception {
		String ann = TestBackend.register(TestBackend.newPhone(), "pw");
		String bob = TestBackend.register(TestBackend.newPhone(), "pw");
		long time = TestBackend.send(ann, bob, 1000, "see you at 8", "");

		// Bob's app, in front, pulls its unread messages into the local store
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.calmetix", "com.calmetix.activity.MainActivity");
		// The shadow reports this single task as running, so MainActivity is the top activity
		// whatever else the test environment starts.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
		final AtomicBoolean pulled = new AtomicBoolean();
		// The pull runs as Bob, the receiver of the message.
		MyApplication.mUser.setUserid(bob);
		UnreadMessageTask task = new UnreadMessageTask(context, new UnreadMessageTask.SuccessCallback() {
			@Override
			public void success() {
				pulled.set(true);
			}
		}, null);
		task.execute(bob);
		TestBackend.finish(task);
		assertTrue(pulled.get());
		// A conversation is keyed by the owner's id followed by the other party's, so Bob's chat
		// with Ann is bob + ann.
		List<Message> record = new MessageOperate().queryChatRecord(context, bob + ann);
		assertEquals(1, record.size());
		assertEquals("see you at 8", record.get(0).getContent());
		// The stored time must equal the send time returned by TestBackend.send, not the time of
		// the pull.
		assertEquals(time, record.get(0).getTime());

		// the server hands it out only once: the next pull would get nothing
		String next = NetConnection.getInstance().request("/message/unread_msg.php", HttpMethod.GET, "userid", bob);
		assertEquals(0, new JSONObject(next).getJSONObject("data").getJSONArray("messages").length());
	}
}
