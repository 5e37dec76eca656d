// Stand-in for RongCloud's IM client types (io.rong.imlib.RongIMClient): the connect callback and the message listener.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    public enum ConnectionErrorCode { UNKNOWN }

    public enum DatabaseOpenStatus { DATABASE_OPEN_SUCCESS }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus code);
    }

    public interface OnReceiveMessageListener {
        /** left: messages still waiting after this one. */
        boolean onReceived(Message message, int left);
    }
}
