package t5;

/**
 * One text field of a status, e.g. a Subscription screen text (opt-out, opt-in, legal, signature, help,
 * privacy): its type, the status it belongs to (-1 for the general texts), its keywords (for the privacy text
 * the link) and its message.
 */
public class StatusFieldReader {
    private final int type;
    private final int statusId;
    private final String keywords;
    private final String message;

    public StatusFieldReader(int type, int statusId, String message) {
        this(type, statusId, null, message);
    }

    public StatusFieldReader(int type, int statusId, String keywords, String message) {
        this.type = type;
        this.statusId = statusId;
        this.keywords = keywords;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public int getStatusId() {
        return statusId;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getMessage() {
        return message;
    }
}
