package com.valmera.gold_valley_zavod.press.yog_quyish;

/**
 * One machine row (id and name) for the oil screens.
 */
public class Yog_stanok_list {
    String Id, Nomi;

    public Yog_stanok_list(String id, String nomi) {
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
