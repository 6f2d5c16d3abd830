/*
 * Holds one contact entry for display and selection. The id passed to the constructor goes into
 * the inherited BaseEntry id, while the separate contactId, photo URI and contact type are filled
 * in later through setters.
 */
package com.zalneren.callsautoresponder.data;

import java.io.Serializable;

import model.BaseEntry;

public class ContactData extends BaseEntry implements Serializable {

	private static final long serialVersionUID = -3285884649854394302L;

	private long contactId;
	private String lookupKey;
	private String displayName;
	private String photoUri;
	private int contactType;
	
	public boolean selected = false;

	public ContactData(long id, String lookup_key, String display_name ) {
		this.id = id;
		lookupKey = lookup_key;
		displayName = display_name;
		// Each new entry starts unmarked; both marked and id are fields inherited from BaseEntry.
		marked = false;
	}
	
	public String toDebugString()
	{
		return ("{ ContactData id=" + id + " display_name=" + displayName + " contactId=" + contactId + " lookup=" + lookupKey + " }");
	}
	
	public long getContactId() {
		return contactId;
	}
	
		public String getDisplayName() {
		return displayName;
	}
		
	public String getLookupKey() {
		return lookupKey;
	}
		
	public int getContactType() {
		return contactType;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public boolean isSelected() {
		return selected;
	}
	
	public void setContactId(long id) {
		contactId = id;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setContactType(int type) {
		this.contactType = type;
	}
	
	public void setPhotoUri(String uri) {
		photoUri = uri;
	}

	/**
	 * Returns only the display name, which is null when the constructor was given none.
	 */
	public String toString() {
		return displayName;
	}
}
