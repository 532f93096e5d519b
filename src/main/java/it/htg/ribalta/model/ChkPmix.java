/*
 * Holds one ChkPmix reply row as four strings fixed at construction; only the message and the
 * result of isOk can be read back.
 */
package it.htg.ribalta.model;

/**
 * Row of ChkPmixResponse: E_101 id ("SI" = OK), E_102 code (message), E_103 barcode of the
 * pallet misto, E_104 barcode of the collo.
 */
public class ChkPmix {

    private static final String ChkPmix_OK = "SI";

    private String id;
    private String code;
    /**
     * Both barcodes are stored but have no getter, so nothing outside this class reads them.
     */
    private String barcodePmix;
    private String barcodeCollo;

    public ChkPmix(String id, String code, String barcodePmix, String barcodeCollo) {
        this.id = id;
        this.code = code;
        this.barcodePmix = barcodePmix;
        this.barcodeCollo = barcodeCollo;
    }

    public String getCode() {
        return code;
    }

    /**
     * True only when id is exactly "SI". A null id gives false.
     */
    public boolean isOk() {
        return ChkPmix_OK.equals(id);
    }
}
