/*
 * Checks DateUtil's range test, its signed day count and its end-of-month value, using dates built
 * at local midnight.
 */
package com.dornera.soilparamsdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornera.soilparamsdetection.util.DateUtil;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class DateUtilTest {

    /**
     * Builds the date from the system zone, so the expected values hold whatever zone the test
     * machine uses.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        return Date.from(LocalDate.of(year, month, dayOfMonth).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void betweenAndDaysBetweenAcrossAYearEnd() {
        assertTrue(DateUtil.between(day(2026, 12, 31), day(2026, 12, 1), day(2027, 1, 2)));
        assertFalse(DateUtil.between(day(2027, 1, 3), day(2026, 12, 1), day(2027, 1, 2)));
        // The count is signed: one step forward across the new year gives 1, and the same pair
        // reversed gives -1.
        assertEquals(1, DateUtil.daysBetween(day(2026, 12, 31), day(2027, 1, 1)));
        assertEquals(-1, DateUtil.daysBetween(day(2027, 1, 1), day(2026, 12, 31)));
    }

    @Test
    public void lastDayOfMonthIsItsLastMillisecond() {
        LocalDate end = LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth());
        // The expected value is midnight after the month's last day minus one millisecond, which
        // is 23:59:59.999 on that day.
        assertEquals(Date.from(end.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant()).getTime() - 1,
                DateUtil.lastDayOfMonth().getTime());
    }
}
