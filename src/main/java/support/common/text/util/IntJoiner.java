/*
 * Joins an int array into one string, placing the separator only between neighbouring values.
 */
package support.common.text.util;

public class IntJoiner {
    /**
     * {1, 2, 3} with "," gives "1,2,3"; an empty array gives "".
     */
    public static String join(CharSequence separator, int[] values) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // The separator goes before every value but the first, so there is none at either end.
            if (i > 0)
                s.append(separator);
            s.append(values[i]);
        }
        return s.toString();
    }
}
