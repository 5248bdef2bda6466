/*
 * Formats a distance given in kilometres as a short label: metric when unit is 0, miles for any
 * other value.
 */
package cz.drasatia.webkamery.util;

public class DistanceFormatter {

    public static String format(double dist, int unit) {
        if (unit == 0) {
            /* metric system */
            Double d = dist;
            Long l = -1L;
            String unitString = "km";
            // Below 1 km it rounds to whole hundreds of metres, so 0.46 gives 5 × 100 = "500m".
            // From 1 to 10 km it keeps one decimal, so 3.14 gives "3.1km". Beyond that, 12.6 gives
            // "13km".
            if (d < 1) {
                l = Math.round(d * 10) * 100;
                unitString = "m";
            } else if (d < 10) {
                d = (double) Math.round(d * 10);
                d /= 10;
            } else {
                l = Math.round(d);
            }

            return (l >= 0) ? l + unitString : d + unitString;
        } else {
            // miles
            double miles = 0.621371192 * dist;
            // Above 10 miles the value is rounded to a whole number but still printed with one
            // decimal, e.g. "12.0mi"; the default locale sets the decimal separator.
            if (miles > 10)
                return String.format("%.1f", (double) Math.round(miles)) + "mi";
            else
                return String.format("%.1f", miles) + "mi";
        }
    }

}
