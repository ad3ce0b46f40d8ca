package com.nornerix.assistant.helper.utils;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * Whole years from birth to now. The year counts from the birthday itself, e.g. born
     * 1991-11-11 gives 29 on 2021-11-10 and 30 on 2021-11-11.
     */
    public static AgeResult calAge(Date birth, Date now) {
        Calendar from = Calendar.getInstance();
        from.setTime(birth);
        Calendar to = Calendar.getInstance();
        to.setTime(now);
        int years = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        // Birthday not reached yet this year.
        if (to.get(Calendar.MONTH) < from.get(Calendar.MONTH)
                || to.get(Calendar.MONTH) == from.get(Calendar.MONTH)
                && to.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) {
            years--;
        }
        return new AgeResult(years);
    }
}
