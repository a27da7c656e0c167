-- Stand-in for the app's own XMPP server extensions, as a prosody module (stubs/xmpp/).
-- Only what the app's code calls: the room list (MyIQ, MUCIQ), the group relay through
-- demouser (GroupChatExtension), receipts (ReceiptExtension), and the room config fields that
-- Room.createRoom answers. On the MUC component it also makes the demo rooms of hyim_rooms.
-- A room's id (roomID) is its node, the same value the relay's <roomName> and <text> carry.
local st = require "util.stanza";
local jid = require "util.jid";

module:log("info", "hyim extensions on %s", module.host);
local NS_MUC = "muc:hy:xml:ns:xmpp-stanzas";
local NS_GROUPCHAT = "groupchat:hy:xml:ns:xmpp-stanzas";
local NS_RECEIPT = "receipt:hy:xml:ns:xmpp-stanzas";
local NS_BUSMSG = "busmsg:hy:xml:ns:xmpp-stanzas";

if module:get_host_type() == "component" then
	-- Fields that the app's real server offers in a room's config form.
	module:hook("muc-config-form", function(event)
		local form = event.form;
		local has_allowinvites = false;
		for _, field in ipairs(form) do
			has_allowinvites = has_allowinvites or field.name == "muc#roomconfig_allowinvites";
		end
		if not has_allowinvites then
			table.insert(form, { name = "muc#roomconfig_allowinvites", type = "boolean", label = "Allow invites" });
		end
		table.insert(form, { name = "muc#roomconfig_enablelogging", type = "boolean", label = "Enable logging" });
		table.insert(form, { name = "x-muc#roomconfig_reservednick", type = "boolean", label = "Only reserved nicknames" });
		table.insert(form, { name = "x-muc#roomconfig_canchangenick", type = "boolean", label = "Nicknames may change" });
		table.insert(form, { name = "x-muc#roomconfig_registration", type = "boolean", label = "Users may register" });
	end);

	module:hook_global("server-started", function()
		local muc = prosody.hosts[module.host].modules.muc;
		for node, spec in pairs(module:get_option("hyim_rooms", {})) do
			local room_jid = node .. "@" .. module.host;
			local room = muc.get_room_from_jid(room_jid) or muc.create_room(room_jid);
			room:set_name(spec.name);
			room:set_persistent(true);
			room:set_affiliation(true, spec.owner, "owner");
			for _, member in ipairs(spec.members) do
				room:set_affiliation(true, member, "member");
			end
			room:save(true);
		end
	end);
	return;
end

local muc_host = module:get_option_string("hyim_muc_host", "conference." .. module.host);
local relay_jid = module:get_option_string("hyim_relay_jid", "demouser@" .. module.host);

local function each_room()
	return prosody.hosts[muc_host].modules.muc.each_room();
end

-- The room list: every room in which the asking user has an affiliation, then its members.
local function room_list(event)
	local stanza, origin = event.stanza, event.origin;
	local query = stanza.tags[1];
	if stanza.attr.type ~= "get" or not query or query.name ~= "muc" or query.attr.xmlns ~= NS_MUC then
		return;
	end
	local user = jid.bare(stanza.attr.from);
	if stanza.attr.to and jid.bare(stanza.attr.to) ~= user then
		return;
	end
	local reply = st.reply(stanza):tag("muc", { xmlns = NS_MUC, type = "rooms", domain = module.host });
	local members = {};
	for room in each_room() do
		if room:get_affiliation(user) then
			local node = jid.split(room.jid);
			reply:tag("room", { serviceID = muc_host, serviceSubdomain = muc_host:match("^[^.]+"),
				serviceDescription = "Public Chatrooms", roomID = node, roomName = node,
				naturalName = room:get_name() or node, description = room:get_description() or "",
				creationDate = "", subject = select(2, room:get_subject()) or "" }):up();
			for member, affiliation in room:each_affiliation() do
				table.insert(members, { jid = member, nickname = jid.split(member), email = "",
					affiliation = affiliation, roomID = node });
			end
		end
	end
	for _, member in ipairs(members) do
		reply:tag("member", member):up();
	end
	origin.send(reply);
	return true;
end
module:hook("iq-get/self/" .. NS_MUC .. ":muc", room_list);
module:hook("iq/full", room_list, 10);

-- Sent a moment later, as a server that stores the message first would: the app files its own
-- row only once the send has returned.
local function send_receipt(origin, stanza, from)
	local receipt = st.message({ to = stanza.attr.from, from = from })
		:tag("receipt", { xmlns = NS_RECEIPT, type = "normal" }):text_tag("text", stanza.attr.id);
	module:add_timer(0.3, function()
		origin.send(receipt);
	end);
end

-- The group relay: a message to demouser naming a room goes to every other member of it.
module:hook("message/bare", function(event)
	local stanza, origin = event.stanza, event.origin;
	local groupchat = stanza:get_child("groupchat", NS_GROUPCHAT);
	if not groupchat or jid.bare(stanza.attr.to) ~= relay_jid then
		return;
	end
	local room_id = groupchat:get_child_text("roomName");
	local room = room_id and prosody.hosts[muc_host].modules.muc.get_room_from_jid(room_id .. "@" .. muc_host);
	if room then
		local sender = jid.bare(stanza.attr.from);
		for member, affiliation in room:each_affiliation() do
			if member ~= sender and affiliation ~= "outcast" then
				local copy = st.clone(stanza);
				copy.attr.to = member;
				copy:maptags(function(tag)
					if tag.name == "groupchat" and tag.attr.xmlns == NS_GROUPCHAT then
						return st.stanza("groupchat", { xmlns = NS_GROUPCHAT }):text_tag("text", room_id);
					end
					return tag;
				end);
				module:send(copy);
			end
		end
	end
	if origin.type == "c2s" and stanza.attr.id then
		send_receipt(origin, stanza, relay_jid);
	end
	return true;
end, 10);

-- Receipts: the sender of a chat message learns that the server took it.
local function receipt(event)
	local stanza, origin = event.stanza, event.origin;
	if origin.type ~= "c2s" or stanza.attr.type == "error" or not stanza.attr.id
		or not stanza:get_child("body") or stanza:get_child("busmsg", NS_BUSMSG) then
		return;
	end
	send_receipt(origin, stanza, jid.bare(stanza.attr.to));
end
module:hook("message/bare", receipt, 5);
module:hook("message/full", receipt, 5);

-- A session replaced by a new login gets <conflict/> alone, without prosody's <text>, as from the
-- app's server (Smack 3.2.1 names a stream error by its last child).
module:hook("resource-bind", function(event)
	local session = event.session;
	local close = session.close;
	session.close = function(self, reason, ...)
		if type(reason) == "table" and reason.condition == "conflict" then
			reason = "conflict";
		end
		return close(self, reason, ...);
	end;
end);

-- Smack 3.2.1 keeps only the last <status/> of a room presence, and MultiUserChat.create wants
-- 201 (room created): it goes last, as the app's server sends it.
module:hook("presence/full", function(event)
	local x = event.stanza:get_child("x", "http://jabber.org/protocol/muc#user");
	local created;
	if x then
		x:maptags(function(tag)
			if tag.name == "status" and tag.attr.code == "201" then
				created = tag;
				return nil;
			end
			return tag;
		end);
		if created then
			x:add_child(created);
		end
	end
end, 10);
