package com.calmetix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calmetix.entity.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Chat messages as MessageCenter stores them and the chat and message-list screens read them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until com.calmetix.MyApplication compiles
public class MessageOperateTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MessageOperate operate = new MessageOperate();

    /**
     * Read follows sent: own messages count as read, received ones as unread; the mark identifies
     * a message.
     */
    private static Message chat(String session, String from, String mark, long time, boolean sent) {
        Message m = new Message(from, "user" + from, "", 1000, 1, "text " + mark, false, "");
        m.setSessionId(session);
        m.setMark(mark);
        m.setTime(time);
        m.setSend(sent);
        m.setRead(sent);
        return m;
    }

    /**
     * The unread count of one session in the queryLately list, whose order is not relied on.
     */
    private static int unread(List<Message> lately, String session) {
        for (Message m : lately) {
            if (m.getSessionId().equals(session)) {
                return m.getUnReadCount();
            }
        }
        throw new AssertionError("no session " + session);
    }

    @Test
    public void sessionRecordsAndUnreadCountUntilRead() {
        // Times are out of insert order (10, 30, 20), so the record's order shows it sorts by
        // time.
        operate.batchInsert(context, Arrays.asList(
                chat("1001", "1", "m1", 10, false),
                chat("1001", "1", "m2", 30, false),
                chat("1001", "1", "m3", 20, true), // my own reply
                chat("1002", "2", "m4", 40, false)));

        List<Message> record = operate.queryChatRecord(context, "1001");
        assertEquals(3, record.size());
        assertEquals("m1", record.get(0).getMark()); // oldest first
        assertEquals("m3", record.get(1).getMark());
        assertEquals("m2", record.get(2).getMark());

        // One row per session; the count takes received unread messages only: m1 and m2 give 2,
        // the sent m3 adds nothing.
        List<Message> lately = operate.queryLately(context);
        assertEquals(2, lately.size());
        assertEquals(2, unread(lately, "1001"));
        assertEquals(1, unread(lately, "1002"));
        // With a session id, the dialog query gives that session's unread count.
        assertEquals(2, operate.queryShowMsgDialog(context, "1001").getUnReadCount());

        // Marks one session read; the other keeps its count.
        operate.updateMsgRead(context, "1001");
        lately = operate.queryLately(context);
        assertEquals(0, unread(lately, "1001"));
        assertEquals(1, unread(lately, "1002"));
        // Without a session id the dialog query picks a session that still has unread messages,
        // and answers null once none do.
        assertEquals("1002", operate.queryShowMsgDialog(context).getSessionId());

        operate.updateMsgRead(context, "1002");
        assertNull(operate.queryShowMsgDialog(context));
    }

    @Test
    public void aMarkIsStoredOnceAndHiddenMessagesLeaveTheRecord() {
        Message first = chat("1001", "1", "m1", 10, false);
        operate.insert(context, first, true);
        assertTrue(operate.checkMsg(context, first));
        // The second insert with the same mark is dropped, not merged: the stored time stays 10.
        operate.insert(context, chat("1001", "1", "m1", 99, false), false); // same mark again
        assertEquals(1, operate.queryChatRecord(context, "1001").size());
        assertEquals(10, operate.queryChatRecord(context, "1001").get(0).getTime());

        // updateMsgNotShow takes the mark, not the session id.
        operate.updateMsgNotShow(context, "m1", false);
        assertEquals(0, operate.queryChatRecord(context, "1001").size());
        // After the session is deleted, checkMsg no longer finds the message.
        operate.deleteBySessionId(context, "1001", true);
        assertFalse(operate.checkMsg(context, first));
    }
}
