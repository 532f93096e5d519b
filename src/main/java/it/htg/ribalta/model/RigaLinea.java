/*
 * Carries one shipment history row as five strings, moves it between Android components through
 * Parcel, and renders it with getLinea as one semicolon-separated text line. The Parcel order is
 * SN, date, tracking type, barcode, percentage; writeToParcel and the constructor that CREATOR
 * calls must keep that same order, which differs from the order the fields are declared in.
 */
package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Riga storico sped
 * 
 *
 */
public class RigaLinea implements Parcelable {
	
	String SN;	    //  numero spedizione 
	String sCOLIDF;  //  segnacollo da barre B1610+
	String sCOLDATA; //  data proposta di numerazione 
	String sCOLIST;  //  T/R T partenza spedizione, R clienti Master
	String sPERCENT; //  Percentuale di stato
	
	/**
	 * Starts every field as an empty string, so getLinea on a fresh row prints only separators.
	 */
	public RigaLinea() {
		super();
		this.SN = "";
		this.sCOLDATA = "";
		this.sCOLIST = "";
		this.sCOLIDF = "";
		this.sPERCENT = "";
		
	}	

	/**
	 * The parameter order matches writeToParcel, which createFromParcel relies on; a null argument
	 * is stored as is.
	 */
	public RigaLinea(String sn,String sCOLDATA,String sCOLIST,String sCOLIDF,String sPERCENT) {
		super();
		SN = sn;
		this.sCOLDATA = sCOLDATA;
		this.sCOLIST = sCOLIST;
		this.sCOLIDF = sCOLIDF;
		this.sPERCENT = sPERCENT;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeString(SN);
		out.writeString(sCOLDATA);
		out.writeString(sCOLIST);
		out.writeString(sCOLIDF);
		out.writeString(sPERCENT);
		}
	
	public static final Parcelable.Creator<RigaLinea> CREATOR = new  Parcelable.Creator<RigaLinea>() {
        public RigaLinea[] newArray(int size) {
                return new RigaLinea[size];
        }
        
        public RigaLinea createFromParcel(Parcel in) {
                return new RigaLinea(in.readString(),in.readString(),in.readString(),in.readString(),in.readString());
        }
	};	

	 
	public String getSN() {
		return SN;
	}
	public void setSN(String sN) {
		SN = sN;
	}
	public String getsCOLIDF() {
		return sCOLIDF;
	}
	public void setsCOLIDF(String sCOLIDF) {
		this.sCOLIDF = sCOLIDF;
	}
	public String getsCOLDATA() {
		return sCOLDATA;
	}
	public void setsCOLDATA(String sCOLDATA) {
		this.sCOLDATA = sCOLDATA;
	}
	public String getsCOLIST() {
		return sCOLIST;
	}
	public void setsCOLIST(String sCOLIST) {
		this.sCOLIST = sCOLIST;
	}
	public String getsPERCENT() {
		return sPERCENT;
	}
	public void setsPERCENT(String sPERCENT) {
		this.sPERCENT = sPERCENT;
	}
	
	 public String getLinea(){
			
			// Joins the fields with semicolons in Parcel order and ends with the platform line
			// separator, with no trimming or padding; a null field prints as null. Example: 123,
			// D, T, C, 50 gives 123;D;T;C;50.
			StringBuffer sb = new StringBuffer();
						
			/* struttura riga storico sped
			0 SPNSPE
			1 Data spedizione
			2 Tipo tracking
			3 COLLIDF
			4 Percentuale di stato
			*/
			sb.append(SN + ";" + sCOLDATA + ";" + sCOLIST + ";" + sCOLIDF + ";" + sPERCENT + System.getProperty("line.separator"));
			
			return sb.toString();
			
		}

}
