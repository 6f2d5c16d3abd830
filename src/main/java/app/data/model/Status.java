/*
 * Mutable data holder for one statuses row: twenty-five fields, set all at once by the full
 * constructor or filled with defaults by the three-argument one, then read and changed one by one
 * through getters and setters. The flags are plain ints rather than booleans, matching the INTEGER
 * columns that the DAO writes. describe gives a short log line and toString a full one, while
 * equals and hashCode compare every field, so two objects are equal only when each column matches.
 */
package app.data.model;

import java.util.Objects;

/**
 * A row of table statuses: a reply's name, the id of its message, its keywords and the channels
 * it answers (1 = on). type 3 is a keyword status.
 */
public class Status {
    /**
     * Boxed, like type, so it can be null; getId returns the Integer, and unboxing a null into an
     * int at a call site throws NullPointerException.
     */
    private Integer id;
    private Integer type;
    private String name;
    private int messageId;
    private int isDefault;
    /**
     * Can be null; the three-argument constructor leaves it null, and equals and hashCode handle
     * that through Objects.equals and Objects.hash.
     */
    private String keywords;
    private int isKeywordPartOfSentence;
    private int visible;
    /**
     * The seventeen respondTo fields, from calls to MsTeams, hold one channel flag each; nothing
     * here limits them to 0 or 1, so any int given to the constructor or a setter is stored as is.
     */
    private int respondToCalls;
    private int respondToSms;
    private int respondToWhatsapp;
    private int respondToWhatsappBusiness;
    private int respondToFacebook;
    private int respondToGoogleVoice;
    private int respondToHangouts;
    private int respondToInstagram;
    private int respondToTelegram;
    private int respondToLinkedin;
    private int respondToViber;
    private int respondToSkype;
    private int respondToLine;
    private int respondToKakaoTalk;
    private int respondToSignal;
    private int respondToDiscord;
    private int respondToMsTeams;

    /**
     * All twenty-five values are positional, and twenty-two of them are ints, so swapping two
     * flags still compiles; every caller must keep this exact order, which is also the order of
     * the fields, toString, equals and hashCode.
     */
    public Status(Integer id, Integer type, String name, int messageId, int isDefault, String keywords, int isKeywordPartOfSentence, int visible, int respondToCalls, int respondToSms, int respondToWhatsapp, int respondToWhatsappBusiness, int respondToFacebook, int respondToGoogleVoice, int respondToHangouts, int respondToInstagram, int respondToTelegram, int respondToLinkedin, int respondToViber, int respondToSkype, int respondToLine, int respondToKakaoTalk, int respondToSignal, int respondToDiscord, int respondToMsTeams) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.messageId = messageId;
        this.isDefault = isDefault;
        this.keywords = keywords;
        this.isKeywordPartOfSentence = isKeywordPartOfSentence;
        this.visible = visible;
        this.respondToCalls = respondToCalls;
        this.respondToSms = respondToSms;
        this.respondToWhatsapp = respondToWhatsapp;
        this.respondToWhatsappBusiness = respondToWhatsappBusiness;
        this.respondToFacebook = respondToFacebook;
        this.respondToGoogleVoice = respondToGoogleVoice;
        this.respondToHangouts = respondToHangouts;
        this.respondToInstagram = respondToInstagram;
        this.respondToTelegram = respondToTelegram;
        this.respondToLinkedin = respondToLinkedin;
        this.respondToViber = respondToViber;
        this.respondToSkype = respondToSkype;
        this.respondToLine = respondToLine;
        this.respondToKakaoTalk = respondToKakaoTalk;
        this.respondToSignal = respondToSignal;
        this.respondToDiscord = respondToDiscord;
        this.respondToMsTeams = respondToMsTeams;
    }

    /**
     * A new status with the table's defaults: visible, answering calls and SMS only.
     */
    public Status(Integer id, Integer type, String name) {
        // The positional values trace as messageId 0, isDefault 0, keywords null,
        // isKeywordPartOfSentence 0, visible 1, respondToCalls 1, respondToSms 1, and then 0 for
        // the fifteen remaining channels from Whatsapp to MsTeams.
        this(id, type, name, 0, 0, null, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMessageId() {
        return messageId;
    }

    /**
     * Only the id is stored here; nothing checks that a message row with this id exists.
     */
    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getIsKeywordPartOfSentence() {
        return isKeywordPartOfSentence;
    }

    public void setIsKeywordPartOfSentence(int isKeywordPartOfSentence) {
        this.isKeywordPartOfSentence = isKeywordPartOfSentence;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getRespondToCalls() {
        return respondToCalls;
    }

    /**
     * Like every setter here, it changes a field that equals and hashCode read, so a Status held
     * in a HashSet or used as a HashMap key can no longer be found after it is modified.
     */
    public void setRespondToCalls(int respondToCalls) {
        this.respondToCalls = respondToCalls;
    }

    public int getRespondToSms() {
        return respondToSms;
    }

    public void setRespondToSms(int respondToSms) {
        this.respondToSms = respondToSms;
    }

    public int getRespondToWhatsapp() {
        return respondToWhatsapp;
    }

    public void setRespondToWhatsapp(int respondToWhatsapp) {
        this.respondToWhatsapp = respondToWhatsapp;
    }

    public int getRespondToWhatsappBusiness() {
        return respondToWhatsappBusiness;
    }

    public void setRespondToWhatsappBusiness(int respondToWhatsappBusiness) {
        this.respondToWhatsappBusiness = respondToWhatsappBusiness;
    }

    public int getRespondToFacebook() {
        return respondToFacebook;
    }

    public void setRespondToFacebook(int respondToFacebook) {
        this.respondToFacebook = respondToFacebook;
    }

    public int getRespondToGoogleVoice() {
        return respondToGoogleVoice;
    }

    public void setRespondToGoogleVoice(int respondToGoogleVoice) {
        this.respondToGoogleVoice = respondToGoogleVoice;
    }

    public int getRespondToHangouts() {
        return respondToHangouts;
    }

    public void setRespondToHangouts(int respondToHangouts) {
        this.respondToHangouts = respondToHangouts;
    }

    public int getRespondToInstagram() {
        return respondToInstagram;
    }

    public void setRespondToInstagram(int respondToInstagram) {
        this.respondToInstagram = respondToInstagram;
    }

    public int getRespondToTelegram() {
        return respondToTelegram;
    }

    public void setRespondToTelegram(int respondToTelegram) {
        this.respondToTelegram = respondToTelegram;
    }

    public int getRespondToLinkedin() {
        return respondToLinkedin;
    }

    public void setRespondToLinkedin(int respondToLinkedin) {
        this.respondToLinkedin = respondToLinkedin;
    }

    public int getRespondToViber() {
        return respondToViber;
    }

    public void setRespondToViber(int respondToViber) {
        this.respondToViber = respondToViber;
    }

    public int getRespondToSkype() {
        return respondToSkype;
    }

    public void setRespondToSkype(int respondToSkype) {
        this.respondToSkype = respondToSkype;
    }

    public int getRespondToLine() {
        return respondToLine;
    }

    public void setRespondToLine(int respondToLine) {
        this.respondToLine = respondToLine;
    }

    public int getRespondToKakaoTalk() {
        return respondToKakaoTalk;
    }

    public void setRespondToKakaoTalk(int respondToKakaoTalk) {
        this.respondToKakaoTalk = respondToKakaoTalk;
    }

    public int getRespondToSignal() {
        return respondToSignal;
    }

    public void setRespondToSignal(int respondToSignal) {
        this.respondToSignal = respondToSignal;
    }

    public int getRespondToDiscord() {
        return respondToDiscord;
    }

    public void setRespondToDiscord(int respondToDiscord) {
        this.respondToDiscord = respondToDiscord;
    }

    public int getRespondToMsTeams() {
        return respondToMsTeams;
    }

    public void setRespondToMsTeams(int respondToMsTeams) {
        this.respondToMsTeams = respondToMsTeams;
    }

    /**
     * Prints only id, type, name, messageId and keywords and leaves out every flag, so two
     * statuses that differ only in their channels print the same.
     */
    public String describe() {
        return "Status: " + id + " type:" + type + " name:" + name + " messageId:" + messageId + " keywords:" + keywords;
    }

    /**
     * Lists all twenty-five fields in declaration order; a new field must be added here as well as
     * to the constructor, equals and hashCode.
     */
    @Override
    public String toString() {
        return "Status(" + "id=" + id + ", " + "type=" + type + ", " + "name=" + name + ", " + "messageId=" + messageId + ", " + "isDefault=" + isDefault + ", " + "keywords=" + keywords + ", " + "isKeywordPartOfSentence=" + isKeywordPartOfSentence + ", " + "visible=" + visible + ", " + "respondToCalls=" + respondToCalls + ", " + "respondToSms=" + respondToSms + ", " + "respondToWhatsapp=" + respondToWhatsapp + ", " + "respondToWhatsappBusiness=" + respondToWhatsappBusiness + ", " + "respondToFacebook=" + respondToFacebook + ", " + "respondToGoogleVoice=" + respondToGoogleVoice + ", " + "respondToHangouts=" + respondToHangouts + ", " + "respondToInstagram=" + respondToInstagram + ", " + "respondToTelegram=" + respondToTelegram + ", " + "respondToLinkedin=" + respondToLinkedin + ", " + "respondToViber=" + respondToViber + ", " + "respondToSkype=" + respondToSkype + ", " + "respondToLine=" + respondToLine + ", " + "respondToKakaoTalk=" + respondToKakaoTalk + ", " + "respondToSignal=" + respondToSignal + ", " + "respondToDiscord=" + respondToDiscord + ", " + "respondToMsTeams=" + respondToMsTeams + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets an instance of a subclass compare equal to a Status whose fields match.
        if (!(o instanceof Status)) return false;
        Status that = (Status) o;
        // id, type, name and keywords are objects and go through Objects.equals, so two nulls are
        // equal; the int fields are compared with ==.
        return Objects.equals(id, that.id)
                && Objects.equals(type, that.type)
                && Objects.equals(name, that.name)
                && messageId == that.messageId
                && isDefault == that.isDefault
                && Objects.equals(keywords, that.keywords)
                && isKeywordPartOfSentence == that.isKeywordPartOfSentence
                && visible == that.visible
                && respondToCalls == that.respondToCalls
                && respondToSms == that.respondToSms
                && respondToWhatsapp == that.respondToWhatsapp
                && respondToWhatsappBusiness == that.respondToWhatsappBusiness
                && respondToFacebook == that.respondToFacebook
                && respondToGoogleVoice == that.respondToGoogleVoice
                && respondToHangouts == that.respondToHangouts
                && respondToInstagram == that.respondToInstagram
                && respondToTelegram == that.respondToTelegram
                && respondToLinkedin == that.respondToLinkedin
                && respondToViber == that.respondToViber
                && respondToSkype == that.respondToSkype
                && respondToLine == that.respondToLine
                && respondToKakaoTalk == that.respondToKakaoTalk
                && respondToSignal == that.respondToSignal
                && respondToDiscord == that.respondToDiscord
                && respondToMsTeams == that.respondToMsTeams;
    }

    @Override
    public int hashCode() {
        // Hashes the same twenty-five fields that equals compares, so equal objects get equal
        // hashes; dropping a field from only one of the two methods would break that rule.
        return Objects.hash(id, type, name, messageId, isDefault, keywords, isKeywordPartOfSentence, visible, respondToCalls, respondToSms, respondToWhatsapp, respondToWhatsappBusiness, respondToFacebook, respondToGoogleVoice, respondToHangouts, respondToInstagram, respondToTelegram, respondToLinkedin, respondToViber, respondToSkype, respondToLine, respondToKakaoTalk, respondToSignal, respondToDiscord, respondToMsTeams);
    }
}
