package com.calmetix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.calmetix.center.BlogVisitRecordCenter;
import com.calmetix.entity.BlogVisitRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The newest blog seen per user and classify, as BlogCenter saves it after each blog list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until com.calmetix.MyApplication compiles
public class BlogVisitRecordOperateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theLastSeenBlogIsKeptPerUserAndClassify() {
        // Writes go through the center and reads through the operate class, so both must reach the
        // same stored records.
        BlogVisitRecordCenter center = new BlogVisitRecordCenter(context);
        BlogVisitRecordOperate operate = new BlogVisitRecordOperate(context);
        // Nothing saved yet for this user and classify: the query answers null, not an empty
        // string.
        assertNull(operate.queryLastBlogId("1001", 1));

        center.saveRecord(new BlogVisitRecord("1001", 1, "7"));
        assertEquals("7", operate.queryLastBlogId("1001", 1));
        // A second save for the same user and classify must leave the newer blog id as the answer.
        center.saveRecord(new BlogVisitRecord("1001", 1, "9")); // a newer list
        assertEquals("9", operate.queryLastBlogId("1001", 1));
        assertNull(operate.queryLastBlogId("1001", 2));

        // Another classify of the same user, and another user, are kept apart; this save must not
        // touch 1001 under classify 1.
        center.saveRecord(new BlogVisitRecord("g5", 2, "3"));
        assertEquals("3", operate.queryLastBlogId("g5", 2));
        assertEquals("9", operate.queryLastBlogId("1001", 1));
    }
}
