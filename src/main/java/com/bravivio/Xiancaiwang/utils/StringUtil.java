/*
 * Appends platform, latitude, longitude and device ID query parameters to a URL, taking the
 * coordinates from SPUtils preferences and logging the built result.
 */
package com.bravivio.Xiancaiwang.utils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;

public class StringUtil {
    public static String createUrl(String url) {
        // A null URL, or one that already carries "token=", is returned as is, with no parameters
        // added.
        if (url == null || url.contains("token=")) {
            return url;
        }
        String format;
        // Joins with & when a query string already exists, otherwise starts one with ?; for
        // example "a?b=1" becomes "a?b=1&eq=android&lat=...".
        if (url.contains("?")) {
            format = String.format("%1$s&eq=android&lat=%2$s&lng=%3$s&device=%4$s", url, getLat(), getLng(), DeviceIDHelper.getUniquePsuedoID());
        } else {
            format = String.format("%1$s?eq=android&lat=%2$s&lng=%3$s&device=%4$s", url, getLat(), getLng(), DeviceIDHelper.getUniquePsuedoID());
        }
        LogUtils.d("buildUrl",format);
        return format;
    }

    /**
     * A missing saved coordinate yields an empty string, so the URL gets "lng=" with no value.
     */
    private static String getLng() {
        return SPUtils.getInstance().getString("lng", "");
    }

    private static String getLat() {
        return SPUtils.getInstance().getString("lat", "");
    }
}
