/*
 * Holds one ColloResponse row's id and message; with no getters, neither value can be read back
 * after construction.
 */
package it.htg.ribalta.model;

/**
 * Row of ColloResponse: E_101 id, E_102 confirmation or error message. Nothing reads it beyond
 * the parser.
 */
public class Collo {

    private String id;
    private String msgConfMsgError;

    public Collo(String id, String msgConfMsgError) {
        this.id = id;
        this.msgConfMsgError = msgConfMsgError;
    }
}
