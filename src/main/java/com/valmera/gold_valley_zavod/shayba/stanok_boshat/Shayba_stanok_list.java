/*
 * Pairs a machine id with its name, both stored as the strings passed in, with getters and no
 * setters.
 */
package com.valmera.gold_valley_zavod.shayba.stanok_boshat;

/**
 * One machine row (id and name).
 */
public class Shayba_stanok_list {
    String Id, Nomi;

    public Shayba_stanok_list(String id, String nomi) {
        Id = id;
        Nomi = nomi;
    }

    public String getId() {
        return Id;
    }

    public String getNomi() {
        return Nomi;
    }
}
