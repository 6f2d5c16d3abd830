package app.data.model;

import java.util.ArrayList;

/**
 * A status with what belongs to it: its message, its contact lists and its block list.
 */
public class AutoResponderConfig {
    private final Status status;
    private final MessageData messageData;
    private final ArrayList<ContactListsData> contactLists;
    private final ArrayList<BlockListData> blockList;

    public AutoResponderConfig(Status status, MessageData messageData, ArrayList<ContactListsData> contactLists, ArrayList<BlockListData> blockList) {
        this.status = status;
        this.messageData = messageData;
        this.contactLists = contactLists;
        this.blockList = blockList;
    }

    public Status getStatus() {
        return status;
    }

    /** Null when the status's message row is missing. */
    public MessageData getMessageData() {
        return messageData;
    }

    public ArrayList<ContactListsData> getContactLists() {
        return contactLists;
    }

    public ArrayList<BlockListData> getBlockList() {
        return blockList;
    }

    @Override
    public String toString() {
        return "AutoResponderConfig(status=" + status + ", messageData=" + messageData + ", contactLists=" + contactLists + ", blockList=" + blockList + ")";
    }
}
