/*
 * Adds and removes the grouping spaces of a code number; normalize undoes format.
 */
package brameza.commerce.utils;

/**
 * Shows a code number in groups of four, as "1234 5678 9012".
 */
public class CardNumberFormatter {

    public static String normalize(String number) {
        return number.replace(" ", "");
    }

    public static String format(String number) {
        // Adds a space after each full group of four that has more characters after it: 20 digits
        // give "1234 5678 9012 3456 7890", and "123456" gives "1234 56".
        return number.replaceAll("(.{4})(?=.)", "$1 ");
    }
}
