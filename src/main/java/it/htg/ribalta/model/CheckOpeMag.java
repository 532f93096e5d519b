/*
 * Pairs an id and a code and counts as ok only when the id is "SI". It can be parcelled, with the
 * two strings written and read back in the same order.
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckOpeMag implements Parcelable {

	private static final String CheckOpeMag_OK = "SI";
	private String id;
	private String code;

	public CheckOpeMag(String id, String code) {
		this.id = id;
		this.code = code;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}
	
	/**
	 * A null id is handled because equals is called on the constant, and it simply yields false.
	 */
	public boolean isOk() {
		if (CheckOpeMag_OK.equals(id))
			return true;
		return false;
	}

	public static final Parcelable.Creator<CheckOpeMag> CREATOR = new Parcelable.Creator<CheckOpeMag>() {
        public CheckOpeMag createFromParcel(Parcel in) {
            return new CheckOpeMag(in.readString(), in.readString());
        }
        public CheckOpeMag[] newArray(int size) {
            return new CheckOpeMag[size];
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
	}

	/**
	 * Returns the code unchanged, so each item shows exactly the code text, or null when none was
	 * given.
	 */
	@Override
	/* Override il metodo toString in modo che la spinner visualizzi il codice */
	public String toString() {
		return code;
	}
}
