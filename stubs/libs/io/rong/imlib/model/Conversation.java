// Stand-in for RongCloud's conversation model (io.rong.imlib.model.Conversation): only the type enum is used.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
