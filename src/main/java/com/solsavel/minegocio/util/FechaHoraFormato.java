/*
 * Formats and parses date-times in the fixed pattern "yyyy-MM-dd HH:mm" with Locale.US.
 * parseDateTime returns null instead of throwing when the text does not match.
 */
package com.solsavel.minegocio.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FechaHoraFormato {
	/**
	 * The zero-padded pattern makes formatted strings sort in time order, which the ad filter's
	 * text comparison depends on.
	 */
	public final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

	public final Date parseDateTime(String dateTime) {
		try {
			return dateTimeFormat.parse(dateTime);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public final String formatDateTime(Calendar dateTime) {
		return dateTimeFormat.format(dateTime.getTime());
	}

}
