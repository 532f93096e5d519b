/*
 * Holds an id and a code from a check-end reply and carries them between Android components as a
 * Parcelable. writeToParcel writes id then code, and CREATOR reads them back in that same order,
 * so the two must change together.
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckEnd implements Parcelable {

    private static final String CheckEnd_OK = "SI";

    private String id;
    private String code;

    public CheckEnd(String id, String code) {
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
        // Calling equals on the constant gives false for a null id instead of throwing.
        if (CheckEnd_OK.equals(id)) {
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(code);
    }

    public static final Creator<CheckEnd> CREATOR = new Creator<CheckEnd>() {
        @Override
        public CheckEnd createFromParcel(Parcel parcel) {
            return new CheckEnd(parcel.readString(), parcel.readString());
        }

        @Override
        public CheckEnd[] newArray(int i) {
            return new CheckEnd[i];
        }
    };
}
