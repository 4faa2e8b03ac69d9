/*
 * Stand-in for com.normetix.api.SipCallSession of the SIP library com.normetix: the state of one call as the
 * service (com.normetix.service.IMeService) keeps it and hands it to the in-call screen (InCallCard).
 * Parcelable, as it travels in intents (SipManager.EXTRA_CALL_INFO).
 */
package com.normetix.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

public class SipCallSession implements Parcelable {

	/** Invite states of a call, in the order a call goes through them. */
	public static final class InvState {
		public static final int NULL = 0;
		public static final int CALLING = 1;
		public static final int INCOMING = 2;
		public static final int EARLY = 3;
		public static final int CONNECTING = 4;
		public static final int CONFIRMED = 5;
		public static final int DISCONNECTED = 6;

		private InvState() {
		}
	}

	/** Media states of a call. */
	public static final class MediaState {
		public static final int NONE = 0;
		public static final int ACTIVE = 1;
		public static final int LOCAL_HOLD = 2;

		private MediaState() {
		}
	}

	private final int callId;
	private final int accId;
	private final String remoteContact;
	private final boolean incoming;
	private final long callStart;
	private int callState = InvState.NULL;
	private int mediaStatus = MediaState.NONE;
	private boolean mediaHasVideo;
	private long connectStart;

	/** A new call; callStart is the wall-clock time the call began (call-log date). */
	public SipCallSession(int callId, int accId, String remoteContact, boolean incoming, long callStart) {
		this.callId = callId;
		this.accId = accId;
		this.remoteContact = remoteContact;
		this.incoming = incoming;
		this.callStart = callStart;
	}

	private SipCallSession(Parcel in) {
		callId = in.readInt();
		accId = in.readInt();
		remoteContact = in.readString();
		incoming = in.readInt() != 0;
		callStart = in.readLong();
		callState = in.readInt();
		mediaStatus = in.readInt();
		mediaHasVideo = in.readInt() != 0;
		connectStart = in.readLong();
	}

	public int getCallId() {
		return callId;
	}

	public int getAccId() {
		return accId;
	}

	/** The other party, e.g. "sip:1002@host:5060". */
	public String getRemoteContact() {
		return remoteContact;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public long getCallStart() {
		return callStart;
	}

	public int getCallState() {
		return callState;
	}

	/**
	 * Moves the call to state (one of InvState). Reaching CONFIRMED starts the connection time and the media;
	 * DISCONNECTED ends the media.
	 */
	public void setCallState(int state) {
		callState = state;
		if (state == InvState.CONFIRMED) {
			connectStart = SystemClock.elapsedRealtime();
			mediaStatus = MediaState.ACTIVE;
		} else if (state == InvState.DISCONNECTED) {
			mediaStatus = MediaState.NONE;
		}
	}

	public int getMediaStatus() {
		return mediaStatus;
	}

	public boolean mediaHasVideo() {
		return mediaHasVideo;
	}

	/** SystemClock.elapsedRealtime() when the call was confirmed (the base of the in-call Chronometer); 0 before. */
	public long getConnectStart() {
		return connectStart;
	}

	public boolean isLocalHeld() {
		return mediaStatus == MediaState.LOCAL_HOLD;
	}

	/** Not yet taken or refused: calling, ringing or connecting. */
	public boolean isBeforeConfirmed() {
		return callState == InvState.CALLING || callState == InvState.INCOMING
				|| callState == InvState.EARLY || callState == InvState.CONNECTING;
	}

	public boolean isAfterEnded() {
		return callState == InvState.DISCONNECTED;
	}

	/** Copy of the current state, to hand out while this session keeps changing. */
	public SipCallSession copy() {
		SipCallSession c = new SipCallSession(callId, accId, remoteContact, incoming, callStart);
		c.callState = callState;
		c.mediaStatus = mediaStatus;
		c.mediaHasVideo = mediaHasVideo;
		c.connectStart = connectStart;
		return c;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callId);
		dest.writeInt(accId);
		dest.writeString(remoteContact);
		dest.writeInt(incoming ? 1 : 0);
		dest.writeLong(callStart);
		dest.writeInt(callState);
		dest.writeInt(mediaStatus);
		dest.writeInt(mediaHasVideo ? 1 : 0);
		dest.writeLong(connectStart);
	}

	public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
		@Override
		public SipCallSession createFromParcel(Parcel in) {
			return new SipCallSession(in);
		}

		@Override
		public SipCallSession[] newArray(int size) {
			return new SipCallSession[size];
		}
	};
}
