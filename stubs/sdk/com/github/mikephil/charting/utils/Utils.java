// Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class Utils {

	/**
	 * Formats a number with the given count of decimals, rounded half-up, with ',' between
	 * thousands when separateThousands is set: formatNumber(12345.678f, 1, true) gives "12,345.7".
	 */
	public static String formatNumber(float number, int digitCount, boolean separateThousands) {
		StringBuilder pattern = new StringBuilder("#,##0");
		if (digitCount > 0)
			pattern.append('.');
		for (int i = 0; i < digitCount; i++)
			pattern.append('0');
		DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
		format.setGroupingUsed(separateThousands);
		format.setRoundingMode(java.math.RoundingMode.HALF_UP);
		return format.format(number);
	}
}
