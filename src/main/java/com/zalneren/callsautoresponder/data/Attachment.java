/*
 * Describes one message attachment and turns a raw message string into a list of them.
 * parseAttachments splits the text on '$' characters and sorts each piece by its img:, audio: or
 * video: prefix. A prefixed piece gets its URL by resolving the named file through
 * AttachmentUtils.resolveUri; an unprefixed piece has its text saved as a file. A static table,
 * filled once when the class loads, maps MIME types to file extensions and back.
 */
package com.zalneren.callsautoresponder.data;

import android.content.Context;
import android.net.Uri;

import com.zalneren.callsautoresponder.utils.AttachmentUtils;

import logging.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class Attachment implements Serializable {

	private static final long serialVersionUID = 3424396620286896633L;

	private int attachmentId;
	private String url;
	private String name;
	private int type;
	/**
	 * Type codes stored in type; FROM_SERVER marks an attachment whose content came inline in the
	 * message text instead of from a named file.
	 */
	public static final int VIDEO = 1;
	public static final int IMAGE = 2;
	public static final int AUDIO = 3;
	public static final int FROM_SERVER = 4;

	
	public Attachment() {
	}
	
	public Attachment(int attachmentId, String url,String name, int type) {
		this.attachmentId = attachmentId;
		this.type = type;
		this.name = name;
		this.url = url;
	}

	/**
	 * Both tables are filled only by registerType, and when a key is registered twice the later
	 * call wins, so "wav" maps to audio/wav and video/mpeg maps back to the extension "mpe".
	 */
	private static Map<String, String> extensionsByMime = new Hashtable<String, String> ();
	private static Map<String, String> mimeByExtension = new Hashtable<String, String> ();
	
	static {
		
		//video
		registerType("mpeg", "video/mpeg");
		registerType("mpg",  "video/mpeg");
		registerType("mpe",  "video/mpeg");
		registerType("mov",  "video/quicktime");
		registerType("qt",   "");
		registerType("wmv",  "video/x-wmv");
		registerType("flv",  "video/x-flv");
		registerType("mp4",  "video/mp4");
		registerType("3gp",  "video/3gpp");
		registerType("avi",  "video/avi");
		
		//audio
		registerType("mmf",  "application/vnd.smaf");
		registerType("3ga",  "audio/mp4");
		registerType("mp3",  "audio/x-mpeg");
		registerType("m4a",  "audio/x-m4a");
		registerType("wma",  "audio/x-ms-wma");
		registerType("wmv",  "audio/x-ms-wmv");
		registerType("wav",  "audio/x-wav");
		registerType("wav",  "audio/wav");
		registerType("au",   "audio/basic");
		registerType("au",   "audio/3gpp");
		registerType("amr",  "audio/amr");
		registerType("awb",  "audio/amr-wb");
		registerType("aac",  "audio/aac");		
		registerType("mid",  "audio/x-midi");

		//images
		registerType("gif", "image/gif"); 
		registerType("png", "image/png");
		registerType("bmp", "image/bmp");
		registerType("jpg", "image/jpeg");
		registerType("jpe", "image/jpeg");
		registerType("jpeg", "image/jpeg");

		registerType("3g2", "video/3gpp");
		
		registerType("txt", "text/plain");
	}
	
	/**
	 * Despite the method name, the lookup is keyed by MIME type and returns an extension:
	 * "IMAGE/JPEG" is lowercased to image/jpeg and yields "jpeg", the last extension registered
	 * for it. Unknown types give null, and a null argument throws.
	 */
	public static String lookupMimeType(String mimeType) {
		return extensionsByMime.get(mimeType.toLowerCase());
	}	

	/**
	 * Returns the text after the first occurrence of prefix, or the token unchanged when prefix is
	 * absent; callers pass only tokens that start with it, so "img:photo.jpg" becomes "photo.jpg".
	 */
	private static String stripPrefix(String token, String prefix) {
		int ind = token.indexOf(prefix);
		if (ind < 0) {
			return token;
		}
		return (token.substring(ind + prefix.length()));
	}

	public static ArrayList<Attachment> parseAttachments(Context context, long msgId, String message) {
		if (DebugLog.debugEnabled) 
			DebugLog.log("Attachment","parseAttachments msgId " + msgId + " message " + message);
		
		ArrayList<Attachment> attachments = new ArrayList<Attachment>();
		// StringTokenizer treats each '$' as a delimiter and skips runs of them, so
		// "img:a.jpg$$hello" and "img:a.jpg$hello" both give two tokens, and a single '$' inside
		// text also splits it.
		StringTokenizer tokenizer = new StringTokenizer(message,"$$");
		// Counts unprefixed tokens so that each text file saved for this msgId gets a distinct
		// name.
		int unamedFile = 0;
		while (tokenizer.hasMoreTokens()) 
		{
			String token = tokenizer.nextToken();
			if (DebugLog.debugEnabled) 
				DebugLog.log("Attachment","next parse attachment token : " + token);

			Attachment attachment = new Attachment();
			String name;
			
			if (token.startsWith("img:")) 
			{
				attachment.setType(IMAGE);
				name = stripPrefix(token, "img:");
			} 
			else if (token.startsWith("audio:")) 
			{
				
				attachment.setType(AUDIO);
				name = stripPrefix(token, "audio:");
			} 
			else if (token.startsWith("video:")) 
			{
				attachment.setType(VIDEO);
				name = stripPrefix(token, "video:");
			} 
			else
			{
				attachment.setType(FROM_SERVER);
				name = AttachmentUtils.getTextAttachmentName(msgId, unamedFile++);
			}
			
			attachment.setName(name);
			String url;

			if (attachment.getType() == Attachment.FROM_SERVER)
			{
				url = AttachmentUtils.saveTextFile(AttachmentUtils.getFolderPath("attachments", -1), name, token);
				if (url == null) 
				{
					// A token whose text could not be saved, or whose file could not be resolved,
					// is dropped, so the result can hold fewer entries than there were tokens.
					continue;
				}
				
				attachment.setUrl(url);
			}
			else
			{
				Uri uri = AttachmentUtils.resolveUri(context, name);
				if (uri == null)
				{
					continue;
				}
				url = uri.toString();
				
				attachment.setUrl(url);
			}
			attachments.add(attachment);
		}

		return attachments;
	}
		
	private static void registerType(String extension, String mimeType) {
		if (extensionsByMime == null) extensionsByMime = new Hashtable<String, String>(); 
		if (mimeByExtension == null) mimeByExtension = new Hashtable<String, String>(); 	
		extensionsByMime.put(mimeType, extension);
		mimeByExtension.put(extension, mimeType);
	}
	public String getName() {
		return name;
	}
	public int getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String toString() {
		return "Attachment id:" + attachmentId + " type:" + type + " url:" + url;
	}
}
