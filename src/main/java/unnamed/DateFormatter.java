/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern, building a new formatter on each
 * call.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 格式化时间
 */
public final class DateFormatter {
	public static String formatDate(long time, String pattern) {
		return (new SimpleDateFormat(pattern)).format(new Date(time));
	}
}
