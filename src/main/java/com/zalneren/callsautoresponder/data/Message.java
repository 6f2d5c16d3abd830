/*
 * Serializable value object for one reply message, holding its id, type, status id, text and
 * attached files, with no logic beyond substituting an empty string for missing text.
 */
package com.zalneren.callsautoresponder.data;

import logging.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;

public class Message implements Serializable{

	private static final long serialVersionUID = 5031132952380144072L;

	protected int messageId;
	protected String text;
	protected int statusId;
	protected int messageType;

	/**
	 * Starts as an empty list; setAttachments replaces the reference with the caller's own list
	 * instead of copying it, so later changes to that list show here.
	 */
	protected ArrayList<Attachment> attachments = new ArrayList<Attachment>();

	public Message() {
	}

	public Message(int messageId, int messageType, String text,  int statusId) {
		this.messageId = messageId;
		this.messageType = messageType;
		this.text = text;
		this.statusId = statusId;
		if (DebugLog.debugEnabled) 
			DebugLog.log("Message","CTOR Message id=" + messageId + " type=" + this.messageType + " statusId=" + this.statusId + " message=" + this.text);
	}
	
	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}
	public int getMessageId() {
		return messageId;
	}
	public String getText() {
		// Callers get non-null text from here, while toString prints the raw field.
		return (text == null) ? "" : text;
	}
	public int getStatusId() {
		return statusId;
	}
	public int getMessageType() {
		return messageType;
	}

	public void setAttachments(ArrayList<Attachment> attachments) {
		this.attachments = attachments;
	}
	public void setMessageId(int id) {
		this.messageId = id;
	}
	public void setText(String message) {
		this.text = message;
	}
	public void setStatusId(int id) {
		this.statusId = id;
	}
	public void setMessageType(int type) {
		this.messageType = type;
	}

	public String toString() {
		return "Message id=" + messageId + " type=" + messageType + " statusId=" + statusId + " message=" + text;
	}
}
