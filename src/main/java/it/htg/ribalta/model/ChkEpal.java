/*
 * Holds one check reply from the server in seven string fields and carries it between Android
 * components as a Parcelable. isOk is true only when the id field is exactly "SI"; a null or any
 * other id counts as not OK.
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChkEpal implements Parcelable {

    private String id;
    private String code;
    private String description;
    private String error;
    private String speidf;
    private String committente;
    private String note;

    /**
     * equals is called on this constant, so a null id gives false instead of throwing.
     */
    private static final String ChkEpal_OK = "SI";

    /**
     * Costruttore
     */
    public ChkEpal(String id, String code, String description, String error, String speidf, String committente, String note) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.error = error;
        this.speidf = speidf;
        this.committente = committente;
        this.note = note;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getError() {
        return error;
    }

    public String getSpeidf() {
        return speidf;
    }

    public String getCommittente() {
        return committente;
    }

    public String getNote() {
        return note;
    }

    public boolean isOk() {
        return ChkEpal_OK.equals(id);
    }


    public static final Creator<ChkEpal> CREATOR = new Creator<ChkEpal>() {

        @Override
        public ChkEpal createFromParcel(Parcel source) {
            // The seven reads follow the order of writeToParcel and of the constructor's
            // parameters. If either order changes alone, values land in the wrong fields without
            // any error.
            return new ChkEpal(source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString());
        }

        @Override
        public ChkEpal[] newArray(int size) {
            return new ChkEpal[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format; change it only together with createFromParcel.
        dest.writeString(this.id);
        dest.writeString(this.code);
        dest.writeString(this.description);
        dest.writeString(this.error);
        dest.writeString(this.speidf);
        dest.writeString(this.committente);
        dest.writeString(this.note);
    }
}
