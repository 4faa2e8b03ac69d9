package com.calmetix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calmetix.entity.NearbyGroup;
import com.calmetix.map.location.LocationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Nearby groups (communities) as NearbyGroupCenter stores them: listed by id, with their place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until com.calmetix.MyApplication compiles
public class NearbyGroupOperateTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NearbyGroupOperate operate = new NearbyGroupOperate();

    /**
     * Place given as latitude then longitude; status and member status are fixed so only id, name
     * and place differ.
     */
    private static NearbyGroup community(String id, String name, double lat, double lng) {
        NearbyGroup g = new NearbyGroup();
        g.setId(id);
        g.setName(name);
        g.setDescription("about " + name);
        g.setLocationInfo(new LocationInfo(lat, lng));
        g.setMemberCount(3);
        g.setStatus(2);
        g.setMemberStatus(1);
        return g;
    }

    @Test
    public void nearbyGroupsAreListedByIdWithTheirPlace() {
        // The coordinates must come back within 1e-9, so the store may not round them.
        operate.batchInsert(context, Arrays.asList(community("c1", "Runners", 31.25, 121.5),
                community("c2", "Readers", 22.5, 114.0)));

        List<String> ids = operate.queryGroupIds(context);
        assertEquals(2, ids.size());
        assertTrue(ids.containsAll(Arrays.asList("c1", "c2")));
        // queryAll's order is not relied on: c1 is checked wherever it comes.
        for (NearbyGroup g : operate.queryAll(context)) {
            if (g.getId().equals("c1")) {
                assertEquals("Runners", g.getName());
                assertEquals(31.25, g.getLocationInfo().getLatitude(), 1e-9);
                assertEquals(121.5, g.getLocationInfo().getLongitude(), 1e-9);
                assertEquals(3, g.getMemberCount());
            }
        }

        // Member status goes in as the string "0" and reads back as the int 0.
        operate.updateIsOpen(context, "c1", "0", true);
        assertEquals(0, operate.queryMemberStatus(context, "c1"));
        // Deleting c2 leaves c1 and its id in place.
        operate.deleteByGid(context, "c2", true);
        assertFalse(operate.isExistNearbyGroup(context, "c2"));
        assertEquals(Arrays.asList("c1"), operate.queryGroupIds(context));
    }
}
