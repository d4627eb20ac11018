package com.valmera.gold_valley_zavod;

/**
 * Formats a number text for display: the integer part is grouped by thousands with spaces and the
 * decimal part is kept as typed, so "1234567.5" gives "1 234 567.5" and "1234." gives "1 234.".
 * Spaces are removed and a comma is read as the decimal point first, so a text shown earlier can
 * be passed in again; callers parse the result after .replace(" ", "").replace(",", ".").
 */
public class Decimal_formatter {

    public static String getDecimalFormattedString(String value) {
        if (value == null) {
            return "";
        }
        String s = value.replace(" ", "").replace("\u00A0", "").replace(",", ".");
        String sign = "";
        if (s.startsWith("-") || s.startsWith("+")) {
            sign = s.substring(0, 1);
            s = s.substring(1);
        }
        int nuqta = s.indexOf('.');
        String butun = nuqta < 0 ? s : s.substring(0, nuqta);
        String kasr = nuqta < 0 ? "" : s.substring(nuqta);
        // Anything but digits with at most one point (e.g. "NaN") is returned unchanged.
        if (!butun.matches("\\d*") || !kasr.matches("(\\.\\d*)?")) {
            return value;
        }
        StringBuilder natija = new StringBuilder(sign);
        // A point typed into an empty field gives "0.", which parses.
        if (butun.isEmpty() && !kasr.isEmpty()) {
            natija.append('0');
        }
        for (int i = 0; i < butun.length(); i++) {
            if (i > 0 && (butun.length() - i) % 3 == 0) {
                natija.append(' ');
            }
            natija.append(butun.charAt(i));
        }
        return natija.append(kasr).toString();
    }
}
