/*
 * Plain data holder for one machine row in the uch_urish.mahsulot package, carrying the machine,
 * its constant, its shrup and its bunker as twelve strings stored exactly as passed. A single
 * positional constructor sets every field, and nothing in the class changes them afterwards.
 * Uch_band_stanok_adapter shows getStanok_nomi as each row's label.
 */
package com.valmera.gold_valley_zavod.uch_urish.mahsulot;

/**
 * One busy machine with its shrup and bunker. Stanok_qoldiq is the kilos in the machine.
 */
public class Uch_band_stanok_list {
    String Stanok_id, Stanok_nomi, Stanok_qoldiq, Stanok_konstanta, Shrup_id, Shrup_nomi,
            Shrup_gram, Bunker_id, Bunker_nomi, Bunker_ostatka, Bunker_tarasi, Bunker_vaqti;

    /**
     * All twelve arguments are positional strings of one type, so the compiler cannot catch two of
     * them being swapped. stanok_konstanta comes fourth, right after stanok_qoldiq, unlike
     * Rezba_band_stanok_list, where the constant comes last.
     */
    public Uch_band_stanok_list(String stanok_id, String stanok_nomi, String stanok_qoldiq,
            String stanok_konstanta, String shrup_id, String shrup_nomi, String shrup_gram,
            String bunker_id, String bunker_nomi, String bunker_ostatka, String bunker_tarasi,
            String bunker_vaqti) {
        Stanok_id = stanok_id;
        Stanok_nomi = stanok_nomi;
        Stanok_qoldiq = stanok_qoldiq;
        Stanok_konstanta = stanok_konstanta;
        Shrup_id = shrup_id;
        Shrup_nomi = shrup_nomi;
        Shrup_gram = shrup_gram;
        Bunker_id = bunker_id;
        Bunker_nomi = bunker_nomi;
        Bunker_ostatka = bunker_ostatka;
        Bunker_tarasi = bunker_tarasi;
        Bunker_vaqti = bunker_vaqti;
    }

    public String getStanok_id() {
        return Stanok_id;
    }

    public String getStanok_nomi() {
        return Stanok_nomi;
    }

    public String getStanok_qoldiq() {
        return Stanok_qoldiq;
    }

    public String getStanok_konstanta() {
        return Stanok_konstanta;
    }

    public String getShrup_id() {
        return Shrup_id;
    }

    public String getShrup_nomi() {
        return Shrup_nomi;
    }

    public String getShrup_gram() {
        return Shrup_gram;
    }

    public String getBunker_id() {
        return Bunker_id;
    }

    public String getBunker_nomi() {
        return Bunker_nomi;
    }

    public String getBunker_ostatka() {
        return Bunker_ostatka;
    }

    public String getBunker_tarasi() {
        return Bunker_tarasi;
    }

    public String getBunker_vaqti() {
        return Bunker_vaqti;
    }
}
