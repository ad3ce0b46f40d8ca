/*
 * Tests the age screen: opening the date dialog from the date field, confirming a date, showing it
 * in the field, and pressing calculate to show virtual age (full years plus one) and full age.
 * Expected texts come from Period.between against today, so they stay right as time passes. The
 * last test checks TimeUtils.calAge directly on fixed dates.
 */
package com.nornerix.assistant.helper.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.activity.AgenumActivity;
import com.nornerix.assistant.helper.ad.AdSdkHelper;
import com.nornerix.assistant.helper.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class AgenumActivityTest {
    private AgenumActivity activity;

    @Before
    public void setUp() {
        // Initialised before the screen is built in each test.
        AdSdkHelper.init();
        activity = Robolectric.buildActivity(AgenumActivity.class).setup().get();
    }

    private DatePickerDialog openPicker() {
        activity.findViewById(R.id.tv_time).performClick();
        // The dialog is taken as the latest one shown, so no other dialog may open between the
        // click and this call.
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    private void confirm(DatePickerDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm click before the test reads
        // the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String calculate() {
        activity.findViewById(R.id.btn_calculate).performClick();
        return ((TextView) activity.findViewById(R.id.sun)).getText().toString();
    }

    private static String ages(LocalDate birth) {
        // Only completed years count; for a birth on 2000-03-07, a day on 2020-03-06 gives 19 and
        // 2020-03-07 gives 20.
        int years = Period.between(birth, LocalDate.now()).getYears();
        // Must match the screen text exactly, newline included.
        return "虚岁为:" + (years + 1) + "岁\n周岁为:" + years + "岁";
    }

    @Test
    public void pickedBirthDateGivesVirtualAndFullAge() {
        DatePickerDialog dialog = openPicker();
        // The picker opens on 1991-11-11; DatePicker months run 0..11.
        assertEquals(1991, dialog.getDatePicker().getYear());
        assertEquals(10, dialog.getDatePicker().getMonth());
        assertEquals(11, dialog.getDatePicker().getDayOfMonth());
        confirm(dialog);
        // The field shows year, then the 1-based month, then the day, each followed by 年, 月 and 日.
        assertEquals("1991 年 11 月 11 日", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(ages(LocalDate.of(1991, 11, 11)), calculate());
    }

    @Test
    public void calculateWithoutDateAsksForIt() {
        calculate();
        assertEquals("请先输入出生日期", ShadowToast.getTextOfLatestToast());
        // Without a date, the result view stays empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.sun)).getText().toString());
    }

    @Test
    public void singleDigitMonthAndDayArePadded() {
        DatePickerDialog dialog = openPicker();
        dialog.updateDate(2000, 2, 7);
        confirm(dialog);
        // Month index 2 shows as 3, and no leading zero is added to month or day.
        assertEquals("2000 年 3 月 7 日", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(ages(LocalDate.of(2000, 3, 7)), calculate());
    }

    @Test
    public void yearCountsFromTheBirthdayOn() {
        GregorianCalendar birth = new GregorianCalendar(1991, 10, 11);
        // GregorianCalendar months are 0-based, so 10 is November. A day before the thirtieth
        // birthday gives 29, the birthday itself gives 30, and a January date before it gives 29.
        assertEquals(29, TimeUtils.calAge(birth.getTime(), new GregorianCalendar(2021, 10, 10).getTime()).getYears());
        assertEquals(30, TimeUtils.calAge(birth.getTime(), new GregorianCalendar(2021, 10, 11).getTime()).getYears());
        assertEquals(29, TimeUtils.calAge(birth.getTime(), new GregorianCalendar(2021, 0, 20).getTime()).getYears());
    }
}
