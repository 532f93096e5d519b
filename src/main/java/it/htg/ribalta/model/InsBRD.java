/*
 * Holds a four-string insert reply that cannot change after construction and travels between
 * Android components as a Parcel. isOk is true only when id equals "SI". toString returns
 * brdCodeIntBrd alone, so wherever an instance is shown as text, only that value appears.
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InsBRD implements Parcelable {

    private static final String InsBRD_OK = "SI";

    private String id;
    private String brdCodeIntBrd;
    private String brdCodeId;
    private String numSpeAssBrd;

    public InsBRD(String id, String brdCodeIntBrd, String brdCodeId, String numSpeAssBrd) {
        this.id = id;
        this.brdCodeIntBrd = brdCodeIntBrd;
        this.brdCodeId = brdCodeId;
        this.numSpeAssBrd = numSpeAssBrd;
    }

    public String getId() {
        return id;
    }

    public String getBrdCodeIntBrd() {
        return brdCodeIntBrd;
    }

    public String getBrdCodeId() {
        return brdCodeId;
    }

    public String getNumSpeAssBrd() {
        return numSpeAssBrd;
    }

    /**
     * A null id yields false, because equals is called on the constant.
     */
    public boolean isOk() {
        if (InsBRD_OK.equals(this.id))
            return true;
        else
            return false;
    }

    /**
     * Reads the four strings in the write order of writeToParcel, left to right into the
     * constructor.
     */
    public static final Creator<InsBRD> CREATOR = new Creator<InsBRD>() {
        @Override
        public InsBRD createFromParcel(Parcel in) {
            return new InsBRD(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public InsBRD[] newArray(int size) {
            return new InsBRD[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(brdCodeIntBrd);
        parcel.writeString(brdCodeId);
        parcel.writeString(numSpeAssBrd);
    }

    /**
     * A null brdCodeIntBrd makes this return null rather than the text "null".
     */
    @Override
    public String toString() {
        return brdCodeIntBrd;
    }
}
