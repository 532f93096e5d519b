/*
 * Pairs a shipment id with a parcel code read for it. Both values can be changed through setters,
 * and unlike the other model classes it is not Parcelable.
 */
package it.htg.ribalta.model;

public class ColloLetto{

    private String idspe;
    private String collo;

    /**
     * Costruttore
     */
    public ColloLetto(String idspe, String collo) {
        this.idspe = idspe;
        this.collo = collo;

    }

    public String getIdspe() {
        return idspe;
    }

    public void setIdspe(String idspe) {
        this.idspe = idspe;
    }

    public String getCollo() {
        return collo;
    }

    public void setCollo(String collo) {
        this.collo = collo;
    }


}
