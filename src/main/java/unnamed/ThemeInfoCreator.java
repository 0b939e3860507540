/*
 * Parcelable creator that rebuilds ThemeInfo objects from a Parcel and allocates ThemeInfo arrays
 * of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.kingmob.bean.ThemeInfo;

public final class ThemeInfoCreator implements Parcelable.Creator {
    @Override
    /**
     * 创建新对象
     */
    public final Object createFromParcel(Parcel source) {
        // The byte argument selects the ThemeInfo constructor overload that takes a Parcel and a
        // byte.
        return new ThemeInfo(source, (byte)0);
    }

    @Override
    /**
     * 创建新数组
     */
    public final Object[] newArray(int size) {
        return new ThemeInfo[size];
    }
}
