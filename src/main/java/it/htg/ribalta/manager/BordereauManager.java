/*
 * Single process-wide holder of Spe lists used while reading barcodes, plus filters and counters
 * over such lists. The lazily created instance keeps the application context, a database helper,
 * mutable lists that callers replace through setters, and a synchronized shipments list refilled
 * in place. Many query methods match entries by getSpeditionId_univoco or by a barcode substring.
 * Most treat an entry as unread when getBarcode_letto equals the str_false resource, ignoring
 * case. startLetturaColliSession and endLetturaColliSession set and clear an atomic flag that
 * callers read through isFileUploadBlocked.
 */
package it.htg.ribalta.manager;

import android.content.Context;

import it.htg.ribalta.R;
import it.htg.ribalta.RibaltaApplication;
import it.htg.ribalta.db.DbUtils;
import it.htg.ribalta.db.HtgRbDbHelper;
import it.htg.ribalta.model.Anl;
import it.htg.ribalta.model.Cfg;
import it.htg.ribalta.model.ColloLetto;
import it.htg.ribalta.model.Spe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BordereauManager {

    private static final String TAG = "BordereauManager";

    private static BordereauManager instance;
    private final Context context;
    public Boolean isLog = false;
    public Boolean isSpeOK = false;

    /**
     * Starts empty and is replaced by reference through setSpeList. getSpeList hands out the same
     * object, so changes made through it affect what removeSpe sees.
     */
    private ArrayList<Spe> speList = new ArrayList<>();
    private ArrayList<Anl> anlList;
    private ArrayList<Cfg> cfgList;
    private HtgRbDbHelper helper;
    private List<Spe> speListAll = new ArrayList<>();

    // Struttura dati sincronizzata per le spedizioni
    private final List<Spe> shipmentsList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Being an AtomicBoolean, a value set on one thread is seen at once by isFileUploadBlocked on
     * another without locking the manager.
     */
    private final AtomicBoolean blockFileUpload = new AtomicBoolean(false);

    public Boolean getSpeOK() {
        return isSpeOK;
    }
    public void setSpeOK(Boolean speOK) {
        isSpeOK = speOK;
    }


    // --- Metodi per gestire il blocco dei file upload ---
    public boolean isFileUploadBlocked() {
        return blockFileUpload.get();
    }

    public void setFileUploadBlocked(boolean blocked) {
        blockFileUpload.set(blocked);
    }

    /**
     * The flag is a plain boolean, so starts do not nest: one endLetturaColliSession call clears
     * it even after several starts.
     */
    public void startLetturaColliSession() {
        DbUtils.logError(context, "BordereauManager: metodo startLetturaColliSession(): true");
        setFileUploadBlocked(true);
    }

    public void endLetturaColliSession() {
        // The flag is cleared before logging, so uploads are unblocked even if the log call
        // throws.
        setFileUploadBlocked(false);
        DbUtils.logError(context, "BordereauManager: metodo endLetturaColliSession: false");
    }

    private BordereauManager(Context context) {
        // Only the application context is stored, so the long-lived instance never keeps a
        // shorter-lived context alive.
        this.context = context.getApplicationContext();
        helper = new HtgRbDbHelper(this.context);
    }

    /**
     * Creates the single instance under the class lock on first use, always from
     * RibaltaApplication.getAppContext(), which must therefore be ready before the first call.
     */
    public static synchronized BordereauManager getInstance() {
        if (instance == null) {
            instance = new BordereauManager(RibaltaApplication.getAppContext());
        }
        return instance;
    }

    public ArrayList<Spe> getSpeList() {
        return speList;
    }

    public void setSpeList(ArrayList<Spe> speList) {
        this.speList = speList;
    }

    public ArrayList<Anl> getAnlList() {
        return anlList;
    }

    public void setAnlList(ArrayList<Anl> anlList) {
        this.anlList = anlList;
    }


    public Boolean getLog() {
        return isLog;
    }

    public void setLog(Boolean log) {
        this.isLog = log;
    }


    public void setCfgList(ArrayList<Cfg> list) {
        this.cfgList = list;
    }


    // Recupera elemento univoco della spedizione
    public ArrayList<Spe> getSingleSpeditionNumberList(List<Spe> list) {
        // Keeps the first entry for each id in input order; ids A, B, A give the first A and then
        // B. The map only records ids already seen.
        Map<String, Spe> mapDiSpedizioniNonUsate = new HashMap<>();
        ArrayList<Spe> result = new ArrayList<>();
        for (Spe spe : list) {
            if (!mapDiSpedizioniNonUsate.containsKey(spe.getSpeditionId_univoco())) {
                result.add(spe);
                mapDiSpedizioniNonUsate.put(spe.getSpeditionId_univoco(), spe);
            }
        }
        return result;
    }


    public String getIdSpeBarcodeFromElencoSpedizione(List<Spe> elencoSpedizione, String barcode) {
        // The result is empty for an empty list and str_inesistente when no barcode matches.
        // Otherwise the first entry whose barcode contains the scanned text decides it.
        String toast = "";
        for (int i = 0; i < elencoSpedizione.size(); i++) {
            // contains is a substring test, so a shorter scanned code can match a longer stored
            // barcode.
            if (elencoSpedizione.get(i).getBarcode_segnacollo_da_spuntare().contains(barcode)) {
                // An unread match yields its order code; an already read one yields the
                // str_gia_letto_Brd message filled with its spedition number.
                if (elencoSpedizione.get(i).getBarcode_letto().equalsIgnoreCase(context.getString(R.string.str_false))) {
                    toast = elencoSpedizione.get(i).getOrderCode();
                } else {
                    toast = String.format(context.getString(R.string.str_gia_letto_Brd), elencoSpedizione.get(i).getSpeditionNumber());
                }
                break;
            }
            // Reset on every non-matching entry and stopped only by the break above, so a full
            // scan without a match ends with this value.
            toast = context.getString(R.string.str_inesistente);
        }
        return toast;
    }

    public String getSpeSpeNumber(List<Spe> elencoSpedizione, String barcode) {
        String toast = "";
        // With no break, when several unread entries match, the last one's spedition number wins.
        // Read matches are ignored, and with no unread match the result stays empty.
        for (int i = 0; i < elencoSpedizione.size(); i++) {
            if (elencoSpedizione.get(i).getBarcode_segnacollo_da_spuntare().contains(barcode)) {
                if (elencoSpedizione.get(i).getBarcode_letto().equalsIgnoreCase(context.getString(R.string.str_false))) {
                    toast = elencoSpedizione.get(i).getSpeditionNumber();
                }
            }
        }
        return toast;
    }

    public List<String> getColliFromCodiceSpedizione(List<Spe> speList, String speditionnumber) {
        // Collects every barcode of the given id, read or not, in list order;
        // getColliFromCodiceSpedizioneUscita keeps only unread ones.
        List<String> colli = new ArrayList<>();
        for (Spe sp : speList) {
            if (sp.getSpeditionId_univoco().equals(speditionnumber)) {
                colli.add(sp.getBarcode_segnacollo_da_spuntare());
            }
        }
        return colli;
    }

    public int getTotaliColliDaLeggere(List<Spe> speList) {
        // Adds the to-read count of each entry not marked str_true, so an id repeated on several
        // entries adds its count once per entry. For example, unread "3", read "2", unread blank
        // and unread "x" give a total of 3.
        int numeroColliTotaliDaLeggere = 0;

        for (Spe spe : speList) {
            // Verifica che il valore di barcode_letto non sia "true"
            if (context.getString(R.string.str_true).equalsIgnoreCase(spe.getBarcode_letto())) {
                continue;
            }
            // Recupera i colli da leggere in maniera sicura
            String collettiDaLeggereStr = spe.getSpe_total_packages_to_read();
            if (collettiDaLeggereStr == null || collettiDaLeggereStr.trim().isEmpty()) {
                continue;
            }
            try {
                int numero = Integer.parseInt(collettiDaLeggereStr.trim());
                numeroColliTotaliDaLeggere += numero;
            } catch (NumberFormatException e) {
                // A non-numeric count is logged and skipped, so one bad entry does not stop the
                // sum.
                DbUtils.logError(context, "BordereauManager: metodo getTotaliColliDaLeggere" +
                        "  - Valore non numerico per Spe: " + spe.getTotal_packages_read_of_delivery() + " →20 " + collettiDaLeggereStr);
            }
        }
        DbUtils.logError(context, "BordereauManager: metodo getTotaliColliDaLeggere - Totale colli DA LEGGERE (escludendo già letti) = " + numeroColliTotaliDaLeggere);
        return numeroColliTotaliDaLeggere;
    }


    public ArrayList<String> getColliFromCodiceSpedizioneUscita(List<Spe> speList, String speditionNumber) {
        ArrayList<String> colli = new ArrayList<>();
        for (Spe sp : speList) {
            if (sp.getSpeditionId_univoco().equals(speditionNumber)) {
                if (sp.getBarcode_letto().equalsIgnoreCase(context.getString(R.string.str_false))) {
                    colli.add(sp.getBarcode_segnacollo_da_spuntare());
                }
            }
        }
        return colli;
    }

    /**
     * Returns true as soon as one entry with the given id is unread. It returns false when no
     * entry has that id or all of them are read.
     */
    public boolean getVirtualeOK(List<Spe> speList, String key) {
        for (Spe sp : speList) {
            if (sp.getSpeditionId_univoco().equals(key)) {
                if (sp.getBarcode_letto().equalsIgnoreCase(context.getString(R.string.str_false))) {
                    return true;
                }
            }
        }
        return false;
    }

    // Rimuove le spedizioni in cui il totale colli coincide con i colli letti
    public ArrayList<Spe> removeSpe() {
        ArrayList<Spe> result = new ArrayList<>();
        // Works on a new list with one entry per id taken from the current speList, so speList
        // itself is not modified.
        List<Spe> speset = getSingleSpeditionNumberList(getSpeList());
        List<Spe> speitemDelete = new ArrayList<>();

        for (int i = 0; i < speset.size(); i++) {
            Spe spe = speset.get(i);
            // confronta i campi
            if (spe.getSpe_total_packages_istante_call().equalsIgnoreCase(spe.getTotal_packages_read_for_delivery())) {
                speitemDelete.add(spe);
            }
        }

        // Removal waits until after the index loop, so the list is not shrunk while it is being
        // walked.
        for (Spe spe : speitemDelete) {
            speset.remove(spe);
        }

        result.addAll(speset);
        return result;
    }


    public ArrayList<Spe> removeSpeColletto(List<Spe> speLista) {
        // Builds a new list of the unread entries and leaves the input untouched.
        ArrayList<Spe> result = new ArrayList<>();
        for (int i = 0; i < speLista.size(); i++) {
            if (speLista.get(i).getBarcode_letto().equalsIgnoreCase(context.getString(R.string.str_false))) {
                result.add(speLista.get(i));
            }
        }
        return result;
    }

    public List<Spe> getAllSpeList() {
        // Returns the live list, so changes made by callers alter the manager's own state.
        return speListAll;
    }

    /**
     * Every caller gets the same synchronized list, so changes made through it are visible to every
     * caller and all of them lock on the list itself.
     */
    public synchronized List<Spe> getShipmentsList() {
        return shipmentsList;
    }


    // Sostituisce il contenuto della lista delle spedizioni con quello della lista data
    public void setShipmentsList(ArrayList<Spe> list) {

        // The same list object is refilled rather than replaced, so references taken earlier from
        // getShipmentsList stay valid. A null argument leaves the list empty.
        List<Spe> speStoria = getShipmentsList();
        List<Spe> speitemDelete = new ArrayList<>();

        // Rebuilt under the list's own lock, so no caller sees it half done.
        synchronized (speStoria) {
            speStoria.clear();

            if (list != null) {
                for (Spe spe : list) {
                    speStoria.add(spe);
                }

                for (Spe spe : speitemDelete) {
                    speStoria.remove(spe);
                }
                speStoria.addAll(speitemDelete);
            }
        }
    }

    public List<ColloLetto> getColliletti(List<Spe> listaDestinationOff) {
        List<ColloLetto> listaCollettiLetti = new ArrayList<>();

        // Only entries whose flag exactly equals str_true, case included, become ColloLetto pairs
        // of id and barcode, in list order.
        for (Spe spe : listaDestinationOff) {
            if (spe.getBarcode_letto().equals(context.getString(R.string.str_true))) {
                listaCollettiLetti.add(new ColloLetto(spe.getSpeditionId_univoco(), spe.getBarcode_segnacollo_da_spuntare()));
            }
        }

        return listaCollettiLetti;
    }

}
