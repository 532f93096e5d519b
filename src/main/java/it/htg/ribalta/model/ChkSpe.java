/*
 * Holds a shipment check reply as a Parcelable: an id used as the OK flag, the reference, client
 * and consignee, two parcel counts, an internal shipment code and the weight. isOk holds only when
 * the id is exactly "SI". The weight is the only field that can change after construction, through
 * setPeso.
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChkSpe implements Parcelable {

    private String id;
    private String riferimento;
    private String committente;
    private String destinatario;
    private String totaliColliSpeDaLeggere;
    private String totaliColliOggi;
    private String codiceIntSpeVrt;

    /**
     * Kept as a string, like the two counts; this class does no number check on it.
     */
    private String peso;

    private static final String ChkSpe_OK = "SI";

    /**
     * Costruttore
     */
    public ChkSpe(String id,
                  String riferimento,
                  String committente,
                  String destinatario,
                  String totaliColliSpeDaLeggere,
                  String totaliColliOggi,
                  String codiceIntSpeVrt,
                  String peso) {

        this.id = id;
        this.riferimento = riferimento;
        this.committente = committente;
        this.destinatario = destinatario;
        this.totaliColliSpeDaLeggere = totaliColliSpeDaLeggere;
        this.totaliColliOggi = totaliColliOggi;
        this.codiceIntSpeVrt = codiceIntSpeVrt;
        this.peso = peso;
    }
    /* GETTER  */

    public String getId() {
        return id;
    }

    public String getRiferimento() {
        return riferimento;
    }

    public String getCommittente() {
        return committente;
    }

    public String getDestinatario() {
        return destinatario;
    }

    public String getTotaliColliSpeDaLeggere() {
        return totaliColliSpeDaLeggere;
    }

    public String getTotaliColliOggi() {
        return totaliColliOggi;
    }

    public String getCodiceIntSpeVrt() {
        return codiceIntSpeVrt;
    }

    public String getPeso() {
        return peso;
    }

    public void setPeso(String peso) {
        this.peso = peso;
    }

    public boolean isOk() {
        // A null id gives false, since equals is called on the constant.
        return ChkSpe_OK.equals(id);
    }

    /**
     * Implementazione Parcelable
     */

    public static final Creator<ChkSpe> CREATOR = new Creator<ChkSpe>() {

        @Override
        public ChkSpe createFromParcel(Parcel source) {

            // Eight reads in the constructor's parameter order, which is also the order
            // writeToParcel uses. peso comes last, so a weight changed through setPeso travels
            // with the parcel.
            return new ChkSpe(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString());

        }

        @Override
        public ChkSpe[] newArray(int size) {
            return new ChkSpe[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the current peso, including any value set after construction.
        dest.writeString(this.id);
        dest.writeString(this.riferimento);
        dest.writeString(this.committente);
        dest.writeString(this.destinatario);
        dest.writeString(this.totaliColliSpeDaLeggere);
        dest.writeString(this.totaliColliOggi);
        dest.writeString(this.codiceIntSpeVrt);
        dest.writeString(this.peso);
    }
}
