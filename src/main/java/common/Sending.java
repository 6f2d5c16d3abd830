package common;

/**
 * One sent report (a row of sending_mms_v2) as the SMS sending tracks it: the message it sends, to
 * whom, its status (1 waiting, 2 sent, 3 failed, 5 in progress) and the status of its profile.
 */
public class Sending {
    private final long id;
    private final int profileId;
    private final int runId;
    private final String phoneNumber;
    private final int sendType;
    private final int messageId;
    private final int sendStatus;
    private final int statusType;
    private final int statusId;

    public Sending(long id, int profileId, int runId, String phoneNumber, int sendType, int messageId,
                   int sendStatus, int statusType, int statusId) {
        this.id = id;
        this.profileId = profileId;
        this.runId = runId;
        this.phoneNumber = phoneNumber;
        this.sendType = sendType;
        this.messageId = messageId;
        this.sendStatus = sendStatus;
        this.statusType = statusType;
        this.statusId = statusId;
    }

    public long getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public int getStatusType() {
        return statusType;
    }

    /** The status the sending's profile runs; -1 for a sending of no profile (a test SMS). */
    public int getStatusId() {
        return statusId;
    }
}
