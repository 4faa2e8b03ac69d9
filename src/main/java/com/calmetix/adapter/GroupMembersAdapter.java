package com.calmetix.adapter;

import android.content.Context;

import com.calmetix.entity.GroupMember;

import java.util.List;

/**
 * Grid of the members of a chat group (GroupInfoActivity): head picture, nickname and a "muted"
 * mark.
 */
public class GroupMembersAdapter extends MemberGridAdapter<GroupMember> {

	public GroupMembersAdapter(Context context, List<GroupMember> members) {
		super(context, members);
	}

	@Override
	protected int memberStatus(GroupMember member) {
		// The status is handed over unchanged: 0 hides the muted mark, and any other value shows
		// it.
		return member.getMemberStatus();
	}
}
