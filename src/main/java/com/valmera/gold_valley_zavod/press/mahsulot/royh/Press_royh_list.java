package com.valmera.gold_valley_zavod.press.mahsulot.royh;

/**
 * One id/name row of a picker list.
 */
public class Press_royh_list {
    String Id, Nomi;

    public Press_royh_list(String id, String nomi) {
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
