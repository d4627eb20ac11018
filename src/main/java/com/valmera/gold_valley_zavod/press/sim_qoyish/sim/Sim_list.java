/*
 * Holds one wire/material row as strings. The three-value constructor leaves Qoshimcha null. The
 * four-value one runs it first and then sets Qoshimcha, so passing null there gives the same row.
 */
package com.valmera.gold_valley_zavod.press.sim_qoyish.sim;

/**
 * One wire/material row: id, name, remainder, and an optional extra value.
 */
public class Sim_list {
    String Id, Nomi, Qoldiq, Qoshimcha;

    public Sim_list(String id, String nomi, String qoldiq) {
        Id = id;
        Nomi = nomi;
        Qoldiq = qoldiq;
    }

    public Sim_list(String id, String nomi, String qoldiq, String qoshimcha) {
        this(id, nomi, qoldiq);
        Qoshimcha = qoshimcha;
    }

    public String getId() {
        return Id;
    }

    public String getNomi() {
        return Nomi;
    }

    public String getQoldiq() {
        return Qoldiq;
    }

    public String getQoshimcha() {
        return Qoshimcha;
    }
}
