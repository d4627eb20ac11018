/*
 * Carries one busy press machine as eighteen string fields for the press screens. The three
 * constructors chain: the 18-value form calls the 16-value one, which calls the 15-value one, so
 * each field is assigned in exactly one place. Every argument is a String taken by position, so
 * the compiler cannot catch two swapped values, and the parameter order is the only contract
 * between caller and class. Nothing is parsed or checked, so quantities such as kilos, grams and
 * remainders stay in the text form the caller passed.
 */
package com.valmera.gold_valley_zavod.press.sim_qoyish.stanok;

/**
 * One busy press machine with its wire, shrup and bunker. Nomi is the machine name. The 16- and
 * 18-value forms add the produced count, then the defect and waste kilos; fields not passed stay
 * null.
 */
public class Band_stanok_list {
    /**
     * Package-private, so code in this package can read or set these without the getters, for
     * example filling Shrup_soni later on a row built with fifteen values.
     */
    String Stanok_id, Nomi, Sim_id, Sim_nomi, Sim_miqdori, Sim_ishlatilgan, Qoshimcha_kilo,
            Shrup_id, Shrup_nomi, Shrup_gram, Bunker_id, Bunker_nomi, Bunker_ostatka, Bunker_tarasi,
            Bunker_vaqti, Shrup_soni, Braklar_kilosi, Otxod_kilosi;

    /**
     * Base form: both longer constructors end up here first, so a field that every form needs
     * belongs in this body.
     */
    public Band_stanok_list(String stanok_id, String nomi, String sim_id, String sim_nomi,
            String sim_miqdori, String sim_ishlatilgan, String qoshimcha_kilo, String shrup_id,
            String shrup_nomi, String shrup_gram, String bunker_id, String bunker_nomi,
            String bunker_ostatka, String bunker_tarasi, String bunker_vaqti) {
        Stanok_id = stanok_id;
        Nomi = nomi;
        Sim_id = sim_id;
        Sim_nomi = sim_nomi;
        Sim_miqdori = sim_miqdori;
        Sim_ishlatilgan = sim_ishlatilgan;
        Qoshimcha_kilo = qoshimcha_kilo;
        Shrup_id = shrup_id;
        Shrup_nomi = shrup_nomi;
        Shrup_gram = shrup_gram;
        Bunker_id = bunker_id;
        Bunker_nomi = bunker_nomi;
        Bunker_ostatka = bunker_ostatka;
        Bunker_tarasi = bunker_tarasi;
        Bunker_vaqti = bunker_vaqti;
    }

    public Band_stanok_list(String stanok_id, String nomi, String sim_id, String sim_nomi,
            String sim_miqdori, String sim_ishlatilgan, String qoshimcha_kilo, String shrup_id,
            String shrup_nomi, String shrup_gram, String bunker_id, String bunker_nomi,
            String bunker_ostatka, String bunker_tarasi, String bunker_vaqti, String shrup_soni) {
        // Delegates the first fifteen values and then adds only Shrup_soni. A row built this way
        // returns null from getBraklar_kilosi and getOtxod_kilosi.
        this(stanok_id, nomi, sim_id, sim_nomi, sim_miqdori, sim_ishlatilgan, qoshimcha_kilo,
                shrup_id, shrup_nomi, shrup_gram, bunker_id, bunker_nomi, bunker_ostatka,
                bunker_tarasi, bunker_vaqti);
        Shrup_soni = shrup_soni;
    }

    public Band_stanok_list(String stanok_id, String nomi, String sim_id, String sim_nomi,
            String sim_miqdori, String sim_ishlatilgan, String qoshimcha_kilo, String shrup_id,
            String shrup_nomi, String shrup_gram, String bunker_id, String bunker_nomi,
            String bunker_ostatka, String bunker_tarasi, String bunker_vaqti, String shrup_soni,
            String braklar_kilosi, String otxod_kilosi) {
        // Goes through the 16-value form, so the three constructors share one set of assignments.
        // Passing null for the last two values gives the same row as the 16-value form.
        this(stanok_id, nomi, sim_id, sim_nomi, sim_miqdori, sim_ishlatilgan, qoshimcha_kilo,
                shrup_id, shrup_nomi, shrup_gram, bunker_id, bunker_nomi, bunker_ostatka,
                bunker_tarasi, bunker_vaqti, shrup_soni);
        Braklar_kilosi = braklar_kilosi;
        Otxod_kilosi = otxod_kilosi;
    }

    public String getStanok_id() {
        return Stanok_id;
    }

    public String getNomi() {
        return Nomi;
    }

    public String getSim_id() {
        return Sim_id;
    }

    public String getSim_nomi() {
        return Sim_nomi;
    }

    public String getSim_miqdori() {
        return Sim_miqdori;
    }

    public String getSim_ishlatilgan() {
        return Sim_ishlatilgan;
    }

    public String getQoshimcha_kilo() {
        return Qoshimcha_kilo;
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

    public String getShrup_soni() {
        return Shrup_soni;
    }

    public String getBraklar_kilosi() {
        return Braklar_kilosi;
    }

    public String getOtxod_kilosi() {
        return Otxod_kilosi;
    }
}
