// Stand-in for the app's HTTP backend (see BackendServer): blog posts ("dev") with comments, replies,
// likes/dislikes, list headers, appendix uploads and the close/hide/lock-out/shield operations.
package backend;

import backend.Http.Fail;
import backend.Http.Req;
import backend.Http.Upload;
import backend.Store.Blog;
import backend.Store.Comment;
import backend.Store.Community;
import backend.Store.Group;
import backend.Store.Header;
import backend.Store.Reply;
import backend.Store.Review;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class BlogApi {

	private static final int PAGE = 20;

	private final Store s;

	BlogApi(Store s) {
		this.s = s;
	}

	void register(Map<String, Http.Api> r) {
		r.put("/dev/dev_create.php", this::create);
		r.put("/dev/dev_list.php", this::list);
		r.put("/dev/dev_reply_list.php", q -> Json.obj("comments", comments(blog(q), false)));
		r.put("/dev/dev_info.php", this::detail);
		r.put("/dev/dev_review.php", this::review);
		r.put("/dev/dev_reply.php", this::reply);
		r.put("/dev/dev_com_reply.php", this::commentReply);
		r.put("/dev/dev_operate.php", this::operate);
		r.put("/dev/dev_review_list.php", this::reviewList);
		r.put("/dev/dev_upload_appendix.php", this::uploadAppendix);
		r.put("/dev/dev_set_desc.php", this::setHeader);
		r.put("/dev/dev_edit.php", this::edit);
		r.put("/dev/dev_drop.php", this::drop);
		r.put("/dev/dev_has_new.php", this::hasNew);
		r.put("/dev/dev_shield_list.php", this::shieldList);
	}

	private Blog blog(Req q) {
		Blog b = s.blogs.get(q.getInt("dev_id", -1));
		if (b == null) {
			throw new Fail(1000);
		}
		return b;
	}

	private Map<String, Object> blogJson(Blog b, String viewer) {
		Review mine = b.reviews.get(viewer);
		return Json.obj("devId", String.valueOf(b.id), "message", b.message, "appendix", b.appendix, "type", b.type,
				"laud", b.count(1), "hiss", b.count(2), "expand", b.expand, "address", b.address,
				"coordinate", b.coordinate, "time", b.time, "comment", b.comments.size(), "userinfo", s.userRef(b.author),
				"operate", mine == null ? 0 : mine.code, "closed", b.closed, "edited", b.edited);
	}

	/** Whether the post belongs to the list of that classify (1 feed, 2 group, 3 community, 4 one user's posts) and basis. */
	private boolean inList(Blog b, int classify, String basis) {
		return switch (classify) {
		case 1 -> b.classify == 1 && (b.author.equals(basis) || s.isFriend(basis, b.author));
		case 2, 3 -> b.classify == classify && b.appertain.equals(basis);
		case 4 -> b.classify == 1 && b.author.equals(basis);
		default -> false;
		};
	}

	/** Hidden posts, shielded authors, authors who locked the viewer out and other authors' closed posts are left out. */
	private boolean visible(Blog b, String viewer) {
		User v = s.users.get(viewer), author = s.users.get(b.author);
		if (v != null && (v.hiddenPosts.contains(b.id) || v.shield.contains(b.author))) {
			return false;
		}
		if (author != null && author.blockade.contains(viewer)) {
			return false;
		}
		return b.closed == 0 || b.author.equals(viewer);
	}

	private Object create(Req q) {
		String author = s.needUser(q.get("userid")).id;
		Blog b = new Blog(s.nextBlog++);
		b.author = author;
		b.message = q.get("message");
		b.appendix = q.get("appendix");
		b.type = q.getInt("type", 1);
		b.expand = q.get("expand");
		b.address = q.get("address");
		b.coordinate = q.get("coordinate");
		b.classify = q.getInt("classify", 1);
		b.appertain = b.classify == 1 || q.get("appertain").isEmpty() ? author : q.get("appertain");
		b.time = Store.now();
		s.blogs.put(b.id, b);
		return Json.obj("devId", String.valueOf(b.id), "time", b.time);
	}

	/** select_type 0 first page, 1 newer than last_id, 2 older than last_id; newest first. */
	private Object list(Req q) {
		String me = q.get("userid"), basis = q.get("basis");
		int classify = q.getInt("classify", 1), select = q.getInt("select_type", 0), last = q.getInt("last_id", 0);
		List<Object> blogs = new ArrayList<>();
		for (Blog b : s.blogs.descendingMap().values()) {
			if (blogs.size() < PAGE && inList(b, classify, basis) && visible(b, me)
					&& (select == 0 || (select == 1 && b.id > last) || (select == 2 && b.id < last))) {
				blogs.add(blogJson(b, me));
			}
		}
		Header h = s.headers.getOrDefault(basis + "|" + (classify == 4 ? 1 : classify), new Header());
		boolean host;
		if (classify == 2) {
			Group g = s.groups.get(basis);
			host = g != null && g.owner.equals(me);
		} else if (classify == 3) {
			Community c = s.communities.get(basis);
			host = c != null && c.owner.equals(me);
		} else {
			host = basis.equals(me);
		}
		return Json.obj("blogs", blogs, "logo", Json.obj("bgUrl", h.bgUrl, "desc", h.desc, "isHost", host ? 1 : 0));
	}

	/** Text comments (type 0, with replies), oldest first; withReviews adds the likes (1) and dislikes (2) as entries. */
	private List<Object> comments(Blog b, boolean withReviews) {
		List<Object[]> timed = new ArrayList<>();
		for (Comment c : b.comments) {
			List<Object> replies = new ArrayList<>();
			for (Reply r : c.replies) {
				replies.add(Json.obj("id", String.valueOf(r.id), "message", r.message, "time", r.time,
						"userinfo", s.userRef(r.userId), "beau", s.userRef(r.beau)));
			}
			timed.add(new Object[] { c.time, Json.obj("id", String.valueOf(c.id), "message", c.message, "time", c.time,
					"userinfo", s.userRef(c.userId), "type", 0, "replies", replies) });
		}
		if (withReviews) {
			for (Map.Entry<String, Review> e : b.reviews.entrySet()) {
				Review r = e.getValue();
				timed.add(new Object[] { r.time, Json.obj("id", "0", "message", "", "time", r.time,
						"userinfo", s.userRef(e.getKey()), "type", r.code, "replies", new ArrayList<>()) });
			}
		}
		timed.sort(Comparator.comparingLong(t -> (Long) t[0]));
		List<Object> list = new ArrayList<>();
		for (Object[] t : timed) {
			list.add(t[1]);
		}
		return list;
	}

	private Object detail(Req q) {
		Blog b = blog(q);
		Map<String, Object> data = blogJson(b, q.get("login_userid"));
		data.put("comments", comments(b, true));
		return data;
	}

	/** operate_code 1 like / 2 dislike; operate_type 1 set (replacing the other) / 2 withdraw. */
	private Object review(Req q) {
		Blog b = blog(q);
		String me = s.needUser(q.get("userid")).id;
		int code = q.getInt("operate_code", 0);
		if (code != 1 && code != 2) {
			throw new Fail(1000);
		}
		if (q.getInt("operate_type", 1) == 2) {
			Review r = b.reviews.get(me);
			if (r != null && r.code == code) {
				b.reviews.remove(me);
			}
		} else {
			b.reviews.remove(me);
			b.reviews.put(me, new Review(code, Store.now()));
		}
		return null;
	}

	private Object reply(Req q) {
		Blog b = blog(q);
		Comment c = new Comment();
		c.id = s.nextComment++;
		c.userId = s.needUser(q.get("userid")).id;
		c.message = q.get("message");
		c.time = Store.now();
		b.comments.add(c);
		return null;
	}

	/** A reply under comment com_id to the user beau. */
	private Object commentReply(Req q) {
		String me = s.needUser(q.get("userid")).id;
		int commentId = q.getInt("com_id", -1);
		for (Blog b : s.blogs.values()) {
			for (Comment c : b.comments) {
				if (c.id == commentId) {
					Reply r = new Reply();
					r.id = s.nextReply++;
					r.userId = me;
					r.beau = q.get("beau");
					r.message = q.get("message");
					r.time = Store.now();
					c.replies.add(r);
					return Json.obj("repId", String.valueOf(r.id), "time", r.time);
				}
			}
		}
		throw new Fail(1000);
	}

	/** 1 close my post, 2 reopen it, 3 hide a post, 4 lock a user out, 5 shield a user, 6 undo 4 and 5, 7 close all my posts. */
	private Object operate(Req q) {
		User me = s.needUser(q.get("userid"));
		String target = q.get("operate_id");
		switch (q.getInt("operate", 0)) {
		case 1, 2 -> {
			Blog b = s.blogs.get(q.getInt("operate_id", -1));
			if (b == null || !b.author.equals(me.id)) {
				throw new Fail(1000);
			}
			b.closed = q.getInt("operate", 0) == 1 ? 1 : 0;
		}
		case 3 -> me.hiddenPosts.add(q.getInt("operate_id", -1));
		case 4 -> me.blockade.add(target);
		case 5 -> me.shield.add(target);
		case 6 -> {
			me.blockade.remove(target);
			me.shield.remove(target);
		}
		case 7 -> {
			for (Blog b : s.blogs.values()) {
				if (b.author.equals(me.id)) {
					b.closed = 1;
				}
			}
		}
		default -> throw new Fail(1000);
		}
		return null;
	}

	private Object reviewList(Req q) {
		Blog b = blog(q);
		List<Object> lauds = new ArrayList<>(), hisses = new ArrayList<>();
		for (Map.Entry<String, Review> e : b.reviews.entrySet()) {
			Map<String, Object> entry = s.userRef(e.getKey());
			entry.put("time", e.getValue().time);
			(e.getValue().code == 1 ? lauds : hisses).add(entry);
		}
		return Json.obj("lauds", lauds, "hisses", hisses);
	}

	private Object uploadAppendix(Req q) {
		Upload file = q.file("appendix"), thumb = q.file("thum");
		if (file == null) {
			throw new Fail(1000);
		}
		Map<String, Object> data = Json.obj("fileUrl", s.saveFile(file));
		if (thumb != null) {
			data.put("thumUrl", s.saveFile(thumb));
		}
		return data;
	}

	/** The list header per (appertain, classify); an empty description or photo leaves that part unchanged. */
	private Object setHeader(Req q) {
		int classify = q.getInt("classify", 1);
		Header h = s.headers.computeIfAbsent(q.get("appertain") + "|" + (classify == 4 ? 1 : classify), k -> new Header());
		Upload photo = q.file("photo");
		if (photo != null) {
			h.bgUrl = s.saveFile(photo);
		}
		if (!q.get("introduction").isEmpty()) {
			h.desc = q.get("introduction");
		}
		return Json.obj("fileUrl", h.bgUrl);
	}

	private Object edit(Req q) {
		Blog b = blog(q);
		b.message = q.get("message");
		b.edited = 1;
		return Json.obj("devId", String.valueOf(b.id), "time", b.time);
	}

	/** Deletes the post; a request with a message (ReplyBlogTask posts here) is taken as a comment instead. */
	private Object drop(Req q) {
		if (!q.get("message").isEmpty()) {
			return reply(q);
		}
		s.blogs.remove(blog(q).id);
		return null;
	}

	private Object hasNew(Req q) {
		String basis = q.get("basis");
		int classify = q.getInt("classify", 1), last = q.getInt("last_id", 0);
		for (Blog b : s.blogs.tailMap(last, false).values()) {
			if (inList(b, classify, basis) && b.closed == 0) {
				return Json.obj("hasNew", 1);
			}
		}
		return Json.obj("hasNew", 0);
	}

	private Object shieldList(Req q) {
		User me = s.needUser(q.get("userid"));
		List<Object> blockade = new ArrayList<>(), shield = new ArrayList<>();
		for (String id : me.blockade) {
			blockade.add(s.userRef(id));
		}
		for (String id : me.shield) {
			shield.add(s.userRef(id));
		}
		return Json.obj("blockade", blockade, "shield", shield);
	}
}
