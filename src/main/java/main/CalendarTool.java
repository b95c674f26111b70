package main;

/**
 * Converts dates between the Iranian (Jalali) and the Gregorian calendars. Dates are read back as
 * "y/m/d" with 1-based months and days, written with ASCII digits whatever the default locale.
 */
public class CalendarTool
{
	private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

	private int gYear, gMonth, gDay;
	private int iYear, iMonth, iDay;

	/**
	 * @param month 1 to 12, Farvardin being 1
	 */
	public void setIranianDate(int year, int month, int day)
	{
		iYear = year;
		iMonth = month;
		iDay = day;
		// Days from a fixed epoch, counted through 33-year cycles of eight leap years each.
		int y = year + 1595;
		int days = -355668 + 365 * y + (y / 33) * 8 + ((y % 33) + 3) / 4 + day
				+ (month < 7 ? (month - 1) * 31 : (month - 7) * 30 + 186);
		gYear = 400 * (days / 146097);
		days %= 146097;
		if (days > 36524)
		{
			gYear += 100 * (--days / 36524);
			days %= 36524;
			if (days >= 365)
				days++;
		}
		gYear += 4 * (days / 1461);
		days %= 1461;
		if (days > 365)
		{
			gYear += (days - 1) / 365;
			days = (days - 1) % 365;
		}
		boolean leap = (gYear % 4 == 0 && gYear % 100 != 0) || gYear % 400 == 0;
		int[] monthLengths = { 31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		gDay = days + 1;
		for (gMonth = 1; gMonth < 12 && gDay > monthLengths[gMonth - 1]; gMonth++)
			gDay -= monthLengths[gMonth - 1];
	}

	/**
	 * @param month 0 to 11, as java.util.Calendar.MONTH gives it
	 */
	public void setGregorianDate(int year, int month, int day)
	{
		gYear = year;
		gMonth = month + 1;
		gDay = day;
		int y = gMonth > 2 ? year + 1 : year;
		int days = 355666 + 365 * year + (y + 3) / 4 - (y + 99) / 100 + (y + 399) / 400 + day
				+ GREGORIAN_DAYS_BEFORE_MONTH[month];
		iYear = -1595 + 33 * (days / 12053);
		days %= 12053;
		iYear += 4 * (days / 1461);
		days %= 1461;
		if (days > 365)
		{
			iYear += (days - 1) / 365;
			days = (days - 1) % 365;
		}
		if (days < 186)
		{
			iMonth = 1 + days / 31;
			iDay = 1 + days % 31;
		}
		else
		{
			iMonth = 7 + (days - 186) / 30;
			iDay = 1 + (days - 186) % 30;
		}
	}

	public String getGregorianDate()
	{
		return gYear + "/" + gMonth + "/" + gDay;
	}

	public String getIranianDate()
	{
		return iYear + "/" + iMonth + "/" + iDay;
	}
}
