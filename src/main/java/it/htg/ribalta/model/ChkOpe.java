/*
 * Holds one ChkOpe reply row as three strings fixed at construction; isOk compares the id with a
 * fixed success marker.
 */
package it.htg.ribalta.model;

/**
 * Row of ChkOpeResponse: E_101 id ("SI" = OK), E_102 code (on KO the error text; for uscita the
 * internal operator code), E_103 description (for uscita the operator name).
 */
public class ChkOpe {

    private static final String ChkOpe_OK = "SI";

    private String id;
    private String code;
    private String description;

    public ChkOpe(String id, String code, String description) {
        this.id = id;
        this.code = code;
        this.description = description;
    }

    /**
     * Whether this is an error text or an operator code depends on isOk, so check isOk first.
     */
    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * True only when id is exactly "SI". A null id gives false.
     */
    public boolean isOk() {
        return ChkOpe_OK.equals(id);
    }
}
