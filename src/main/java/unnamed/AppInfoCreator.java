/*
 * Parcelable creator that rebuilds AppInfo objects from a Parcel and allocates AppInfo arrays of
 * the requested size when Android unmarshals them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.kingmob.bean.AppInfo;

public final class AppInfoCreator implements Parcelable.Creator {
    @Override
    /**
     * 创建新对象
     */
    public final Object createFromParcel(Parcel source) {
        return new AppInfo(source);
    }

    @Override
    /**
     * 创建新数组
     */
    public final Object[] newArray(int size) {
        return new AppInfo[size];
    }

}
