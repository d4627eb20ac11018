/*
 * Holds one row of the bunker list as Strings: an id, nomi, qoldiq, tarasi, vaqti, and the id and
 * name of a linked shrup. The adapter displays nomi, shrup_nomi, tarasi and qoldiq, and its search
 * matches only nomi.
 */
package com.valmera.gold_valley_zavod.uch_urish.bunker_qoyish;

public class Uch_bunker_list {
    String Id;
    String Nomi;
    String Qoldiq;
    String Tarasi;
    String Vaqti;
    String Shrup_id;
    String Shrup_nomi;

    /**
     * Arguments are stored exactly as given, in field order, with no checks, so null or empty
     * values are kept unchanged.
     */
    public Uch_bunker_list(String id, String nomi, String qoldiq, String tarasi, String vaqti, String shrup_id, String shrup_nomi) {
        Id = id;
        Nomi = nomi;
        Qoldiq = qoldiq;
        Tarasi = tarasi;
        Vaqti = vaqti;
        Shrup_id = shrup_id;
        Shrup_nomi = shrup_nomi;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getNomi() {
        return Nomi;
    }

    public void setNomi(String nomi) {
        Nomi = nomi;
    }

    public String getQoldiq() {
        return Qoldiq;
    }

    public void setQoldiq(String qoldiq) {
        Qoldiq = qoldiq;
    }

    public String getTarasi() {
        return Tarasi;
    }

    public void setTarasi(String tarasi) {
        Tarasi = tarasi;
    }

    public String getVaqti() {
        return Vaqti;
    }

    public void setVaqti(String vaqti) {
        Vaqti = vaqti;
    }

    public String getShrup_id() {
        return Shrup_id;
    }

    public void setShrup_id(String shrup_id) {
        Shrup_id = shrup_id;
    }

    public String getShrup_nomi() {
        return Shrup_nomi;
    }

    public void setShrup_nomi(String shrup_nomi) {
        Shrup_nomi = shrup_nomi;
    }
}
