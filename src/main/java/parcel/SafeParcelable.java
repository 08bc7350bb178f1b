/*
 * Parcelable extension that only adds a non-null string constant named NULL.
 */
package parcel;

import android.os.Parcelable;

import androidx.annotation.NonNull;

public interface SafeParcelable
    extends Parcelable
{

    @NonNull
    public static final String NULL = "SAFE_PARCELABLE_NULL_STRING";
}
