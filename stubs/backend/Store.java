// Stand-in helper for the app's HTTP backend (see BackendServer): all server state, kept in memory.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Accounts, relations, pending messages, groups, communities, locations, posts and stored files. Callers hold its lock. */
final class Store {

	static final class User {
		final String id;
		String phone, password;
		String nickname = "", email = "", headpic = "", signature = "", birthday = "", constellation = "";
		String address = "", inhabit = "", intro = "", company = "", school = "";
		int gender, age;
		boolean existInfo;
		long lastActive;
		Double latitude, longitude;
		long locationTime;
		final List<String> photos = new ArrayList<>();
		/** The anonymous ("dual") profile by its response key (nickname, gender, startTime, ...); absent = unset. */
		final Map<String, String> dual = new HashMap<>();
		final List<String> dualPhotos = new ArrayList<>();
		String dualHead = "";
		final Set<String> likedBy = new HashSet<>();
		/** Blog operations: posts hidden from my lists, users locked out of my posts, users whose posts I don't see. */
		final Set<Integer> hiddenPosts = new HashSet<>();
		final Set<String> blockade = new HashSet<>(), shield = new HashSet<>();

		User(String id, String phone, String password) {
			this.id = id;
			this.phone = phone;
			this.password = password;
		}

		String dual(String key) {
			return dual.getOrDefault(key, "");
		}
	}

	/** My relation to another user: type 0 friend, 1 contact friend, 2 my request pending; status 0 normal, 1 shielded, 2 blocked. */
	static final class Rel {
		int type, status;

		Rel(int type, int status) {
			this.type = type;
			this.status = status;
		}
	}

	/** A one-to-one message waiting in the recipient's inbox. */
	static final class Msg {
		String to, from, sendId, sendName, sendHeadpic, content, expandPar, groupMemberId, mark;
		int messageType, contentType, module;
		long time;
	}

	static final class Group {
		final String id, owner;
		String name, headpic = "";
		/** member id to memberStatus (0 may speak, 1 muted), in joining order. */
		final Map<String, Integer> members = new LinkedHashMap<>();
		final Set<String> invited = new HashSet<>();

		Group(String id, String owner, String name) {
			this.id = id;
			this.owner = owner;
			this.name = name;
		}
	}

	static final class Location {
		final int id;
		final String address, creator;
		final double latitude, longitude;

		Location(int id, String address, double latitude, double longitude, String creator) {
			this.id = id;
			this.address = address;
			this.latitude = latitude;
			this.longitude = longitude;
			this.creator = creator;
		}
	}

	static final class Community {
		final String id, owner;
		final long time;
		String name, description, headpic = "", address = "";
		String engagement = "", startTime = "", endTime = "", engDescription = "";
		double latitude, longitude;
		int locId;
		final List<String> photos = new ArrayList<>();
		final Map<String, Integer> members = new LinkedHashMap<>();
		final Set<String> invited = new HashSet<>(), applicants = new HashSet<>();

		Community(String id, String owner, long time) {
			this.id = id;
			this.owner = owner;
			this.time = time;
		}

		void setLocation(Location l) {
			locId = l.id;
			address = l.address;
			latitude = l.latitude;
			longitude = l.longitude;
		}
	}

	static final class Review {
		final int code;
		final long time;

		Review(int code, long time) {
			this.code = code;
			this.time = time;
		}
	}

	static final class Reply {
		int id;
		String userId, beau, message;
		long time;
	}

	static final class Comment {
		int id;
		String userId, message;
		long time;
		final List<Reply> replies = new ArrayList<>();
	}

	static final class Blog {
		final int id;
		String author, message, appendix, expand, address, coordinate, appertain;
		int type, classify, closed, edited;
		long time;
		/** user id to that user's review (1 laud, 2 hiss), in review order. */
		final Map<String, Review> reviews = new LinkedHashMap<>();
		final List<Comment> comments = new ArrayList<>();

		Blog(int id) {
			this.id = id;
		}

		int count(int code) {
			int n = 0;
			for (Review r : reviews.values()) {
				if (r.code == code) {
					n++;
				}
			}
			return n;
		}
	}

	/** A blog list header: background picture and description. */
	static final class Header {
		String bgUrl = "", desc = "";
	}

	record StoredFile(String contentType, byte[] bytes) {
	}

	static final String FILE_DIR = "/defer_files/";

	private int nextUser = 10001, nextGroup = 1, nextCommunity = 1, nextFile = 1;
	int nextLocation = 1, nextBlog = 1, nextComment = 1, nextReply = 1;

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Map<String, Rel>> rels = new HashMap<>();
	final List<Msg> inbox = new ArrayList<>();
	final Map<String, Group> groups = new LinkedHashMap<>();
	final Map<String, Community> communities = new LinkedHashMap<>();
	final Map<Integer, Location> locations = new LinkedHashMap<>();
	final TreeMap<Integer, Blog> blogs = new TreeMap<>();
	/** key appertain + "|" + classify (4 counted as 1). */
	final Map<String, Header> headers = new HashMap<>();
	/** key "/defer_files/<name>". */
	final Map<String, StoredFile> files = new HashMap<>();
	/** SIP extensions asked for through additionAgent.php. */
	final Set<String> extensions = new HashSet<>();
	int versionCode = 1;
	String apkPath = "";

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	User createUser(String phone, String password) {
		User u = new User(String.valueOf(nextUser++), phone, password);
		u.lastActive = now();
		users.put(u.id, u);
		return u;
	}

	User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** The user, or Fail 1003 (no such account). */
	User needUser(String id) {
		User u = users.get(id);
		if (u == null) {
			throw new Http.Fail(1003);
		}
		return u;
	}

	String newGroupId() {
		return "g" + nextGroup++;
	}

	String newCommunityId() {
		return "c" + nextCommunity++;
	}

	/** Stores an upload and returns its path "/defer_files/<n>.<ext>". */
	String saveFile(Http.Upload upload) {
		String name = upload.fileName();
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
		String path = FILE_DIR + (nextFile++) + ext;
		files.put(path, new StoredFile(upload.contentType(), upload.bytes()));
		return path;
	}

	/** The "/defer_files/<name>" part of a relative path or of an absolute URL. */
	static String filePath(String url) {
		int i = url.indexOf(FILE_DIR);
		return i < 0 ? url : url.substring(i);
	}

	// ---- relations -------------------------------------------------------------------------

	Rel rel(String owner, String target) {
		Map<String, Rel> m = rels.get(owner);
		return m == null ? null : m.get(target);
	}

	void setRel(String owner, String target, int type, int status) {
		rels.computeIfAbsent(owner, k -> new LinkedHashMap<>()).put(target, new Rel(type, status));
	}

	void dropRel(String owner, String target) {
		Map<String, Rel> m = rels.get(owner);
		if (m != null) {
			m.remove(target);
		}
	}

	/** Whether target is owner's friend (by request or phone contact) and not shielded. */
	boolean isFriend(String owner, String target) {
		Rel r = rel(owner, target);
		return r != null && r.status == 0 && (r.type == 0 || r.type == 1);
	}

	List<String> friendsOf(String owner) {
		List<String> list = new ArrayList<>();
		for (String id : rels.getOrDefault(owner, Map.of()).keySet()) {
			if (isFriend(owner, id) && users.containsKey(id)) {
				list.add(id);
			}
		}
		return list;
	}

	/** The Friend object of target, with owner's relation to it (type/status 0 when there is none). */
	Map<String, Object> friendJson(String owner, String target) {
		User t = users.get(target);
		Rel r = rel(owner, target);
		return Json.obj("friend_id", t.id, "friend_headpic", t.headpic, "friend_nickname", t.nickname,
				"friend_signature", t.signature,
				"friend_longitude", t.longitude == null ? "" : String.valueOf(t.longitude),
				"friend_latitude", t.latitude == null ? "" : String.valueOf(t.latitude),
				"friend_type", r == null ? 0 : r.type, "friend_status", r == null ? 0 : r.status);
	}

	/** {"userId","nickname","headpic"} of a user; a removed account gives empty texts. */
	Map<String, Object> userRef(String id) {
		User u = users.get(id);
		return Json.obj("userId", id, "nickname", u == null ? "" : u.nickname, "headpic", u == null ? "" : u.headpic);
	}

	/** Drops the user's pending messages of these types about that group or community (stale kicks after a rejoin). */
	void dropPendingAbout(String userId, String expandPar, int... types) {
		inbox.removeIf(m -> {
			if (!m.to.equals(userId) || !m.expandPar.equals(expandPar)) {
				return false;
			}
			for (int t : types) {
				if (m.messageType == t) {
					return true;
				}
			}
			return false;
		});
	}

	/** Removes an account with its relations, memberships, owned groups and communities, pending messages and posts. */
	void removeUser(String id) {
		users.remove(id);
		rels.remove(id);
		for (Map<String, Rel> m : rels.values()) {
			m.remove(id);
		}
		inbox.removeIf(m -> m.to.equals(id) || m.from.equals(id));
		groups.values().removeIf(g -> g.owner.equals(id));
		for (Group g : groups.values()) {
			g.members.remove(id);
			g.invited.remove(id);
		}
		communities.values().removeIf(c -> c.owner.equals(id));
		for (Community c : communities.values()) {
			c.members.remove(id);
			c.invited.remove(id);
			c.applicants.remove(id);
		}
		blogs.values().removeIf(b -> b.author.equals(id));
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
