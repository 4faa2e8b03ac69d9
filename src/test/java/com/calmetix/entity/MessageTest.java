package com.calmetix.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A chat message as it travels: XMPP body and back, and through a Parcel between screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // plain data: no need for the app's own start-up
public class MessageTest {

    private static Message chat() {
        Message m = new Message();
        m.setOtherSideId("1001");
        m.setOtherSideName("Ann");
        m.setOtherSideHeadpic("");
        m.setMessageType(1000);
        m.setContentType(1);
        m.setContent("hello");
        m.setTime(1234L);
        m.setRecordUserId("1002");
        m.setMark("mark-1");
        m.setExpandPar("");
        m.setModule(1);
        return m;
    }

    @Test
    public void xmppBodyReadsBackAsAnUnreadMessage() throws Exception {
        Message sent = chat();
        // Read is set before sending, yet the parsed message is unread: the body does not carry
        // the read flag back.
        sent.setRead(true);
        Message got = new Message().parserXmpp(sent.toXmppString());
        assertEquals("1001", got.getOtherSideId());
        assertEquals("Ann", got.getOtherSideName());
        assertEquals(1000, got.getMessageType());
        assertEquals("hello", got.getContent());
        assertEquals(1234L, got.getTime());
        assertEquals("mark-1", got.getMark());
        assertEquals(1, got.getModule());
        assertFalse(got.isGroup());
        assertFalse(got.isRead());
    }

    @Test(expected = org.json.JSONException.class)
    public void xmppBodyWithoutARequiredKeyIsRefused() throws Exception {
        // Only other_side_id is present; parserXmpp throws JSONException instead of returning a
        // half-filled message.
        new Message().parserXmpp("{\"other_side_id\":\"1\"}");
    }

    @Test
    public void parcelKeepsTheMessage() {
        Message sent = chat();
        // Group is true here, unlike the XMPP case, so the parcel is shown to carry it.
        sent.setGroup(true);
        Parcel p = Parcel.obtain();
        sent.writeToParcel(p, 0);
        // Rewinds before reading; createFromParcel reads from the current position.
        p.setDataPosition(0);
        Message got = Message.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals("hello", got.getContent());
        assertEquals("mark-1", got.getMark());
        assertTrue(got.isGroup());
        assertEquals(1, got.getModule());
    }
}
