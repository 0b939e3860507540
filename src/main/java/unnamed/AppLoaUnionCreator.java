/*
 * Parcelable creator that rebuilds AppLoaUnion objects from a Parcel and allocates AppLoaUnion
 * arrays of the requested size when Android unmarshals them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.kingmob.bean.AppLoaUnion;

public final class AppLoaUnionCreator implements Parcelable.Creator {
    @Override
    /**
     * 创建新对象
     */
    public final Object createFromParcel(Parcel source) {
        return new AppLoaUnion(source);
    }

    @Override
    /**
     * 创建新数组
     */
    public final Object[] newArray(int size) {
        return new AppLoaUnion[size];
    }
}
