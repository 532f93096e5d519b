/*
 * Holds a gate check reply, an id and a sede_gate value, and passes it between components as a
 * Parcelable. isOk holds only when the id is exactly "SI".
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChkGte implements Parcelable {

    private String id;
    private String sede_gate;

    private static final String ChkGte_OK = "SI";

    /**
     * Costruttore
     */
    public ChkGte(String id, String sede_gate) {
        this.id = id;
        this.sede_gate = sede_gate;
    }


    public String getId() {
        return id;
    }

    public String getSede_gate() {
        return sede_gate;
    }

    public boolean isOk() {
        // equals is called on the constant, so a null id yields false.
        return ChkGte_OK.equals(id);
    }

    /**
     * Implementazione Parcelable
     */

    public static final Creator<ChkGte> CREATOR = new Creator<ChkGte>() {

        @Override
        public ChkGte createFromParcel(Parcel source) {
            // Reads id first, then sede_gate, matching writeToParcel.
            return new ChkGte(source.readString(), source.readString());
        }

        @Override
        public ChkGte[] newArray(int size) {
            return new ChkGte[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.sede_gate);
    }
}
