/*
 * Holds one blocking rule, either a single phone number or a start/end number range, plus a
 * contact name and an enabled flag; getKind and toString choose which form applies by checking the
 * phone first.
 */
package com.zalneren.callsautoresponder.data;

import android.text.TextUtils;

import java.io.Serializable;

import model.BaseEntry;

public class BlockData extends BaseEntry implements Serializable {

	private static final long serialVersionUID = -4283549008415738380L;

	public String contactName = null;
	public boolean enabled = false;
	private String phone;
	private String startRange;
	private String endRange;

	public BlockData()
	{
	}

	public String toDebugString()
	{
		return (" { BlockData contactName=" + contactName + " phone=" + phone + " start_range=" + startRange + " end_range=" + endRange + " }");
	}

	// 1 for a single phone, 2 for a number range, -1 if neither is set
	public int getKind() {
		int kind = -1;

		// A non-empty phone wins even if range bounds are also set; a range counts only when both
		// bounds are non-empty.
		if (!TextUtils.isEmpty(phone)) {
			kind = 1;
		} else if (!TextUtils.isEmpty(startRange) && !TextUtils.isEmpty(endRange)) {
			kind = 2;
		}

		return kind;
	}

	public String getEndRange()
	{
		return endRange;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getStartRange()
	{
		return startRange;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEndRange(String num)
	{
		endRange = num;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setPhone(String num)
	{
		phone = num;
	}

	public void setStartRange(String num)
	{
		startRange = num;
	}

	public String toString() {

		// Falls back to the "start - end" form whenever phone is empty, even when getKind would
		// return -1.
		if (!TextUtils.isEmpty(phone)) {
			return phone;
		} else {
			return startRange + " - " + endRange;
		}
	}
}
