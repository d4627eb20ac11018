package com.valmera.gold_valley_zavod.rezba.stanok_boshatish;

/**
 * One id/name row with an optional third value read by getTara (a tare, remainder or extra
 * amount, depending on the caller) and an optional fourth, the seh read by getYangi_bunker_sehi.
 */
public class Rezba_stanok_list {
    String Id, Nomi, Tara, Yangi_bunker_sehi;

    public Rezba_stanok_list(String id, String nomi) {
        Id = id;
        Nomi = nomi;
    }

    public Rezba_stanok_list(String id, String nomi, String tara) {
        this(id, nomi);
        Tara = tara;
    }

    public Rezba_stanok_list(String id, String nomi, String tara, String yangi_bunker_sehi) {
        this(id, nomi, tara);
        Yangi_bunker_sehi = yangi_bunker_sehi;
    }

    public String getId() {
        return Id;
    }

    public String getNomi() {
        return Nomi;
    }

    public String getTara() {
        return Tara;
    }

    public String getYangi_bunker_sehi() {
        return Yangi_bunker_sehi;
    }
}
