/*
 * Holds one configuration entry of four strings with getters and setters, prints them through
 * toString, and passes them between Android components as a Parcel. The fields are
 * package-private, so other classes in the same package can also change them directly without the
 * setters.
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Configurazione implements Parcelable {

    String id;
    String codice;
    String descrizione;
    String sse;

    public Configurazione(String id, String codice, String descrizione, String sse) {
        this.id = id;
        this.codice = codice;
        this.descrizione = descrizione;
        this.sse = sse;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCodice() {
        return codice;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getSse() {
        return sse;
    }

    public void setSse(String sse) {
        this.sse = sse;
    }

    /**
     * A null field appears as the text null inside the quotes, for example id='null'.
     */
    @Override
    public String toString() {
        return "Configurazione{" +
                "id='" + id + '\'' +
                ", codice='" + codice + '\'' +
                ", descrizione='" + descrizione + '\'' +
                ", sse='" + sse + '\'' +
                '}';
    }

    /**
     * The four reads must follow the write order in writeToParcel: id, codice, descrizione, sse.
     * Arguments are evaluated left to right.
     */
    public static final Creator<Configurazione> CREATOR = new Creator<Configurazione>() {
        @Override
        public Configurazione createFromParcel(Parcel in) {
            return new Configurazione(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Configurazione[] newArray(int size) {
            return new Configurazione[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the Parcel layout that the creator depends on. describeContents is 0
     * because only strings are written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(codice);
        parcel.writeString(descrizione);
        parcel.writeString(sse);
    }
}
