/*
 * Turns a double amount into rupee and paise words. It first rounds to whole paise, then
 * recursively splits the rupees at crore, lakh, thousand and hundred boundaries, joining the
 * pieces with single spaces.
 */
package com.garbevia.easyWeight.service;

/**
 * Writes an amount in words as an Indian document does: rupees grouped in crore, lakh, thousand
 * and hundred, then paise, e.g. 125000.5 gives "Rupees One Lakh Twenty Five Thousand and Fifty
 * Paise Only".
 */
public class NumberToWords {

    private static final String[] UNITS = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
            "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    public static String convertToWords(double amount) {
        // Rounding to whole paise first removes floating-point residue: 99.999 becomes 10000
        // paise, which reads as One Hundred rupees with no paise. Math.abs drops the sign, so a
        // negative amount reads like its positive value.
        long paiseTotal = Math.round(Math.abs(amount) * 100);
        long rupees = paiseTotal / 100;
        long paise = paiseTotal % 100;
        // inWords gives no word for 0, so zero rupees is spelled out here.
        String words = "Rupees " + (rupees == 0 ? "Zero" : inWords(rupees));
        if (paise > 0) {
            words += " and " + inWords(paise) + " Paise";
        }
        return words + " Only";
    }

    /**
     * Each branch writes the leading part, then recurses on the remainder through join. For
     * 125000, the lakh branch gives One Lakh, and the remainder 25000 becomes Twenty Five
     * Thousand. Counts of 100 crore or more recurse on the crore count itself, so 1000000000 reads
     * One Hundred Crore.
     */
    private static String inWords(long number) {
        if (number >= 10000000) {
            return join(inWords(number / 10000000) + " Crore", number % 10000000);
        }
        if (number >= 100000) {
            return join(inWords(number / 100000) + " Lakh", number % 100000);
        }
        if (number >= 1000) {
            return join(inWords(number / 1000) + " Thousand", number % 1000);
        }
        if (number >= 100) {
            // number is between 100 and 999 here, so number/100 is 1 to 9 and indexes UNITS
            // directly.
            return join(UNITS[(int) (number / 100)] + " Hundred", number % 100);
        }
        if (number >= 20) {
            // For 20 to 99, TENS gives the tens word and join adds the unit, so 47 gives Forty
            // Seven. Below 20, UNITS covers every value.
            return join(TENS[(int) (number / 10)], number % 10);
        }
        return UNITS[(int) number];
    }

    /**
     * A zero remainder is left out, so round values such as 2000 do not end with a stray space.
     */
    private static String join(String head, long rest) {
        return rest == 0 ? head : head + " " + inWords(rest);
    }
}
