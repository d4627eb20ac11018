/*
 * Holds one bunker row as strings for the rezba bunker screens. The eight-value constructor runs
 * the seven-value one and then sets the workshop value. Nothing is parsed or checked, so
 * remainder, tara and time keep the caller's text form.
 */
package com.valmera.gold_valley_zavod.rezba.bunker_qoyish;

/**
 * One bunker row. Yangi_bunker_sehi stays null for rows built with seven values.
 */
public class Rezba_bunker_list {
    /**
     * Package-private, so code in this package can read or change these without the getters.
     */
    String Id, Nomi, Qoldiq, Tarasi, Vaqti, Shrup_id, Shrup_nomi, Yangi_bunker_sehi;

    public Rezba_bunker_list(String id, String nomi, String qoldiq, String tarasi, String vaqti,
            String shrup_id, String shrup_nomi) {
        Id = id;
        Nomi = nomi;
        Qoldiq = qoldiq;
        Tarasi = tarasi;
        Vaqti = vaqti;
        Shrup_id = shrup_id;
        Shrup_nomi = shrup_nomi;
    }

    public Rezba_bunker_list(String id, String nomi, String qoldiq, String tarasi, String vaqti,
            String shrup_id, String shrup_nomi, String yangi_bunker_sehi) {
        this(id, nomi, qoldiq, tarasi, vaqti, shrup_id, shrup_nomi);
        // Passing null here gives the same row as the seven-value form.
        Yangi_bunker_sehi = yangi_bunker_sehi;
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

    public String getYangi_bunker_sehi() {
        return Yangi_bunker_sehi;
    }
}
