/*
 * Holds one press machine row as strings for the sim_qoyish pickers. The seven-value constructor
 * runs the six-value one and then sets the gram value. Nothing is parsed, so the gram value stays
 * text. Fields are package-private, so code in this package can change them without the
 * constructors.
 */
package com.valmera.gold_valley_zavod.press.sim_qoyish.stanok;

/**
 * One press machine with the shrup and wire on it. shrup_gram stays null for rows built with six
 * values.
 */
public class Stanok_list {
    String Id, Nomi, Shrup_id, Shrup_nomi, Sim_id, Sim_nomi, Shrup_gram;

    public Stanok_list(String id, String nomi, String shrup_id, String shrup_nomi, String sim_id,
            String sim_nomi) {
        Id = id;
        Nomi = nomi;
        Shrup_id = shrup_id;
        Shrup_nomi = shrup_nomi;
        Sim_id = sim_id;
        Sim_nomi = sim_nomi;
    }

    public Stanok_list(String id, String nomi, String shrup_id, String shrup_nomi, String sim_id,
            String sim_nomi, String shrup_gram) {
        // The six shared assignments run first. Passing null for shrup_gram gives the same row as
        // the six-value form.
        this(id, nomi, shrup_id, shrup_nomi, sim_id, sim_nomi);
        Shrup_gram = shrup_gram;
    }

    public String getId() {
        return Id;
    }

    public String getNomi() {
        return Nomi;
    }

    public String getShrup_id() {
        return Shrup_id;
    }

    public String getShrup_nomi() {
        return Shrup_nomi;
    }

    public String getSim_id() {
        return Sim_id;
    }

    public String getSim_nomi() {
        return Sim_nomi;
    }

    public String getShrup_gram() {
        return Shrup_gram;
    }
}
