/*
 * Holds one auto-reply status as a serializable value object: its row id, name, type, selected
 * message id, keyword settings, subscriber id, state flags, one switch per messaging app, three
 * contact lists and a block list. The constructor fills the scalar fields, but the message, the
 * lists and the three legacy responder flags stay null or false until their setters run.
 * setContactList and getContactList both pick a contact list by the numeric id 1, 2 or 3, so the
 * two share one mapping. Java serialization writes and restores every instance field through the
 * default mechanism, and describe renders the whole state, lists included, as one debug line.
 */
package com.zalneren.callsautoresponder.data;

import logging.DebugLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Status implements Serializable {
	/**
	 * Fixed so that streams written before a compatible field change still deserialize; changing
	 * it makes every previously written Status fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1284205435885152127L;
	/**
	 * Set only by the constructor; there is no setter, so a new Status is needed to change it.
	 */
	private boolean active;

	/**
	 * Exposed through getId and printed as "_id" by describe.
	 */
	private int rowId;
	// name of the status
	private String name;

	private int type;
	private int messageType;

	// id of the current message, -1 - is not selected
	private int msgId = -1;

	private int subscrId;
	private boolean paused;
	private boolean silent;
	private boolean enabled;
	private boolean visible;
	private boolean keywordCanBePart;
	/**
	 * Starts null, even when msgId points at a message, and is filled only by setMessage; until
	 * then getMessage returns null and describe prints "null".
	 */
	private Message message;
	private String keyWords;
	/**
	 * The three contact lists are null until setContactList stores them: id 1 selects this one, 2
	 * the personalized list, 3 the sending list.
	 */
	private ArrayList<ContactData> emergencyList;
	private ArrayList<ContactData> personalizedList;
	private ArrayList<ContactData> sendingList;
	/**
	 * Null until setBlockList; describe skips it while null.
	 */
	private ArrayList<BlockData> blockList;

	/**
	 * The per-app switches are set only by the constructor and have getters but no setters.
	 */
	private boolean respondOnSms;
	private boolean respondOnWhatsapp;
	private boolean respondOnWhatsappBusiness;
	private boolean respondOnFacebook;
	private boolean respondOnGoogleVoice;
	private boolean respondOnHangouts;
	private boolean respondOnInstagram;
	private boolean respondOnTelegram;
	private boolean respondOnLinkedIn;
	private boolean respondOnViber;
	private boolean respondOnSkype;
	private boolean respondOnLine;
	private boolean respondOnKakaoTalk;
	private boolean respondOnSignal;
	private boolean respondOnDiscord;
	// legacy responders (EditStatus, only where Constants.isRespondersSupported): not stored in statuses
	private boolean responderListEnabled;
	/**
	 * Like responderListEnabled, these stay false unless their setters are called, since the
	 * constructor does not take them.
	 */
	private boolean twitterEnabled;
	private boolean gmailEnabled;

	/**
	 * The visibility argument becomes the visible field. setSubscrId and setKeyWords only store
	 * their values, so calling them here is the same as assigning the fields directly.
	 */
	public Status(int rowId, int type, String name, int msgId,
                  String keyWords, boolean keywordCanBePart, int subscrId,
                  boolean enabled, boolean paused, boolean silent, boolean active,
                  boolean once, boolean visibility, boolean respondOnSms,
                  boolean respondOnWhatsapp, boolean respondOnWhatsappBusiness,
                  boolean respondOnFacebook, boolean respondOnGoogleVoice,
                  boolean respondOnHangouts, boolean respondOnInstagram,
                  boolean respondOnTelegram, boolean respondOnLinkedIn,
                  boolean respondOnViber, boolean respondOnSkype,
                  boolean respondOnLine, boolean respondOnKakaoTalk,
                  boolean respondOnSignal, boolean respondOnDiscord) {
		this.rowId = rowId;
		this.type = type;
		
		this.name = name;
		this.msgId = msgId;
		this.message = null;
		this.setSubscrId(subscrId);
		
		this.enabled = enabled;
		this.paused = paused;
		this.silent = silent;
		this.active = active;
		this.visible = visibility;
		setKeyWords(keyWords);
		this.keywordCanBePart = keywordCanBePart;

		this.respondOnSms = respondOnSms;
		this.respondOnWhatsapp = respondOnWhatsapp;
		this.respondOnWhatsappBusiness = respondOnWhatsappBusiness;
		this.respondOnFacebook = respondOnFacebook;
		this.respondOnGoogleVoice = respondOnGoogleVoice;
		this.respondOnHangouts = respondOnHangouts;
		this.respondOnInstagram = respondOnInstagram;
		this.respondOnTelegram = respondOnTelegram;
		this.respondOnLinkedIn = respondOnLinkedIn;
		this.respondOnViber = respondOnViber;
		this.respondOnSkype = respondOnSkype;
		this.respondOnLine = respondOnLine;
		this.respondOnKakaoTalk = respondOnKakaoTalk;
		this.respondOnSignal = respondOnSignal;
		this.respondOnDiscord = respondOnDiscord;
	}

	/**
	 * Logs each read at error level through DebugLog, then restores every field by default. Any
	 * non-null message, list element or block entry must be Serializable, or the stream fails.
	 */
	private void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException {
		DebugLog.e(Status.class.getSimpleName(), "readObject");
		aInputStream.defaultReadObject();
	}

	/**
	 * Mirrors readObject: logs, then writes all fields by default, so the lists and the message
	 * are written along with the scalars.
	 */
	private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
		DebugLog.e(Status.class.getSimpleName(), "writeObject");
		aOutputStream.defaultWriteObject();
	}

	public boolean isRespondOnViber() {
		return respondOnViber;
	}

	public boolean isRespondOnWhatsapp() {
		return respondOnWhatsapp;
	}

	public boolean isRespondOnWhatsappBusiness() {
		return respondOnWhatsappBusiness;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setBlockList(ArrayList<BlockData> blockList) {
		this.blockList = blockList;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show through this Status.
	 * Any id other than 1, 2 or 3 is ignored without error; for example, setContactList(4, list)
	 * changes nothing.
	 */
	public void setContactList(int listId, ArrayList<ContactData> list) {
		if (listId == 1) {
			this.emergencyList = list;
		} else if (listId == 2) {
			this.personalizedList = list;
		} else if (listId == 3) {
			this.sendingList = list;
		}
	}

	public void setMessage(Message msg) {
		this.message = msg;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setSubscrId(int subscriberId) {
		this.subscrId = subscriberId;
	}

	/**
	 * Builds a single-line dump for logs. Null lists are left out, but an empty list still prints
	 * as " emergencyList [  ] ". Every element gets a trailing comma, so two contacts give " [
	 * a,b, ] ". A null element in any list throws NullPointerException from toDebugString.
	 */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append("Status _id :");
		sb.append(rowId);
		sb.append(" name:");
		sb.append(name);
		sb.append(" type=");
		sb.append(type);
		sb.append(" messageType=");
		sb.append(messageType);
		sb.append(" msg_id=");
		sb.append(msgId);
		sb.append(" subscrId=");
		sb.append(subscrId);
		sb.append(" visible=");
		sb.append(visible);
		sb.append(" keyWords=");
		sb.append(keyWords);
		sb.append(" keywordCanBePart=");
		sb.append(keywordCanBePart);
		sb.append(" message:");
		// StringBuilder.append(Object) uses the message's toString, or "null" when no message is
		// set.
		sb.append(message);
		sb.append(" respondOnSms=");
		sb.append(respondOnSms);
		sb.append(" respondOnWhatsapp=");
		sb.append(respondOnWhatsapp);
		sb.append(" respondOnWhatsappBusiness:");
		sb.append(respondOnWhatsappBusiness);
		sb.append(" respondOnFacebook=");
		sb.append(respondOnFacebook);
		sb.append(" respondOnGoogleVoice=");
		sb.append(respondOnGoogleVoice);
		sb.append(" respondOnHanguts=");
		sb.append(respondOnHangouts);
		sb.append(" respondOnInstagram=");
		sb.append(respondOnInstagram);
		sb.append(" respondOnTelegram=");
		sb.append(respondOnTelegram);
		sb.append(" respondOnLinkedIn=");
		sb.append(respondOnLinkedIn);
		sb.append(" respondOnViber=");
		sb.append(respondOnViber);
		sb.append(" respondOnSkype=");
		sb.append(respondOnSkype);
		sb.append(" respondOnLine=");
		sb.append(respondOnLine);
		sb.append(" respondOnKakaoTalk=");
		sb.append(respondOnKakaoTalk);
		sb.append(" respondOnSignal=");
		sb.append(respondOnSignal);
		sb.append(" respondOnDiscord=");
		sb.append(respondOnDiscord);

		if (emergencyList != null) {
			sb.append(" emergencyList [ ");
			for (ContactData cd : emergencyList) {
				sb.append(cd.toDebugString());
				sb.append(",");
			}
			sb.append(" ] ");
		}
		if (personalizedList != null) {
			sb.append(" personilizedList [ ");
			for (ContactData cd : personalizedList) {
				sb.append(cd.toDebugString());
				sb.append(",");
			}
			sb.append(" ] ");
		}
		if (sendingList != null) {
			sb.append(" sendingList [ ");
			for (ContactData cd : sendingList) {
				sb.append(cd.toDebugString());
				sb.append(",");
			}
			sb.append(" ] ");
		}
		if (blockList != null) {
			sb.append(" blockList [ ");
			for (BlockData cd : blockList) {
				sb.append(cd.toDebugString());
				sb.append(",");
			}
			sb.append(" ] ");
		}

		return sb.toString();
	}

	public ArrayList<BlockData> getBlockList() {
		return blockList;
	}

	public int getId() {
		return rowId;
	}

	public String getKeyWords() {
		return keyWords;
	}

	/**
	 * Returns null both for an id outside 1 to 3 and for a list that was never set, so a null
	 * result does not tell the caller which case happened.
	 */
	public ArrayList<ContactData> getContactList(int id) {
		if (id == 1) {
			return emergencyList;
		} else if (id == 2) {
			return personalizedList;
		} else if (id == 3) {
			return sendingList;
		} else {
			return null;
		}
	}

	public Message getMessage() {
		return message;
	}

	public int getMsgId() {
		return msgId;
	}

	/** The older import's name for the message id (its "keyword" is the reply text). */
	public int getKeywordId() {
		return msgId;
	}

	public String getName() {
		return name;
	}

	public int getSubscrId() {
		return subscrId;
	}

	public int getType() {
		return type;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isSilent() {
		return silent;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isKeywordCanBePart() {
		return keywordCanBePart;
	}

	public boolean isRespondOnDiscord() {
		return respondOnDiscord;
	}

	public boolean isRespondOnFacebook() {
		return respondOnFacebook;
	}

	public boolean isRespondOnGoogleVoice() {
		return respondOnGoogleVoice;
	}

	public boolean isRespondOnHangouts() {
		return respondOnHangouts;
	}

	public boolean isRespondOnInstagram() {
		return respondOnInstagram;
	}

	public boolean isRespondOnKakaoTalk() {
		return respondOnKakaoTalk;
	}

	public boolean isRespondOnLine() {
		return respondOnLine;
	}

	public boolean isRespondOnLinkedIn() {
		return respondOnLinkedIn;
	}

	public boolean isRespondOnSignal() {
		return respondOnSignal;
	}

	public boolean isRespondOnSkype() {
		return respondOnSkype;
	}

	public boolean isRespondOnSms() {
		return respondOnSms;
	}

	public boolean isRespondOnTelegram() {
		return respondOnTelegram;
	}

	/**
	 * Returns only the name, so anything that renders a Status through toString shows its name, or
	 * "null" in string concatenation when the name is null.
	 */
	@Override
	public String toString() {
		return name;
	}

	/** The statuses table has no responder column: 0, no responder. */
	public int getResponderId() {
		return 0;
	}

	public boolean isResponderListEnabled() {
		return responderListEnabled;
	}

	public void setResponderListEnabled(boolean responderListEnabled) {
		this.responderListEnabled = responderListEnabled;
	}

	public boolean isTwitterEnabled() {
		return twitterEnabled;
	}

	public void setTwitterEnabled(boolean twitterEnabled) {
		this.twitterEnabled = twitterEnabled;
	}

	public boolean isGmailEnabled() {
		return gmailEnabled;
	}

	public void setGmailEnabled(boolean gmailEnabled) {
		this.gmailEnabled = gmailEnabled;
	}
}
