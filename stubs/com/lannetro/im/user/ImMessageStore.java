// Stand-in for the IM SDK's message store (com.lannetro.im, a vendor module no registry serves): the count of
// messages sent from one IM id to another. Messages go through the IM service, which is not part of the app
// (see imconversation.ImConversation: no conversation is ever held), so nothing is stored and every count is 0.
package com.lannetro.im.user;

public final class ImMessageStore {

    public static final ImMessageStore INSTANCE = new ImMessageStore();

    private ImMessageStore() {
    }

    /** Messages sent from fromImId to toImId. */
    public int getMessageCount(String toImId, String fromImId) {
        return 0;
    }
}
