package app.ui;

import android.content.Context;

import logging.Logger;

/**
 * Turns a status's stored message into the text of a keyword reply. Replies go through another
 * app's notification reply action, which carries text only: attachment marks are taken out.
 */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    /** A null message gives "". */
    public static String format(Context context, String message, String phone) {
        if (message == null) {
            return "";
        }
        String text = message.replace(Constants.ATTACHMENT_MARK, "").trim();
        Logger.debug("MessageFormatter", "format for phone=" + phone + " text=" + text);
        return text;
    }
}
