package com.nornerix.assistant.helper.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalUtil {

    /**
     * value / divisor, rounded half up to scale decimals, e.g. divide(38, 365, 2) = "0.10".
     */
    public static String divide(double value, int divisor, int scale) {
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP).toPlainString();
    }
}
