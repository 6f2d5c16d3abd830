package app.ui;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.SettingsHandler;

import logging.DebugLog;

/**
 * Flavour and feature flags of this app, the keyword marketing autoresponder: it answers
 * messenger notifications by keyword profiles; it has no call/ringer, TTS or legacy (Twitter/Gmail)
 * responders. Older names for this class in the tree: AppInfo, AppFlavor,
 * ExportAccess, FeatureAccess. Licence and purchase checks are not here: they stay with billing.
 */
public final class Constants {

    /** Line end of exported CSV rows and of multi-line messages. */
    public static final String LINE_SEPARATOR = "\n";
    public static final String NEW_LINE = "\n";
    public static final String LINE_BREAK = "\n";
    public static final char LINE_BREAK_CHAR = '\n';
    /** One character that stands for an attachment inside a message text. */
    public static final String ATTACHMENT_MARK = "\uFFFC";

    private Constants() {
    }

    /** The refresh notification opens the profile screen (true) or the reports (false). */
    public static boolean isActive(Context context) {
        return true;
    }

    public static boolean isPaused(Context context) {
        return false;
    }

    /** Replies go to WhatsApp among the other messengers. */
    public static boolean isWhatsappEnabled(Context context) {
        return true;
    }

    /** Not a WhatsApp-only edition: ringer/vibration handling is skipped only there. */
    public static boolean isWhatsappOnly(Context context) {
        return false;
    }

    /**
     * The keywords of this edition changed (update type 3 of KeywordUpdateReceiver): the keyword
     * profiles are refreshed in the background.
     */
    public static void onKeywordUpdate(Context context) {
        StatusHandlerUtils.sendRefreshAll(true, context);
    }

    /** Every profile keeps its own settings (prefix "profile<N>_"). */
    public static boolean isSingleProfileMode(Context context) {
        return false;
    }

    /** Part of the content-provider authorities "com.zalneren.<name>.…". */
    public static String getAppName() {
        return "keywordmarketingautoresponder";
    }

    /** The flags are fixed for this edition: nothing to read. */
    public static void init(Context context) {
    }

    public static boolean isKeywordApp(Context context) {
        return true;
    }

    /** Not the calls autoresponder edition. */
    public static boolean isResponderApp(Context context) {
        return false;
    }

    /** Keyword statuses (status type 3) are this edition's statuses. */
    public static boolean isSecondaryFlavor(Context context) {
        return true;
    }

    public static boolean isKeywordsSupported(Context context) {
        return true;
    }

    /**
     * The reply editor attaches pictures, videos and audio (AttachmentsChooser); the reply that goes through a
     * notification's reply action carries the text only (MessageFormatter).
     */
    public static boolean isAttachmentsSupported(Context context) {
        return true;
    }

    /** The legacy Twitter/Gmail responders are not part of this edition. */
    public static boolean isRespondersSupported(Context context) {
        return false;
    }

    /** The reply editor inserts the personal tags ({first_name}, ...) that MessageFormatter fills in. */
    public static boolean isTagsSupported(Context context) {
        return true;
    }

    public static boolean isImportSupported(Context context) {
        return true;
    }

    public static boolean isAddDeleteSupported(Context context) {
        return true;
    }

    /** Reports and logs can be exported. */
    public static boolean isExportAllowed(Context context) {
        return true;
    }

    /** No ringer or vibration change is made by this edition, so no write-settings access. */
    public static boolean isWriteSettingsSupported(Context context) {
        return false;
    }

    public static boolean isSupportUsEnabled(Context context) {
        return true;
    }

    public static boolean isVisitWebEnabled(Context context) {
        return true;
    }

    /** The help slides are shown on the first start. */
    public static Boolean isTutorialNeeded(Context context) {
        return true;
    }

    /** Messengers this edition answers (all it knows). */
    public static boolean isSmsAvailable(Context context) {
        return true;
    }

    public static boolean isWhatsappAvailable(Context context) {
        return true;
    }

    public static boolean isWhatsappBusinessAvailable(Context context) {
        return true;
    }

    public static boolean isFacebookAvailable(Context context) {
        return true;
    }

    public static boolean isGoogleVoiceAvailable(Context context) {
        return true;
    }

    public static boolean isHangoutsAvailable(Context context) {
        return true;
    }

    public static boolean isInstagramAvailable(Context context) {
        return true;
    }

    public static boolean isTelegramAvailable(Context context) {
        return true;
    }

    public static boolean isLinkedinAvailable(Context context) {
        return true;
    }

    public static boolean isViberAvailable(Context context) {
        return true;
    }

    public static boolean isSkypeAvailable(Context context) {
        return true;
    }

    public static boolean isLineAvailable(Context context) {
        return true;
    }

    public static boolean isKakaoTalkAvailable(Context context) {
        return true;
    }

    public static boolean isSignalAvailable(Context context) {
        return true;
    }

    public static boolean isDiscordAvailable(Context context) {
        return true;
    }

    // ---- products (the older AppInfo: edition, sale, Play services)

    /**
     * The edition (the older AppInfo's build flavours): this is the paid-keyword edition, whose keywords are bought
     * through Play Billing; the services check the keyword allowance against the purchase records
     * (BillingRepository.getTotalKeywordCount), which without a store hold none. Trial, basic and premium are
     * editions of the calls autoresponder.
     */
    public static boolean isPaid(Context context) {
        return true;
    }

    public static boolean isPremium(Context context) {
        return false;
    }

    public static boolean isTrial(Context context) {
        return false;
    }

    public static boolean isBasic(Context context) {
        return false;
    }

    /**
     * A product's feature was bought or not (PurchaseHandlerIntentService). Nothing is kept here: the paid
     * state is read from the purchase records and the product rows keep their own flag.
     */
    public static void setPurchased(Context context, String feature, boolean purchased) {
        DebugLog.d("Constants", "setPurchased feature=" + feature + " purchased=" + purchased);
    }

    /** This edition sells the unlimited (premium) keyword subscriptions, and so has their sale offers (UpdateReceiver). */
    public static boolean isPremiumEnabled(Context context) {
        return true;
    }

    /** A sale was offered and is not over: its end time ("end_of_sale_trial_time", KeywordDashboard's countdown) is set. */
    public static boolean isSaleTimeFrame(Context context) {
        return SettingsHandler.getInstance(context).getLong("end_of_sale_trial_time", 0L) > 0L;
    }

    /** Google Play services are on the device (else the menu for other stores is loaded). */
    public static boolean isGooglePlayAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
