package model;

import java.util.List;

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

    /** The username of the first item of the given type (the legacy responders' config: its message), or null. */
    public static String getUsername(List<StatusFieldReader> items, int type) {
        for (StatusFieldReader item : items) {
            if (item.getType() == type) {
                return item.getMessage();
            }
        }
        return null;
    }

    /** The account name of the first item of the given type (the legacy responders' config: its keywords), or null. */
    public static String getAccountName(List<StatusFieldReader> items, int type) {
        for (StatusFieldReader item : items) {
            if (item.getType() == type) {
                return item.getKeywords();
            }
        }
        return null;
    }
}
