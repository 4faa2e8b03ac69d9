package com.calmetix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calmetix.MyApplication;
import com.calmetix.TestBackend;
import com.calmetix.entity.Group;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A chat group: created, in its owner's list, and joined by an invited friend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class GroupTaskTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	private static List<Group> groupsOf(String userid) throws Exception {
		// GroupListTask takes no arguments and lists the groups of the current user, so this
		// switches the current user, and the switch outlasts the call.
		MyApplication.mUser.setUserid(userid);
		final AtomicReference<List<Group>> list = new AtomicReference<List<Group>>();
		GroupListTask task = new GroupListTask(new GroupListTask.SuccessCallback() {
			@Override
			public void success(List<Group> groupList) {
				list.set(groupList);
			}
		}, null);
		task.execute();
		TestBackend.finish(task);
		assertNotNull(list.get());
		return list.get();
	}

	@Test
	public void createdGroupIsListedAndJoined() throws Exception {
		String ann = TestBackend.register(TestBackend.newPhone(), "pw");
		String bob = TestBackend.register(TestBackend.newPhone(), "pw");

		// The group is created for the current user, Ann; only its name is set.
		MyApplication.mUser.setUserid(ann);
		Group group = new Group();
		group.setName("Hikers");
		final AtomicReference<Group> created = new AtomicReference<Group>();
		CreateGroupTask create = new CreateGroupTask(new CreateGroupTask.SuccessCallback() {
			@Override
			public void success(Group g) {
				created.set(g);
			}
		}, null);
		create.execute(group);
		TestBackend.finish(create);
		String groupId = created.get().getId();

		List<Group> annGroups = groupsOf(ann);
		assertEquals(1, annGroups.size());
		assertEquals(groupId, annGroups.get(0).getId());
		assertEquals("Hikers", annGroups.get(0).getName());
		// The creator sees owner 1; a member who joined sees 0, as checked for Bob below.
		assertEquals(1, annGroups.get(0).getOwner());

		// Ann invites Bob (message 1005 carries the group id), Bob accepts
		TestBackend.send(ann, bob, 1005, "Hikers", groupId);
		final AtomicReference<Group> joined = new AtomicReference<Group>();
		JoinGroupTask join = new JoinGroupTask(new JoinGroupTask.SuccessCallback() {
			@Override
			public void success(Group g) {
				joined.set(g);
			}
		}, null);
		// Bob, the invited user, joins with the id carried by the 1005 invite.
		join.execute(bob, groupId);
		TestBackend.finish(join);

		assertEquals(groupId, joined.get().getId());
		List<Group> bobGroups = groupsOf(bob);
		// The joined group is Bob's only one, so it is first.
		assertEquals(groupId, bobGroups.get(0).getId());
		assertEquals(0, bobGroups.get(0).getOwner());
	}
}
