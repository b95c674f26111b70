package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarToolTest {

	// Iranian y, m, d and Gregorian y, m, d: new years, leap days of both calendars, the first
	// 30-day month.
	static final int[][] KNOWN = { { 1403, 1, 1, 2024, 3, 20 }, { 1404, 1, 1, 2025, 3, 21 }, { 1403, 12, 30, 2025, 3, 20 },
			{ 1399, 12, 30, 2021, 3, 20 }, { 1402, 12, 10, 2024, 2, 29 }, { 1403, 7, 1, 2024, 9, 22 }, { 1405, 9, 25, 2026, 12, 16 } };

	@Test
	public void convertsKnownDatesBothWays() {
		Locale before = Locale.getDefault();
		// The app runs under Persian, where formatted numbers would not parse back.
		Locale.setDefault(new Locale("fa"));
		try {
			for (int[] k : KNOWN) {
				CalendarTool c = new CalendarTool();
				c.setIranianDate(k[0], k[1], k[2]);
				assertEquals(k[3] + "/" + k[4] + "/" + k[5], c.getGregorianDate());
				c.setGregorianDate(k[3], k[4] - 1, k[5]);
				assertEquals(k[0] + "/" + k[1] + "/" + k[2], c.getIranianDate());
			}
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void everyDayGoesThereAndBack() {
		Calendar day = new GregorianCalendar(1990, Calendar.JANUARY, 1);
		while (day.get(Calendar.YEAR) < 2060) {
			CalendarTool c = new CalendarTool();
			c.setGregorianDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			String[] d = c.getIranianDate().split("/");
			c.setIranianDate(Integer.valueOf(d[0]), Integer.valueOf(d[1]), Integer.valueOf(d[2]));
			assertEquals(day.get(Calendar.YEAR) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH), c.getGregorianDate());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
}
