/*
 * Reads a JSON event description, copies its fields into intent extras and starts an activity for
 * result from the given BrowserActivity. Every JSON key, extra name, action, MIME type, date
 * pattern and time zone comes from decodeString, which rebuilds text from the static byte table;
 * the nested Recurrence class does the same with its own table and arithmetic. Recurrence parses a
 * nested recurrence JSON string into a frequency, interval, end, date list and five short arrays,
 * and getRrule joins them into one separator-delimited string. parseToMillis turns the start, end
 * and some attendee values into epoch milliseconds before they go into the intent.
 */
package com.velmetro.mraid;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class CalendarEvent {

	/**
	 * Used only as a mask operand in some decodeString calls, for example 0xf7 & 42 = 34; it is
	 * not assigned anywhere in this class.
	 */
	private static int seed = 42;
	/**
	 * Each decodeString call reads a contiguous run of this table, and single entries also serve
	 * as integer arguments to other calls, so changing any byte can alter several strings at once.
	 */
	private static final byte encodedBytes[] = { 29, 52, 53, -39, -2, 8, 0, 12,
			-17, -7, -3, 12, 2, -19, 11, -6, 1, 0, -3, 9, 7, -45, 0, 3, -3, 82,
			-73, -5, 78, -82, 13, 2, -18, 3, 0, 13, -9, 11, -2, -9, 10, 16, -21,
			-4, 8, 2, 17, -13, -5, 3, 15, -17, 13, -9, 11, -22, -1, -14, 16,
			-15, 9, -7, -4, 11, -6, 1, 1, 17, -17, 17, -9, -6, 40, -35, 12, 2,
			-19, 11, -6, 1, -1, 19, -19, -1, 2, -3, -2, -2, -5, 26, -21, -4, 8,
			-13, 10, -14, 3, 6, 5, 54, -59, -5, -6, 15, -9, -6, 70, -51, -2,
			-17, 11, -6, 1, 64, -27, -5, -5, 14, -13, -2, 13, 2, -18, 3, 0, 13,
			-9, 11, -2, -1, 19, -17, -2, 0, 0, 0, 76, -32, 0, 32, -55, 0, 61,
			-45, 45, -33, 0, 14, -51, 0, 51, -57, 0, 25, 13, -8, 4, -5, 10, -1,
			-13, -17, 17, -9, -6, 21, -10, 5, 8, 10, 54, -51, -13, 10, -14, 3,
			6, 5, 54, -53, -18, 3, -1, 4, -3, 68, -59, -11, 15, -8, 62, -54,
			-17, 17, -9, -6, 5, 11, -11, 8, 7, -9, 10, 2, -11, 7, -9, 10, 3,
			-17, 19, -10, 5, 4, -5, -7, 1, 15, -14, -13, 10, -14, 3, 6, 5, 54,
			-59, -5, -6, 15, -9, -6, 70, -51, -2, -17, 11, -6, 1, 64, -23, 1,
			-5, -11, -19, 20, 3, -19, 15, -17, 17, -9, -6, 33, -33, 19, -19, -1,
			2 };

	/**
	 * JSON errors in calJson and unparseable start or end values propagate to the caller before
	 * any activity starts, while recurrence and attendee failures are caught locally so the intent
	 * is still sent without those extras.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void addToCalendar(BrowserActivity activity, String calJson)
			throws ActivityNotFoundException, Exception {
		// The JSONObject constructor throws JSONException on malformed text, which ends the call
		// here.
		JSONObject details = new JSONObject(calJson);
		// Each field reads its key twice, once for isNull and once for getString, so both calls
		// must pass identical arguments; a missing key or a JSON null yields "" instead of an
		// exception.
		String summary = (details
				.isNull(decodeString(-encodedBytes[32], -encodedBytes[140],
						encodedBytes[150]))) ? ""
				: details
						.getString(decodeString(-encodedBytes[32],
								-encodedBytes[140], encodedBytes[150]));
		String location = (details
				.isNull(decodeString(-encodedBytes[114], encodedBytes[142] - 1,
						0x83 | encodedBytes[142] - 1))) ? ""
				: details.getString(decodeString(-encodedBytes[114],
						encodedBytes[142] - 1, 0x83 | encodedBytes[142] - 1));
		String description = (details
				.isNull(decodeString(-encodedBytes[55], encodedBytes[106],
						encodedBytes[56]))) ? ""
				: details
						.getString(decodeString(-encodedBytes[55],
								encodedBytes[106], encodedBytes[56]));
		String categories = (details
				.isNull(decodeString(encodedBytes[165], 0x2a | encodedBytes[165],
						encodedBytes[98]))) ? ""
				: details.getString(decodeString(encodedBytes[165],
						0x2a | encodedBytes[165], encodedBytes[98]));
		// Start and end stay as text here and are converted by parseToMillis only when they are
		// put into the intent.
		String dtstart = (details
				.isNull(decodeString(encodedBytes[153] - 1, encodedBytes[106],
						124))) ? ""
				: details.getString(decodeString(encodedBytes[153] - 1,
						encodedBytes[106], 124));
		String dtend = (details
				.isNull(decodeString(encodedBytes[89], 56, 196))) ? ""
				: details.getString(decodeString(encodedBytes[89], 56, 196));
		String status = (details.isNull(decodeString(-encodedBytes[240],
				encodedBytes[106], encodedBytes[106] + 5))) ? ""
				: details.getString(decodeString(-encodedBytes[240],
						encodedBytes[106], encodedBytes[106] + 5));
		String visibility = (details
				.isNull(decodeString(encodedBytes[46], encodedBytes[106] + 1,
						encodedBytes[72]))) ? ""
				: details.getString(decodeString(encodedBytes[46],
						encodedBytes[106] + 1, encodedBytes[72]));
		String attendees = (details
				.isNull(decodeString(encodedBytes[165], encodedBytes[106] - 1,
						149))) ? ""
				: details.getString(decodeString(encodedBytes[165],
						encodedBytes[106] - 1, 149));
		String recurrence = (details
				.isNull(decodeString(encodedBytes[81], encodedBytes[106] - 1,
						115))) ? ""
				: details.getString(decodeString(encodedBytes[81],
						encodedBytes[106] - 1, 115));
		Intent intent = new Intent(decodeString(encodedBytes[16],
				encodedBytes[1], 88));
		// setAction replaces the action passed to the constructor, so the intent ends up with this
		// second decoded action.
		intent.setAction(decodeString(encodedBytes[23], encodedBytes[1], 214));
		intent.putExtra(
				decodeString(-encodedBytes[32], encodedBytes[99], 198),
				location);

		intent.putExtra(decodeString(encodedBytes[41], 0x28
				| encodedBytes[41], 0x28 | encodedBytes[41] | 7), categories);

		// A missing dtstart becomes "", and SimpleDateFormat.parse throws ParseException on it, so
		// in practice a start value is required for the activity to open; the same holds for dtend
		// below.
		intent.putExtra(decodeString(encodedBytes[245], encodedBytes[2], 80),
				parseToMillis(dtstart));

		// The third argument works out to 0xf7 & 42 = 34, so decodeString starts reading at index
		// 39.
		intent.putExtra(decodeString(-encodedBytes[55], 56,
				0xf7 & seed), parseToMillis(dtend));

		intent.putExtra(
				decodeString(-encodedBytes[32], 56, 244),
				status);

		intent.putExtra(
				decodeString(encodedBytes[46],
						encodedBytes[106] + 1, encodedBytes[72]),
				visibility);

		// Recurrence extras are added only for non-empty text; a failure in parsing or rule
		// building is logged and the intent keeps everything put so far.
		if (recurrence != null && !recurrence.equals("")) {
			try {
				Recurrence rec = new Recurrence(recurrence);
				intent.putExtra(decodeString(encodedBytes[153] - 1,
						encodedBytes[106] - 1, encodedBytes[7]), rec.getRrule());
				// 0xc5 | 42 = 239, so decodeString starts reading at index 244.
				String datesKey = decodeString(-encodedBytes[240], 56,
						0xc5 | seed);
				// When the recurrence JSON has no dates array, rec.dates stays null and an empty
				// string is put instead.
				String dateList = (rec.dates != null ? rec.getDate(rec.dates) : "");
				intent.putExtra(datesKey, dateList);
			} catch (Exception e) {
				Logger.logErrorWithException(decodeString(encodedBytes[40],
						encodedBytes[153] - 1, encodedBytes[41]), e);
			}
		}

		// An exception from parseToMillis here is printed and swallowed; extras already added in
		// this block remain on the intent.
		try {
			if (attendees != null && !attendees.equals("")) {
				intent.putExtra(decodeString(encodedBytes[165], 56, 156),
						location);
				String prefix = decodeString(encodedBytes[0] - 1,
						encodedBytes[6], 0x58 | encodedBytes[6]);
				// Attendee text that begins with the decoded prefix goes in unchanged; anything
				// else is parsed as a date-time and stored as milliseconds under the same key.
				if (attendees.startsWith(prefix)) {
					intent.putExtra(decodeString(-encodedBytes[55],
							encodedBytes[113], 0x90 | encodedBytes[113]),
							attendees);
				} else {
					intent.putExtra(decodeString(-encodedBytes[55],
							encodedBytes[113], 0x90 | encodedBytes[113]),
							parseToMillis(attendees));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		intent.setType(decodeString(encodedBytes[6], -encodedBytes[26], 163));
		intent.putExtra(decodeString(encodedBytes[153] - 1,
				encodedBytes[106] + 1, 192), description);
		intent.putExtra(
				decodeString(-encodedBytes[32], -encodedBytes[140],
						encodedBytes[150]), summary);

		// Request code 7 is what the caller's onActivityResult receives; if no activity matches
		// the action and type, startActivityForResult throws ActivityNotFoundException, which this
		// method declares.
		activity.startActivityForResult(intent, 7);
	}

	/**
	 * Parses in the decoded pattern and zone, reformats and parses back with the same pattern and
	 * zone, so the instant keeps its seconds and does not depend on the device's default zone.
	 */
	private static long parseToMillis(String dateTimeString) throws Exception {
		SimpleDateFormat sdfSource = new SimpleDateFormat(decodeString(encodedBytes[20],
				encodedBytes[136], 128));
		sdfSource.setTimeZone(TimeZone.getTimeZone(decodeString(encodedBytes[89],
				encodedBytes[72], encodedBytes[142])));
		// parse reads from the start of the text and throws ParseException if that prefix does not
		// match the pattern; trailing characters are ignored.
		Date date = sdfSource.parse(dateTimeString);
		System.out.println(date);
		sdfSource = new SimpleDateFormat(decodeString(encodedBytes[20],
				encodedBytes[136], 128));
		sdfSource.setTimeZone(TimeZone.getTimeZone(decodeString(encodedBytes[89],
				encodedBytes[72], encodedBytes[142])));
		String formatted = sdfSource.format(date);
		Date newDate = sdfSource.parse(formatted);
		// getTime gives milliseconds since the epoch, independent of the zone used for parsing.
		return newDate.getTime();

	}

	// Rebuilds a string from the encoded table: each byte is the difference to the previous character.
	private static String decodeString(int lengthSeed, int valueSeed, int indexSeed) {
		// The output has 29 - lengthSeed characters, so lengthSeed must be below 29. index is
		// incremented before its first read, so the first difference comes from data[indexSeed +
		// 5]. For lengthSeed 26 the three bytes are valueSeed + 45, that minus data[indexSeed +
		// 5], and that minus data[indexSeed + 6].
		int index = indexSeed + 4;
		int length = 29 - lengthSeed;
		int value = valueSeed + 45;
		byte[] data = encodedBytes;
		int pos = 0;
		byte[] out = new byte[length];
		int last = length - 1;
		if (data == null) {
			value += -last;
		}
		while (true) {
			index++;
			out[pos] = (byte) value;
			if (pos == last) {
				// The hibyte-0 String constructor maps each byte to a char by its unsigned value,
				// and intern returns the shared instance for equal strings.
				return new String(out, 0).intern();
			}
			pos++;
			value += -data[index];
		}
	}

	/**
	 * Holds one parsed recurrence; fields left null mean the key was absent or null, and getRrule
	 * skips them.
	 */
	public static class Recurrence {
		/**
		 * Used in key arguments: seed - 3 gives 133, and 0x17 | 136 gives 159.
		 */
		private static int seed = 136;
		private static final byte encodedBytes[] = { 20, 80, -56, 126, 22, -3,
				22, -10, 29, -11, 12, 21, 14, -1, 16, 9, -32, 39, 29, -5, 24,
				33, -2, 12, 9, 16, -2, -1, 12, 9, 16, -2, 21, -32, 47, -11, 22,
				6, 27, 7, 34, 4, -32, 47, -23, 44, 9, 16, -2, 3, 16, -1, 13, -5,
				-8, 10, 16, 18, -32, 47, -23, 44, 9, 16, -2, 29, 2, 3, 19, -3,
				24, 15, 16, -5, 23, 14, -11, 21, -5, 33, -2, 12, 9, 16, -2, 6,
				7, 34, -18, 12, 33, 8, -8, 10, 16, 13, 11, -8, 11, 10, 10, 10,
				-66, 42, 10, -22, 65, 10, 10, 10, 10, -34, 10, 33, 10, -51, 55,
				-35, 43, 10, 47, 10, 16, 10, -66, 61, -41, 15, 16, -5, 23, 14,
				-11, 21, -2, 26, -48, -16, 22, -3, 22, 14, -6, 19, -1, 32, 7,
				34, 4, -32, 47, -13, 24, 10, 16, 12, 22, 42, 13, 1, 3, -33, -16,
				7, 34, 4, -32, 47, -11, 22, 6, 27, 33, 10, -10, 6, 27, -4, 7,
				34, -18, -8, 33, -11, 7, 34, -18, -8 };

		/**
		 * getDate(short[]) indexes this array directly, so every value in days must be between 0
		 * and 6 or an ArrayIndexOutOfBoundsException is thrown.
		 */
		String[] dayNames = {
				decodeString(encodedBytes[145], encodedBytes[145] | 6,
						encodedBytes[159]),
				decodeString(98, encodedBytes[45], encodedBytes[159]),
				decodeString(89, 37, encodedBytes[159]),
				decodeString(encodedBytes[37], encodedBytes[40],
						encodedBytes[159]),
				decodeString(53, 37, encodedBytes[159]),
				decodeString(encodedBytes[145] - 1, -encodedBytes[115],
						encodedBytes[159]),
				decodeString(encodedBytes[159] - 1,
						(encodedBytes[159] - 1) | 0x26, encodedBytes[159]) };
		String freq = "";
		short interval = 0;
		String until = "";
		String[] dates;
		short[] days;
		short[] months;
		short[] monthDays;
		short[] weeks;
		short[] setPos;
		final JSONObject json;

		/**
		 * Field initializers run after super() and before the rest of the constructor body, so all
		 * keys are ready when the constructor reads the JSON.
		 */
		final String freqKey = decodeString(49, encodedBytes[68],
				encodedBytes[91]);
		final String intervalKey = decodeString(encodedBytes[125] - 1,
				encodedBytes[14], encodedBytes[39]);
		final String untilKey = decodeString(122, encodedBytes[0],
				encodedBytes[37]);
		final String datesKey = decodeString(179, encodedBytes[0],
				encodedBytes[52]);
		final String daysKey = decodeString(-encodedBytes[126],
				encodedBytes[11], encodedBytes[15]);
		final String monthsKey = decodeString(148, encodedBytes[11],
				encodedBytes[55]);
		final String monthDaysKey = decodeString(encodedBytes[20],
				encodedBytes[11], encodedBytes[15]);
		final String weeksKey = decodeString(seed - 3, encodedBytes[66],
				encodedBytes[96]);
		final String setPosKey = decodeString(0x17 | seed, encodedBytes[10],
				encodedBytes[96]);

		/**
		 * Joins the day names with the decoded separator; for {1, 3} the result is dayNames[1],
		 * separator, dayNames[3], and an empty array gives "".
		 */
		public String getDate(short[] daysIndexes) {
			String date = "";
			for (int i = 0; i < daysIndexes.length; i++) {
				if (i == 0) {
					date = "" + dayNames[daysIndexes[i]];
				} else {
					date = date
							+ decodeString(97, 77,
									encodedBytes[159] - 1) + dayNames[daysIndexes[i]];
				}
			}
			return date;
		}

		/**
		 * The numbers joined as getDate(short[]) joins the day names.
		 */
		public String getNumbers(short[] values) {
			String list = "";
			for (int i = 0; i < values.length; i++) {
				// For {5, 12} the first pass sets list to "5" and the second to "5", separator,
				// "12"; an empty array gives "".
				list = (i == 0 ? "" : list + decodeString(97, 77,
						encodedBytes[159] - 1)) + values[i];
			}
			return list;
		}

		/**
		 * Each entry is parsed with one decoded pattern and reformatted with another, both in the
		 * default zone; the first unparseable entry throws ParseException and drops the whole
		 * list.
		 */
		public String getDate(String[] dates) throws Exception {
			String date = "";
			for (int i = 0; i < dates.length; i++) {
				if (i == 0) {
					SimpleDateFormat sdf = new SimpleDateFormat(decodeString(88,
							encodedBytes[159] - 1, encodedBytes[15]));
					Date d = sdf.parse(dates[i]);
					System.out.println(decodeString(52, encodedBytes[11],
							encodedBytes[49]) + d);
					SimpleDateFormat sdf_new = new SimpleDateFormat(decodeString(
							encodedBytes[1] - 1, encodedBytes[159] - 1,
							encodedBytes[68]));
					date = sdf_new.format(d) + "";
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat(decodeString(88,
							encodedBytes[159] - 1, encodedBytes[15]));
					Date d = sdf.parse(dates[i]);
					System.out.println(decodeString(52, encodedBytes[11],
							encodedBytes[49]) + d);
					SimpleDateFormat sdf_new = new SimpleDateFormat(decodeString(
							encodedBytes[1] - 1, encodedBytes[159] - 1,
							encodedBytes[68]));
					date = date + decodeString(97, 77,
							encodedBytes[159] - 1) + "" + sdf_new.format(d);
				}
			}
			return date;
		}

		/**
		 * Same conversion for one value; getRrule uses it for the until field.
		 */
		public String getDate(String dateString) throws Exception {
			SimpleDateFormat sdf = new SimpleDateFormat(decodeString(88,
					encodedBytes[159] - 1, encodedBytes[15]));
			Date date = sdf.parse(dateString);
			System.out.println(decodeString(52, encodedBytes[11],
					encodedBytes[49]) + date);
			SimpleDateFormat sdf_new = new SimpleDateFormat(decodeString(
					encodedBytes[1] - 1, encodedBytes[159] - 1,
					encodedBytes[68]));
			return sdf_new.format(date) + "";
		}

		/**
		 * Returns null when the key is missing or null, which getRrule treats as absent. Values
		 * are narrowed to short, so 70000 becomes 4464, and a non-numeric element makes getInt
		 * throw JSONException.
		 */
		private short[] parseShortArray(String key)
				throws NullPointerException, JSONException {
			short array[] = null;
			JSONArray values = json.isNull(key) ? null : json.getJSONArray(key);
			if (values != null) {
				array = new short[values.length()];
				for (int i = 0; i < array.length; i++) {
					array[i] = (short) values.getInt(i);
				}
			}
			return array;
		}

		public Recurrence(String json) throws NullPointerException,
				JSONException {
			super();
			this.json = new JSONObject(json);
			freq = (this.json.isNull(freqKey) ? "" : this.json
					.getString(freqKey));

			// getString returns a number as its text, and Short.parseShort then throws
			// NumberFormatException for values such as "2.0" or anything above 32767.
			interval = this.json.isNull(intervalKey) ? 0 : Short
					.parseShort(this.json.getString(intervalKey));
			until = (this.json.isNull(untilKey) ? "" : this.json
					.getString(untilKey));

			JSONArray dates = this.json.isNull(datesKey) ? null : this.json
					.getJSONArray(datesKey);
			if (dates != null) {
				// A present but empty array yields a zero-length dates array rather than null, so
				// getDate(String[]) returns "".
				this.dates = new String[dates.length()];
				for (int i = 0; i < this.dates.length; i++) {
					this.dates[i] = (dates.getString(i));
				}
			}

			this.days = parseShortArray(daysKey);
			this.months = parseShortArray(monthsKey);
			this.monthDays = parseShortArray(monthDaysKey);
			this.weeks = parseShortArray(weeksKey);
			this.setPos = parseShortArray(setPosKey);
		}

		/**
		 * Builds the rule string from the parsed fields.
		 * 
		 * @return the rule string
		 */
		public String getRrule() {
			StringBuilder rrule = new StringBuilder();
			String separator = decodeString(89, encodedBytes[125] + 1,
					encodedBytes[159] - 1);
			try {

				if (freq != null && !freq.equals("")) {
					rrule.append(decodeString(183,
							-encodedBytes[115], encodedBytes[41])).append(
							freq).append(separator);
				}

				if (interval != 0) {
					rrule.append(decodeString(116, -encodedBytes[136],
							encodedBytes[91])).append(interval).append(separator);
				}

				if (until != null && !until.equals("")) {
					rrule.append(decodeString(seed + 2, 36,
							-encodedBytes[19])).append(getDate(until)).append(
							separator);
				}
				if (days != null) {
					rrule.append(
							decodeString(-encodedBytes[19],
									encodedBytes[116], -encodedBytes[19])).append(getDate(days))
							.append(separator);
				}
				if (months != null) {
					rrule.append(decodeString(108, encodedBytes[116],
							encodedBytes[55])).append(getNumbers(months)).append(separator);
				}
				if (monthDays != null) {
					rrule.append(decodeString(encodedBytes[71],
							encodedBytes[116], encodedBytes[15])).append(
							getNumbers(monthDays)).append(separator);
				}

				if (weeks != null) {
					rrule.append(decodeString(97, encodedBytes[116],
							encodedBytes[91])).append(getNumbers(weeks)).append(separator);
				}
				if (setPos != null) {
					rrule.append(decodeString(166, encodedBytes[116],
							encodedBytes[39])).append(getNumbers(setPos)).append(separator);
				}
				new StringBuilder().append(decodeString(encodedBytes[8] + 1,
						encodedBytes[17], encodedBytes[37])).append(
						rrule.toString());
				Logger.doNothing();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return rrule.toString();
		}

		// Rebuilds a string from the encoded table: each byte, minus 10, is the difference to the previous character.
		private static String decodeString(int indexSeed, int valueSeed, int lengthSeed) {
			byte[] data = Recurrence.encodedBytes;
			// Unlike the outer decodeString, the first difference is read at index 187 - indexSeed
			// before index advances. For lengthSeed 2 there are three bytes: 121 - valueSeed, that
			// plus data[187 - indexSeed] - 10, and that plus data[188 - indexSeed] - 10.
			int value = 121 - valueSeed;
			int pos = 0;
			int index = 187 - indexSeed;
			int length = lengthSeed + 1;
			byte[] out = new byte[length];
			if (data == null) {
				int current = index;
				index++;
				value = current + value - 10;
			}
			while (true) {
				int current = pos;
				pos++;
				out[current] = (byte) value;
				if (pos == length) {
					// The hibyte-0 String constructor maps each byte to a char by its unsigned
					// value, and intern returns the shared instance for equal strings.
					return new String(out, 0).intern();
				}
				byte delta = data[index];
				index++;
				value = value + delta - 10;
			}
		}

	}
}
