/*
 * Models a shipment sheet as 23 string values plus a list of ShipmentSheetDetail records, and
 * moves the whole tree between Android components as one Parcel. Values come in through the public
 * constructor or through the protected Parcel constructor that CREATOR calls, and setters replace
 * single values afterwards. writeToParcel writes the 23 strings in numeric order and then the
 * detail list. The Parcel constructor reads them back in exactly that order and hands each list
 * element to ShipmentSheetDetail.CREATOR. toString shows the same values with E_ labels and the
 * list with an L_2 label.
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*
Definisce una scheda di spedizione con i relativi colli già preconfigurati
 */
public class ShipmentSheet implements Parcelable {

    // campi della scheda
    String sheetValue101;
    /**
     * The 23 values are kept as raw strings with no parsing or checks. The number in each name is
     * the one used as its E_ label in toString, and it also fixes the value's position in the
     * Parcel.
     */
    String sheetValue102;
    String sheetValue103;
    String sheetValue104;
    String sheetValue105;
    String sheetValue106;
    String sheetValue107;
    String sheetValue108;
    String sheetValue109;
    String sheetValue110;
    String sheetValue111;
    String sheetValue112;
    String sheetValue113;
    String sheetValue114;
    String sheetValue115;
    String sheetValue116;
    String sheetValue117;
    String sheetValue118;
    String sheetValue119;
    String sheetValue120;
    String sheetValue121;
    String sheetValue122;
    String sheetValue123;
    // elenco dei dettagli di scheda
    List<ShipmentSheetDetail> sheetDetails = null;


    /**
     * Stores the list reference itself, not a copy. Later changes the caller makes to that list
     * show up in this sheet and in what it writes to a Parcel.
     */
    public ShipmentSheet(String sheetValue101, String sheetValue102, String sheetValue103, String sheetValue104, String sheetValue105, String sheetValue106, String sheetValue107, String sheetValue108, String sheetValue109, String sheetValue110, String sheetValue111, String sheetValue112, String sheetValue113, String sheetValue114, String sheetValue115, String sheetValue116, String sheetValue117, String sheetValue118, String sheetValue119, String sheetValue120, String sheetValue121, String sheetValue122, String sheetValue123, List<ShipmentSheetDetail> sheetDetails) {
        this.sheetValue101 = sheetValue101;
        this.sheetValue102 = sheetValue102;
        this.sheetValue103 = sheetValue103;
        this.sheetValue104 = sheetValue104;
        this.sheetValue105 = sheetValue105;
        this.sheetValue106 = sheetValue106;
        this.sheetValue107 = sheetValue107;
        this.sheetValue108 = sheetValue108;
        this.sheetValue109 = sheetValue109;
        this.sheetValue110 = sheetValue110;
        this.sheetValue111 = sheetValue111;
        this.sheetValue112 = sheetValue112;
        this.sheetValue113 = sheetValue113;
        this.sheetValue114 = sheetValue114;
        this.sheetValue115 = sheetValue115;
        this.sheetValue116 = sheetValue116;
        this.sheetValue117 = sheetValue117;
        this.sheetValue118 = sheetValue118;
        this.sheetValue119 = sheetValue119;
        this.sheetValue120 = sheetValue120;
        this.sheetValue121 = sheetValue121;
        this.sheetValue122 = sheetValue122;
        this.sheetValue123 = sheetValue123;
        this.sheetDetails = sheetDetails;
    }

    /**
     * Each getter and setter for a single value hands back or replaces the reference with no
     * checks, and null is accepted everywhere.
     */
    public String getSheetValue101() {
        return sheetValue101;
    }

    public String getSheetValue102() {
        return sheetValue102;
    }

    public String getSheetValue103() {
        return sheetValue103;
    }

    public void setSheetValue101(String sheetValue101) {
        this.sheetValue101 = sheetValue101;
    }

    public void setSheetValue102(String sheetValue102) {
        this.sheetValue102 = sheetValue102;
    }

    public void setSheetValue103(String sheetValue103) {
        this.sheetValue103 = sheetValue103;
    }

    public String getSheetValue104() {
        return sheetValue104;
    }

    public void setSheetValue104(String sheetValue104) {
        this.sheetValue104 = sheetValue104;
    }

    public String getSheetValue105() {
        return sheetValue105;
    }

    public void setSheetValue105(String sheetValue105) {
        this.sheetValue105 = sheetValue105;
    }

    public String getSheetValue106() {
        return sheetValue106;
    }

    public void setSheetValue106(String sheetValue106) {
        this.sheetValue106 = sheetValue106;
    }

    public String getSheetValue107() {
        return sheetValue107;
    }

    public void setSheetValue107(String sheetValue107) {
        this.sheetValue107 = sheetValue107;
    }

    public String getSheetValue108() {
        return sheetValue108;
    }

    public void setSheetValue108(String sheetValue108) {
        this.sheetValue108 = sheetValue108;
    }

    public String getSheetValue109() {
        return sheetValue109;
    }

    public void setSheetValue109(String sheetValue109) {
        this.sheetValue109 = sheetValue109;
    }

    public String getSheetValue110() {
        return sheetValue110;
    }

    public void setSheetValue110(String sheetValue110) {
        this.sheetValue110 = sheetValue110;
    }

    public String getSheetValue111() {
        return sheetValue111;
    }

    public void setSheetValue111(String sheetValue111) {
        this.sheetValue111 = sheetValue111;
    }

    public String getSheetValue112() {
        return sheetValue112;
    }

    public void setSheetValue112(String sheetValue112) {
        this.sheetValue112 = sheetValue112;
    }

    public String getSheetValue113() {
        return sheetValue113;
    }

    public void setSheetValue113(String sheetValue113) {
        this.sheetValue113 = sheetValue113;
    }

    public String getSheetValue114() {
        return sheetValue114;
    }

    public void setSheetValue114(String sheetValue114) {
        this.sheetValue114 = sheetValue114;
    }

    public String getSheetValue115() {
        return sheetValue115;
    }

    public void setSheetValue115(String sheetValue115) {
        this.sheetValue115 = sheetValue115;
    }

    public String getSheetValue116() {
        return sheetValue116;
    }

    public void setSheetValue116(String sheetValue116) {
        this.sheetValue116 = sheetValue116;
    }

    public String getSheetValue117() {
        return sheetValue117;
    }

    public void setSheetValue117(String sheetValue117) {
        this.sheetValue117 = sheetValue117;
    }

    public String getSheetValue118() {
        return sheetValue118;
    }

    public void setSheetValue118(String sheetValue118) {
        this.sheetValue118 = sheetValue118;
    }

    public String getSheetValue119() {
        return sheetValue119;
    }

    public void setSheetValue119(String sheetValue119) {
        this.sheetValue119 = sheetValue119;
    }

    public String getSheetValue120() {
        return sheetValue120;
    }

    public void setSheetValue120(String sheetValue120) {
        this.sheetValue120 = sheetValue120;
    }

    public String getSheetValue121() {
        return sheetValue121;
    }

    public void setSheetValue121(String sheetValue121) {
        this.sheetValue121 = sheetValue121;
    }

    public String getSheetValue122() {
        return sheetValue122;
    }

    public void setSheetValue122(String sheetValue122) {
        this.sheetValue122 = sheetValue122;
    }

    public String getSheetValue123() {
        return sheetValue123;
    }

    public void setSheetValue123(String sheetValue123) {
        this.sheetValue123 = sheetValue123;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes details changes this sheet
     * directly. The result is null if the sheet was built with null or unparcelled from a null
     * list.
     */
    public List<ShipmentSheetDetail> getSheetDetails() {
        return sheetDetails;
    }

    /**
     * Replacing the list changes what writeToParcel sends next. Null is allowed and is written as
     * a null list.
     */
    public void setSheetDetails(List<ShipmentSheetDetail> sheetDetails) {
        this.sheetDetails = sheetDetails;
    }

    /**
     * Rebuilds a sheet from a Parcel written by writeToParcel: 23 readString calls in numeric
     * order, then the detail list. Each readString takes the next value. For example, if this
     * constructor skipped sheetValue101, sheetValue102 would receive the text of 101, every later
     * value would shift by one, and the list would be read from the wrong position.
     */
    protected ShipmentSheet(Parcel in) {
        sheetValue101 = in.readString();
        sheetValue102 = in.readString();
        sheetValue103 = in.readString();
        sheetValue104 = in.readString();
        sheetValue105 = in.readString();
        sheetValue106 = in.readString();
        sheetValue107 = in.readString();
        sheetValue108 = in.readString();
        sheetValue109 = in.readString();
        sheetValue110 = in.readString();
        sheetValue111 = in.readString();
        sheetValue112 = in.readString();
        sheetValue113 = in.readString();
        sheetValue114 = in.readString();
        sheetValue115 = in.readString();
        sheetValue116 = in.readString();
        sheetValue117 = in.readString();
        sheetValue118 = in.readString();
        sheetValue119 = in.readString();
        sheetValue120 = in.readString();
        sheetValue121 = in.readString();
        sheetValue122 = in.readString();
        sheetValue123 = in.readString();
        // Reads the element count written by writeTypedList and calls ShipmentSheetDetail.CREATOR
        // once per element. A count of -1, which writeTypedList writes for a null list, returns
        // null instead of an empty list. A count of 0 returns an empty list.
        sheetDetails = in.createTypedArrayList(ShipmentSheetDetail.CREATOR);
    }


    /**
     * Android calls this creator to unparcel sheets. It delegates to the protected constructor so
     * the read order lives in one place.
     */
    public static final Creator<ShipmentSheet> CREATOR = new Creator<ShipmentSheet>() {
        @Override
        public ShipmentSheet createFromParcel(Parcel in) {
            return new ShipmentSheet(in);
        }

        // Returns an array of nulls of the requested size, for when a whole array of sheets is
        // unparcelled.
        @Override
        public ShipmentSheet[] newArray(int size) {
            return new ShipmentSheet[size];
        }
    };

    /**
     * Labels each value E_ plus its number and appends the detail list as L_2. The list prints
     * through its own toString, which for a standard list shows each detail as
     * DettaglioSchedaSpe{...} inside brackets. A null list prints as null.
     */
    @Override
    public String toString() {
        return "SchedaSpe{" +
                "E_101='" + sheetValue101 + '\'' +
                ", E_102='" + sheetValue102 + '\'' +
                ", E_103='" + sheetValue103 + '\'' +
                "E_104='" + sheetValue104 + '\'' +
                ", E_105='" + sheetValue105 + '\'' +
                ", E_106='" + sheetValue106 + '\'' +
                "E_107='" + sheetValue107 + '\'' +
                ", E_108='" + sheetValue108 + '\'' +
                ", E_109='" + sheetValue109 + '\'' +
                "E_110='" + sheetValue110 + '\'' +
                ", E_111='" + sheetValue111 + '\'' +
                ", E_112='" + sheetValue112 + '\'' +
                ", E_113='" + sheetValue113 + '\'' +
                "E_114='" + sheetValue114 + '\'' +
                ", E_115='" + sheetValue115 + '\'' +
                ", E_116='" + sheetValue116 + '\'' +
                "E_117='" + sheetValue117 + '\'' +
                ", E_118='" + sheetValue118 + '\'' +
                ", E_119='" + sheetValue119 + '\'' +
                "E_120='" + sheetValue120 + '\'' +
                ", E_121='" + sheetValue121 + '\'' +
                ", E_122='" + sheetValue122 + '\'' +
                ", E_123='" + sheetValue123 + '\'' +
                ", L_2=" + sheetDetails +
                '}';
    }

    /**
     * Returns 0 because neither the strings nor the nested details carry file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 23 strings in numeric order and the list last. The Parcel constructor depends on
     * this exact sequence.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(sheetValue101);
        parcel.writeString(sheetValue102);
        parcel.writeString(sheetValue103);
        parcel.writeString(sheetValue104);
        parcel.writeString(sheetValue105);
        parcel.writeString(sheetValue106);
        parcel.writeString(sheetValue107);
        parcel.writeString(sheetValue108);
        parcel.writeString(sheetValue109);
        parcel.writeString(sheetValue110);
        parcel.writeString(sheetValue111);
        parcel.writeString(sheetValue112);
        parcel.writeString(sheetValue113);
        parcel.writeString(sheetValue114);
        parcel.writeString(sheetValue115);
        parcel.writeString(sheetValue116);
        parcel.writeString(sheetValue117);
        parcel.writeString(sheetValue118);
        parcel.writeString(sheetValue119);
        parcel.writeString(sheetValue120);
        parcel.writeString(sheetValue121);
        parcel.writeString(sheetValue122);
        parcel.writeString(sheetValue123);
        // Writes the list size followed by each element through its own writeToParcel, or -1 when
        // the list is null. This matches what createTypedArrayList expects on the read side.
        parcel.writeTypedList(sheetDetails);
    }
}
