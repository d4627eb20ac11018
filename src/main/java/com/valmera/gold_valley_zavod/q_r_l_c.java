/*
 * Holds shared string constants as public static fields that other classes read directly. Whole
 * numbers from "1" to "9" mark the sections, with a separate kod_ series running one higher. Most
 * keys take the form "section_item", and a doubled leading digit marks a second family of codes
 * for the same section. A few non-final fields hold plain names, a file suffix, the app file name
 * and the version. Because equal strings recur across groups, a value only means something
 * together with the group it is compared against.
 */
package com.valmera.gold_valley_zavod;

public class q_r_l_c {

    /**
     * The *_stanoklar values run "1" to "9" in the order press, uch_urish, rezba, pech, galvanika,
     * fosfat, shayba, boyash, qadoqlash; code that matches on them must not mix them with the kod_
     * series.
     */
    public static final String press_stanoklar = "1";
    public static final String band_stanok = "1_4";
    public static final String band_stanok2 = "1_6";

    public static final String uch_urish_stanoklar = "2";
    public static final String stanok_boshatish = "11_3";

    public static final String rezba_stanoklar = "3";

    public static final String pech_stanoklar = "4";

    public static final String galvanika_stanoklar = "5";

    public static final String fosfat_stanoklar = "6";

    public static final String shayba_stanoklar = "7";

    public static final String boyash_stanoklar = "8";

    public static final String qadoqlash_stanoklar = "9";

    /**
     * The kod_ series covers the same sections in the same order but starts at "2", so kod_press
     * "2" is equal to uch_urish_stanoklar "2", and kod_boyash "9" equals qadoqlash_stanoklar "9".
     */
    public static final String kod_press = "2";
    public static final String kod_uch_urish = "3";
    public static final String kod_rezba = "4";
    public static final String kod_pech = "5";
    public static final String kod_galvanika = "6";
    public static final String kod_fosfat = "7";
    public static final String kod_shayba = "8";
    public static final String kod_boyash = "9";
    public static final String kod_qadoqlash = "10";

    public static final String ruchnoy_stanok = "12_2";

    /**
     * The only code here with a "00" prefix; it fits neither the single-digit section prefixes nor
     * the doubled ones.
     */
    public static final String bunker_qoshish = "00_1";

    public static final String sim_qoyish = "11_1";

    public static final String simlar_royhati = "1_2";
    public static final String bunkerlar_royhati = "1_3";
    public static final String press_barcha_bunker = "1_5";
    public static final String bosh_stanok = "1_1";
    public static final String press_barcha_stanok = "1_7";
    public static final String rezba_stanok = "3_2";
    public static final String rezba_band_stanok = "3_3";

    public static final String rezba_bunker_olish = "3_1";
    /**
     * This field and the next several are non-final, so any class can reassign them at runtime and
     * every later reader sees the new value; nothing in this class guards them.
     */
    public static String s_h_p_i_m = "z_p_r_i_d";
    public static String down_kod = "down_kod";
    public static String i_gs = "i_gs";
    public static String in_svl = "in_svl";
    public static String in_doc = "in_doc";
    public static String in_doc2 = "in_doc2";
    public static String gt_jvb = "gt_jvb";
    public static final String mahsulot_ishlab_chiqarish = "11_2";
    public static final String mahsulot_ishlab_chiqarish2 = "11_8";
    public static final String mahsulot_ishlab_chiqarish3 = "11_9";

    /**
     * Suffix kept apart from the names it is joined to, so a change here reaches every place that
     * appends it.
     */
    public static String p_s = ".php";
    public static final String qadoqlash_bunker_olish = "9_1";

    public static final String sim_qoshish = "11_5";
    public static final String bunker_almashtirish = "11_4";
    public static final String sim_qaytarish = "11_6";
    public static final String bunker_vazni_ozgartirish = "11_7";
    public static final String sim_sarfi = "11_10";
    /**
     * Boyash_bolimi shows this value in its version label, so changing it changes that text on
     * every screen that formats it the same way.
     */
    public static String version = "7.2";

    public static String get_version = "gt_version";
    public static String app_nomi = "app.apk";

    /**
     * Together with app_nomi this gives the two parts of a relative file path, e.g. "app/"
     * followed by "app.apk" joins to "app/app.apk".
     */
    public static String app_url = "app/";
    /**
     * Doubled prefixes follow the single-digit section codes, e.g. qadoqlash is "9", so its put
     * and output actions use "99_"; manual work uses "12_", and its doubled form is "120_".
     */
    public static final String qadoqlash_bunker_qoyish = "99_1";
    public static final String uch_urish_stanok = "2_2";
    public static final String uch_urish_band_stanok = "2_3";
    public static final String uch_urish_stanok_boshat = "22_3";
    public static final String qadoqlash_mahsulot_chiqarish = "99_2";
    public static final String uch_urish_bunker_qoyish = "22_1";
    public static final String uch_urish_bunker_almashtirish = "22_4";
    public static final String uch_urish_mahsulot_chiqarish = "22_2";
    public static final String uch_urish_bunker_qoshish = "22_5";
    public static final String ruchnoy_bunker_olish = "12_1";
    public static final String ruchnoy_bunker_qoyish = "120_1";
    public static final String ruchnoy_stanok_boshat = "120_3";
    public static final String ruchnoy_mahsulot_chiqarish = "120_2";

    /* Shyaba bo'limi */
    public static final String shayba_stanok = "7_2";
    /**
     * Keys with a third "_1" part pair with the two-part key of the same name, e.g.
     * shayba_bunker_olish "7_1" and shayba_bunker_olish_qid "7_1_1".
     */
    public static final String shayba_band_stanok = "7_3";
    public static final String shayba_royhati = "7_4";
    public static final String shayba_bunker_olish = "7_1";
    public static final String shayba_bunker_olish_qid = "7_1_1";
    public static final String shayba_bunker_qoyish = "77_1";
    public static final String shayba_mahsulot_chiqarish = "77_2";

    /**
     * Two codes in this class use a three-part key that ends in "_2"; the manual nut list "12_4_2"
     * and the manual item "12_5_2" further down follow that pattern, so a "_qid" ending is not the
     * only source of a third part.
     */
    public static final String pech_stanok_umumiy = "4_6";
    public static final String shayba_stanok_boshat = "77_3";
    public static final String ruchnoy_band_stanok = "12_3";
    public static final String ruchnoy_gayka_royhati = "12_4_2";
    public static String down_operator = "down_operator";
    public static String down_shrup_gruppa = "down_shrup_gruppa";
    public static String down_shruplar = "down_shruplar";
    public static final String ruchnoy_vtulka_royhati = "12_4_1";
    public static final String ruchnoy_shrup = "12_5_2";
    public static final String spiska_olish = "10_1";
    public static final String stanok_spiska_olish = "10_2";

    /**
     * These "10_" keys sit under the packing section's kod_ value "10" rather than under a
     * *_stanoklar value.
     */
    public static final String spiska_olish_kraska = "10_19";

    public static final String yog_quyish = "10_3";
    public static final String kraska_olish = "1091";
    public static final String ximikat_olish = "1092";

    public static final String yog_olish = "1031";
    public static final String vanna_olish = "10_4";
    public static final String ximikat_quyish = "10_5";
    public static final String yog_siqish_bunker_olish = "4_1";

    /**
     * Every *_bosh_bunker key has a partner *_bosh_bunker_qid equal to it plus "_1", e.g. pech
     * "4_5" and "4_5_1"; adding a section means adding both.
     */
    public static final String ruchnoy_bosh_bunker = "12_5";
    public static final String press_barcha_bunker_qid = "1_5_1";
    public static final String uch_urish_bosh_bunker = "2_4";
    public static final String uch_urish_bosh_bunker_qid = "2_4_1";
    public static final String rezba_bosh_bunker = "3_4";
    public static final String rezba_bosh_bunker_qid = "3_4_1";
    public static final String pech_bosh_bunker = "4_5";
    public static final String pech_bosh_bunker_qid = "4_5_1";
    public static final String galvanika_bosh_bunker = "5_4";
    public static final String galvanika_bosh_bunker_qid = "5_4_1";
    public static final String fosfat_bosh_bunker = "6_4";
    public static final String fosfat_bosh_bunker_qid = "6_4_1";
    public static final String shayba_bosh_bunker = "7_5";
    public static final String shayba_bosh_bunker_qid = "7_5_1";
    public static final String boyash_bosh_bunker = "8_4";
    public static final String boyash_bosh_bunker_qid = "8_4_1";
    public static final String ruchnoy_bosh_bunker_qid = "12_5_1";

    /**
     * Same "_1" rule applied to the plain bunker list "1_3".
     */
    public static final String bunkerlar_royhati_qid = "1_3_1";

    public static final String uch_urish_bunker_olish = "2_1";
    public static final String yog_siqish_bunker_olish_qid = "4_1_1";
    public static final String pech_bunker_olish = "4_2";
    public static final String pech_bunker_olish_qid = "4_2_1";
    public static final String galvanika_bunker_olish = "5_1";
    public static final String galvanika_bunker_olish_qid = "5_1_1";
    public static final String fosfat_bunker_olish = "6_1";
    public static final String fosfat_bunker_olish_qid = "6_1_1";
    public static final String boyash_bunker_olish = "8_1";
    public static final String ruchnoy_bunker_olish_qid = "12_1_1";
    /**
     * The *_bunker_boshat keys use the doubled prefix, e.g. pech "44_2" and fosfat "66_1"; they do
     * not share a second number.
     */
    public static final String pech_bunker_boshat = "44_2";
    public static final String galvanika_bunker_boshat = "55_1";
    public static final String fosfat_bunker_boshat = "66_1";
    public static final String boyash_shrup_olish = "8_2";

    public static final String pech_stanok_olish = "4_3";
    public static final String qadoqlash_norma_olish = "9_4";
    public static final String qadoqlash_shrup_olish = "9_2";
    public static final String qadoqlash_karobka_olish = "9_3";
    public static final String qadoqlash_bunker_olish_qid = "9_1_1";
    public static final String uch_urish_bunker_olish_qid = "2_1_1";
    public static final String fosfat_stanok_olish = "6_2";
    public static final String pech_shrup_olish = "4_4";
    public static final String rezba_bunker_olish_qid = "3_1_1";
    public static final String pech_yog_siqish = "44_1";
    public static final String pech_mahsulot_chiqarish = "44_3";
    /**
     * Paint-section codes use "8_" for its lookups and "88_" for its put and output actions, e.g.
     * boyash_bunker_qoyish "88_1" and boyash_mahsulot_chiqarish "88_2".
     */
    public static final String boyash_rang_olish = "8_3";
    public static final String rezba_stanok_boshat = "33_3";
    public static final String rezba_bunker_qoyish = "33_1";
    public static final String rezba_bunker_qoshish = "33_5";
    public static final String rezba_bunker_almashtirish = "33_4";
    public static final String rezba_mahsulot_chiqarish = "33_2";
    public static final String boyash_mahsulot_chiqarish = "88_2";
    public static final String boyash_bunker_qoyish = "88_1";
    public static final String fosfat_mahsulot_chiqarish = "66_2";
    public static final String galvanika_stanok_olish = "5_2";
    public static final String fosfat_shrup_olish = "6_3";
    public static final String galvanika_shrup_olish = "5_3";
    public static final String galvanika_mahsulot_chiqarish = "55_2";
    public static final String boyash_yangi_shrup_olish = "8_5";
    /**
     * Pairs with boyash_bunker_olish "8_1" under the same "_1" rule as the other *_qid keys.
     */
    public static final String boyash_bunker_olish_qid = "8_1_1";
}
