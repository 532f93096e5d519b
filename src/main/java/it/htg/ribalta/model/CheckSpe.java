/*
 * Holds one check result made of id, code, description and error text, and it is ok only when id
 * equals "SI". It is Parcelable: it writes the four strings in order and rebuilds them through
 * CREATOR in the same order.
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckSpe implements Parcelable {

	private static final String CheckSpe_OK = "SI";
	private String id;
	private String code;
	private String description;
	private String error;

	public CheckSpe(String id, String code, String description, String error) {
		this.id = id;
		this.code = code;
		this.description = description;
		this.error = error;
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
	
	/**
	 * Returns false for a null id or a differently cased id, since the comparison is an exact
	 * equals on the constant.
	 */
	public boolean isOk() {
		if (CheckSpe_OK.equals(id))
			return true;
		return false;
	}

	/**
	 * The four reads map by position to the constructor and match the write order in
	 * writeToParcel, so the two must change together.
	 */
	public static final Parcelable.Creator<CheckSpe> CREATOR = new Parcelable.Creator<CheckSpe>() {
        public CheckSpe createFromParcel(Parcel in) {
            return new CheckSpe(in.readString(), in.readString(), in.readString(), in.readString());
        }
        public CheckSpe[] newArray(int size) {
            return new CheckSpe[size];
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
	}
}
