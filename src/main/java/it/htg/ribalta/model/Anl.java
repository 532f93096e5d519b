/*
 * Holds a code and description pair that can be passed between Android components as a Parcelable.
 * toString returns the description, so anything that renders the object through toString, such as
 * an ArrayAdapter, shows the description.
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Anl implements Parcelable {

    private String code;
    private String description;

    public Anl(String code, String description) {
        this.description = description;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }

    public static final Creator<Anl> CREATOR = new Creator<Anl>() {

        @Override
        public Anl createFromParcel(Parcel source) {
            // Reads code first, then description, the order writeToParcel writes and the
            // constructor's argument order.
            return new Anl(source.readString(), source.readString());
        }

        @Override
        public Anl[] newArray(int size) {
            return new Anl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.description);
    }

}
