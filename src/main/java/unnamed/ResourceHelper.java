/*
 * Looks up resource ids by name and type. The package name comes from the context, so ids resolve
 * against whichever app runs the code. Every typed getter and every alias ends in one
 * getIdentifier call.
 */
package unnamed;

import android.content.Context;

/**
 * 按名字查找资源 id（资源在宿主应用的包中），找不到时为 0。
 */
public final class ResourceHelper {

	private static int find(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists, so callers must
		// check for 0 before using the id.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** layout */
	public static int getLayoutId(Context context, String name) {
		return find(context, name, "layout");
	}

	/** string */
	public static int getStringId(Context context, String name) {
		return find(context, name, "string");
	}

	/** drawable */
	public static int getDrawableId(Context context, String name) {
		return find(context, name, "drawable");
	}

	/** id */
	public static int getViewId(Context context, String name) {
		return find(context, name, "id");
	}

	/**
	 * This alias and the ones after it return exactly what getLayoutId, getViewId, getStringId or
	 * getDrawableId return.
	 */
	public static int getLayout(Context context, String name) {
		return getLayoutId(context, name);
	}

	public static int getLayoutRes(Context context, String name) {
		return getLayoutId(context, name);
	}

	public static int getId(Context context, String name) {
		return getViewId(context, name);
	}

	public static int getIdRes(Context context, String name) {
		return getViewId(context, name);
	}

	public static int getString(Context context, String name) {
		return getStringId(context, name);
	}

	public static int getStringRes(Context context, String name) {
		return getStringId(context, name);
	}

	public static int getDrawable(Context context, String name) {
		return getDrawableId(context, name);
	}

	public static int getDrawableRes(Context context, String name) {
		return getDrawableId(context, name);
	}

	/**
	 * Color has no alias pair and calls find directly.
	 */
	public static int getColor(Context context, String name) {
		return find(context, name, "color");
	}

	/** 先按 id 找，再按 string 找 */
	public static int getResourceId(Context context, String name) {
		// A name with no id resource falls back to a string resource; if both are missing, the
		// result is 0. This works because 0 is never a valid resource id.
		int id = getViewId(context, name);
		return id != 0 ? id : getStringId(context, name);
	}
}
