/*
 * Holds one PlmBrdEpal reply row as an id and a message; isOk compares the id with a fixed success
 * marker, and getCode returns the message.
 */
package it.htg.ribalta.model;

/**
 * Row of PlmBrdEpalResponse: E_101 id ("SI" = OK) and E_102 code (the server message).
 */
public class PlmBrdEpal {

    private static final String PlmBrdEpal_OK = "SI";

    private String id;
    private String code;

    public PlmBrdEpal(String id, String code) {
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
        return PlmBrdEpal_OK.equals(id);
    }
}
