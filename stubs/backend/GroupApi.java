// Stand-in for the app's HTTP backend (see BackendServer): groups and communities ("nearby groups")
// with their members, invitations, applications, photos and the named locations they sit at.
package backend;

import backend.Http.Fail;
import backend.Http.Req;
import backend.Http.Upload;
import backend.Store.Community;
import backend.Store.Group;
import backend.Store.Location;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GroupApi {

	private final Store s;

	GroupApi(Store s) {
		this.s = s;
	}

	void register(Map<String, Http.Api> r) {
		r.put("/group/create_group.php", this::createGroup);
		r.put("/group/group_list.php", this::groupList);
		r.put("/group/group_member.php", this::groupMembers);
		r.put("/group/edit_group.php", this::editGroup);
		r.put("/group/join.php", this::joinGroup);
		r.put("/group/exit_group.php", this::exitGroup);
		r.put("/group/drop_group.php", this::dropGroup);
		r.put("/group/invite_members.php", q -> inviteLists(q.get("userid"), group(q).members.keySet(), group(q).invited));
		r.put("/group/invite_cancle.php", q -> cancelInvite(group(q).invited, q.get("userid")));
		r.put("/group/member_gag.php", this::groupMemberStatus);
		r.put("/community/cmt_create.php", this::createCommunity);
		r.put("/community/cmt_list.php", this::communityList);
		r.put("/community/cmt_info.php", q -> communityJson(community(q), q.get("userid")));
		r.put("/community/cmt_update.php", this::updateCommunity);
		r.put("/community/cmt_add_member.php", this::addCommunityMember);
		r.put("/community/cmt_exit.php", this::exitCommunity);
		r.put("/community/cmt_drop.php", this::dropCommunity);
		r.put("/community/cmt_near.php", this::communitiesNear);
		r.put("/community/cmt_invite_friends.php",
				q -> inviteLists(q.get("userid"), community(q).members.keySet(), community(q).invited));
		r.put("/community/cmt_cancel_invite.php", q -> cancelInvite(community(q).invited, q.get("userid")));
		r.put("/community/cmt_search.php", this::searchCommunities);
		r.put("/community/cmt_upload_photo.php", this::uploadCommunityPhoto);
		r.put("/community/cmt_delete_photo.php", this::deleteCommunityPhoto);
		r.put("/community/cmt_set_head.php", this::setCommunityHead);
		r.put("/community/set_member_status.php", this::communityMemberStatus);
		r.put("/community/add_location.php", this::addLocation);
		r.put("/community/location_list.php", this::locationList);
		r.put("/community/del_location.php", this::deleteLocation);
	}

	private Group group(Req q) {
		Group g = s.groups.get(q.get("group_id"));
		if (g == null) {
			throw new Fail(1000);
		}
		return g;
	}

	private Community community(Req q) {
		Community c = s.communities.get(q.get("cmt_id"));
		if (c == null) {
			throw new Fail(1000);
		}
		return c;
	}

	/**
	 * invite_members.php, cmt_invite_friends.php: my friends who are neither members nor invited, and my invited
	 * friends (friend_status 1).
	 */
	private Object inviteLists(String me, Set<String> members, Set<String> invited) {
		List<Object> free = new ArrayList<>(), pending = new ArrayList<>();
		for (String f : s.friendsOf(me)) {
			if (invited.contains(f)) {
				Map<String, Object> friend = s.friendJson(me, f);
				friend.put("friend_status", 1);
				pending.add(friend);
			} else if (!members.contains(f)) {
				free.add(s.friendJson(me, f));
			}
		}
		return Json.obj("friends", free, "inviteFriends", pending);
	}

	/** invite_cancle.php, cmt_cancel_invite.php: userid is the invited friend. */
	private static Object cancelInvite(Set<String> invited, String userId) {
		invited.remove(userId);
		return null;
	}

	private List<Object> userRefs(Map<String, Integer> members, String except) {
		List<Object> list = new ArrayList<>();
		for (String id : members.keySet()) {
			if (!id.equals(except)) {
				list.add(s.userRef(id));
			}
		}
		return list;
	}

	// ---- groups -------------------------------------------------------------------------------

	private Map<String, Object> groupJson(Group g, String viewer) {
		return Json.obj("group_id", g.id, "group_name", g.name, "group_headpic", g.headpic,
				"owner", g.owner.equals(viewer) ? 1 : 0, "memberStatus", g.members.getOrDefault(viewer, 0));
	}

	private Object createGroup(Req q) {
		String owner = s.needUser(q.get("userid")).id;
		Group g = new Group(s.newGroupId(), owner, q.get("group_name"));
		Upload pic = q.file("group_headpic");
		if (pic != null) {
			g.headpic = s.saveFile(pic);
		}
		g.members.put(owner, 0);
		s.groups.put(g.id, g);
		return Json.obj("groupId", g.id, "headpic", g.headpic);
	}

	private Object groupList(Req q) {
		String me = q.get("userid");
		List<Object> list = new ArrayList<>();
		for (Group g : s.groups.values()) {
			if (g.members.containsKey(me)) {
				list.add(groupJson(g, me));
			}
		}
		return Json.obj("groups", list);
	}

	private Object groupMembers(Req q) {
		Group g = group(q);
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, Integer> e : g.members.entrySet()) {
			Map<String, Object> ref = s.userRef(e.getKey());
			list.add(Json.obj("member_id", e.getKey(), "member_headpic", ref.get("headpic"), "member_name", ref.get("nickname"),
					"owner", e.getKey().equals(g.owner) ? 1 : 0, "memberStatus", e.getValue()));
		}
		return Json.obj("members", list);
	}

	private Object editGroup(Req q) {
		Group g = group(q);
		if (!q.get("group_name").isEmpty()) {
			g.name = q.get("group_name");
		}
		Upload pic = q.file("group_headpic");
		String fileUrl = "";
		if (pic != null) {
			g.headpic = fileUrl = s.saveFile(pic);
		}
		return Json.obj("file_url", fileUrl);
	}

	private Object joinGroup(Req q) {
		String me = s.needUser(q.get("userid")).id;
		Group g = group(q);
		g.members.putIfAbsent(me, 0);
		g.invited.remove(me);
		s.dropPendingAbout(me, g.id, 1011, 1021);
		return groupJson(g, me);
	}

	private Object exitGroup(Req q) {
		Group g = s.groups.get(q.get("group_id"));
		if (g != null) {
			g.members.remove(q.get("userid"));
		}
		return null;
	}

	private Object dropGroup(Req q) {
		Group g = group(q);
		s.groups.remove(g.id);
		return Json.obj("members", userRefs(g.members, g.owner));
	}

	private Object groupMemberStatus(Req q) {
		Group g = group(q);
		if (g.members.containsKey(q.get("userid"))) {
			g.members.put(q.get("userid"), q.getInt("status", 0));
		}
		return null;
	}

	// ---- communities --------------------------------------------------------------------------

	/** The full Community object, with status from the viewer's side: 0 none, 1 owner, 2 member, 3 applying. */
	private Map<String, Object> communityJson(Community c, String viewer) {
		int status = c.owner.equals(viewer) ? 1 : c.members.containsKey(viewer) ? 2 : c.applicants.contains(viewer) ? 3 : 0;
		List<Object> photos = new ArrayList<>();
		List<Object> members = new ArrayList<>();
		if (c.photos.contains(c.headpic)) {
			photos.add(Json.obj("photoUrl", c.headpic, "headEnable", 1));
		}
		for (String p : c.photos) {
			if (!p.equals(c.headpic)) {
				photos.add(Json.obj("photoUrl", p, "headEnable", 0));
			}
		}
		for (Map.Entry<String, Integer> e : c.members.entrySet()) {
			Map<String, Object> ref = s.userRef(e.getKey());
			ref.put("memberStatus", e.getValue());
			members.add(ref);
		}
		return Json.obj("cmtId", c.id, "name", c.name, "description", c.description, "headpic", c.headpic,
				"latitude", c.latitude, "longitude", c.longitude, "address", c.address, "locId", c.locId,
				"member", c.members.size(), "status", status, "time", c.time, "engagement", c.engagement,
				"startTime", c.startTime, "endTime", c.endTime, "engDescription", c.engDescription,
				"photos", photos, "owner", s.userRef(c.owner), "members", members);
	}

	private Object createCommunity(Req q) {
		String owner = s.needUser(q.get("userid")).id;
		Location loc = s.locations.get(q.getInt("loc_id", -1));
		Upload pic = q.file("headpic");
		if (loc == null || pic == null) {
			throw new Fail(1000);
		}
		Community c = new Community(s.newCommunityId(), owner, Store.now());
		c.name = q.get("name");
		c.description = q.get("description");
		c.setLocation(loc);
		c.headpic = s.saveFile(pic);
		c.photos.add(c.headpic);
		c.members.put(owner, 0);
		s.communities.put(c.id, c);
		return Json.obj("cmt_id", c.id, "time", c.time, "headpic", c.headpic);
	}

	private Object communityList(Req q) {
		String me = q.get("userid");
		List<Object> list = new ArrayList<>();
		for (Community c : s.communities.values()) {
			if (c.members.containsKey(me)) {
				list.add(communityJson(c, me));
			}
		}
		return Json.obj("cmts", list);
	}

	private Object updateCommunity(Req q) {
		Community c = community(q);
		if (q.has("name")) c.name = q.get("name");
		if (q.has("description")) c.description = q.get("description");
		if (q.has("engagement")) c.engagement = q.get("engagement");
		if (q.has("start_time")) c.startTime = q.get("start_time");
		if (q.has("end_time")) c.endTime = q.get("end_time");
		if (q.has("eng_description")) c.engDescription = q.get("eng_description");
		Location loc = s.locations.get(q.getInt("loc_id", -1));
		if (loc != null && loc.id != c.locId) {
			c.setLocation(loc);
		}
		return null;
	}

	private Object addCommunityMember(Req q) {
		String me = s.needUser(q.get("userid")).id;
		Community c = community(q);
		c.members.putIfAbsent(me, 0);
		c.invited.remove(me);
		c.applicants.remove(me);
		s.dropPendingAbout(me, c.id, 1014, 1017);
		return communityJson(c, me);
	}

	private Object exitCommunity(Req q) {
		Community c = s.communities.get(q.get("cmt_id"));
		if (c != null) {
			c.members.remove(q.get("userid"));
		}
		return null;
	}

	private Object dropCommunity(Req q) {
		Community c = community(q);
		s.communities.remove(c.id);
		return Json.obj("members", userRefs(c.members, c.owner));
	}

	/**
	 * cmt_near.php, cmt_search.php: the communities grouped by their location, each entry a Location with its
	 * "cmts".
	 */
	@SuppressWarnings("unchecked")
	private Object byLocation(List<Community> found, String viewer) {
		Map<Integer, Map<String, Object>> entries = new LinkedHashMap<>();
		for (Community c : found) {
			Map<String, Object> entry = entries.get(c.locId);
			if (entry == null) {
				Location loc = s.locations.get(c.locId);
				entry = Json.obj("locId", c.locId, "address", c.address, "latitude", c.latitude, "longitude", c.longitude,
						"canDelete", loc != null && loc.creator.equals(viewer) ? 1 : 0, "cmts", new ArrayList<Object>());
				entries.put(c.locId, entry);
			}
			((List<Object>) entry.get("cmts")).add(communityJson(c, viewer));
		}
		return Json.obj("locations", new ArrayList<>(entries.values()));
	}

	private Object communitiesNear(Req q) {
		double lat = q.getDouble("latitude"), lng = q.getDouble("longitude");
		int radius = q.getInt("raidus", 1000);
		List<Community> found = new ArrayList<>();
		for (Community c : s.communities.values()) {
			if (Store.distance(lat, lng, c.latitude, c.longitude) <= radius) {
				found.add(c);
			}
		}
		found.sort(Comparator.comparingDouble(c -> Store.distance(lat, lng, c.latitude, c.longitude)));
		return byLocation(found, q.get("userid"));
	}

	private Object searchCommunities(Req q) {
		String words = q.get("key_words").trim().toLowerCase();
		List<Community> found = new ArrayList<>();
		for (Community c : s.communities.values()) {
			if (!words.isEmpty() && (c.name.toLowerCase().contains(words) || c.description.toLowerCase().contains(words))) {
				found.add(c);
			}
		}
		return byLocation(found, q.get("userid"));
	}

	private Object uploadCommunityPhoto(Req q) {
		Community c = community(q);
		Upload photo = q.file("photo");
		if (photo == null) {
			throw new Fail(1000);
		}
		String path = s.saveFile(photo);
		c.photos.add(path);
		return Json.obj("file_url", path);
	}

	private Object deleteCommunityPhoto(Req q) {
		Community c = community(q);
		String path = Store.filePath(q.get("file_url"));
		if (!c.photos.remove(path)) {
			throw new Fail(1000);
		}
		if (path.equals(c.headpic)) {
			c.headpic = c.photos.isEmpty() ? "" : c.photos.get(0);
		}
		return null;
	}

	private Object setCommunityHead(Req q) {
		Community c = community(q);
		String path = Store.filePath(q.get("file_url"));
		if (!c.photos.contains(path)) {
			throw new Fail(1000);
		}
		c.headpic = path;
		return null;
	}

	private Object communityMemberStatus(Req q) {
		Community c = community(q);
		if (c.members.containsKey(q.get("userid"))) {
			c.members.put(q.get("userid"), q.getInt("status", 0));
		}
		return null;
	}

	private Map<String, Object> locationJson(Location l, String viewer) {
		return Json.obj("locId", l.id, "address", l.address, "latitude", l.latitude, "longitude", l.longitude,
				"canDelete", l.creator.equals(viewer) ? 1 : 0);
	}

	private Object addLocation(Req q) {
		Location l = new Location(s.nextLocation++, q.get("address"), q.getDouble("latitude"), q.getDouble("longitude"),
				q.get("userid"));
		s.locations.put(l.id, l);
		return Json.obj("loc_id", l.id);
	}

	/** Stored locations within 1000 m of the point, nearest first. */
	private Object locationList(Req q) {
		double lat = q.getDouble("latitude"), lng = q.getDouble("longitude");
		List<Location> found = new ArrayList<>();
		for (Location l : s.locations.values()) {
			if (Store.distance(lat, lng, l.latitude, l.longitude) <= 1000) {
				found.add(l);
			}
		}
		found.sort(Comparator.comparingDouble(l -> Store.distance(lat, lng, l.latitude, l.longitude)));
		List<Object> list = new ArrayList<>();
		for (Location l : found) {
			list.add(locationJson(l, q.get("userid")));
		}
		return Json.obj("locations", list);
	}

	private Object deleteLocation(Req q) {
		if (s.locations.remove(q.getInt("loc_id", -1)) == null) {
			throw new Fail(1000);
		}
		return null;
	}
}
