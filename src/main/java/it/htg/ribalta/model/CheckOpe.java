/*
 * Holds one CheckOpeResponse row's id and code; with no getters, neither value can be read back.
 */
package it.htg.ribalta.model;

/**
 * Row of CheckOpeResponse: E_101 id, E_102 code. Nothing reads it beyond the parser.
 */
public class CheckOpe {

    private String id;
    private String code;

    public CheckOpe(String id, String code) {
        this.id = id;
        this.code = code;
    }
}
