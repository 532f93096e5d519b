package it.htg.ribalta.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.StringUtils;

/**
 * Riga file carico heliospace
 * 
 *
 */
public class RigaCollo implements Parcelable {
	
	/**
	 * All fields are strings so getLine can pad them directly. Measures, weight and hub are
	 * left-padded with spaces, never with zeros.
	 */
	String sCDPALM;  //1-6: Utente che segue la spunta 
	String NomeFile; //7-11: Riferimento per scrittura su nome file carico heliospace
	String sOPE;     //12-15: 1.1.1. OPER CARICO  0010
	String sCOLIST;  //16: T/R T partenza spedizione, R clienti Master
	String sNUMCOL;  //17-24: Numero lista di carico
	String sCDOPE; //25-39: Codice operatore
	String sNUMSED;   //40-43: Numero sede
	//lasciare vuoti i riferimenti a magazzino, alla data e all'operatore del carico
	String SN;	    //numero spedizione (da tabella h_spedizioni, campo spunta.SPNSPE)
	String sCOLIDF;  //61-92:  segnacollo da barre B1610+
	String sCOLLUN; //93-95:  lunghezza in cm
	String sCOLLAR; //96-98:  larghezza in cm
	String sCOLALT; //99-101:  altezza in cm
	String sCOLPESO; //102-104:  peso in kg     
	String sCOLANL; //105-107: analitico 
	String sCDHUB; //108-110: codice hub presenza medio di trasporto   
	//lasciare vuote le posizioni da 111 a 115
	String sCOLDATA; //116-123:  data proposta di numerazione 
	String sTARGA; //124-133:  targa
	String sCDBCLE; //134-159: Serie del segnacollo del pseudo b-ler che ha emesso la licenza
	String sCDOPELN; //160-183: codice operatore linea
	String sOPEMAG; // 184-215  OPER (CARICO ultimo aggiornamento scheda da app)
	
	/**
	 * Every field starts as an empty string because getLine calls toUpperCase on sCDOPE and trim
	 * on sCOLLUN, and both would throw on null.
	 */
	public RigaCollo() {
		super();
		this.sCDPALM = "";
	    this.NomeFile = "";
	    this.sOPE = "";
		this.sCOLIST = "";
		this.sNUMCOL = "";
		this.sCDOPE = "";
		this.sNUMSED = "";
		this.SN = "";
		this.sCOLIDF = "";
		this.sCOLLUN = "";
		this.sCOLLAR = "";
		this.sCOLALT = "";
		this.sCOLPESO = "";
		this.sCOLANL = "";
		this.sCDHUB = "";
		this.sCOLDATA = "";
		this.sTARGA = "";
		this.sCDBCLE = "";
		this.sCDOPELN = "";
		this.sOPEMAG = "";
		
	}	

	/**
	 * The parameter order is the parcel order. createFromParcel passes the twenty strings it reads
	 * in exactly the sequence writeToParcel writes them.
	 */
	public RigaCollo(String sCDPALM, String nomeFile, String sOPE,
			String sCOLIST, String sNUMCOL, String cdope, String sNUMSED,
			String sn, String sCOLIDF, String sCOLLUN, String sCOLLAR,
			String sCOLALT, String sCOLPESO, String sCOLANL, String sCDHUB,
			String sCOLDATA, String sTARGA, String sCDBCLE, String sCDOPELN,
			String sOPEMAG) {
		super();
		this.sCDPALM = sCDPALM;
		NomeFile = nomeFile;
		this.sOPE = sOPE;
		this.sCOLIST = sCOLIST;
		this.sNUMCOL = sNUMCOL;
		this.sCDOPE = cdope;
		this.sNUMSED = sNUMSED;
		SN = sn;
		this.sCOLIDF = sCOLIDF;
		this.sCOLLUN = sCOLLUN;
		this.sCOLLAR = sCOLLAR;
		this.sCOLALT = sCOLALT;
		this.sCOLPESO = sCOLPESO;
		this.sCOLANL = sCOLANL;
		this.sCDHUB = sCDHUB;
		this.sCOLDATA = sCOLDATA;
		this.sTARGA = sTARGA;
		this.sCDBCLE = sCDBCLE;
		this.sCDOPELN = sCDOPELN;
		this.sOPEMAG = sOPEMAG;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		// The write order must stay aligned with the constructor's parameter order. Adding,
		// removing or moving a field means changing writeToParcel, the constructor and
		// createFromParcel together.
		out.writeString(sCDPALM);
		out.writeString(NomeFile);
		out.writeString(sOPE);
		out.writeString(sCOLIST);
		out.writeString(sNUMCOL);
		out.writeString(sCDOPE);
		out.writeString(sNUMSED);
		out.writeString(SN);
		out.writeString(sCOLIDF);
		out.writeString(sCOLLUN);
		out.writeString(sCOLLAR);
		out.writeString(sCOLALT);
		out.writeString(sCOLPESO);
		out.writeString(sCOLANL);
		out.writeString(sCDHUB);
		out.writeString(sCOLDATA);
		out.writeString(sTARGA);
		out.writeString(sCDBCLE);
		out.writeString(sCDOPELN);
		out.writeString(sOPEMAG);
		}
	
	/**
	 * Reads exactly twenty strings. Their count and order must match writeToParcel, or every later
	 * value lands in the wrong field.
	 */
	public static final Parcelable.Creator<RigaCollo> CREATOR = new  Parcelable.Creator<RigaCollo>() {
        public RigaCollo[] newArray(int size) {
                return new RigaCollo[size];
        }
        
        public RigaCollo createFromParcel(Parcel in) {
                return new RigaCollo(in.readString(),in.readString(),in.readString(),in.readString(),
                		in.readString(),in.readString(),in.readString(),in.readString(),
                		in.readString(),in.readString(),in.readString(),in.readString(),
                		in.readString(),in.readString(),in.readString(),in.readString(),
                		in.readString(),in.readString(),in.readString(),in.readString());
        }
};	
	
	   
	  public String getsCDPALM() {
		return sCDPALM;
	}
	public void setsCDPALM(String sCDPALM) {
		this.sCDPALM = sCDPALM;
	}
	public String getNomeFile() {
		return NomeFile;
	}
	public void setNomeFile(String nomeFile) {
		NomeFile = nomeFile;
	}
	public String getsOPE() {
		return sOPE;
	}
	public void setsOPE(String sOPE) {
		this.sOPE = sOPE;
	}
	public String getsCOLIST() {
		return sCOLIST;
	}
	public void setsCOLIST(String sCOLIST) {
		this.sCOLIST = sCOLIST;
	}
	public String getsNUMCOL() {
		return sNUMCOL;
	}
	public void setsNUMCOL(String sNUMCOL) {
		this.sNUMCOL = sNUMCOL;
	}
	public String getsCDOPE() {
		return sCDOPE;
	}
	public void setsCDOPE(String sCDOPE) {
		this.sCDOPE = sCDOPE;
	}
	public String getsNUMSED() {
		return sNUMSED;
	}
	public void setsNUMSED(String sNUMSED) {
		this.sNUMSED = sNUMSED;
	}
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
	public String getsCOLLUN() {
		return sCOLLUN;
	}
	public void setsCOLLUN(String sCOLLUN) {
		this.sCOLLUN = sCOLLUN;
	}
	public String getsCOLLAR() {
		return sCOLLAR;
	}
	public void setsCOLLAR(String sCOLLAR) {
		this.sCOLLAR = sCOLLAR;
	}
	public String getsCOLALT() {
		return sCOLALT;
	}
	public void setsCOLALT(String sCOLALT) {
		this.sCOLALT = sCOLALT;
	}
	public String getsCOLPESO() {
		return sCOLPESO;
	}
	public void setsCOLPESO(String sCOLPESO) {
		this.sCOLPESO = sCOLPESO;
	}
	public String getsCOLANL() {
		return sCOLANL;
	}
	public void setsCOLANL(String sCOLANL) {
		this.sCOLANL = sCOLANL;
	}
	public String getsCDHUB() {
		return sCDHUB;
	}
	public void setsCDHUB(String sCDHUB) {
		this.sCDHUB = sCDHUB;
	}
	public String getsCOLDATA() {
		return sCOLDATA;
	}
	public void setsCOLDATA(String sCOLDATA) {
		this.sCOLDATA = sCOLDATA;
	}
	public String getsTARGA() {
		return sTARGA;
	}
	public void setsTARGA(String sTARGA) {
		this.sTARGA = sTARGA;
	}
	public String getsCDBCLE() {
		return sCDBCLE;
	}
	public void setsCDBCLE(String sCDBCLE) {
		this.sCDBCLE = sCDBCLE;
	}
	public String getsCDOPELN() {
		return sCDOPELN;
	}
	public void setsCDOPELN(String sCDOPELN) {
		this.sCDOPELN = sCDOPELN;
	}
	public String getsOPEMAG() {
		return sOPEMAG;
	}
	public void setsOPEMAG(String sOPEMAG) {
		this.sOPEMAG = sOPEMAG;
	}
	 /**
	  * Builds one fixed-width record by plain concatenation, so each field's width decides where
	  * the next field starts. StringUtils padding never truncates. A value longer than its width
	  * is written whole and pushes every later field to the right.
	  */
	 public String getLine(){
			
			// Examples: sCDPALM "AB" gives "1AB    ", and NomeFile "42" gives "00042". sCOLIST "T"
			// with sNUMCOL "123" gives " 1T00000123", eleven characters.
			StringBuffer sb = new StringBuffer();
			
			//Utente che segue la spunta 
			sb.append("1" + StringUtils.rightPad(sCDPALM, 6, " "));
			
			//Riferimento per scrittura su nome file carico heliospace
			sb.append(StringUtils.leftPad(NomeFile, 5, "0"));
			
			//1.1.1. OPER CARICO  0010
			sb.append(StringUtils.rightPad(sOPE, 4, " "));
			
			//T/R T partenza spedizione, R clienti Master
			//Numero lista di carico
			sb.append(" 1" + sCOLIST + StringUtils.leftPad(sNUMCOL, 8, "0"));
			
			//Codice operatore
			sb.append(StringUtils.rightPad(sCDOPE.toUpperCase(), 15, " "));
			
			//Numero sede
			sb.append(StringUtils.rightPad(sNUMSED, 4, " "));
			
			//lasciare vuoti i riferimenti a magazzino, alla data e all'operatore del carico
			sb.append("            ");
			
			//segnacollo da barre B1610+ (32 cifre)
			sb.append(StringUtils.rightPad(sCOLIDF, 32, " "));
			
			//lunghezza in cm (3 cifre)
			sb.append(StringUtils.leftPad(sCOLLUN.trim(), 3, " "));
			
			//larghezza in cm (3 cifre)
			sb.append(StringUtils.leftPad(sCOLLAR, 3, " "));
			
			//altezza in cm (3 cifre)
			sb.append(StringUtils.leftPad(sCOLALT, 3, " "));
			
			//peso in kg (3 cifre)     
			sb.append(StringUtils.leftPad(sCOLPESO, 3, " "));
			
			//analitico (3 cifre)
			sb.append(StringUtils.leftPad(sCOLANL, 3, " "));
			
			//numero spedizione (da tabella h_spedizioni, campo spunta.SPNSPE)
			sb.append(StringUtils.rightPad(SN, 17, " "));
			
			//codice hub presenza medio di trasporto  
			sb.append(StringUtils.leftPad(sCDHUB, 3, " "));
			
			//cinque posizioni vuote
			sb.append("     ");
			
			//data proposta di numerazione 
			sb.append(StringUtils.leftPad(sCOLDATA, 8, " "));
			
			//targa
			sb.append(StringUtils.leftPad(sTARGA, 10, " "));
			
			//Serie del segnacollo del pseudo b-ler che ha emesso la licenza
			sb.append(StringUtils.rightPad(sCDBCLE, 26, " "));
			
			//codice operatore linea
			sb.append(StringUtils.rightPad(sCDOPELN, 24, " "));
			
			//OPER (CARICO ultimo aggiornamento scheda da app)
			sb.append(StringUtils.rightPad(sOPEMAG, 32, " "));
			
			// new line
			sb.append(System.getProperty("line.separator"));
			
			// When every value fits its width and sCOLIST is one character, the record is 230
			// characters long, followed by the platform line separator.
			return sb.toString();
			
		}

}
