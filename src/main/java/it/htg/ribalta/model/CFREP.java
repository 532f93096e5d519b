/*
 * Holds one CFREP reply row as an id and a message; isOk compares the id with a fixed success
 * marker, and getCode returns the message.
 */
package it.htg.ribalta.model;

/**
 * Row of CFREPResponse: E_101 id ("SI" = OK) and E_102 code (the server message).
 */
public class CFREP {

    private static final String CFREP_OK = "SI";

    private String id;
    private String code;

    public CFREP(String id, String code) {
        this.id = id;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * True only when id is exactly "SI". A null id gives false.
     */
    public boolean isOk() {
        return CFREP_OK.equals(id);
    }
}
