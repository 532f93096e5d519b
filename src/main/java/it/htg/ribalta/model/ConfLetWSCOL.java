/*
 * Holds twelve strings describing one result record and moves them between Android components as a
 * Parcel. The constructor and the creator fill every field, setters replace single values later,
 * and isOk reads only id. writeToParcel and createFromParcel must keep the same field order,
 * because the Parcel stores values by position and not by name.
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfLetWSCOL implements Parcelable {

    /**
     * Value of id that isOk treats as success. The comparison is case-sensitive and exact, so "si"
     * or "SI " count as failure.
     */
    private static final String ConfLetWSCOL_OK = "SI";

    /**
     * Read in this class only by isOk and writeToParcel.
     */
    private String id;
    private String collo_msgerr;
    private String numSpe;
    private String committente;
    private String destinatario;
    private String destinazione;
    private String sede_con_gate;
    /**
     * Both counts are kept as text, so a caller that needs numbers must parse them, and that can
     * fail on empty or non-numeric values.
     */
    private String totali_colli_spe;
    private String colli_letti_spe;
    private String speNumber;
    private String brdNumber;
    private String pesoCollo;



    /**
     * Stores the arguments as given, with no checks. A null passes through the Parcel and comes
     * back as null.
     */
    public ConfLetWSCOL(String id, String collo_msgerr, String numSpe, String committente, String destinatario, String destinazione, String sede_con_gate, String totali_colli_spe, String colli_letti_spe, String speNumber, String brdNumber, String pesoCollo) {
        this.id = id;
        this.collo_msgerr = collo_msgerr;
        this.numSpe = numSpe;
        this.committente = committente;
        this.destinatario = destinatario;
        this.destinazione = destinazione;
        this.sede_con_gate = sede_con_gate;
        this.totali_colli_spe = totali_colli_spe;
        this.colli_letti_spe = colli_letti_spe;
        this.speNumber = speNumber;
        this.brdNumber = brdNumber;
        this.pesoCollo = pesoCollo;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getCollo_msgerr() {
        return collo_msgerr;
    }

    public void setCollo_msgerr(String collo_msgerr) {
        this.collo_msgerr = collo_msgerr;
    }

    public String getNumSpe() {
        return numSpe;
    }

    public void setNumSpe(String numSpe) {
        this.numSpe = numSpe;
    }

    public String getCommittente() {
        return committente;
    }

    public void setCommittente(String committente) {
        this.committente = committente;
    }

    public String getDestinatario() {
        return destinatario;
    }

    public void setDestinatario(String destinatario) {
        this.destinatario = destinatario;
    }

    public String getDestinazione() {
        return destinazione;
    }

    public void setDestinazione(String destinazione) {
        this.destinazione = destinazione;
    }

    public String getSede_con_gate() {
        return sede_con_gate;
    }

    public void setSede_con_gate(String sede_con_gate) {
        this.sede_con_gate = sede_con_gate;
    }

    public String getTotali_colli_spe() {
        return totali_colli_spe;
    }

    public void setTotali_colli_spe(String totali_colli_spe) {
        this.totali_colli_spe = totali_colli_spe;
    }

    public String getColli_letti_spe() {
        return colli_letti_spe;
    }

    public void setColli_letti(String colli_letti_spe) {
        this.colli_letti_spe = colli_letti_spe;
    }

    public String getSpeNumber() {
        return speNumber;
    }

    public void setSpeNumber(String speNumber) {
        this.speNumber = speNumber;
    }

    public String getBrdNumber() {
        return brdNumber;
    }

    public void setBrdNumber(String brdNumber) {
        this.brdNumber = brdNumber;
    }

    public String getPesoCollo() {
        return pesoCollo;
    }

    public void setPesoCollo(String pesoCollo) {
        this.pesoCollo = pesoCollo;
    }

    /**
     * Calling equals on the constant rather than on id means a null id returns false instead of
     * throwing.
     */
    public boolean isOk() {
        if (ConfLetWSCOL_OK.equals(this.id))
            return true;
        else
            return false;
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel. Java evaluates arguments left
     * to right, so the twelve reads fill the constructor parameters in the order writeToParcel
     * wrote them, from id first to pesoCollo last.
     */
    public static final Creator<ConfLetWSCOL> CREATOR = new Creator<ConfLetWSCOL>() {
        @Override
        public ConfLetWSCOL createFromParcel(Parcel in) {
            return new ConfLetWSCOL(
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString()
            );
        }

        // Returns an array of the requested size with every slot null, for when a whole array of
        // these records is unparcelled.
        @Override
        public ConfLetWSCOL[] newArray(int size) {
            return new ConfLetWSCOL[size];
        }
    };

    /**
     * Writes the fields in the fixed order the creator reads them. Adding, removing or reordering
     * a field here without the same change in createFromParcel shifts every later value into the
     * wrong field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(collo_msgerr);
        parcel.writeString(numSpe);
        parcel.writeString(committente);
        parcel.writeString(destinatario);
        parcel.writeString(destinazione);
        parcel.writeString(sede_con_gate);
        parcel.writeString(totali_colli_spe);
        parcel.writeString(colli_letti_spe);
        parcel.writeString(speNumber);
        parcel.writeString(brdNumber);
        parcel.writeString(pesoCollo);
    }

    /**
     * Returns 0 because the object carries only strings and no file descriptors.
     */
    @Override
    public int describeContents() {

            return 0;

    }
}
