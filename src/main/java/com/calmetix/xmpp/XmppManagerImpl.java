/*
 * Implements the remote XMPP service interface as one process-wide object that owns a single Smack
 * TCP connection, and also listens to that connection's events and incoming Message stanzas.
 * connect() opens the socket on a background thread; the connected() callback then registers and
 * logs in the app user, and authenticated() joins every group stored in the local database. Joined
 * rooms are kept in a static map keyed by group id, which createGroup, joinGroup, destoryGroup and
 * exitGroup keep current and which sendGroupMessage and reconnectionSuccessful read. Group message
 * bodies are URL-encoded on send and decoded in processPacket before being passed to
 * MessageCenter, while one-to-one bodies are passed as they are. Connection errors and reconnect
 * progress are broadcast as intents.
 */
package com.calmetix.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.calmetix.MyApplication;
import com.calmetix.activity.AccountConflictActivity;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.MessageCenter;
import com.calmetix.common.Constants;
import com.calmetix.db.GroupOperate;
import com.calmetix.db.NearbyGroupOperate;
import com.calmetix.utils.LogController;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

public class XmppManagerImpl extends IXmppManager.Stub implements
        ConnectionListener, PacketListener {
    private static final String TAG = "XmppManagerImpl";
    /**
     * Created lazily by getInstance and set back to null by a successful disconnect(), so the next
     * getInstance call builds a fresh connection.
     */
    private static XmppManagerImpl mXmppManagerImpl = null;
    private XMPPTCPConnection mXmppConnection;
    private ChatManager mChatManager;
    private Context mContext;
    /**
     * Account id of the last login() call, set before authentication is attempted;
     * reconnectionSuccessful uses it to rebroadcast and to rejoin rooms, and it stays null until
     * login() runs.
     */
    private String userId = null;
    /**
     * Read from a system property with a fallback; besides being the connect address, it is the
     * domain for one-to-one JIDs and, with a "muc." prefix, for room JIDs.
     */
    private static final String XMPP_SERVER_HOST = System.getProperty("calmetix.xmpp_host", "203.0.113.10");
    private static final int XMPP_SERVER_PORT = 5222;
    /**
     * The same password is used when registering and when logging in, so every account this class
     * creates can be logged into by it.
     */
    private static final String DEFAULT_PWD = "<DEFAULT_PASSWORD>";
    private PingManager mPingManager;
    /**
     * Group id to room map, static so it outlives an instance reset by disconnect(); wrapped as
     * synchronized because listener callbacks and binder calls reach it from different threads.
     */
    private static Map<String, MultiUserChat> groupsMap = Collections
            .synchronizedMap(new HashMap<String, MultiUserChat>());
    /**
     * Set in authenticated() and cleared only in connectionClosed(); connected() checks it to
     * decide whether to log in again.
     */
    private boolean isLogined = false;
    private MessageCenter mMessageCenter = new MessageCenter();

    static {
        // Forty seconds, which is also how long regAccount and login block waiting for a reply.
        SmackConfiguration.setDefaultPacketReplyTimeout(40 * 1000);
        try {
            // Loading these classes runs their static initializers before any connection is built,
            // which is how they attach to new connections; ReconnectionManager is what makes
            // setReconnectionAllowed(true) take effect.
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
            Class.forName(ServiceDiscoveryManager.class.getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private XmppManagerImpl(Context context) {
        this.mContext = context;

        // Turns on Smack's packet debug output for every connection.
        SmackConfiguration.DEBUG_ENABLED = true;
        SmackAndroid.init(mContext);

        ConnectionConfiguration config = new ConnectionConfiguration(
                XMPP_SERVER_HOST, XMPP_SERVER_PORT);
        // No TLS negotiation is attempted on this connection.
        config.setSecurityMode(SecurityMode.disabled);
        config.setReconnectionAllowed(true);
        config.setSendPresence(true);

        // Registers the PLAIN SASL mechanism at preference index 0, so it is tried first.
        SASLAuthentication.supportSASLMechanism("PLAIN", 0);

        mXmppConnection = new XMPPTCPConnection(config);
        mXmppConnection.addConnectionListener(this);

        // Only Message stanzas reach processPacket; IQs and presences are not passed to it.
        mXmppConnection.addPacketListener(this, new PacketTypeFilter(
                Message.class));

        // The ping interval is set later, in connected().
        mPingManager = PingManager.getInstanceFor(mXmppConnection);
    }

    /**
     * The Context from the first call is kept; contexts passed on later calls are ignored while an
     * instance exists.
     */
    public static XmppManagerImpl getInstance(Context context) {
        if (mXmppManagerImpl == null) {
            synchronized (XmppManagerImpl.class) {
                if (mXmppManagerImpl == null) {
                    mXmppManagerImpl = new XmppManagerImpl(context);
                }
            }
        }

        return mXmppManagerImpl;
    }

    @Override
    public void connect() throws RemoteException {
        LogController.d(TAG, "connect()");
        // Connecting blocks on the network, so it runs on its own thread and the binder call
        // returns at once; success is seen only through the connected() callback, and failures are
        // only logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Locks the same monitor as getInstance, so two overlapping connect() calls
                    // cannot both start a connect on the connection.
                    synchronized (XmppManagerImpl.class) {
                        if (!mXmppConnection.isConnected()) {
                            mXmppConnection.connect();
                        }
                    }
                } catch (SmackException e) {
                    LogController.d(TAG,
                            "connect() SmackException:" + e.getMessage());
                    e.printStackTrace();
                } catch (IOException e) {
                    LogController.d(TAG, "connect() IOException:"
                            + e.getMessage());
                    e.printStackTrace();
                } catch (XMPPException e) {
                    LogController.d(TAG,
                            "connect() XMPPException:" + e.getMessage());
                    e.printStackTrace();
                }
            };
        }.start();
    }

    @Override
    public boolean isConnect() throws RemoteException {
        LogController.d(TAG, "isConnect()");
        // The null check matters because disconnect() clears the connection field.
        return mXmppConnection != null ? mXmppConnection.isConnected() : false;
    }

    @Override
    public boolean isLogin() throws RemoteException {
        LogController.d(TAG, "isLogin()");
        return mXmppConnection != null ? mXmppConnection.isAuthenticated()
                : false;
    }

    @Override
    public boolean regAccount(String account) throws RemoteException {
        LogController.d(TAG, "regAccount() account:" + account);

        boolean isRegister = false;

        Registration registration = new Registration();
        registration.setType(IQ.Type.SET);
        registration.setTo(mXmppConnection.getServiceName());

        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("username", account);
        attrs.put("password", DEFAULT_PWD);

        registration.setAttributes(attrs);

        // The collector is created before the packet is sent so a fast reply is not missed; the
        // filter accepts only IQs carrying this request's id.
        PacketFilter packetFilter = new AndFilter(new PacketIDFilter(
                (registration.getPacketID())), new PacketTypeFilter(IQ.class));

        PacketCollector collector = mXmppConnection
                .createPacketCollector(packetFilter);

        // If the connection is down the send is only logged, the wait below runs the full timeout,
        // returns null, and the method returns false.
        try {
            mXmppConnection.sendPacket(registration);
        } catch (NotConnectedException e) {
            LogController.d(
                    TAG,
                    "XMPP Register SmackException.NotConnectedException:"
                            + e.getMessage());
        }

        IQ result = (IQ) collector.nextResult(SmackConfiguration
                .getDefaultPacketReplyTimeout());
        // Cancelling removes the collector from the connection so it stops gathering packets.
        collector.cancel();
        if (result == null) {
            LogController.d(TAG, "XMPP Register Server no response");
        } else {
            if (result.getType() == IQ.Type.ERROR) {
                // An error reply (e.g. the account already exists) still allows login
                isRegister = true;
                LogController.d(TAG, "XMPP Register Account register fail, "
                        + "Error:" + result.getError().toString());
            } else if (result.getType() == IQ.Type.RESULT) {
                isRegister = true;
                LogController.d(TAG, "XMPP Register Account register success");
            }
        }

        return isRegister;
    }

    @Override
    public void login(String account) throws RemoteException {
        LogController.d(TAG, "login() account:" + account);

        if (regAccount(account)) {
            try {
                userId = account;
                // A successful login fires authenticated(), which broadcasts and joins the stored
                // groups.
                mXmppConnection.login(account, DEFAULT_PWD);

                Presence presence = new Presence(Presence.Type.available);
                mXmppConnection.sendPacket(presence);

                // Blocks the calling thread for up to the reply timeout until any IQ arrives; the
                // returned packet is not read.
                PacketFilter packetFilter = new PacketTypeFilter(IQ.class);

                PacketCollector collector = mXmppConnection
                        .createPacketCollector(packetFilter);
                IQ result = (IQ) collector.nextResult(SmackConfiguration
                        .getDefaultPacketReplyTimeout());
            } catch (XMPPException e) {
                e.printStackTrace();
            } catch (SmackException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            LogController.d(TAG, "XMPP Login: Account register fail");
        }
    }

    @Override
    public void sendMessage(String userId, String message)
            throws RemoteException {
        LogController.d(TAG, "sendMessage() userId:" + userId + "--message:"
                + message);

        if (mChatManager == null) {
            mChatManager = ChatManager.getInstanceFor(mXmppConnection);
        }
        // No per-chat listener is given; replies come in through the connection-wide packet
        // listener and processPacket.
        Chat chat = mChatManager.createChat(userId + "@" + XMPP_SERVER_HOST,
                null);
        try {
            chat.sendMessage(message);
        } catch (NotConnectedException e) {
            e.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean disconnect() throws RemoteException {
        LogController.d(TAG, "disconnect()");

        boolean isDisconnect = false;

        if (mXmppConnection != null) {
            try {
                mXmppConnection.disconnect();
                mXmppConnection = null;
                mXmppManagerImpl = null;

                isDisconnect = true;
            } catch (NotConnectedException e) {
                e.printStackTrace();
            }
        }

        return isDisconnect;
    }

    @Override
    public boolean createGroup(String groupId) throws RemoteException {
        LogController.d(TAG, "createGroup()");

        boolean isCreate = false;

        try {
            HostedRoom hs = getRootRoom();
            if (hs == null) {
                return false;
            }
            String groupJID = groupId + "@" + hs.getJid();

            MultiUserChat multiUserChat = new MultiUserChat(mXmppConnection,
                    groupJID);
            multiUserChat.create(groupId);

            configMUC(multiUserChat, groupId);
            groupsMap.put(groupId, multiUserChat);
            isCreate = true;
        } catch (NotConnectedException e) {
            e.printStackTrace();
        } catch (NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        }

        return isCreate;
    }

    /**
     * Lists the services hosted on the server and keeps the one named "Multi User Chat"; when
     * several match the last one wins. Returns null when none match or the query fails with
     * XMPPException.
     */
    private HostedRoom getRootRoom() throws NotConnectedException,
            NoResponseException {
        HostedRoom root = null;
        try {
            Collection<HostedRoom> hostrooms = MultiUserChat.getHostedRooms(
                    mXmppConnection, XMPP_SERVER_HOST);
            for (HostedRoom host : hostrooms) {
                if (host != null && host.getName().equals("Multi User Chat")) {
                    root = host;
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }

        return root;
    }

    /**
     * Fills the answer form with the server's defaults for every non-hidden field that has a
     * variable, then overrides four settings: the room name, persistence, open membership and
     * logging. Used both after createGroup and when the server asks for configuration in
     * processPacket.
     */
    private void configMUC(MultiUserChat multiUserChat, String groupName)
            throws XMPPException, NotConnectedException, NoResponseException {
        Form form = multiUserChat.getConfigurationForm();
        Form submitForm = form.createAnswerForm();
        List<FormField> fields = form.getFields();

        for (FormField field : fields) {
            // Hidden fields and fields without a variable name cannot take an answer, so they are
            // skipped.
            if (!"hidden".equals(field.getType())
                    && field.getVariable() != null) {
                submitForm.setDefaultAnswer(field.getVariable());
            }
        }

        submitForm.setAnswer("muc#roomconfig_roomname", groupName);

        submitForm.setAnswer("muc#roomconfig_persistentroom", true);

        submitForm.setAnswer("muc#roomconfig_membersonly", false);

        submitForm.setAnswer("muc#roomconfig_enablelogging", true);

        multiUserChat.sendConfigurationForm(submitForm);

    }

    @Override
    public boolean destoryGroup(String groupId) throws RemoteException {
        LogController.d(TAG, "destoryGroup()");

        boolean isDestory = false;

        try {
            groupsMap.get(groupId).destroy(" ", null);
            groupsMap.remove(groupId);
            isDestory = true;
        } catch (NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPErrorException e) {
            e.printStackTrace();
        } catch (NotConnectedException e) {
            e.printStackTrace();
        }

        return isDestory;
    }

    @Override
    public boolean joinGroup(String groupId, String userId)
            throws RemoteException {
        LogController.d(TAG, "joinGroup()");

        boolean isJoinGroup = false;

        String groupJID = groupId + "@" + "muc." + XMPP_SERVER_HOST;
        MultiUserChat multiUserChat = new MultiUserChat(mXmppConnection,
                groupJID);
        try {
            if (!multiUserChat.isJoined()) {
                multiUserChat.join(userId);
                groupsMap.put(groupId, multiUserChat);
            }
            isJoinGroup = true;
        } catch (NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPErrorException e) {
            e.printStackTrace();
        } catch (NotConnectedException e) {
            e.printStackTrace();
        }

        return isJoinGroup;
    }

    @Override
    public void exitGroup(String groupId) throws RemoteException {
        LogController.d(TAG, "exitGroup()");

        MultiUserChat multiUserChat = null;
        // The room is forgotten even when the connection is down, so a reconnect does not join it again.
        if ((multiUserChat = groupsMap.remove(groupId)) != null) {
            try {
                multiUserChat.leave();
            } catch (NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void sendGroupMessage(String groupId, String message)
            throws RemoteException {
        LogController.d(TAG, "sendGroupMessage()");

        MultiUserChat multiUserChat = null;
        if ((multiUserChat = groupsMap.get(groupId)) != null) {
            try {
                String encodeMsg = URLEncoder.encode(message, "UTF-8");

                Message msg = multiUserChat.createMessage();
                msg.setType(Message.Type.groupchat);
                msg.setTo(groupId + "@muc." + XMPP_SERVER_HOST);
                // The thread field carries the sending Java thread's numeric id as text.
                msg.setThread(Thread.currentThread().getId() + "");
                msg.setBody(encodeMsg);
                multiUserChat.sendMessage(msg);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NotConnectedException e) {
                e.printStackTrace();
                throw new RemoteException();
            } catch (XMPPException e) {
                e.printStackTrace();
                throw new RemoteException();
            }
        } else {
            // No room joined for the group (e.g. a join that waited for the connection): the
            // caller marks the message as not sent.
            throw new RemoteException();
        }
    }

    @Override
    public String getUserId() throws RemoteException {
        return userId;
    }

    @Override
    public void authenticated(org.jivesoftware.smack.XMPPConnection conn) {
        LogController.d(TAG, "authenticated()");
        isLogined = true;
        Intent msgIntent = new Intent();
        msgIntent.setAction(Constants.RECEIVER_TYPE_UNREAD_MSG);
        msgIntent.putExtra("userid", MyApplication.mApp.sprefsManager
                .getString("userid"));
        mContext.sendBroadcast(msgIntent);

        ArrayList<String> groupIds = new GroupOperate().queryGroupIds(mContext);
        ArrayList<String> nearbyGroupIds = new NearbyGroupOperate()
                .queryGroupIds(mContext);
        // Nearby groups are appended so one loop joins both kinds.
        groupIds.addAll(nearbyGroupIds);

        for (String groupId : groupIds) {
            try {
                LogController.d("LOG_JOINGROUP",
                        "XmppManagerImpl authenticated()");
                joinGroup(groupId,
                        MyApplication.mApp.sprefsManager.getString("userid"));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void connected(org.jivesoftware.smack.XMPPConnection conn) {
        LogController.d(TAG, "connected()");
        try {
            if (!isLogined) {
                login(MyApplication.mUser.getUserid());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mPingManager.setPingInterval(30);//30s 间隔Ping一次服务器，检测连接状态
    }

    @Override
    public void connectionClosed() {
        LogController.d(TAG, "connectionClosed()");
        isLogined = false;
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        LogController.d(TAG, "connectionClosedOnError() e:" + e.getMessage());

        // The message is checked for null first because an exception may carry none.
        if (e.getMessage() != null && e.getMessage().contains("conflict"))
        {
            try
            {
                disconnect();
            }
            catch (RemoteException e1)
            {
                e1.printStackTrace();
            }
            Intent intent = new Intent(mContext, AccountConflictActivity.class);
            // The flag is needed to start an activity from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        reconnReceiver("connectionClosedOnError", e.getMessage());
    }

    /**
     * Broadcasts which callback fired in "from" and its detail text in "expand".
     */
    private void reconnReceiver(String from, String expand) {
        Intent intent = new Intent();
        intent.setAction(Constants.RECEIVER_TYPE_XMPP_RECONNECT);
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("expand", expand);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void reconnectingIn(int error) {
        LogController.d(TAG, "reconnectingIn() error " + error);

        reconnReceiver("reconnectingIn", error + "");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        LogController.d(TAG, "reconnectionFailed() e " + e.getMessage());

        reconnReceiver("reconnectionFailed", e.getMessage());
    }

    @Override
    public void reconnectionSuccessful() {
        LogController.d(TAG, "reconnectionSuccessful()");

        if (!TextUtils.isEmpty(userId)) {
            Intent intent = new Intent();
            intent.putExtra("userid", userId);
            intent.setAction(Constants.RECEIVER_TYPE_UNREAD_MSG);
            mContext.sendBroadcast(intent);
        }

        Iterator<Entry<String, MultiUserChat>> iterate = groupsMap.entrySet()
                .iterator();
        while (iterate.hasNext()) {
            Entry<String, MultiUserChat> entry = iterate.next();
            try {
                LogController.d("LOG_JOINGROUP",
                        "XmppManagerImpl reconnectionSuccessful()");

                // joinGroup may put the same key back into groupsMap; replacing the value of an
                // existing key does not change the map's structure, so the iterator stays valid.
                joinGroup(entry.getKey(), userId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        reconnReceiver("reconnectionSuccessful", "");
    }

    @Override
    public void processPacket(Packet packet) throws NotConnectedException {
        LogController.d(TAG, "processPacket()");

        if (packet instanceof Message) {
            Message message = (Message) packet;

            if (message.getType() == Message.Type.chat
                    || message.getType() == Message.Type.groupchat) {
                // Messages without a body, such as bare state notifications, are dropped.
                if (message.getBody() == null) {
                    return;
                }
                String messageContent = message.getBody().trim();
                LogController.d(TAG, "processPacket() messageContent:"
                        + messageContent);

                if (message.getType() == Message.Type.groupchat) {
                    if (messageContent.endsWith("Configure it please!")) {
                        //进行MUC房间默认配置
                        String from = message.getFrom();
                        String groupId = from
                                .substring(0, from.indexOf("@"));

                        try {
                            MultiUserChat muc = groupsMap.get(groupId);
                            if (muc != null) {
                                configMUC(muc, groupId);
                            }
                        } catch (XMPPException e) {
                            e.printStackTrace();
                        } catch (NoResponseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Reverses the encoding done by sendGroupMessage; if decoding fails
                            // the trimmed raw text is passed on.
                            messageContent = URLDecoder.decode(messageContent,
                                    "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        mMessageCenter
                                .parserMessage(mContext, MessageCenter.PARSER_TYPE_XMPP_SERVER,
                                        messageContent, this);
                    }
                } else {
                    // One-to-one bodies are not decoded, matching sendMessage, which sends them
                    // without encoding.
                    mMessageCenter.parserMessage(mContext, MessageCenter.PARSER_TYPE_XMPP_SERVER,
                            messageContent, this);
                }
            }
        }
    }
}
