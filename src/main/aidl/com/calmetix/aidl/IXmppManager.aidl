package com.calmetix.aidl;

// Binder interface of the chat service (IMService), implemented by com.calmetix.xmpp.XmppManagerImpl.
interface IXmppManager {
    void connect();
    boolean isConnect();
    boolean isLogin();
    boolean regAccount(String account);
    void login(String account);
    void sendMessage(String userId, String message);
    boolean disconnect();
    boolean createGroup(String groupId);
    boolean destoryGroup(String groupId);
    boolean joinGroup(String groupId, String userId);
    void exitGroup(String groupId);
    void sendGroupMessage(String groupId, String message);
    String getUserId();
}
