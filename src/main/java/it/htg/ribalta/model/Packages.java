/*
 * Holds one Packages reply row as three strings fixed at construction; isOk compares the id with a
 * fixed success marker, while getCode and getDescription return the other two fields unchanged,
 * null included.
 */
package it.htg.ribalta.model;

/**
 * Row of PackagesResponse: E_101 id ("SI" = OK), E_102 code, E_103 description.
 */
public class Packages {

    private static final String Packages_OK = "SI";

    private String id;
    private String code;
    private String description;

    public Packages(String id, String code, String description) {
        this.id = id;
        this.code = code;
        this.description = description;
    }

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
        return Packages_OK.equals(id);
    }
}
