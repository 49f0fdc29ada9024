package com.velmetro.mraid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventTest {

	/** The number lists go into the rule as numbers, not as the arrays' identity text. */
	@Test
	public void ruleListsTheMonthsAndWeeks() throws Exception {
		CalendarEvent.Recurrence recurrence = new CalendarEvent.Recurrence("{}");
		recurrence.months = new short[] { 3, 11 };
		recurrence.weeks = new short[] { 42 };
		String rule = recurrence.getRrule();
		assertFalse(rule.contains("[S@"));
		assertTrue(rule.contains("11") && rule.contains("42"));
	}
}
