/*
 * Holds one CheckGteResponse row's id and code; with no getters, neither value can be read back.
 */
package it.htg.ribalta.model;

/**
 * Row of CheckGteResponse: E_101 id, E_102 code. Nothing reads it beyond the parser.
 */
public class CheckGte {

    private String id;
    private String code;

    public CheckGte(String id, String code) {
        this.id = id;
        this.code = code;
    }
}
