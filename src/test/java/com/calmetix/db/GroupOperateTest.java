package com.calmetix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calmetix.entity.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** "My groups" as GroupCenter stores them: listed by id, member status kept, updated and left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until com.calmetix.MyApplication compiles
public class GroupOperateTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final GroupOperate operate = new GroupOperate();

    private static Group group(String id, String name, int memberStatus) {
        Group g = new Group();
        g.setId(id);
        g.setName(name);
        g.setHeadpic("");
        g.setOwner(1);
        g.setMemberStatus(memberStatus);
        return g;
    }

    @Test
    public void groupsAreListedByIdAndKeepTheirMemberStatus() {
        // Member statuses 0 and 1 as inserted; queryMemberStatus must return them unchanged.
        operate.batchInsert(context, Arrays.asList(group("g1", "Team", 0), group("g2", "Club", 1)));

        List<String> ids = operate.queryGroupIds(context);
        assertEquals(2, ids.size());
        assertTrue(ids.containsAll(Arrays.asList("g1", "g2")));
        assertEquals(1, operate.queryMemberStatus(context, "g2"));

        // The status goes in as the string "0" and reads back as the int 0.
        operate.updateIsOpen(context, "g2", "0", true);
        assertEquals(0, operate.queryMemberStatus(context, "g2"));
        // updateByGid matches on the id: g1 keeps its row and takes the new name.
        operate.updateByGid(context, group("g1", "Team A", 0), true);
        for (Group g : operate.queryAll(context)) {
            if (g.getId().equals("g1")) {
                assertEquals("Team A", g.getName());
            }
        }

        // Deleting g1 leaves g2 alone, and asking for the deleted id's member status answers 2
        // instead of failing.
        operate.deleteByGid(context, "g1", true);
        assertFalse(operate.isExistGroup(context, "g1"));
        assertEquals(Arrays.asList("g2"), operate.queryGroupIds(context));
        assertEquals(2, operate.queryMemberStatus(context, "g1")); // unknown group
    }
}
