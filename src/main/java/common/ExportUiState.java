package common;

import app.data.model.ProfileDetails;
import app.data.model.Status;

/**
 * The keyword reply found for an incoming message: the text to send, the profile and status
 * that answer, the sender, and the sender's picture (PNG) for the sent report.
 */
public class ExportUiState {

    private final int statusId;
    private final int messageType;
    private final String text;
    private final ProfileDetails profileDetails;
    private final String phone;
    private final String contactName;
    private final int profileId;
    private final byte[] icon;

    public ExportUiState(int statusId, int messageType, String text, ProfileDetails profileDetails,
                         String phone, String contactName, int profileId, byte[] icon) {
        this.statusId = statusId;
        this.messageType = messageType;
        this.text = text;
        this.profileDetails = profileDetails;
        this.phone = phone;
        this.contactName = contactName;
        this.profileId = profileId;
        this.icon = icon;
    }

    public int getStatusId() {
        return statusId;
    }

    public int getMessageType() {
        return messageType;
    }

    /** The reply text. */
    public String getText() {
        return text;
    }

    public String getMessage() {
        return text;
    }

    public ProfileDetails getProfileDetails() {
        return profileDetails;
    }

    /** The answering status. */
    public Status getStatus() {
        return profileDetails.getStatusesDetails().getStatus();
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneNumber() {
        return phone;
    }

    public String getContactName() {
        return contactName;
    }

    public int getProfileId() {
        return profileId;
    }

    public byte[] getIcon() {
        return icon;
    }
}
