// Stand-in for the app's HTTP backend (see BackendServer): friends and friend requests and the
// deferred one-to-one messages with their files.
package backend;

import backend.Http.Fail;
import backend.Http.Req;
import backend.Http.Upload;
import backend.Store.Community;
import backend.Store.Group;
import backend.Store.Msg;
import backend.Store.Rel;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FriendApi {

	private final Store s;

	FriendApi(Store s) {
		this.s = s;
	}

	void register(Map<String, Http.Api> r) {
		r.put("/friend/friend_list.php", this::friendList);
		r.put("/friend/add_friend.php", this::addFriend);
		r.put("/friend/delete_friend.php", this::deleteFriend);
		r.put("/friend/delete_invite.php", this::deleteInvite);
		r.put("/friend/search.php", this::search);
		r.put("/friend/match.php", this::match);
		r.put("/friend/infer_friend.php", this::inferFriends);
		r.put("/friend/strangers.php", this::strangers);
		r.put("/friend/like.php", this::like);
		r.put("/message/defer_msg.php", this::deferMessage);
		r.put("/message/unread_msg.php", this::unreadMessages);
		r.put("/message/clear_msg.php", this::clearAll);
		r.put("/message/clear_with_friend.php", this::clearWithFriend);
		r.put("/message/delete_msg.php", this::deleteByMark);
		r.put("/group/defer_gmsg_file.php", this::groupMessageFile);
	}

	// ---- friends ------------------------------------------------------------------------------

	private Object friendList(Req q) {
		String me = s.needUser(q.get("userid")).id;
		List<Object> list = new ArrayList<>();
		for (String id : s.rels.getOrDefault(me, Map.of()).keySet()) {
			if (s.users.containsKey(id)) {
				list.add(s.friendJson(me, id));
			}
		}
		return Json.obj("friends", list);
	}

	private Object addFriend(Req q) {
		String me = s.needUser(q.get("userid")).id, other = s.needUser(q.get("friend_id")).id;
		s.setRel(me, other, 0, 0);
		s.setRel(other, me, 0, 0);
		return s.friendJson(me, other);
	}

	/** status 1 shield a friend, 2 block a stranger, 0 unshield, 3 unblock, 4 delete the friend. */
	private Object deleteFriend(Req q) {
		String me = s.needUser(q.get("userid")).id, other = q.get("friend_id");
		Rel r = s.rel(me, other);
		switch (q.getInt("status", -1)) {
		case 1 -> s.setRel(me, other, r == null ? 0 : r.type, 1);
		case 2 -> s.setRel(me, other, 0, 2);
		case 0 -> {
			if (r != null) {
				r.status = 0;
			}
		}
		case 3 -> s.dropRel(me, other);
		case 4 -> {
			s.dropRel(me, other);
			Rel back = s.rel(other, me);
			if (back != null && back.type != 2 && back.status == 0) {
				s.dropRel(other, me);
			}
		}
		default -> throw new Fail(1000);
		}
		return null;
	}

	private Object deleteInvite(Req q) {
		Rel r = s.rel(q.get("userid"), q.get("friend_id"));
		if (r != null && r.type == 2) {
			s.dropRel(q.get("userid"), q.get("friend_id"));
		}
		return null;
	}

	private Object search(Req q) {
		String me = q.get("userid"), key = q.get("key_str").trim();
		List<Object> list = new ArrayList<>();
		if (!key.isEmpty()) {
			for (User u : s.users.values()) {
				if (!u.id.equals(me) && (u.phone.endsWith(key) || u.id.equals(key)
						|| u.nickname.toLowerCase().contains(key.toLowerCase()))) {
					list.add(s.friendJson(me, u.id));
				}
			}
		}
		return Json.obj("friends", list);
	}

	/** Registered users among the phone's contacts become contact friends (type 1). */
	private Object match(Req q) {
		String me = s.needUser(q.get("userid")).id;
		Set<String> found = new LinkedHashSet<>();
		for (String number : q.get("phone_numbers").split("\\|")) {
			number = number.trim();
			for (User u : s.users.values()) {
				if (!number.isEmpty() && !u.id.equals(me) && u.phone.endsWith(number)) {
					found.add(u.id);
				}
			}
		}
		List<Object> list = new ArrayList<>();
		for (String id : found) {
			if (s.rel(me, id) == null) {
				s.setRel(me, id, 1, 0);
			}
			list.add(s.friendJson(me, id));
		}
		return Json.obj("friends", list);
	}

	/** Friends of my friends who are not yet related to me, as GroupMember objects. */
	private Object inferFriends(Req q) {
		String me = s.needUser(q.get("userid")).id;
		Set<String> found = new LinkedHashSet<>();
		for (String f : s.friendsOf(me)) {
			for (String ff : s.friendsOf(f)) {
				if (!ff.equals(me) && s.rel(me, ff) == null) {
					found.add(ff);
				}
			}
		}
		List<Object> list = new ArrayList<>();
		for (String id : found) {
			User u = s.users.get(id);
			list.add(Json.obj("member_id", u.id, "member_headpic", u.headpic, "member_name", u.nickname));
		}
		return Json.obj("friends", list);
	}

	private Object strangers(Req q) {
		String me = q.get("userid");
		List<User> all = new ArrayList<>(s.users.values());
		Collections.shuffle(all);
		List<Object> list = new ArrayList<>();
		for (User u : all) {
			if (!u.id.equals(me) && list.size() < 20) {
				list.add(Json.obj("headpic", u.headpic, "userid", u.id, "nickname", u.nickname, "age", u.age,
						"gender", u.gender, "islike", u.likedBy.contains(me) ? 0 : 1, "like_count", u.likedBy.size()));
			}
		}
		return Json.obj("strangers", list);
	}

	/** userid likes the user named by "like". */
	private Object like(Req q) {
		User liked = s.needUser(q.get("like"));
		liked.likedBy.add(s.needUser(q.get("userid")).id);
		return null;
	}

	// ---- deferred messages --------------------------------------------------------------------

	private Object deferMessage(Req q) {
		Msg m = new Msg();
		m.from = q.get("userid");
		m.to = q.get("friend_id");
		m.sendId = q.get("send_id").isEmpty() ? m.from : q.get("send_id");
		m.sendName = q.get("send_name");
		m.sendHeadpic = q.get("send_headpic");
		m.messageType = q.getInt("message_type", 1000);
		m.contentType = q.getInt("content_type", 1);
		m.content = q.get("content");
		m.expandPar = q.get("expand_par");
		m.groupMemberId = q.get("group_member_id");
		m.mark = q.get("mark");
		m.module = q.getInt("module", 0);
		m.time = Store.now();
		Map<String, Object> data = Json.obj("time", m.time);
		Upload content = q.file("content"), expand = q.file("expand_par");
		if (content != null) {
			m.content = s.saveFile(content);
			data.put("file_url", m.content);
		}
		if (expand != null) {
			m.expandPar = s.saveFile(expand);
		}
		// echoed for every message: the app stores it back (MessageCenter.sendMsg), e.g. an image's "w,h"
		data.put("expand_par", m.expandPar);
		s.inbox.add(m);
		keepBooks(m);
		return data;
	}

	/** The invitations, requests and applications that only travel as control messages. */
	private void keepBooks(Msg m) {
		switch (m.messageType) {
		case 1002 -> { // friend request
			Rel r = s.rel(m.from, m.to);
			if (r == null || r.type != 0 || r.status != 0) {
				s.setRel(m.from, m.to, 2, 0);
			}
		}
		case 1003 -> { // answer to a friend request, sent by the asked user
			Rel r = s.rel(m.to, m.from);
			if (m.content.equals("n") && r != null && r.type == 2) {
				s.dropRel(m.to, m.from);
			}
		}
		case 1005 -> { // group invitation
			Group g = s.groups.get(m.expandPar);
			if (g != null && !g.members.containsKey(m.to)) {
				g.invited.add(m.to);
			}
		}
		case 1012 -> { // community invitation
			Community c = s.communities.get(m.expandPar);
			if (c != null && !c.members.containsKey(m.to)) {
				c.invited.add(m.to);
			}
		}
		case 1015 -> { // application to the community owner
			Community c = s.communities.get(m.expandPar);
			if (c != null && !c.members.containsKey(m.from)) {
				c.applicants.add(m.from);
			}
		}
		case 1016 -> { // the owner's answer to an application
			Community c = s.communities.get(m.expandPar);
			if (c != null && m.content.equals("n")) {
				c.applicants.remove(m.to);
			}
		}
		default -> {
		}
		}
	}

	/** Hands out the user's pending messages once, oldest first. */
	private Object unreadMessages(Req q) {
		String me = q.get("userid");
		List<Object> list = new ArrayList<>();
		for (Iterator<Msg> it = s.inbox.iterator(); it.hasNext();) {
			Msg m = it.next();
			if (!m.to.equals(me)) {
				continue;
			}
			it.remove();
			boolean file = m.contentType == 2 || m.contentType == 3 || m.contentType == 5 || m.contentType == 8;
			String content = file && m.content.startsWith(Store.FILE_DIR) ? q.base() + m.content : m.content;
			list.add(Json.obj("send_id", m.sendId, "send_name", m.sendName, "send_headpic", m.sendHeadpic,
					"message_type", m.messageType, "content_type", m.contentType, "content", content, "time", m.time,
					"group_member_id", m.groupMemberId, "mark", m.mark, "expand_par", m.expandPar, "module", m.module));
		}
		return Json.obj("messages", list);
	}

	private Object clearAll(Req q) {
		s.inbox.removeIf(m -> m.to.equals(q.get("userid")));
		return null;
	}

	private Object clearWithFriend(Req q) {
		String me = q.get("userid"), other = q.get("friend_id");
		s.inbox.removeIf(m -> m.to.equals(me) && (m.sendId.equals(other) || m.from.equals(other)));
		return null;
	}

	private Object deleteByMark(Req q) {
		String mark = q.get("mark");
		s.inbox.removeIf(m -> !mark.isEmpty() && m.mark.equals(mark));
		return null;
	}

	private Object groupMessageFile(Req q) {
		Upload f = q.file("msg_file");
		if (f == null) {
			throw new Fail(1000);
		}
		return Json.obj("fileUrl", s.saveFile(f));
	}
}
