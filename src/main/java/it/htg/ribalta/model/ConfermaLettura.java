/*
 * Carries a four-string read-confirmation reply and passes it between Android components as a
 * Parcel. It has getters only, so it cannot change after construction. isOk reports success only
 * when id is exactly "SI".
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfermaLettura implements Parcelable{

    /**
     * Compared with equals called on this constant, so a null id makes isOk false rather than
     * throwing.
     */
    private static final String ConfermaLettura_OK = "SI";

    private String id;
    private String barcodeLetto;
    private String confermaRegTrcCollo;
    private String confermaRegEsitoSuSpedizione;


    public ConfermaLettura(String id, String barcodeLetto, String confermaRegTrcCollo, String confermaRegEsitoSuSpedizione) {
        this.id = id;
        this.barcodeLetto = barcodeLetto;
        this.confermaRegTrcCollo = confermaRegTrcCollo;
        this.confermaRegEsitoSuSpedizione = confermaRegEsitoSuSpedizione;
    }

    public String getId() {
        return id;
    }

    public String getBarcodeLetto() {
        return barcodeLetto;
    }

    public String getConfermaRegTrcCollo() {
        return confermaRegTrcCollo;
    }

    public String getConfermaRegEsitoSuSpedizione() {
        return confermaRegEsitoSuSpedizione;
    }

    public boolean isOk() {
        if (ConfermaLettura_OK.equals(this.id))
            return true;
        else
            return false;
    }

    /**
     * Reads the four strings in the order writeToParcel writes them, evaluated left to right into
     * the constructor. Changing the order on either side silently swaps values.
     */
    public static final Creator<ConfermaLettura> CREATOR = new Creator<ConfermaLettura>() {
        @Override
        public ConfermaLettura createFromParcel(Parcel in) {
            return new ConfermaLettura(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public ConfermaLettura[] newArray(int size) {
            return new ConfermaLettura[size];
        }
    };


    /**
     * Returns 0 because no file descriptors are included.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(barcodeLetto);
        parcel.writeString(confermaRegTrcCollo);
        parcel.writeString(confermaRegEsitoSuSpedizione);
    }
}
