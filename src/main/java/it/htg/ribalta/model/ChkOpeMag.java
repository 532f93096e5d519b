/*
 * Holds an operator check reply, an id and a code, and passes it between components as a
 * Parcelable. isOk is true only for the id "SI". toString returns the code, so the code is what a
 * text rendering of the object shows.
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChkOpeMag implements Parcelable {

    private String id;
    private String code;

    private static final String ChkOpeMag_OK = "SI";

    /**
     * Costruttore
     */

    public ChkOpeMag(String id, String code) {
        this.id = id;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public boolean isOk() {
        return ChkOpeMag_OK.equals(id);
    }

    /**
     * Implementazione Parcelable
     */

    public static final Creator<ChkOpeMag> CREATOR = new Creator<ChkOpeMag>() {

        @Override
        public ChkOpeMag createFromParcel(Parcel source) {

            // Reads id then code, the order writeToParcel writes.
            return new ChkOpeMag(source.readString(), source.readString());
        }

        @Override
        public ChkOpeMag[] newArray(int size) {
            return new ChkOpeMag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.code);
    }

    @Override
    public String toString() {
        // Returns null when code is null.
        return this.code;
    }
}
