/*
 * Carries one result row of seven text fields and treats the row as passed only when its id holds
 * the "SI" marker. Because it is Parcelable, it can travel in an Intent or Bundle: writeToParcel
 * writes the fields in a fixed order and CREATOR reads them back in that same order to rebuild the
 * object.
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckEpal implements Parcelable {

	private static final String CheckEpal_OK = "SI";
	private String id;
	private String code;
	private String description;
	private String error;
	private String speidf;
	private String committente;
	private String note;

	public CheckEpal(String id, String code, String description, String error, String speidf, String committente, String note) {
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
	
	/**
	 * The constant is the receiver of equals, so a null id returns false instead of throwing. The
	 * match is case-sensitive, so "si" is not ok.
	 */
	public boolean isOk() {
		if (CheckEpal_OK.equals(id))
			return true;
		return false;
	}

	/**
	 * Java evaluates arguments left to right, so the seven reads fill id, code, description,
	 * error, speidf, committente and note in the order writeToParcel wrote them. Adding a field
	 * means changing both sides together.
	 */
	public static final Parcelable.Creator<CheckEpal> CREATOR = new Parcelable.Creator<CheckEpal>() {
        public CheckEpal createFromParcel(Parcel in) {
            return new CheckEpal(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }
        public CheckEpal[] newArray(int size) {
            return new CheckEpal[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(code);
		dest.writeString(description);	
		dest.writeString(error);		
		dest.writeString(speidf);
		dest.writeString(committente);		
		dest.writeString(note);		
	}
}
