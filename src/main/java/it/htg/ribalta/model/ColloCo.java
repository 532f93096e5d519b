/*
 * Wraps a single parcel code so it can be passed between Android components as a Parcelable; the
 * parcel holds only that one string.
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ColloCo implements Parcelable {

    private String code;

    /**
     * Costruttore
     */
    public ColloCo(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Implementazione Parcelable
     */

    public static final Creator<ColloCo> CREATOR = new Creator<ColloCo>() {

        @Override
        public ColloCo createFromParcel(Parcel source) {
            // Reads back the one string that writeToParcel writes.
            return new ColloCo(source.readString());
        }

        @Override
        public ColloCo[] newArray(int size) {
            return new ColloCo[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
    }
}
