package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Shipment record with twenty-eight string fields, all set once by the constructor. Only
 * barcode_letto can change afterwards, through setBarcode_letto. Counts, weight and dates stay
 * text and are never parsed here.
 */
public class Spe implements Parcelable {

    /**
     * Response status (OK if request is successfully fulfilled).
     */
    private String errorMessage;

    /**
     * Order code.
     */
    private String orderCode;

    /**
     * Spedition number.
     */
    private String speditionNumber;

    /**
     * Spedition date.
     */
    private String speditionDate;

    /**
     * Sender reference.
     */
    private String senderReference;

    /**
     * Pallet.
     */
    private String pallet;

    /**
     * Packages.
     */
    private String packages;

    /**
     * Weight.
     */
    private String weight;

    /**
     * Company name.
     */
    private String companyName;

    /**
     * Address.
     */
    private String address;

    /**
     * ZIP code.
     */
    private String zipCode;

    /**
     * Place.
     */
    private String place;

    /**
     * District.
     */
    private String district;

    /**
     * Total packages read for deliverys.
     */
    private String total_packages_read_for_delivery;

    /**
     * Total packages read of deliverys.
     */
    private String total_packages_read_of_delivery;

    /**
     * Notes.
     */
    private String note;

    /**
     * Unique spedition id.
     */
    private String speditionId_univoco;

    /**
     * Segna collo da spuntare.
     */
    private String barcode_segnacollo_da_spuntare;

    /**
     * Segna collo letto.
     */
    private String barcode_letto;

    /**
     * Codice lettura a barre altri
     */
    private String barcode_lettera_di_vettura_spedizione;

    /**
     * Instant of the data sent to the webservice.
     */
    private String transmissionInstant;

    /**
     * Bordero name.
     */
    private String borderoName;

    /**
     * Total packages to read.
     */
    private String spe_total_packages_to_read;

    /**
     * Total packages at the instant of the call.
     */
    private String spe_total_packages_istante_call;

    /**
     * Request operator code.
     */
    private String spe_code_request_ope;

    /**
     * Gate.
     */
    private String spe_gate;

    /**
     * Bordero code.
     */
    private String spe_code_brd;

    /**
     * Number of EPAL pallets.
     */
    private String spe_numero_epal;



    /*############################################################################
	 # LABEL
	 ############################################################################*/

    /**
     * Spedition accepted.
     */
    private static final String SPEDITION_OK = "OK";

    /*############################################################################
	 # CONSTRUCTOR
	 ############################################################################*/

    public Spe(String errorMessage,
               String orderCode,
               String speditionNumber,
               String speditionDate,
               String senderReference,
               String pallet,
               String packages,
               String weight,
               String companyName,
               String address,
               String zipCode,
               String place,
               String district,
               String total_packages_read_for_delivery,
               String total_packages_read_of_delivery,
               String note,
               String speditionId_univoco,
               String barcode_segnacollo_da_spuntare,
               String barcode_letto,
               String barcode_lettera_di_vettura_spedizione,
               String transmissionInstant,
               String borderoName,
               String spe_total_packages_to_read,
               String spe_total_packages_istante_call,
               String spe_code_request_ope,
               String spe_gate,
               String spe_code_brd,
               String spe_numero_epal) {
        // Values are stored as given, with no null checks or trimming. Any argument may be null,
        // and its getter then returns null.
        this.errorMessage = errorMessage;
        this.orderCode = orderCode;
        this.speditionNumber = speditionNumber;
        this.speditionDate = speditionDate;
        this.senderReference = senderReference;
        this.pallet = pallet;
        this.packages = packages;
        this.weight = weight;
        this.companyName = companyName;
        this.address = address;
        this.zipCode = zipCode;
        this.place = place;
        this.district = district;
        this.total_packages_read_for_delivery = total_packages_read_for_delivery;
        this.total_packages_read_of_delivery = total_packages_read_of_delivery;
        this.note = note;
        this.speditionId_univoco = speditionId_univoco;
        this.barcode_segnacollo_da_spuntare = barcode_segnacollo_da_spuntare;
        this.barcode_letto = barcode_letto;
        this.barcode_lettera_di_vettura_spedizione = barcode_lettera_di_vettura_spedizione;
        this.transmissionInstant = transmissionInstant;
        this.borderoName = borderoName;
        this.spe_total_packages_to_read = spe_total_packages_to_read;
        this.spe_total_packages_istante_call = spe_total_packages_istante_call;
        this.spe_code_request_ope = spe_code_request_ope;
        this.spe_gate = spe_gate;
        this.spe_code_brd = spe_code_brd;
        this.spe_numero_epal = spe_numero_epal;

    }

    /*############################################################################
	 # METHODS
	 ############################################################################*/

    /**
     * Get the Response status (OK if request is successfully fulfilled).
     *
     * @return the response status (OK if request is successfully fulfilled)
     */
    public String getErrorMessage() {
        // Despite the name, this holds the response status. It equals "OK" when the request
        // succeeded.
        return errorMessage;
    }

    /**
     * Get the order code.
     *
     * @return the order code
     */
    public String getOrderCode() {
        return orderCode;
    }

    /**
     * Get the spedition number.
     *
     * @return the spedition number
     */
    public String getSpeditionNumber() {
        return speditionNumber;
    }

    /**
     * Get the spedition date.
     *
     * @return the spedition date
     */
    public String getSpeditionDate() {
        return speditionDate;
    }

    /**
     * Get the sender reference.
     *
     * @return the sender reference
     */
    public String getSenderReference() {
        return senderReference;
    }

    /**
     * Get the total packages read for deliverys.
     *
     * @return the total packages read for delivery
     */
    public String getTotal_packages_read_for_delivery() {
        return total_packages_read_for_delivery;
    }

    /**
     * Get the total packages read of delivery.
     *
     * @return the total packages read of delivery
     */
    public String getTotal_packages_read_of_delivery() {
        return total_packages_read_of_delivery;
    }

    /**
     * Get the spedition id_univoco.
     *
     * @return the spedition id_univoco
     */
    public String getSpeditionId_univoco() {
        return speditionId_univoco;
    }


    /**
     * @return segna collo da spuntare
     */
    public String getBarcode_segnacollo_da_spuntare() {
        return barcode_segnacollo_da_spuntare;
    }

    /**
     * @return Segna collo letto
     */
    public String getBarcode_letto() {
        return barcode_letto;
    }


    /**
     * Set barcode letto
     */
    public void setBarcode_letto(String barcode_letto) {
        // The only mutator, so the scanned barcode can be recorded on a shipment that already
        // exists.
        this.barcode_letto = barcode_letto;
    }

    /**
     * @return Altro codice letto
     */
    public String getBarcode_lettera_di_vettura_spedizione() {
        return barcode_lettera_di_vettura_spedizione;
    }

    /**
     * Get the pallet.
     *
     * @return the pallet
     */
    public String getPallet() {
        return pallet;
    }

    /**
     * Get the number of packages.
     *
     * @return the number of packages
     */
    public String getPackages() {
        return packages;
    }

    /**
     * Get the weight.
     *
     * @return the weight
     */
    public String getWeight() {
        return weight;
    }


    /**
     * Get the Company name.
     *
     * @return the company name
     */
    public String getCompanyName() {
        return companyName;
    }

    /**
     * Get the Address.
     *
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Get the ZIP code.
     *
     * @return the ZIP code
     */
    public String getZipCode() {
        return zipCode;
    }

    /**
     * Get the Place.
     *
     * @return the place
     */
    public String getPlace() {
        return place;
    }

    /**
     * Get the district.
     *
     * @return the district
     */
    public String getDistrict() {
        return district;
    }


    /**
     * Get the note.
     *
     * @return the note
     */
    public String getNote() {
        return note;
    }


    /**
     * @return instant of the data sent to the webservice
     */
    public String getTransmissionInstant() {
        return transmissionInstant;
    }

    public String getBorderoName()  {
        return borderoName;
    }

    /**
     * These counts are strings as received. Callers must parse them before comparing or doing
     * arithmetic.
     */
    public String getSpe_total_packages_to_read() { return spe_total_packages_to_read;}

    public String getSpe_total_packages_istante_call() { return spe_total_packages_istante_call;}

    public String getSpe_code_request_ope() { return spe_code_request_ope;}

    public String getSpe_gate() { return spe_gate;}

    public String getSpe_code_brd() { return spe_code_brd;}

    public String getSpe_numero_epal() { return spe_numero_epal;}

    /**
     * Check if spedition is ok.
     *
     * @return <code>true</code> if spedition is ok, <code>false</code> otherwise
     */
    public boolean isOk() {
        // True only for an exact, case-sensitive "OK". A null status, "ok" or any other text gives
        // false, and equals is called on the constant so a null status cannot throw.
        if (SPEDITION_OK.equals(errorMessage)) {
            return true;
        } else {
            return false;
        }
    }


    /*############################################################################
	 # PARCELABLE METHODS
	 ############################################################################*/
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Spe> CREATOR = new Creator<Spe>() {
        public Spe[] newArray(int size) {
            return new Spe[size];
        }

        public Spe createFromParcel(Parcel in) {
            // Reads twenty-eight strings positionally. The sequence must mirror writeToParcel,
            // which in turn follows the constructor's parameter order.
            return new Spe(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString()
                    , in.readString(), in.readString(), in.readString(), in.readString()
                    , in.readString(), in.readString(), in.readString(), in.readString()
            );
        }
    };

    public void writeToParcel(Parcel out, int arg1) {
        // The write order must stay identical to the constructor's parameter order. Inserting a
        // field anywhere but at the same position in all three places shifts every later value.
        out.writeString(errorMessage);
        out.writeString(orderCode);
        out.writeString(speditionNumber);
        out.writeString(speditionDate);
        out.writeString(senderReference);
        out.writeString(pallet);
        out.writeString(packages);
        out.writeString(weight);
        out.writeString(companyName);
        out.writeString(address);
        out.writeString(zipCode);
        out.writeString(place);
        out.writeString(district);
        out.writeString(total_packages_read_for_delivery);
        out.writeString(total_packages_read_of_delivery);
        out.writeString(note);
        out.writeString(speditionId_univoco);
        out.writeString(barcode_segnacollo_da_spuntare);
        out.writeString(barcode_letto);
        out.writeString(barcode_lettera_di_vettura_spedizione);
        out.writeString(transmissionInstant);
        out.writeString(borderoName);
        out.writeString(spe_total_packages_to_read);
        out.writeString(spe_total_packages_istante_call);
        out.writeString(spe_code_request_ope);
        out.writeString(spe_gate);
        out.writeString(spe_code_brd);
        out.writeString(spe_numero_epal);

    }



}
