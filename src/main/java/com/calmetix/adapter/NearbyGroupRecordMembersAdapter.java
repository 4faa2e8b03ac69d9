package com.calmetix.adapter;

import android.content.Context;

import com.calmetix.entity.NearbyGroupMember;

import java.util.List;

/**
 * Grid of the members of a nearby group (NearbyGroupRecordActivity): head picture, nickname and a
 * "muted" mark.
 */
public class NearbyGroupRecordMembersAdapter extends MemberGridAdapter<NearbyGroupMember> {

	public NearbyGroupRecordMembersAdapter(Context context, List<NearbyGroupMember> members) {
		super(context, members);
	}

	@Override
	protected int memberStatus(NearbyGroupMember member) {
		return member.getMemberStatus();
	}
}
