package com.nornerix.assistant.helper.util;

import java.util.Arrays;
import java.util.List;

/**
 * 会员类型：名称与服务器上的类型代码互换，代码即下标（"0" 永久）
 */
public class VipTypeUtil {
    private static final List<String> NAMES = Arrays.asList("永久会员", "年度会员", "月度会员");

    public static String getVipTypeCode(String name) {
        return String.valueOf(NAMES.indexOf(name));
    }

    public static String getVipName(String code) {
        for (int i = 0; i < NAMES.size(); i++) {
            if (String.valueOf(i).equals(code)) {
                return NAMES.get(i);
            }
        }
        return "";
    }
}
