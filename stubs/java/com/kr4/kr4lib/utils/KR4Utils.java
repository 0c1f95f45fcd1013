// Stand-in for the outside library kr4lib (class com.kr4.kr4lib.utils.KR4Utils), which no registry
// serves. Written for this project from its callers, with only the members they use.
package com.kr4.kr4lib.utils;

public class KR4Utils {

    /**
     * The English ordinal suffix alone, without the number: 1 -> "st", 2 -> "nd", 3 -> "rd",
     * 4 -> "th", 11, 12 and 13 -> "th", 21 -> "st", 22 -> "nd", 23 -> "rd".
     */
    public static String getOrdinalSuffix(int number) {
        int lastTwo = Math.abs(number) % 100;
        if (lastTwo >= 11 && lastTwo <= 13)
            return "th";
        switch (lastTwo % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
