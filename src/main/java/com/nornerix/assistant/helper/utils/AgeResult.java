package com.nornerix.assistant.helper.utils;

/**
 * An age in whole years, as TimeUtils.calAge works it out.
 */
public class AgeResult {
    private final int years;

    public AgeResult(int years) {
        this.years = years;
    }

    public int getYears() {
        return years;
    }
}
