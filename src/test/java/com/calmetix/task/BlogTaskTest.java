package com.calmetix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calmetix.MyApplication;
import com.calmetix.TestBackend;
import com.calmetix.entity.Blog;
import com.calmetix.entity.Comment;
import com.calmetix.entity.LogoInfo;
import com.calmetix.map.location.LocationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A blog post: published, in the author's feed, opened, commented, the comment answered, liked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class BlogTaskTest {

	private Blog mBlog;
	private List<Comment> mComments;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	/** Opens the post as `viewer` (BlogDetailActivity's call) into mBlog / mComments. */
	private void open(String devId, String author, String viewer) throws Exception {
		// Cleared first so that the assertNotNull below proves that this call's callback ran, and
		// not an earlier open's.
		mBlog = null;
		BlogDetailTask task = new BlogDetailTask(new BlogDetailTask.SuccessCallback() {
			@Override
			public void success(Blog blog, List<Comment> comments) {
				mBlog = blog;
				mComments = comments;
			}
		}, null);
		// The fourth argument is the viewer, so the same post can be opened as Ann or as Bob and
		// the results compared.
		task.execute(devId, author, "1", viewer);
		// The assertions after this rely on the success callback having run by the time finish
		// returns.
		TestBackend.finish(task);
		assertNotNull("post did not open", mBlog);
	}

	/**
	 * The flag stays false when the success callback never ran; no fail callback is given, so a
	 * failure shows only here.
	 */
	private static void expectSuccess(AtomicBoolean done, String what) {
		assertTrue(what + " failed", done.get());
	}

	@Test
	public void publishedPostIsListedOpenedAnsweredAndLiked() throws Exception {
		final String ann = TestBackend.register(TestBackend.newPhone(), "pw");
		String bob = TestBackend.register(TestBackend.newPhone(), "pw");

		MyApplication.mUser.setUserid(ann);
		Blog draft = new Blog();
		draft.setContent("Summit at dawn");
		draft.setAppendix("");
		draft.setType(1);
		draft.setExpand("");
		draft.setLocationInfo(new LocationInfo());
		// The anonymous callbacks can only write to final holders, so results come out through
		// atomic references.
		final AtomicReference<String> devId = new AtomicReference<String>();
		IssueBlogTask issue = new IssueBlogTask(1, ann, new IssueBlogTask.SuccessCallback() {
			@Override
			public void success(Blog blog) {
				devId.set(blog.getId());
			}
		}, null);
		issue.execute(draft);
		TestBackend.finish(issue);
		assertNotNull("not published", devId.get());

		// Ann's own feed, first page
		final AtomicReference<ArrayList<Blog>> feed = new AtomicReference<ArrayList<Blog>>();
		final AtomicReference<LogoInfo> header = new AtomicReference<LogoInfo>();
		BlogListTask list = new BlogListTask(new BlogListTask.SuccessCallback() {
			@Override
			public void success(ArrayList<Blog> blogs, LogoInfo info) {
				feed.set(blogs);
				header.set(info);
			}
		}, null);
		// Viewer and feed owner are both Ann, which is why the header must report isHost.
		list.execute(ann, ann, "0", "0", "1");
		TestBackend.finish(list);
		// The post just published is the only one, so it must be first.
		assertEquals(devId.get(), feed.get().get(0).getId());
		assertEquals(ann, feed.get().get(0).getUser().getUserid());
		assertTrue(header.get().isHost());

		open(devId.get(), ann, bob);
		assertEquals("Summit at dawn", mBlog.getContent());
		assertEquals(0, mComments.size());

		// Bob comments, Ann answers the comment, Bob likes the post
		final AtomicBoolean commented = new AtomicBoolean();
		ReplyTask reply = new ReplyTask(new ReplyTask.SuccessCallback() {
			@Override
			public void success() {
				commented.set(true);
			}
		}, null);
		reply.execute(bob, devId.get(), "Great view");
		TestBackend.finish(reply);
		expectSuccess(commented, "comment");
		// Reopened as the author so that mComments includes Bob's new comment, the only one so
		// far.
		open(devId.get(), ann, ann);
		Comment comment = mComments.get(0);
		assertEquals("Great view", comment.getContent());
		assertEquals(bob, comment.getUser().getUserid());

		final AtomicReference<String> repId = new AtomicReference<String>();
		BlogCommentReplyTask answer = new BlogCommentReplyTask(new BlogCommentReplyTask.SuccessCallback() {
			@Override
			public void success(String id, long time) {
				repId.set(id);
			}
		}, null);
		// Ann answers Bob's comment; the returned id is checked against the reply list later.
		answer.execute(ann, bob, comment.getId(), "Thanks!");
		TestBackend.finish(answer);
		assertNotNull("answer failed", repId.get());

		final AtomicBoolean liked = new AtomicBoolean();
		DianZanOrXuTask like = new DianZanOrXuTask(new DianZanOrXuTask.SuccessCallback() {
			@Override
			public void success() {
				liked.set(true);
			}
		}, null);
		like.execute(devId.get(), bob, "1", "1");
		TestBackend.finish(like);
		expectSuccess(liked, "like");

		open(devId.get(), ann, bob);
		assertEquals(1, mBlog.getLaud());
		assertEquals(1, mBlog.getOperate());
		assertEquals(1, mBlog.getComment());
		// mComments can hold entries whose type is not 0, so the text comment is found by type
		// rather than by index. If none matches, text stays null and the next line throws.
		Comment text = null;
		for (Comment c : mComments) {
			if (c.getType() == 0) {
				text = c;
			}
		}
		assertEquals(1, text.getReplies().size());
		assertEquals(repId.get(), text.getReplies().get(0).getId());
		assertEquals("Thanks!", text.getReplies().get(0).getContent());
	}
}
