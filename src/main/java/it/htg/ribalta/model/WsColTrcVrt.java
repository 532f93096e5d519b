package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WsColTrcVrt implements Parcelable {

    /*############################################################################
	 - LABEL
	 ############################################################################*/

    /*
     * WsColTrcVrt accepted.
     */
    private static final String WsColTrcVrt_OK = "SI";


    /*############################################################################
     - DATA MEMBERS
     ############################################################################*/

    /**
     * Response code
     */
    private String code;

    /**
     * Response message
     */
    private String message;

    /**
     * Peso Virtuale Letto
     */
    private String pesoVirtualeLetto;



    /*############################################################################
     - CONSTRUCTOR
     ############################################################################*/

    public WsColTrcVrt(String code,
                    String message,
                    String pesoVirtualeLetto
                    )
    {
        // Values are stored as given. A null code makes isOk return false.
        this.code = code;
        this.message = message;
        this.pesoVirtualeLetto = pesoVirtualeLetto;

    }

    /*############################################################################
     - METHODS
     ############################################################################*/

    /**
     * Get the Response code field.
     *
     * @return the Response code field
     */
    public String getCode() {
        return code;
    }

    /**
     * Get the Response Message field.
     *
     * @return the Response Message field
     */
    public String getMessage() {
        return message;
    }

    /**
     * Get the pesoVirtualeLetto field.
     *
     * @return the pesoVirtualeLetto field
     */
    public String getPesoVirtualeLetto() { return pesoVirtualeLetto; }


    /*---------------------------------------------------------
     - Check if is ok.
     -
     - @return <code>true</code> if the response code is ok,
     *         <code>false</code> otherwise
     -------------------------------------------------------*/

    public boolean isOk()
    {
        // True only when code is exactly "SI", case-sensitive. "si", "OK" or a null code all give
        // false, and calling equals on the constant keeps a null code from throwing.
        if (WsColTrcVrt_OK.equals(code)) {
            return true;
        } else {
            return false;
        }
    }


    /*############################################################################
     - PARCELABLE METHODS
     ############################################################################*/
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WsColTrcVrt> CREATOR = new Parcelable.Creator<WsColTrcVrt>() {
        public WsColTrcVrt[] newArray(int size) {
            return new WsColTrcVrt[size];
        }

        public WsColTrcVrt createFromParcel(Parcel in) {
            // Reads the three strings in the order writeToParcel writes them: code, message,
            // pesoVirtualeLetto.
            return new WsColTrcVrt(in.readString(), in.readString(), in.readString());
        }
    };

    public void writeToParcel(Parcel out, int arg1)
    {
        // The order must match the constructor's parameters, or after unparcelling code and
        // message swap and isOk checks the wrong value.
        out.writeString(code);
        out.writeString(message);
        out.writeString(pesoVirtualeLetto);
    }

}
