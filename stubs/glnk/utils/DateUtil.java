// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** Parses s with the SimpleDateFormat pattern, in the default locale and time zone. */
    public static Date getDateFromString(String s, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(s);
    }
}
