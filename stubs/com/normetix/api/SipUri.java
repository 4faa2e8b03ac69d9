/*
 * Stand-in for com.normetix.api.SipUri of the SIP library com.normetix: reading a SIP contact
 * ("Name" <sip:user@host> or sip:user@host).
 */
package com.normetix.api;

public final class SipUri {

	private SipUri() {
	}

	/**
	 * What to show for a contact: its display name if it has one, else the user part of its URI
	 * ("sip:1002@host:5060" gives "1002").
	 */
	public static String getDisplayedSimpleContact(CharSequence contact) {
		String s = contact.toString().trim();
		int lt = s.indexOf('<');
		if (lt >= 0) {
			String name = s.substring(0, lt).trim();
			if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
				name = name.substring(1, name.length() - 1);
			}
			if (name.length() > 0) {
				return name;
			}
			int gt = s.indexOf('>', lt);
			s = gt > lt ? s.substring(lt + 1, gt) : s.substring(lt + 1);
		}
		int colon = s.indexOf(':');
		if (colon >= 0 && s.substring(0, colon).matches("sips?")) {
			s = s.substring(colon + 1);
		}
		int at = s.indexOf('@');
		return at >= 0 ? s.substring(0, at) : s;
	}
}
