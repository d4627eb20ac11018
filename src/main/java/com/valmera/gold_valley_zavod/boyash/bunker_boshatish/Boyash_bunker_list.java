/*
 * Holds one bunker row as plain strings, set once by the constructor and read through getters.
 * Nothing is parsed or checked, so the remainder and tara keep the caller's text form, and a null
 * stays null.
 */
package com.valmera.gold_valley_zavod.boyash.bunker_boshatish;

/**
 * One bunker row with the workshop the bunker belongs to.
 */
public class Boyash_bunker_list {
    /**
     * Package-private, so code in this package can read or change a value without the getters.
     */
    String Id, Nomi, Qoldiq, Tarasi, Vaqti, Shrup_id, Shrup_nomi, Bunker_sehi;

    public Boyash_bunker_list(String id, String nomi, String qoldiq, String tarasi, String vaqti,
            String shrup_id, String shrup_nomi, String bunker_sehi) {
        Id = id;
        Nomi = nomi;
        Qoldiq = qoldiq;
        Tarasi = tarasi;
        Vaqti = vaqti;
        Shrup_id = shrup_id;
        Shrup_nomi = shrup_nomi;
        Bunker_sehi = bunker_sehi;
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

    public String getTarasi() {
        return Tarasi;
    }

    public String getVaqti() {
        return Vaqti;
    }

    public String getShrup_id() {
        return Shrup_id;
    }

    public String getShrup_nomi() {
        return Shrup_nomi;
    }

    public String getBunker_sehi() {
        return Bunker_sehi;
    }
}
