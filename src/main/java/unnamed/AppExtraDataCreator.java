/*
 * Rebuilds AppExtraData objects from a Parcel and allocates typed arrays of them during Android
 * Parcelable unmarshalling.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.kingmob.bean.AppExtraData;

public final class AppExtraDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new AppExtraData(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        // The array is AppExtraData-typed with null elements, so it can be cast to AppExtraData[].
        return new AppExtraData[size];
    }
}
