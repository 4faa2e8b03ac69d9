package com.calmetix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calmetix.entity.CallLog;
import com.calmetix.entity.Friend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The friend list as FriendCenter stores it and the contact, shield and call-log screens read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until com.calmetix.MyApplication compiles
public class FriendOperateTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FriendOperate operate = new FriendOperate();

    /**
     * The head picture url is built from the id, so getSimpleFriendInfo can be checked against it
     * below.
     */
    private static Friend friend(String id, String name, int type) {
        Friend f = new Friend();
        f.setUserid(id);
        f.setNickname(name);
        f.setHeadpic("http://127.0.0.1/w/defer_files/" + id + ".jpg");
        f.setType(type);
        return f;
    }

    @Test
    public void friendsAreReadBackByTypeAndStatus() {
        // Types 0, 1, 1 and 2: type 1 is the contacts kind queried below; type 2 is counted by
        // type but left out of queryAll.
        operate.batchInsert(context, Arrays.asList(friend("11", "Ann", 0), friend("12", "Bob", 1),
                friend("13", "Cid", 1), friend("14", "Dee", 2)));

        List<Friend> contacts = operate.queryByType(context, 1);
        assertEquals(2, contacts.size());
        for (Friend f : contacts) {
            assertTrue(f.getUserid().equals("12") || f.getUserid().equals("13"));
            assertEquals(1, f.getType());
        }
        assertEquals(1, operate.queryByType(context, 2).size());
        assertEquals(3, operate.queryAll(context).size()); // types 0 and 1 only
        // isContactFriend holds only for a type-1 friend; Ann is type 0.
        assertTrue(operate.isContactFriend(context, "12"));
        assertFalse(operate.isContactFriend(context, "11"));

        // shielding moves a friend out of the list and into the shield list
        operate.friendStatus(context, "12", 1, true);
        // Shielding Bob takes the type-1 list from 2 to 1, yet isFriend still counts him.
        assertEquals(1, operate.queryByType(context, 1).size());
        assertEquals("Bob", operate.queryShieldFriend(context, 1).get(0).getNickname());
        assertTrue(operate.isShieldFriend(context, "12"));
        assertTrue(operate.isFriend(context, "12"));

        // Fills the CallLog it is given with the friend's nickname and head picture, and returns
        // it.
        CallLog log = operate.getSimpleFriendInfo(context, "11", new CallLog());
        assertEquals("Ann", log.getName());
        assertEquals("http://127.0.0.1/w/defer_files/11.jpg", log.getHead());
    }

    @Test
    public void clearDataEmptiesTheDatabase() {
        operate.insert(context, friend("21", "Eve", 0), false);
        // clearData runs on the shared helper instance, so it must reach the table FriendOperate
        // writes to.
        MyDBOpenHelper.getInstance(context).clearData(context);
        assertFalse(operate.isFriend(context, "21"));
        assertEquals(0, operate.queryAll(context).size());
    }
}
