-- Part of the chat server stand-in: adds the room-configuration field muc#roomconfig_enablelogging,
-- which the app's XmppManagerImpl.configMUC answers and Debian's prosody does not offer.
module:hook("muc-config-form", function(event)
	table.insert(event.form, {
		name = "muc#roomconfig_enablelogging";
		type = "boolean";
		label = "Keep a log of the room";
		value = event.room._data.enablelogging or false;
	});
end);

module:hook("muc-config-submitted/muc#roomconfig_enablelogging", function(event)
	event.room._data.enablelogging = event.value;
end);
