/*
 * Holds the fields of a license payload and converts them to and from one fixed 128-character
 * record. build writes the client name, valid-from date, valid-to date, a three-digit thread limit
 * and the key UUID in that order, and readInfo cuts the same layout back out by offsets, so both
 * must keep the same widths. Each instance has its own number and date formatters, which both
 * directions share.
 */
package com.zendenia.core.key;

import com.zendenia.core.exceptions.AgileLicenseException;
import com.zendenia.util.Assert;
import com.zendenia.util.StringUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Information about a license key.
 */
public class LicenseInfo {

	/**
	 * Width of the name field; readInfo takes the name from the first 73 characters, and every
	 * later offset is counted from here.
	 */
	public static final int CLIENT_NAME_LENGTH = 73;
	private Date validTo;
	private Date validFrom;
	private int threadLimit;
	private String clientName;
	private String keyUuid;

	public NumberFormat numberFormat;
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	public LicenseInfo(String keyUuid) {
		super();
		this.numberFormat = new DecimalFormat("###");
		// Fixing the digit count at three makes the limit always fill three characters, e.g. 7
		// becomes 007; values above 999 keep only their low three digits.
		this.numberFormat.setMinimumIntegerDigits(3);
		this.numberFormat.setMaximumIntegerDigits(3);
		this.keyUuid = keyUuid;
		// Zero stays the limit until the setter or readInfo gives another.
		this.threadLimit = 0;
	}

	public String build() {
		Assert.isNotNull(this.validTo, "Missing valid to.");
		Assert.isNotNull(this.validFrom, "Missing valid from.");
		Assert.isNotNull(this.clientName, "Missing client name.");
		StringBuilder builder = new StringBuilder();
		builder.append(StringUtil.makeRecord(this.clientName, CLIENT_NAME_LENGTH));
		builder.append(this.dateFormat.format(this.validFrom));
		builder.append(this.dateFormat.format(this.validTo));
		builder.append(this.numberFormat.format(this.threadLimit));
		builder.append(this.keyUuid);
		String info = builder.toString();
		// The offsets in readInfo give 73 for the name + 8 + 8 + 3 = 92, leaving 36 characters for
		// the UUID to reach 128.
		Assert.isTrue(info.length() == 128, "Invalid info length.");
		return info;
	}

	public void readInfo(String info) throws AgileLicenseException {
		Assert.isNotNull(info);
		Assert.isTrue(info.length() == 128, "Invalid info length.");
		try {
			// trim removes the spaces around the name inside its 73-character field.
			setClientName(info.substring(0, CLIENT_NAME_LENGTH).trim());
			setValidFrom(dateFormat.parse(info.substring(CLIENT_NAME_LENGTH, CLIENT_NAME_LENGTH + 8)));
			setValidTo(dateFormat.parse(info.substring(CLIENT_NAME_LENGTH + 8, CLIENT_NAME_LENGTH + 16)));
			// Characters 89 to 91 hold the limit, parsed back with the same three-digit format.
			setThreadLimit(numberFormat.parse(info.substring(CLIENT_NAME_LENGTH + 16, CLIENT_NAME_LENGTH + 19)).intValue());
			// Characters 92 to 127 hold the UUID, which replaces the one passed to the
			// constructor.
			setKeyUuid(info.substring(CLIENT_NAME_LENGTH + 19, CLIENT_NAME_LENGTH + 55));
		} catch (ParseException e) {
			// Unreadable date or number text is rethrown as the license exception, so callers see
			// one exception type.
			throw new AgileLicenseException(e);
		}
	}

	public Date getValidTo() {
		// make the date an end of day date.
		Calendar cal = Calendar.getInstance();
		// Stored dates come from yyyyMMdd and sit at midnight; adding a day and taking away a
		// second gives 23:59:59 of the same day, so the last day stays valid to its end, while the
		// field itself is left unchanged.
		cal.setTime(this.validTo);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		cal.add(Calendar.SECOND, -1);
		return cal.getTime();
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public int getThreadLimit() {
		return threadLimit;
	}

	public void setThreadLimit(int threadLimit) {
		this.threadLimit = threadLimit;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getKeyUuid() {
		return keyUuid;
	}

	public void setKeyUuid(String keyUuid) {
		this.keyUuid = keyUuid;
	}

}
