package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 格式化时间
 */
public final class DateFormatter {
	public static String formatDate(long l, String s) {
		return (new SimpleDateFormat(s)).format(new Date(l));
	}
}
