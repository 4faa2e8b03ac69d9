-- Part of the chat server stand-in: the app's XMPP library (Smack 4.0.7) keeps only the last <status/> of a
-- MUC presence, so the creator of a room must get code 201 ("room created") last; prosody puts 110 after it.
module:hook("presence/full", function(event)
	local x = event.stanza:get_child("x", "http://jabber.org/protocol/muc#user");
	if not x then return; end
	local created;
	for status in x:childtags("status") do
		if status.attr.code == "201" then created = status; end
	end
	if not created then return; end
	x:maptags(function(tag) if tag == created then return nil; end return tag; end);
	x:add_direct_child(created);
end, 1000);
