/*
 * Holds the four string values of one detail line belonging to a ShipmentSheet and parcels them
 * flat. ShipmentSheet nests a list of these in its own Parcel through this class's CREATOR.
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

/*
Definisce il dettaglio di scheda di spedizione con i relativi colli già preconfigurati riferiti ad una scheda
 */
public class ShipmentSheetDetail implements Parcelable {

    // campi del dettaglio

    String detailValue201;
    /**
     * Values are stored as raw strings with no checks. Each number matches the E_ label used in
     * toString.
     */
    String detailValue202;
    String detailValue203;
    String detailValue204;


    /**
     * Accepts nulls. A null value passes through the Parcel and comes back as null.
     */
    public ShipmentSheetDetail(String detailValue201, String detailValue202, String detailValue203, String detailValue204) {
        this.detailValue201 = detailValue201;
        this.detailValue202 = detailValue202;
        this.detailValue203 = detailValue203;
        this.detailValue204 = detailValue204;
    }

    public String getDetailValue201() {
        return detailValue201;
    }

    public String getDetailValue202() {
        return detailValue202;
    }

    public String getDetailValue203() {
        return detailValue203;
    }

    public String getDetailValue204() {
        return detailValue204;
    }

    public void setDetailValue201(String detailValue201) {
        this.detailValue201 = detailValue201;
    }

    public void setDetailValue202(String detailValue202) {
        this.detailValue202 = detailValue202;
    }

    public void setDetailValue203(String detailValue203) {
        this.detailValue203 = detailValue203;
    }

    public void setDetailValue204(String detailValue204) {
        this.detailValue204 = detailValue204;
    }

    /**
     * A null value prints as 'null' inside the quotes. ShipmentSheet's toString shows these
     * strings inside its L_2 list.
     */
    @Override
    public String toString() {
        return "DettaglioSchedaSpe{" +
                "E_201='" + detailValue201 + '\'' +
                ", E_202='" + detailValue202 + '\'' +
                ", E_203='" + detailValue203 + '\'' +
                ", E_204='" + detailValue204 + '\'' +
                '}';
    }


    /**
     * ShipmentSheet's Parcel constructor calls this for each list element. The four reads must
     * therefore stay in the order writeToParcel writes them: 201, 202, 203, 204.
     */
    public static final Creator<ShipmentSheetDetail> CREATOR = new Creator<ShipmentSheetDetail>() {
        @Override
        public ShipmentSheetDetail createFromParcel(Parcel in) {
            return new ShipmentSheetDetail(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public ShipmentSheetDetail[] newArray(int size) {
            return new ShipmentSheetDetail[size];
        }
    };

    /**
     * Returns 0 because only strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(detailValue201);
        parcel.writeString(detailValue202);
        parcel.writeString(detailValue203);
        parcel.writeString(detailValue204);
    }
}
