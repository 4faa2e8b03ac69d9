package com.calmetix.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A top-level comment on a blog, with its type (1 liked, 2 disliked, otherwise text) and the
 * replies made to it.
 */
public class Comment extends CommentBase {

	private int type;
	private List<Reply> replies;

	public int getType() {
		return type;
	}

	public List<Reply> getReplies() {
		return replies;
	}

	/**
	 * Reads the fields of CommentBase, then the optional "type" and "replies" (an array of reply
	 * objects as Reply parses them).
	 */
	@Override
	public Comment parserToObj(String jsonStr) throws JSONException {
		super.parserToObj(jsonStr);

		JSONObject jsonObj = new JSONObject(jsonStr);
		type = jsonObj.optInt("type");
		replies = new ArrayList<Reply>();
		JSONArray repliesArr = jsonObj.optJSONArray("replies");
		if (repliesArr != null) {
			for (int i = 0; i < repliesArr.length(); i++) {
				replies.add(new Reply().parserToObj(repliesArr.getJSONObject(i).toString()));
			}
		}
		return this;
	}
}
