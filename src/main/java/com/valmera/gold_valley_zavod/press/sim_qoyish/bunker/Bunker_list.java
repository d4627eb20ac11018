/*
 * Holds one bunker row as seven text fields: id, name, remaining amount, tare, time, shrup name
 * and a seh code. It has one constructor with all seven fields and one without the seh code, plus
 * a getter and setter for each field.
 */
package com.valmera.gold_valley_zavod.press.sim_qoyish.bunker;

public class Bunker_list {
    /**
     * Every field is a String, so the adapter compares Qoldiq as text, against "0" and "", rather
     * than as a number.
     */
    String Id, Nomi, Qoldiq, Tarasi, Vaqti, Shrup_nomi, seh_qodi;

    public Bunker_list(String id, String nomi, String qoldiq, String tarasi, String vaqti, String shrup_nomi, String seh_qodi) {
        Id = id;
        Nomi = nomi;
        Qoldiq = qoldiq;
        Tarasi = tarasi;
        Vaqti = vaqti;
        Shrup_nomi = shrup_nomi;
        this.seh_qodi = seh_qodi;
    }

    /**
     * This constructor leaves seh_qodi null, so getSeh_qodi returns null unless setSeh_qodi is
     * called later.
     */
    public Bunker_list(String id, String nomi, String qoldiq, String tarasi, String vaqti, String shrup_nomi) {
        Id = id;
        Nomi = nomi;
        Qoldiq = qoldiq;
        Tarasi = tarasi;
        Vaqti = vaqti;
        Shrup_nomi = shrup_nomi;
    }

    public String getSeh_qodi() {
        return seh_qodi;
    }

    public void setSeh_qodi(String seh_qodi) {
        this.seh_qodi = seh_qodi;
    }

    public String getShrup_nomi() {
        return Shrup_nomi;
    }

    public void setShrup_nomi(String shrup_nomi) {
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
}
