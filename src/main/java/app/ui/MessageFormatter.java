package app.ui;

import android.content.Context;
import android.text.TextUtils;

import app.contacts.ContactsHandler;
import core.TagHelper;
import logging.Logger;

/**
 * Turns a status's stored message into the text of a keyword reply. Replies go through another
 * app's notification reply action, which carries text only: attachment marks are taken out. The
 * personal tags (TagHelper: first name, last name, full name, phone number) are filled in from
 * the sender's contact; a tag whose value is unknown becomes empty.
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
        if (text.indexOf('{') >= 0) {
            String[] names = TextUtils.isEmpty(phone) ? null
                    : ContactsHandler.getInstance(context).getContactDataByPhoneNumber(context, phone);
            String fullName = ContactsHandler.getContactDisplayNameByPhoneNumber(context, phone);
            text = text.replace(TagHelper.getTag(0), names == null || names[0] == null ? "" : names[0])
                    .replace(TagHelper.getTag(1), names == null || names[1] == null ? "" : names[1])
                    .replace(TagHelper.getTag(2), fullName == null ? "" : fullName)
                    .replace(TagHelper.getTag(3), phone == null ? "" : phone);
        }
        Logger.debug("MessageFormatter", "format for phone=" + phone + " text=" + text);
        return text;
    }
}
