// Stand-in for RongCloud's received message (io.rong.imlib.model.Message): conversation type and sender/target id.
package io.rong.imlib.model;

/**
 * Only type and target; RongCloud's Message also carries content.
 */
public class Message {

    private final Conversation.ConversationType conversationType;
    private final String targetId;

    public Message(Conversation.ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }
}
