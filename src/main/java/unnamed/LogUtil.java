/*
 * Writes info-level log lines under a fixed tag, each prefixed with the class, method, file and
 * line of the code that called the logger, read from a fresh stack trace.
 */
package unnamed;

import android.util.Log;

public final class LogUtil {
	public static int logInfo(String msg) {
		return Log.i("KBattery", formatMessage(null, msg));
	}

	public static String formatMessage(String tag, String msg) {
		StringBuilder stringBuilder = new StringBuilder();

		if (tag == null) {
			stringBuilder.append("[PLACE] ").append(callerPlace()).append("[MESSAGE] ").append(msg).append("\n ");
		} else {
			stringBuilder.append("[PLACE] ").append(callerPlace()).append("[").append(tag).append("]").append(msg);
		}

		return stringBuilder.toString();
	}

	/**
	 * 获取调用log.出该log的地址,在[PLACE]出打印
	 *
	 * @return String
	 */
	private static String callerPlace() {
		StringBuilder callerPlace = new StringBuilder();
		StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
		if (stackTraceElements.length <= 3) {
			return "";
		}

		// Frame 3 is the caller of logInfo, since frames 0 to 2 are callerPlace, formatMessage and
		// logInfo; when formatMessage is called directly, frame 3 is that caller's caller.
		callerPlace.append("at ").append(stackTraceElements[3].getClassName()).append(".").append(stackTraceElements[3].getMethodName())
				.append("(").append(stackTraceElements[3].getFileName()).append(":").append(stackTraceElements[3].getLineNumber())
				.append(")\n");

		return callerPlace.toString();
	}
}
