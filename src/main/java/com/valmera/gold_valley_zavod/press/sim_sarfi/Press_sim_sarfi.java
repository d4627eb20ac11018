/*
 * Records how much of a material a chosen press machine has used: pieces at a per-piece gram
 * weight, minus brak and otxod grams, and optionally a measured remainder. Stanok_olish loads the
 * machines from the server by sending a request and then polling for the answer, and picking one
 * fills the read-only figures and sets tanlangan_band_stanok. Every number is entered through the
 * same keypad dialog, whose shared display Toldirish writes to, and each accepted value reruns
 * Hisoblash to refresh the total, the expected remainder and the gap to the measured remainder.
 * Saving checks machine, operator, count and shift in that order, builds a plain and an HTML
 * summary, and passes a Saqlash_jonat task to Splash.Saqlash_dialog2. When that task succeeds, it
 * posts one pipe-joined record, adds a local history row and closes the activity.
 */
package com.valmera.gold_valley_zavod.press.sim_sarfi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmera.gold_valley_zavod.Decimal_formatter;
import com.valmera.gold_valley_zavod.Prog_dialog;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_adapter;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_list;
import com.valmera.gold_valley_zavod.press.sim_qoyish.stanok.Band_stanok_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.stanok.Band_stanok_list;
import com.valmera.gold_valley_zavod.q_r_l_c;

import info.hoang8f.widget.FButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * All entry state lives in plain fields that the UI handlers, Hisoblash and the two inner tasks
 * share. Everything runs on the UI thread except the tasks' doInBackground methods, which read
 * user_id, tanlangan_band_stanok, boshatildi, qayerga and tanlangan_operator_id from a worker
 * thread, so these fields should not change while a save is running.
 */
public class Press_sim_sarfi extends AppCompatActivity {
    ImageView btn_ortga;
    CardView btn_stanok;
    CardView btn_operator;
    FButton btn_saqlash;
    /**
     * Several of these text views also store the calculation. Hisoblash and the keypad checks
     * parse their current text back into numbers after removing spaces and turning commas into
     * points. Any text written into them must therefore stay parseable that way, or the parse is
     * reported and the value counts as 0.
     */
    TextView txt_jami_hajmi, txt_ishlab_chiqgan,txt_ishlab_chiqgan_brak, txt_ishlangan_soni, txt_sim_qoldiq, txt_orasidagi_farq, txt_jami_qoldiq, txt_shrup, edt_shrup_soni, txt_stanok, txt_shrup_gram, txt_operator, txt_sim_soni, txt_brak_kilo, txt_otxod_kilo, txt_otxod_stanok;
    LinearLayout radio_ombor, radio_brak,radio_otxod, btn_smena_1, btn_smena_2, btn_smena_3, btn_smena, btn_qayerga, btn_stanok_boshat;
    /**
     * edt_qolgan_sim holds the measured remainder in kilograms, with "0" meaning not entered. Its
     * keypad only opens while boshatildi is "1", and unchecking check_tugadimi puts it back to
     * "0".
     */
    TextView txt_sim, edt_qolgan_sim, txt_sim_boshlangich;
    /**
     * Holds the display of whichever keypad dialog was opened last. Each opener reassigns it
     * before wiring its keys, and Toldirish and the key handlers write through this field, so only
     * the most recently opened keypad is driven.
     */
    TextView edt_raqam_miqdori;
    CheckBox check_tugadimi;
    /**
     * Backs the machine picker's adapter. Stanok_olish empties it in onPreExecute and refills it
     * from its own olingan_list only when the load ends with "ok", so after a failed or cancelled
     * load the list stays empty.
     */
    final ArrayList<Band_stanok_list> band_stanok_lists = new ArrayList<>();
    /**
     * Stays null until a machine is picked in the dialog that Stanok_olish.onPostExecute shows.
     * Each keypad opener and the save button check it first, and Hisoblash reads its gram weight,
     * so Hisoblash returns false if it runs while this is still null.
     */
    Band_stanok_list tanlangan_band_stanok = null;
    /**
     * Both are set together from the operator list. Saving is refused while the id is empty, and
     * the name goes into both summaries.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";
    /**
     * Holds "" until a shift button is pressed, then "1", "2" or "3". The save button refuses an
     * empty value, and it travels as the last field of the record.
     */
    String qaysi_smena = "";
    /**
     * Holds "1" while check_tugadimi is checked and "0" otherwise. It decides whether the measured
     * remainder may be entered, whether a zero piece count may be saved, and whether Hisoblash
     * computes the gap.
     */
    String boshatildi = "0";
    /**
     * Holds "" after every checkbox change, "1" after radio_ombor and "2" after radio_brak. Both
     * radios accept a press only while a non-zero remainder is entered and boshatildi is "1".
     */
    String qayerga = "";
    /**
     * The pattern "#.###" prints kilogram results with at most three fraction digits and no
     * grouping: 37.7 stays "37.7" and 1/3 becomes "0.333". It uses the default locale's decimal
     * symbol, which is why every formatted result has its commas turned into points afterwards.
     */
    java.text.DecimalFormat formatter;
    /**
     * The pattern "#.#" is used only for the gap percentage, with one fraction digit, so -1.857
     * prints as "-1.9".
     */
    java.text.DecimalFormat formatter2;
    Activity shu_context;
    String user_id = "";
    String user_fio = "";
    /**
     * Sees every touch before the view tree does, through dispatchTouchEvent.
     */
    private SwipeBackController swipeBackController;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the swipe controller reports that it used the event, true is returned and the event
        // never reaches the activity's views. Otherwise the normal dispatch runs.
        if (this.swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_press_sim_sarfi);
        shu_context = this;
        this.swipeBackController = new SwipeBackController(this);
        // Both formatters are created before any listener is attached, because Hisoblash, the
        // keypad OK handlers and the machine picker all call them.
        formatter = new java.text.DecimalFormat("#.###");
        formatter2 = new java.text.DecimalFormat("#.#");
        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_stanok = (CardView) findViewById(R.id.btn_stanok);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
        txt_shrup = (TextView) findViewById(R.id.txt_shrup);
        txt_sim = (TextView) findViewById(R.id.txt_sim);
        txt_stanok = (TextView) findViewById(R.id.txt_stanok);
        txt_shrup_gram = (TextView) findViewById(R.id.txt_shrup_gram);
        edt_shrup_soni = (TextView) findViewById(R.id.edt_shrup_soni);
        txt_operator = (TextView) findViewById(R.id.txt_operator);
        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_sim_soni = (TextView) findViewById(R.id.txt_sim_soni);
        txt_ishlab_chiqgan_brak = (TextView) findViewById(R.id.txt_ishlab_chiqgan_brak);
        btn_stanok_boshat = (LinearLayout) findViewById(R.id.btn_stanok_boshat);
        radio_otxod = (LinearLayout) findViewById(R.id.radio_otxod);
        btn_qayerga = (LinearLayout) findViewById(R.id.btn_qayerga);
        radio_brak = (LinearLayout) findViewById(R.id.radio_brak);
        radio_ombor = (LinearLayout) findViewById(R.id.radio_ombor);
        txt_otxod_kilo = (TextView) findViewById(R.id.txt_otxod_kilo);
        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);
        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);
        txt_jami_hajmi = (TextView) findViewById(R.id.txt_jami_hajmi);
        txt_brak_kilo = (TextView) findViewById(R.id.txt_brak_kilo);
        txt_sim_qoldiq = (TextView) findViewById(R.id.txt_sim_qoldiq);
        txt_orasidagi_farq = (TextView) findViewById(R.id.txt_orasidagi_farq);
        edt_qolgan_sim = (TextView) findViewById(R.id.edt_qolgan_sim);
        txt_jami_qoldiq = (TextView) findViewById(R.id.txt_jami_qoldiq);
        txt_ishlangan_soni = (TextView) findViewById(R.id.txt_ishlangan_soni);
        txt_ishlab_chiqgan = (TextView) findViewById(R.id.txt_ishlab_chiqgan);
        txt_sim_boshlangich = (TextView) findViewById(R.id.txt_sim_boshlangich);
        check_tugadimi = (CheckBox) findViewById(R.id.check_tugadimi);
        txt_otxod_stanok = (TextView) findViewById(R.id.txt_otxod_stanok);
        // Toggling the checkbox in either direction clears qayerga and repaints both destination
        // radios as unselected, so a destination must be picked again after any change. Unchecking
        // also resets the measured remainder to "0" and the gap display to a black "0", while the
        // totals already computed stay as they are.
        check_tugadimi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    boshatildi = "1";
                    check_tugadimi.setBackgroundResource(R.drawable.check_usadka_tanlangan);
                    btn_stanok_boshat.setVisibility(View.VISIBLE);
                } else {
                    check_tugadimi.setBackgroundResource(R.drawable.check_usadka);
                    btn_stanok_boshat.setVisibility(View.GONE);
                    boshatildi = "0";
                    edt_qolgan_sim.setText("0");
                    txt_orasidagi_farq.setText("0"); txt_orasidagi_farq.setTextColor(Color.BLACK);
                }
                radio_ombor.setBackgroundResource(R.drawable.radio_1_smena);
                radio_brak.setBackgroundResource(R.drawable.radio_3_smena);
                qayerga = "";
            }
        });
        // Two checks run in order: a non-zero remainder must already be entered, and then
        // boshatildi must be "1". Only when both pass is the first radio painted selected and
        // qayerga set to "1".
        radio_ombor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shrup_soni = edt_qolgan_sim.getText().toString();
                // Text made only of zeros, points, commas and spaces, such as "0.00", counts as
                // not entered.
                if (shrup_soni.matches("[0., ]*")) {
                    // Every rejection here follows the same steps: a 50 ms vibration if the device
                    // has a vibrator, a shake on the field at fault, and a Snackbar on btn_ortga.
                    // Vibration and animation sit in separate try blocks, so a failing vibrator
                    // does not stop the shake and the message.
                    try { Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                    } catch (Exception ex) { Splash.XATOLIK_YOZISH(ex,shu_context);}
                    try { Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); edt_qolgan_sim.startAnimation(shake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос қолган сим миқдорини киритинг!", Snackbar.LENGTH_SHORT); snackbar1.show();}
                    catch (Exception ex) {Splash.XATOLIK_YOZISH(ex,shu_context);}
                } else {
                    if (boshatildi.equals("0")) {
                        try {Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                        } catch (Exception ex) { Splash.XATOLIK_YOZISH(ex,shu_context);}
                        try {Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); check_tugadimi.startAnimation(shake);
                            final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос колган симни киритиш учун бўшатишни танланг!", Snackbar.LENGTH_LONG); snackbar1.show();}
                        catch (Exception ex) {Splash.XATOLIK_YOZISH(ex,shu_context);}
                    } else {radio_ombor.setBackgroundResource(R.drawable.radio_1_smena_tanlangan); radio_brak.setBackgroundResource(R.drawable.radio_3_smena); qayerga = "1";
                    }
                }
            }
        });
        // Uses the same two checks in the same order as radio_ombor. If both pass, the second
        // radio is painted selected and qayerga becomes "2".
        radio_brak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shrup_soni = edt_qolgan_sim.getText().toString();
                if (shrup_soni.matches("[0., ]*")) {
                    try {Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                    } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                    try {Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); edt_qolgan_sim.startAnimation(shake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос қолган сим миқдорини киритинг!", Snackbar.LENGTH_SHORT); snackbar1.show();}
                    catch (Exception ex) {Splash.XATOLIK_YOZISH(ex,shu_context);}
                } else {
                    if (boshatildi.equals("0")) {
                        try {Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                        } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex,shu_context);}
                        try {Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); check_tugadimi.startAnimation(shake);
                            final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос колган симни киритиш учун бўшатишни танланг!", Snackbar.LENGTH_LONG); snackbar1.show();}
                        catch (Exception ex) {Splash.XATOLIK_YOZISH(ex,shu_context);}
                    } else {
                        radio_ombor.setBackgroundResource(R.drawable.radio_1_smena);
                        radio_brak.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
                        qayerga = "2";
                    }
                }
            }
        });
        // The three shift buttons behave as one radio group. Each press paints its own button
        // selected and the other two plain, then overwrites qaysi_smena with its number.
        btn_smena_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena = "1";
            }
        });
        btn_smena_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena = "2";
            }
        });
        btn_smena_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
                qaysi_smena = "3";
            }
        });
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();
            }
        });
        // Each press starts a fresh Stanok_olish. From API 11 on it runs on THREAD_POOL_EXECUTOR,
        // so it does not wait in AsyncTask's default serial queue behind other tasks such as
        // Splash.Check_update.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= 11) {stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {stanok_olish.execute();
                    }
                } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
            }
        });
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These four values are read as displayed text and only trimmed. Saqlash_jonat
                // later strips spaces and converts brak and otxod from grams, while the piece
                // count and total are sent exactly as shown.
                final String shrup_soni = edt_shrup_soni.getText().toString().trim(); final String jami_hajm = txt_jami_hajmi.getText().toString().trim();
                final String brak_kilo = txt_brak_kilo.getText().toString().trim(); final String otxod_kilo = txt_otxod_kilo.getText().toString().trim();
                // The checks run in a fixed order (machine, operator, piece count, shift), and
                // only the first failing one is reported. The summaries are built only after all
                // four pass, because they read tanlangan_band_stanok.
                if (tanlangan_band_stanok == null) {
                    try {Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                    } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                    try {Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); btn_stanok.startAnimation(shake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT); snackbar1.show();}
                    catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                } else if (tanlangan_operator_id.equals("")) {
                    try {Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                    } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                    try { Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); btn_operator.startAnimation(shake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT); snackbar1.show();}
                    catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                } else if (shrup_soni.matches("[0., ]*") && boshatildi.equals("0")) {
                    try {Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                    } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                    try {Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); edt_shrup_soni.startAnimation(shake); check_tugadimi.startAnimation(shake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шруп миқдорини киритинг ёки бўшатиш тугмасини танланг!", Snackbar.LENGTH_SHORT); snackbar1.show();}
                    catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                } else if (qaysi_smena.equals("")) {
                    try {Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                    } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                    try {Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); btn_smena.startAnimation(shake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT); snackbar1.show();}
                    catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                } else {
                    try {
                        final String jarayon = "Сим сарфи"; final String bolim = "Пресс";
                        // Builds the plain summary: twenty values on nineteen labelled lines,
                        // filled from the arguments in order, so a new label needs an argument at
                        // the same position. The gap value already holds a line break from
                        // Hisoblash. This text goes out in the request as malumot and becomes the
                        // history row's text on success.
                        String malumot = String.format("Станок -> %s\nСони -> %s дона\nВазни -> %s кг\nБрак Шруп -> %s грамм\nОхирги қолдиқ -> %s кг\nШруп -> %s\nГрамаж -> %s гр\nСим -> %s\nБошланғич -> %s кг\nСим сарфи -> %s кг (%s дона)\nБраклар -> %s кг\nҚолдиғи -> %s кг (%s дона)\nСтанокни бўшатиш -> %s\nҚолган сим (факт) -> %s кг\nОрасидаги фарқ -> %s\nҚаерга сим -> %s кг\nСмена -> %s\nОператор -> %s",
                                tanlangan_band_stanok.getNomi(), shrup_soni, jami_hajm, brak_kilo,
                                txt_jami_qoldiq.getText().toString().trim(),
                                tanlangan_band_stanok.getShrup_nomi(), tanlangan_band_stanok.getShrup_gram(),
                                tanlangan_band_stanok.getSim_nomi(), txt_sim_boshlangich.getText().toString().trim(), txt_ishlab_chiqgan.getText().toString().trim(), txt_ishlangan_soni.getText().toString().trim(), txt_ishlab_chiqgan_brak.getText().toString().trim(), txt_sim_qoldiq.getText().toString().trim(),
                                txt_sim_soni.getText().toString().trim(), boshatildi, edt_qolgan_sim.getText().toString().trim(), txt_orasidagi_farq.getText().toString().trim(),
                                qayerga, qaysi_smena, tanlangan_operator_fio
                        );
                        // Builds the HTML summary with seven of the values under the same labels,
                        // with the arrows written as -&gt; entities. It is passed only to
                        // Splash.Saqlash_dialog2 and is not part of the saved record.
                        final String html_malumot = String.format("<pre><strong>Станок <span style=\"color: #ff0000;\">-&gt;</span></strong> %s<br /><strong>Сони</strong> <span style=\"color: #ff0000;\"><strong>-&gt;</strong></span> %s дона<br /><strong>Брак Шруп <span style=\"color: #ff0000;\">-&gt;</span></strong> %s грамм<br /><strong>Станокни бўшатиш</strong> <span style=\"color: #ff0000;\"><strong>-&gt;</strong></span> %s<br /><strong>Қолган сим (факт) <span style=\"color: #ff0000;\">-&gt;</span></strong> %s кг<br /><strong>Смена <span style=\"color: #ff0000;\">-&gt;</span></strong> %s<br /><strong>Оператор <span style=\"color: #ff0000;\">-&gt;</span></strong> %s</pre>",
                                tanlangan_band_stanok.getNomi(), shrup_soni, brak_kilo, boshatildi, edt_qolgan_sim.getText().toString().trim(), qaysi_smena, tanlangan_operator_fio
                        );
                        final String finalShrup_soni = shrup_soni;
                        final String finalJami_hajm = jami_hajm;
                        final String finalBrak_kilo = brak_kilo;
                        // Saqlash_jonat is only constructed here and then handed to
                        // Splash.Saqlash_dialog2, not executed. The remainder values it needs are
                        // read from the views again in its own onPreExecute, not taken from this
                        // moment.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, finalShrup_soni, finalJami_hajm, qaysi_smena,finalBrak_kilo, malumot, otxod_kilo);
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                    } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                }
            }
        });
        edt_qolgan_sim.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Opening this keypad needs a chosen machine and then boshatildi equal to "1". The
                // dialog starts from the current remainder, with spaces removed and commas turned
                // into points.
                if (tanlangan_band_stanok == null) {
                    try {Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                    } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                    try {Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); btn_stanok.startAnimation(shake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT); snackbar1.show();}
                    catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                } else if (boshatildi.equals("0")) {
                    try {Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                    } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                    try {Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); check_tugadimi.startAnimation(shake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос колган симни киритиш учун бўшатишни танланг!", Snackbar.LENGTH_LONG); snackbar1.show();}
                    catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                } else {
                    // Every keypad dialog is built fresh from dialog_raqam, with no title and a
                    // transparent window. A touch outside does not close it, but the back key
                    // cancels it without saving anything.
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    // Reassigning the shared field ties Toldirish and the point and delete keys to
                    // this dialog's display until another keypad opens.
                    edt_raqam_miqdori = (TextView) dialog.findViewById(R.id.edt_miqdori);
                    Button btn_1 = (Button) dialog.findViewById(R.id.btn_bir);
                    Button btn_2 = (Button) dialog.findViewById(R.id.btn_ikki);
                    Button btn_3 = (Button) dialog.findViewById(R.id.btn_uch);
                    Button btn_4 = (Button) dialog.findViewById(R.id.btn_tort);
                    Button btn_5 = (Button) dialog.findViewById(R.id.btn_besh);
                    Button btn_6 = (Button) dialog.findViewById(R.id.btn_olti);
                    Button btn_7 = (Button) dialog.findViewById(R.id.btn_yetti);
                    Button btn_8 = (Button) dialog.findViewById(R.id.btn_sakkiz);
                    Button btn_9 = (Button) dialog.findViewById(R.id.btn_toqqiz);
                    Button btn_0 = (Button) dialog.findViewById(R.id.btn_nol);
                    final Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                    Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                    Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);
                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Қолган сим (кг)");
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(edt_qolgan_sim.getText().toString().replace(" ", "").replace(",",".")));
                    // Each digit key only calls Toldirish with its digit; the point and delete
                    // keys edit the display directly.
                    btn_0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("0");
                        }
                    });
                    btn_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("1");
                        }
                    });
                    btn_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("2");
                        }
                    });
                    btn_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("3");
                        }
                    });
                    btn_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("4");
                        }
                    });
                    btn_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("5");
                        }
                    });
                    btn_6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("6");
                        }
                    });
                    btn_7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("7");
                        }
                    });
                    btn_8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("8");
                        }
                    });
                    btn_9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("9");
                        }
                    });
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // A point is added only if the display has none yet, so "12"
                                // becomes "12." and a second press does nothing.
                                if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",",".")));
                                }
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }
                        }
                    });
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Reads three values: the entered remainder, the starting amount
                                // from txt_sim_boshlangich and the expected remainder from
                                // txt_jami_qoldiq. Empty text becomes "0", and a failed parse is
                                // reported and leaves that value at 0.
                                String qolgan = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",",".");
                                String boshi = txt_sim_boshlangich.getText().toString().replace(" ", "").replace(",",".");
                                String oxirgi_qoldiq = txt_jami_qoldiq.getText().toString().replace(" ", "").replace(",",".");
                                if (qolgan.equals("")) {qolgan = "0";} if (boshi.equals("")) {boshi = "0";} if (oxirgi_qoldiq.equals("")) {oxirgi_qoldiq = "0";}
                                double qoldi = 0, boshla = 0, oxirgi = 0;
                                try {qoldi = Double.parseDouble((qolgan.replace(" ", "").replace(",",".")).replaceAll("\\s+", ""));} catch (Exception e) {Splash.XATOLIK_YOZISH(e, shu_context);}
                                try {boshla = Double.parseDouble((boshi.replace(" ", "").replace(",",".")).replaceAll("\\s+", ""));} catch (Exception e) {Splash.XATOLIK_YOZISH(e, shu_context);}
                                try {oxirgi = Double.parseDouble((oxirgi_qoldiq.replace(" ", "").replace(",",".")).replaceAll("\\s+", ""));} catch (Exception e) {Splash.XATOLIK_YOZISH(e, shu_context);}
                                // Refuses a remainder more than 10 kg below the expected one. With
                                // txt_jami_qoldiq at 37.7, entering 25 gives 12.7 and is refused,
                                // while 30 gives 7.7 and moves on. On refusal the field is reset
                                // to "0", Hisoblash reruns and the dialog closes, and the user is
                                // pointed to the piece count.
                                if (oxirgi - qoldi > 10) {
                                    edt_qolgan_sim.setText("0");
                                    if (Hisoblash()) {
                                        dialog.dismiss();
                                    }
                                    try {Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                                    } catch (Exception e) { Splash.XATOLIK_YOZISH(e, shu_context);}
                                    try {Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); edt_qolgan_sim.startAnimation(shake); edt_shrup_soni.startAnimation(shake);
                                    } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                                    // Inside this handler the dialog's local btn_ortga hides the
                                    // field of the same name, so the activity's button is reached
                                    // through Press_sim_sarfi.this. That puts the message on the
                                    // activity screen, which is what stays visible once the dialog
                                    // has closed.
                                    final Snackbar snackbar1 = Snackbar.make(Press_sim_sarfi.this.btn_ortga, "Киритилган қолдиқ сим миқдори қолдиқдан кам. Шуруп сонини киритинг!", Snackbar.LENGTH_LONG); snackbar1.show();
                                } else {
                                    // A remainder larger than txt_sim_boshlangich is refused and
                                    // the dialog stays open. The Snackbar is anchored to a keypad
                                    // key, so it appears inside the dialog window.
                                    if (qoldi > boshla) {
                                        final Snackbar snackbar1 = Snackbar.make(btn_0, "Киритилган қолдиқ сим миқдори бошланғич миқдордан ортиқ!", Snackbar.LENGTH_SHORT); snackbar1.show();
                                    } else {
                                        // An accepted value is stored through formatter, so 30.25
                                        // stays "30.25" and 30.0 becomes "30". Hisoblash then
                                        // refreshes the gap, and the dialog stays open if
                                        // Hisoblash returned false.
                                        edt_qolgan_sim.setText(Decimal_formatter.getDecimalFormattedString((formatter.format(qoldi)).replace(" ", "").replace(",", ".")));
                                        if (Hisoblash()) {
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            } catch (Exception ex) { Splash.XATOLIK_YOZISH(ex, shu_context);}
                        }
                    });
                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Delete drops the last character. A display of one character or
                                // empty becomes "0", so "12.5" goes to "12." then "12", "1" and
                                // finally "0".
                                String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (raqam.length() <= 1) {edt_raqam_miqdori.setText("0");
                                } else {edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1)));
                                }
                            } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                        }
                    });
                    // This back arrow only closes the dialog; the field keeps whatever value it
                    // had before.
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
        txt_brak_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Opening the brak keypad checks txt_jami_qoldiq first: empty text or text made
                // only of zeros, points, commas and spaces is refused with the piece-count
                // message. The machine check comes second.
                String shrup_soni = txt_jami_qoldiq.getText().toString().trim();
                if (shrup_soni.matches("[0., ]*")) {
                    try {Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                    } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                    try {Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); edt_shrup_soni.startAnimation(shake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шруп миқдорини киритинг!", Snackbar.LENGTH_SHORT); snackbar1.show();}
                    catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                } else {
                    if (tanlangan_band_stanok == null) {
                        try {Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                        } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                        try {Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); btn_stanok.startAnimation(shake);
                            final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT); snackbar1.show();}
                        catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                    } else {
                        final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_raqam);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(true);
                        ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                        edt_raqam_miqdori = (TextView) dialog.findViewById(R.id.edt_miqdori);
                        Button btn_1 = (Button) dialog.findViewById(R.id.btn_bir);
                        Button btn_2 = (Button) dialog.findViewById(R.id.btn_ikki);
                        Button btn_3 = (Button) dialog.findViewById(R.id.btn_uch);
                        Button btn_4 = (Button) dialog.findViewById(R.id.btn_tort);
                        Button btn_5 = (Button) dialog.findViewById(R.id.btn_besh);
                        Button btn_6 = (Button) dialog.findViewById(R.id.btn_olti);
                        Button btn_7 = (Button) dialog.findViewById(R.id.btn_yetti);
                        Button btn_8 = (Button) dialog.findViewById(R.id.btn_sakkiz);
                        Button btn_9 = (Button) dialog.findViewById(R.id.btn_toqqiz);
                        Button btn_0 = (Button) dialog.findViewById(R.id.btn_nol);
                        final Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                        Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);
                        TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                        // This keypad takes grams, while the total it is checked against is in
                        // kilograms.
                        txt_oyna_nomi.setText("Брак шуруп (грамм)");
                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(txt_brak_kilo.getText().toString().replace(" ", "").replace(",",".")));
                        btn_0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("0");
                            }
                        });
                        btn_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("1");
                            }
                        });
                        btn_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("2");
                            }
                        });
                        btn_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("3");
                            }
                        });
                        btn_4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("4");
                            }
                        });
                        btn_5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("5");
                            }
                        });
                        btn_6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("6");
                            }
                        });
                        btn_7.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("7");
                            }
                        });
                        btn_8.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("8");
                            }
                        });
                        btn_9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("9");
                            }
                        });
                        btn_nuqta.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",",".")));
                                    }
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }
                            }
                        });
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Reads the entered grams, with empty text counting as 0 and a
                                    // failed parse reported and left at 0.
                                    String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",",".");
                                    if (soni_ra.equals("")) {
                                        soni_ra = "0";
                                    }
                                    double brak_kilo = 0;
                                    try {
                                        brak_kilo = Double.parseDouble(soni_ra.replace(" ", "").replace(",",".").replaceAll("\\s+", ""));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                    double jami_hajmi = 0;
                                    try {
                                        // Reads the kilogram total from txt_jami_hajmi. If this
                                        // text cannot be parsed, the total stays 0 and any
                                        // positive brak amount is refused below.
                                        jami_hajmi = Double.parseDouble((txt_jami_hajmi.getText().toString().trim()).replaceAll("\\s+", "").replace(" ", "").replace(",","."));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                    // Converts grams to kilograms before comparing: 500 g is 0.5
                                    // kg and passes against a total of 11.8, while 12000 g is 12
                                    // kg and is refused.
                                    if (brak_kilo/1000 > jami_hajmi) {
                                        final Snackbar snackbar1 = Snackbar.make(btn_0, "Киритилган брақ шуруп миқдори жами шурупдан ортиқ!", Snackbar.LENGTH_SHORT); snackbar1.show();
                                    } else {
                                        // The value is kept in grams, formatted with at most three
                                        // fraction digits. Hisoblash subtracts it from the total
                                        // pieces' weight, so it lowers txt_jami_hajmi and leaves
                                        // the remainder unchanged.
                                        txt_brak_kilo.setText(Decimal_formatter.getDecimalFormattedString((formatter.format(brak_kilo)).replace(" ", "").replace(",", ".")));
                                        if (Hisoblash()) {
                                            dialog.dismiss();
                                        }
                                    }
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }
                            }
                        });
                        btn_x.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                    if (raqam.length() <= 1) {
                                        edt_raqam_miqdori.setText("0");
                                    } else {
                                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1)));
                                    }
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }
                            }
                        });
                        btn_ortga.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
        txt_otxod_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Uses the same opening checks as the brak keypad: a non-zero txt_jami_qoldiq
                // first, then a chosen machine.
                String shrup_soni = txt_jami_qoldiq.getText().toString().trim();
                if (shrup_soni.matches("[0., ]*")) {
                    try {Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                    } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                    try {Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); edt_shrup_soni.startAnimation(shake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шруп миқдорини киритинг!", Snackbar.LENGTH_SHORT); snackbar1.show();}
                    catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                } else {
                    if (tanlangan_band_stanok == null) {
                        try {Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                        } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                        try {Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); btn_stanok.startAnimation(shake);
                            final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT); snackbar1.show();}
                        catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                    } else {
                        final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_raqam);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(true);
                        ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                        edt_raqam_miqdori = (TextView) dialog.findViewById(R.id.edt_miqdori);
                        Button btn_1 = (Button) dialog.findViewById(R.id.btn_bir);
                        Button btn_2 = (Button) dialog.findViewById(R.id.btn_ikki);
                        Button btn_3 = (Button) dialog.findViewById(R.id.btn_uch);
                        Button btn_4 = (Button) dialog.findViewById(R.id.btn_tort);
                        Button btn_5 = (Button) dialog.findViewById(R.id.btn_besh);
                        Button btn_6 = (Button) dialog.findViewById(R.id.btn_olti);
                        Button btn_7 = (Button) dialog.findViewById(R.id.btn_yetti);
                        Button btn_8 = (Button) dialog.findViewById(R.id.btn_sakkiz);
                        Button btn_9 = (Button) dialog.findViewById(R.id.btn_toqqiz);
                        Button btn_0 = (Button) dialog.findViewById(R.id.btn_nol);
                        final Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                        Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);
                        TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                        txt_oyna_nomi.setText("Отход шуруп (грамм)");
                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(txt_otxod_kilo.getText().toString().replace(" ", "").replace(",",".")));
                        btn_0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("0");
                            }
                        });
                        btn_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("1");
                            }
                        });
                        btn_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("2");
                            }
                        });
                        btn_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("3");
                            }
                        });
                        btn_4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("4");
                            }
                        });
                        btn_5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("5");
                            }
                        });
                        btn_6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("6");
                            }
                        });
                        btn_7.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("7");
                            }
                        });
                        btn_8.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("8");
                            }
                        });
                        btn_9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toldirish("9");
                            }
                        });
                        btn_nuqta.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",",".")));
                                    }
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }
                            }
                        });
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Mirrors the brak OK handler, with the parsed value left in
                                    // the local named brak_kilo, but here it stands for the otxod
                                    // grams.
                                    String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",",".");
                                    if (soni_ra.equals("")) {
                                        soni_ra = "0";
                                    }
                                    double brak_kilo = 0;
                                    try {
                                        brak_kilo = Double.parseDouble(soni_ra.replace(" ", "").replace(",",".").replaceAll("\\s+", ""));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                    double jami_hajmi = 0;
                                    try {
                                        jami_hajmi = Double.parseDouble((txt_jami_hajmi.getText().toString().trim()).replaceAll("\\s+", "").replace(" ", "").replace(",","."));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                    // The same gram-to-kilogram check against txt_jami_hajmi is
                                    // applied: 300 g passes against a total of 11.8 kg.
                                    if (brak_kilo/1000 > jami_hajmi) {
                                        final Snackbar snackbar1 = Snackbar.make(btn_0, "Киритилган отход шуруп миқдори жами шурупдан ортиқ!", Snackbar.LENGTH_SHORT); snackbar1.show();
                                    } else {
                                        // The value is stored in grams. Hisoblash subtracts it,
                                        // divided by 1000, from the expected remainder rather than
                                        // from the total.
                                        txt_otxod_kilo.setText(Decimal_formatter.getDecimalFormattedString((formatter.format(brak_kilo)).replace(" ", "").replace(",", ".")));
                                        if (Hisoblash()) {
                                            dialog.dismiss();
                                        }
                                    }
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }
                            }
                        });
                        btn_x.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                    if (raqam.length() <= 1) {
                                        edt_raqam_miqdori.setText("0");
                                    } else {
                                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1)));
                                    }
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }
                            }
                        });
                        btn_ortga.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
        edt_shrup_soni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // The piece-count keypad needs only a chosen machine, not boshatildi, because a
                // count may be entered whether or not the machine is being emptied.
                if (tanlangan_band_stanok == null) {
                    try {Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); if (vibrator.hasVibrator()) {vibrator.vibrate(50);}
                    } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                    try {Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim); btn_stanok.startAnimation(shake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT); snackbar1.show();}
                    catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
                } else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    edt_raqam_miqdori = (TextView) dialog.findViewById(R.id.edt_miqdori);
                    Button btn_1 = (Button) dialog.findViewById(R.id.btn_bir);
                    Button btn_2 = (Button) dialog.findViewById(R.id.btn_ikki);
                    Button btn_3 = (Button) dialog.findViewById(R.id.btn_uch);
                    Button btn_4 = (Button) dialog.findViewById(R.id.btn_tort);
                    Button btn_5 = (Button) dialog.findViewById(R.id.btn_besh);
                    Button btn_6 = (Button) dialog.findViewById(R.id.btn_olti);
                    Button btn_7 = (Button) dialog.findViewById(R.id.btn_yetti);
                    Button btn_8 = (Button) dialog.findViewById(R.id.btn_sakkiz);
                    Button btn_9 = (Button) dialog.findViewById(R.id.btn_toqqiz);
                    Button btn_0 = (Button) dialog.findViewById(R.id.btn_nol);
                    final Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                    Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                    Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);
                    // The point key is hidden but still takes up its space, so the key layout
                    // matches the other keypads while only whole counts can be typed.
                    btn_nuqta.setVisibility(View.INVISIBLE);
                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Шуруп сони");
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(edt_shrup_soni.getText().toString().replace(" ", "").replace(",",".")));
                    btn_0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("0");
                        }
                    });
                    btn_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("1");
                        }
                    });
                    btn_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("2");
                        }
                    });
                    btn_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("3");
                        }
                    });
                    btn_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("4");
                        }
                    });
                    btn_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("5");
                        }
                    });
                    btn_6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("6");
                        }
                    });
                    btn_7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("7");
                        }
                    });
                    btn_8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("8");
                        }
                    });
                    btn_9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("9");
                        }
                    });
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!((edt_raqam_miqdori.getText().toString()).replace(" ", "").replace(",", ".")).contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".")));
                                }
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }
                        }
                    });
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The count limit uses three inputs: the machine's extra kilos, the
                            // gram weight shown in txt_shrup_gram and the starting remainder in
                            // txt_sim_qoldiq. Empty text counts as 0.
                            String qoshimcha = tanlangan_band_stanok.getQoshimcha_kilo().replace(" ", "").replace(",",".");
                            String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",",".");
                            String gram_shrup = txt_shrup_gram.getText().toString().replace(" ", "").replace(",",".");
                            String bosh_qoldiq = txt_sim_qoldiq.getText().toString().replace(" ", "").replace(",",".");
                            if (bosh_qoldiq.equals("")) {bosh_qoldiq = "0";}
                            if (qoshimcha.equals("")) {qoshimcha = "0";}
                            double bosh_q = 0, qoshim = 0, gram = 0, soni = 0;
                            try {bosh_q = Double.parseDouble((bosh_qoldiq.replace(" ", "").replace(",",".")).replaceAll("\\s+", ""));} catch (Exception e) {Splash.XATOLIK_YOZISH(e, shu_context);}
                            try {qoshim = Double.parseDouble((qoshimcha.replace(" ", "").replace(",",".")).replaceAll("\\s+", ""));} catch (Exception e) {Splash.XATOLIK_YOZISH(e, shu_context);}
                            // The gram weight and count are parsed only when their text is
                            // non-empty, so an empty field leaves that value at 0 without
                            // reporting anything.
                            if (!gram_shrup.equals("")) {
                                try {gram = Double.parseDouble((gram_shrup.replace(" ", "").replace(",",".")).replaceAll("\\s+", ""));} catch (Exception e) {Splash.XATOLIK_YOZISH(e, shu_context);}
                            }
                            if (!soni_ra.equals("")) {
                                try {soni = Double.parseDouble((soni_ra.replace(" ", "").replace(",",".")).replaceAll("\\s+", ""));} catch (Exception e) {Splash.XATOLIK_YOZISH(e, shu_context);}
                            }
                            // Largest piece count the remaining wire (plus extra kilos) can cover
                            int xaq_soni = (int) (((bosh_q + qoshim) * 1000) / gram);
                            // With txt_sim_qoldiq at 37.5, extra kilos of 2.5 and 12 g per piece,
                            // the limit is 40 × 1000 / 12 = 3333.3, cut down to 3333: 3334 is
                            // refused and 3333 accepted. A gram weight of 0 with a positive amount
                            // gives an infinite quotient, which the int cast turns into
                            // Integer.MAX_VALUE, so no count is refused.
                            if (xaq_soni < soni) {
                                try {
                                    final Snackbar snackbar1 = Snackbar.make(btn_0, "Киритилган шуруп миқдори нормадан ортиқ!\nНорма миқдори " + Decimal_formatter.getDecimalFormattedString(("" + xaq_soni).replace(" ", "").replace(",",".")), Snackbar.LENGTH_SHORT); snackbar1.show();
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e,shu_context);
                                }
                            } else {
                                try {
                                    // The count is stored as typed, without formatter, since only
                                    // digits can be entered here. Hisoblash then recomputes the
                                    // total and the remainder from it.
                                    edt_shrup_soni.setText(Decimal_formatter.getDecimalFormattedString(soni_ra));
                                    if (Hisoblash()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e,shu_context);
                                }
                            }
                        }
                    });
                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",",".");
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1)));
                                }
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }
                        }
                    });
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
        // Each press rebuilds the operator list from the local database, so the list always
        // reflects the current table contents.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                ListView gridView = (ListView) dialog.findViewById(R.id.listView);
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {dialog.dismiss();
                    }
                });
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);
                // Only operators with liniya_id '2' are listed. The database is opened through
                // Splash.Mal_ulanish, and the cursor is closed before Splash.Mal_uzish is called.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '2'";
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // A null or empty cursor leaves the list empty, but the dialog is still shown.
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    if (cursor.moveToFirst()) {
                        do {
                            final String Id = cursor.getString(0);
                            final String nomi = cursor.getString(1);
                            pressroyh_lists.add(new Press_royh_list(Id, nomi));
                        } while (cursor.moveToNext());
                    }
                }
                if (cursor != null) {cursor.close();}
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Picking an operator sets the visible name, the id and the name used in
                        // both summaries together, then closes the dialog.
                        if (adapter.getCount() > 0) {
                            if (position >= 0) {
                                final Press_royh_list press_royh_list = (Press_royh_list) adapter.getItem(position);
                                txt_operator.setText(press_royh_list.getNomi());
                                tanlangan_operator_id = press_royh_list.getId();
                                tanlangan_operator_fio = press_royh_list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    }
                });
                final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Enter on key-down hides the keyboard and consumes the key, so it does
                        // not reach the search field.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The list is not filtered again while the text ends in a space, so "ali "
                        // keeps the result of "ali" and "ali b" filters again. The text is trimmed
                        // before filtering, and clearing the field filters with an empty string.
                        if (s.length() == 0 || !((String) s.toString()).substring(s.length() - 1).equals(" ")) {adapter.getFilter().filter(s.toString().trim());}
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                dialog.show();
            }
        });
    }
    /**
     * Recomputes the derived figures from the current view text and writes them to txt_jami_hajmi,
     * txt_jami_qoldiq and txt_orasidagi_farq. Every input is stripped of spaces, has commas turned
     * into points and counts as 0 when empty, and each failed parse is reported and leaves 0. Each
     * keypad OK handler calls this method and closes its dialog only when it returns true. It
     * returns false only when something outside the inner parses throws, for example
     * tanlangan_band_stanok being null.
     */
    private boolean Hisoblash() {
        try {
            final String sim_qoldiq = txt_sim_qoldiq.getText().toString().trim().replace(" ", "").replace(",",".");
            final String shrup_soni = edt_shrup_soni.getText().toString().trim().replace(" ", "").replace(",",".");
            final String brak_shrup = txt_brak_kilo.getText().toString().trim().replace(" ", "").replace(",",".");
            final String otxod_shrup = txt_otxod_kilo.getText().toString().trim().replace(" ", "").replace(",",".");
            final String oxirgi_qoldiq = txt_jami_qoldiq.getText().toString().trim().replace(" ", "").replace(",",".");
            final String fakt_qolgan = edt_qolgan_sim.getText().toString().replace(" ", "").replace(",",".");
            final String boshi = txt_sim_boshlangich.getText().toString().replace(" ", "").replace(",",".");
            final String gramaj = tanlangan_band_stanok.getShrup_gram().replace(" ", "").replace(",",".");
            String sim_qoldiq_s = sim_qoldiq; if (sim_qoldiq.equals("")) {sim_qoldiq_s = "0";} String gramaj_s = gramaj; if (gramaj.equals("")) {gramaj_s = "0";} String boshi_s = boshi; if (boshi.equals("")) {boshi_s = "0";}
            String shrup_soni_s = shrup_soni; if (shrup_soni.equals("")) {shrup_soni_s = "0";} String brak_shrup_s = brak_shrup; if (brak_shrup.equals("")) {brak_shrup_s = "0";} String otxod_shrup_s = otxod_shrup; if (otxod_shrup.equals("")) {otxod_shrup_s = "0";}
            String oxirgi_qoldiq_s = oxirgi_qoldiq; if (oxirgi_qoldiq.equals("")) {oxirgi_qoldiq_s = "0";} String fakt_qolgan_s = fakt_qolgan; if (fakt_qolgan.equals("")) {fakt_qolgan_s = "0";}
            double sim_qoldiq_bosh = 0, shrup_s = 0, brak = 0, otxod=0, oxirgi_q = 0, gram = 0, fakt = 0, jami_shrup2 = 0, jami_shrup = 0, oxirgi_qol = 0;
            try {sim_qoldiq_bosh = Double.parseDouble((sim_qoldiq_s.replace(" ", "").replace(",",".")).replaceAll("\\s+", ""));} catch (Exception e) {Splash.XATOLIK_YOZISH(e, shu_context);}
            try {shrup_s = Double.parseDouble((shrup_soni_s.replace(" ", "").replace(",",".")).replaceAll("\\s+", ""));} catch (Exception e) {Splash.XATOLIK_YOZISH(e, shu_context);}
            try {brak = Double.parseDouble((brak_shrup_s.replace(" ", "").replace(",",".")).replaceAll("\\s+", ""));} catch (Exception e) {Splash.XATOLIK_YOZISH(e, shu_context);}
            try {otxod = Double.parseDouble((otxod_shrup_s.replace(" ", "").replace(",",".")).replaceAll("\\s+", ""));} catch (Exception e) {Splash.XATOLIK_YOZISH(e, shu_context);}
            try {oxirgi_q = Double.parseDouble((oxirgi_qoldiq_s.replace(" ", "").replace(",",".")).replaceAll("\\s+", ""));} catch (Exception e) {Splash.XATOLIK_YOZISH(e, shu_context);}
            try {fakt = Double.parseDouble((fakt_qolgan_s.replace(" ", "").replace(",",".")).replaceAll("\\s+", ""));} catch (Exception e) {Splash.XATOLIK_YOZISH(e, shu_context);}
            try {gram = Double.parseDouble((gramaj_s.replace(" ", "").replace(",",".")).replaceAll("\\s+", ""));} catch (Exception e) {Splash.XATOLIK_YOZISH(e, shu_context);}
            // With 1000 pieces at 12 g, brak 200 g, otxod 300 g and a starting remainder of 50 kg:
            // jami_shrup2 is 12 kg, jami_shrup is (12000 − 200) / 1000 = 11.8 kg, and oxirgi_qol
            // is 50 − 12 − 0.3 = 37.7 kg. brak lowers only the reported total, and otxod lowers
            // only the remainder.
            jami_shrup2 = (shrup_s * gram) / 1000;
            jami_shrup = ((shrup_s * gram) - brak) / 1000;
            oxirgi_qol = sim_qoldiq_bosh - jami_shrup2 - otxod/1000;
            // The results are stored back as text, so the brak, otxod and remainder keypads read
            // them from these views for their own checks.
            txt_jami_hajmi.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s", formatter.format(jami_shrup)).replace(" ", "").replace(",",".")));
            txt_jami_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s", formatter.format(oxirgi_qol)).replace(" ", "").replace(",",".")));
            // The gap is computed only while boshatildi is "1". With a measured 37 kg against 37.7
            // kg expected, orasidagi is 37 / 37.7 × 100 − 100, about −1.857, shown as "-1.9%" with
            // ayirma "-0.7 кг" in red. A zero or positive gap is shown in green with a leading
            // "+".
            if (boshatildi.equals("1")) {
                double orasidagi = ((fakt/oxirgi_qol)*100)-100;
                double ayirma = fakt-oxirgi_qol;
                if (orasidagi < 0) {
                    txt_orasidagi_farq.setTextColor(Color.RED);
                    txt_orasidagi_farq.setText(String.format("%s%%\n(%s кг)", Decimal_formatter.getDecimalFormattedString(formatter2.format(orasidagi).replace(" ", "").replace(",",".")), formatter.format(ayirma)));
                } else {
                    txt_orasidagi_farq.setTextColor(Color.parseColor("#27ae60"));
                    txt_orasidagi_farq.setText(String.format("%s%%\n(%s кг)", Decimal_formatter.getDecimalFormattedString("+" + formatter2.format(orasidagi).replace(" ", "").replace(",",".")), formatter.format(ayirma)));
                }
            } else {
                // Without boshatildi the gap reads "0", and the text colour stays as it was.
                txt_orasidagi_farq.setText("0");
            }
            return true;
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex,shu_context);
            return false;
        }
    }
    /**
     * Appends one digit to the shared keypad display, and a lone "0" is replaced rather than
     * extended. So "0" then "5" gives "5", and "12" then "3" gives "123", before the text is
     * passed through Decimal_formatter.
     */
    private void Toldirish(final String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) {
                eski = "";
            }
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString((String.format("%s%s", eski, raqam)).replace(" ", "").replace(",",".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    try {
        // user_id and user_fio are reloaded on every resume, so both tasks send the user currently
        // stored in the preferences, with "" when none is stored.
        SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
        user_id = setting2.getString("id", "");
        user_fio = setting2.getString("fio", "");
        new Splash.Check_update(shu_context).execute();
    } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, shu_context);}
    }
    /**
     * Loads the machine list in two stages: one request registers the query and returns an id,
     * then the server is polled with that id until the result arrives, the dialog is cancelled, or
     * Splash.isOnline reports no connection. It returns "ok", "inter" or "no", and onPostExecute
     * turns "ok" into the picker dialog.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Filled only on the worker thread, then copied into band_stanok_lists on the UI thread in
         * onPostExecute, so the adapter never sees a half-filled list.
         */
        final ArrayList<Band_stanok_list> olingan_list = new ArrayList<>();
        /**
         * Written by the dialog's cancel listener on the UI thread and read by the polling loop on
         * the worker thread; volatile makes the change visible to the loop on its next pass.
         */
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;
        Stanok_olish(Context c) {
            this.context = c;
        }
        @Override
        protected void onPreExecute() {
            try {
                // The shared list is emptied before loading starts, so a picker opened from an
                // older load does not outlive this request's result.
                band_stanok_lists.clear(); tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog only clears tugadi, and the loop then ends with
                // "no" on its next pass. A download already in progress is not interrupted.
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
            dialog2.show();
            } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, context);}
        }
        @Override
        protected String doInBackground(String... args) {
            try {
                // The first request carries user_id and sorov_turi 1_6. Its whole reply is used
                // later as the sorov_id for polling.
                String manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s
                        + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=1_6&sorov_izox=";
                String server_javobi = "";
                try {server_javobi = Splash.downloadText(manzil);
                } catch (Exception e) {Splash.XATOLIK_YOZISH(e, context);}
                // A null or empty reply, "no_c" or "no" ends the task at once with "no", which is
                // shown as a weak server connection.
                if (server_javobi == null) {return "no";}
                if (server_javobi.equals("")) {return "no";}
                if (server_javobi.equals("no_c")) {return "no";}
                if (server_javobi.equals("no")) {return "no";}
                publishProgress("Маълумот жўнатилди...");
                // Poll the server for the answer to the request until it arrives or the dialog is cancelled
                while (true) {
                    // Each pass first checks the cancel flag, then the Splash.isOnline result. When
                    // that result is false, the task ends with "inter".
                    if (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String q = "";
                        // Every poll rebuilds the URL with the id from the first reply, both parts
                        // encoded through Splash.encodeUrlParam.
                        try {q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s
                                + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(server_javobi);
                        } catch (Exception e) {Splash.XATOLIK_YOZISH(e, context);}
                        String qur = "";
                        try{qur = Splash.downloadText(q);
                        } catch (Exception e) {Splash.XATOLIK_YOZISH(e, context);}
                            // A null reply, "no" or "no_c" falls through to the 500 ms sleep, and
                            // the loop asks again.
                            if (qur != null) {
                            if (qur.equals("no")) {
                            } else if (qur.equals("no_c")) {
                            } else {
                            try {
                                // The replies "0" and "1" are progress states: they update the
                                // dialog text and loop at once through continue, skipping the 500
                                // ms sleep.
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // Any other reply is the result: records separated by "^" and
                                    // fields by "~". When the split gives at least one piece, the
                                    // task returns "ok" even if no record was kept. A reply made
                                    // only of separators splits into nothing, which clears tugadi,
                                    // so the next pass ends with "no".
                                    List<String> v_list = Arrays.asList(qur.split("\\^"));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                // Empty records, records of "0" and records with
                                                // fewer than 18 fields are skipped. An exception in
                                                // one record is reported without stopping the rest.
                                                if (!qiy.equals("")) {
                                                    if (!qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~"));
                                                        if (javob.size() > 17) {
                                                            // Fields are read by position 0 to 17. In the names,
                                                            // single and double quotes become backticks, and the
                                                            // numeric fields lose spaces and get points instead
                                                            // of commas.
                                                            final String stanok_id = javob.get(0); final String stanok_nomi = javob.get(1).replace("'", "`").replace("\"","`"); final String sim_id = javob.get(2);
                                                            final String sim_nomi = javob.get(3).replace("'", "`").replace("\"","`"); String sim_miqdori = javob.get(4).replace(" ","").replace(",",".");
                                                            String sim_ishlatilgan = javob.get(5).replace(" ","").replace(",","."); String qoshimcha_kilo = javob.get(6).replace(" ","").replace(",","."); final String shrup_id = javob.get(7);
                                                            final String shrup_nomi = javob.get(8).replace("'", "`").replace("\"","`"); String shrup_gram = javob.get(9).replace(" ","").replace(",","."); final String bunker_id = javob.get(10);
                                                            final  String bunker_nomi = javob.get(11).replace("'", "`").replace("\"","`"); String bunker_ostatka = javob.get(12).replace(" ","").replace(",","."); String bunker_tarasi = javob.get(13).replace(" ","").replace(",","."); final String bunker_vaqti = javob.get(14);
                                                            final String proiz_soni = javob.get(15); final String braklar_kilosi = javob.get(16); String otxod_kilosii = javob.get(17);
                                                            // Each numeric field that comes out empty becomes
                                                            // "0", so the machine picker and the save record get
                                                            // a number. proiz_soni, braklar_kilosi and
                                                            // bunker_vaqti are kept exactly as received.
                                                            if (sim_miqdori == null) {
                                                                sim_miqdori = "0";
                                                            }
                                                            if (sim_miqdori.equals("")) {
                                                                sim_miqdori = "0";
                                                            }
                                                            if (sim_ishlatilgan == null) {
                                                                sim_ishlatilgan = "0";
                                                            }
                                                            if (sim_ishlatilgan.equals("")) {
                                                                sim_ishlatilgan = "0";
                                                            }
                                                            if (shrup_gram == null) {
                                                                shrup_gram = "0";
                                                            }
                                                            if (shrup_gram.equals("")) {
                                                                shrup_gram = "0";
                                                            }
                                                            if (qoshimcha_kilo == null) {
                                                                qoshimcha_kilo = "0";
                                                            }
                                                            if (qoshimcha_kilo.equals("")) {
                                                                qoshimcha_kilo = "0";
                                                            }
                                                            if (bunker_ostatka == null) {
                                                                bunker_ostatka = "0";
                                                            }
                                                            if (bunker_ostatka.equals("")) {
                                                                bunker_ostatka = "0";
                                                            }
                                                            if (bunker_tarasi == null) {
                                                                bunker_tarasi = "0";
                                                            }
                                                            if (bunker_tarasi.equals("")) {
                                                                bunker_tarasi = "0";
                                                            }
                                                            if (otxod_kilosii == null) {
                                                                otxod_kilosii = "0";
                                                            }
                                                            if (otxod_kilosii.equals("")) {
                                                                otxod_kilosii = "0";
                                                            }
                                                            // The constructor arguments follow the field
                                                            // positions 0 to 17 in the same order, so a change
                                                            // in the server's field order must be matched here.
                                                            olingan_list.add(new Band_stanok_list(stanok_id, stanok_nomi, sim_id, sim_nomi, sim_miqdori, sim_ishlatilgan, qoshimcha_kilo, shrup_id, shrup_nomi, shrup_gram, bunker_id, bunker_nomi, bunker_ostatka, bunker_tarasi, bunker_vaqti, proiz_soni, braklar_kilosi, otxod_kilosii));
                                                        }
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                Splash.XATOLIK_YOZISH(ex, context);
                                            }
                                        }
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                }
                            } catch (Exception e) {Splash.XATOLIK_YOZISH(e, context);}
                            continue;
                        }
                        }
                        // The 500 ms pause comes only after replies that carry no progress or
                        // result.
                        Thread.sleep(500);
                    } else {
                        // A cleared tugadi, whether from cancelling or from an empty split, ends
                        // polling with "no".
                        return "no";
                    }
                }
            } catch (Exception e) {Splash.XATOLIK_YOZISH(e, context); return "no";}
        }
        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
            // Shows the published stage message in the progress dialog, on the UI thread.
            dialog2.set_Text(text[0]);
        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String file_url) {
            // The progress dialog is closed first, whatever the result, so it never stays on
            // screen after a failure.
            try {if (dialog2 != null) {dialog2.dismiss();}} catch (Exception e) {Splash.XATOLIK_YOZISH(e, context);}
            try {
                    if (file_url.equals("ok")) {
                        // The list is replaced only on "ok". The picker's adapter reads
                        // band_stanok_lists directly, so its search filter works on this copy.
                        band_stanok_lists.clear();
                        band_stanok_lists.addAll(olingan_list);
                        final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_bosh_stanok);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(true);
                        ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                        GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
                        btn_ortga.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {dialog.dismiss();
                            }
                        });
                        final Band_stanok_adapter adapter = new Band_stanok_adapter(context, R.layout.item_stanok_band, band_stanok_lists);
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                if (adapter.getCount() > 0) {
                                    if (position >= 0) {
                                        final Band_stanok_list band_stanok = (Band_stanok_list) adapter.getItem(position);
                                        // Picking a machine fills the names, the gram weight and
                                        // the machine's stored totals. It derives the starting
                                        // remainder and how many pieces that remainder covers.
                                        txt_stanok.setText(band_stanok.getNomi());
                                        txt_shrup.setText(band_stanok.getShrup_nomi());
                                        txt_sim.setText(band_stanok.getSim_nomi());
                                        txt_shrup_gram.setText(Decimal_formatter.getDecimalFormattedString(band_stanok.getShrup_gram()));
                                        String bosh_qoldiq = band_stanok.getSim_miqdori().replace(" ","").replace(",",".");
                                        String yangi = band_stanok.getSim_ishlatilgan();
                                        String braklar_kilosi = band_stanok.getBraklar_kilosi();
                                        String otxod_k = band_stanok.getOtxod_kilosi();
                                        double bosh_q = 0; double yang = 0; double otxod_s = 0;
                                        // Empty texts keep their value at 0, and a failed parse is
                                        // reported and also leaves 0.
                                        if (!bosh_qoldiq.equals("")) {try {bosh_q = Double.parseDouble((bosh_qoldiq.replaceAll("\\s+", "").replace(" ", "").replace(",","."))); } catch (Exception ez) {Splash.XATOLIK_YOZISH(ez,context);}}
                                        if (!otxod_k.equals("")) {try {otxod_s = Double.parseDouble((otxod_k.replaceAll("\\s+", "").replace(" ", "").replace(",","."))); } catch (Exception ez) {Splash.XATOLIK_YOZISH(ez,context);}}
                                        if (!braklar_kilosi.equals("")) {try {Double.parseDouble((braklar_kilosi.replaceAll("\\s+", "").replace(" ", "").replace(",","."))); } catch (Exception ez) {Splash.XATOLIK_YOZISH(ez,context);}}
                                        if (!yangi.equals("")) {try {yang = Double.parseDouble((yangi.replaceAll("\\s+", "").replace(" ", "").replace(",","."))); } catch (Exception ez) {Splash.XATOLIK_YOZISH(ez,context);}}
                                        String gram_shrup = band_stanok.getShrup_gram().replace(" ","").replace(",",".");
                                        double gram = 0;
                                        if (!gram_shrup.equals("")) {try {gram = Double.parseDouble((gram_shrup.replace(" ","").replace(",",".").replaceAll("\\s+", ""))); } catch (Exception ea) {Splash.XATOLIK_YOZISH(ea,context);}}
                                        // q1 is the machine's amount minus the amount already used
                                        // and the otxod kilos. For example, 100 − 40 − 2.5 = 57.5
                                        // kg, and at 12 g per piece s is 57.5 / 12 × 1000 =
                                        // 4791.67, cut down to 4791.
                                        double q1 = (bosh_q - yang - otxod_s);
                                        double s = ((q1/gram)*1000);
                                        int s1 = (int) s;
                                        // Both txt_sim_qoldiq and txt_jami_qoldiq start at q1, so
                                        // until a count is entered the expected remainder equals
                                        // the starting one. Hisoblash later reads txt_sim_qoldiq
                                        // as its base.
                                        txt_sim_qoldiq.setText(String.format("%s", Decimal_formatter.getDecimalFormattedString(formatter.format(q1).replace(",","."))));
                                        txt_jami_qoldiq.setText(String.format("%s", Decimal_formatter.getDecimalFormattedString(formatter.format(q1).replace(",","."))));
                                        // The starting amount is shown as received apart from
                                        // comma replacement. The remainder keypad refuses any
                                        // measured value above it.
                                        txt_sim_boshlangich.setText(String.format("%s", Decimal_formatter.getDecimalFormattedString((bosh_qoldiq).replace(",","."))));
                                        txt_sim_soni.setText(String.format("%s  ", Decimal_formatter.getDecimalFormattedString("" + s1)));
                                        txt_ishlab_chiqgan.setText(String.format("%s  ", Decimal_formatter.getDecimalFormattedString(band_stanok.getSim_ishlatilgan().replace(",","."))));
                                        txt_ishlangan_soni.setText(String.format("%s  ", Decimal_formatter.getDecimalFormattedString(band_stanok.getShrup_soni().replace(",","."))));
                                        txt_ishlab_chiqgan_brak.setText(String.format("%s  ", Decimal_formatter.getDecimalFormattedString(band_stanok.getBraklar_kilosi().replace(",","."))));
                                        txt_otxod_stanok.setText(String.format("%s  ", Decimal_formatter.getDecimalFormattedString(band_stanok.getOtxod_kilosi().replace(",","."))));
                                        // Entries are cleared only when switching to a different
                                        // machine id. Picking the same machine again, or picking
                                        // one for the first time, keeps what was typed.
                                        if (tanlangan_band_stanok != null && !tanlangan_band_stanok.getStanok_id().equals(band_stanok.getStanok_id())) {
                                            edt_shrup_soni.setText("");
                                            txt_brak_kilo.setText("");
                                            txt_otxod_kilo.setText("");
                                            txt_jami_hajmi.setText("");
                                            edt_qolgan_sim.setText("0");
                                            txt_orasidagi_farq.setText("0"); txt_orasidagi_farq.setTextColor(Color.BLACK);
                                        }
                                        // The new machine is stored after the comparison above,
                                        // because that comparison needs the previous choice.
                                        tanlangan_band_stanok = band_stanok;
                                        dialog.dismiss();
                                    }
                                }
                            }
                        });
                        final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                        edt_search.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                    Splash.hideKeyboard(shu_context);
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        edt_search.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (s.length() == 0 || !((String) s.toString()).substring(s.length() - 1).equals(" ")) {adapter.getFilter().filter(s.toString().trim());}
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                    dialog.show();
                } else if (file_url.equals("inter")) {
                    // "inter" is shown as a weak or missing internet connection. Every other non-"ok"
                    // result is shown as a weak server connection.
                    final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT); snackbar1.show();
                } else {
                    final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT); snackbar1.show();
                }
            } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex,context);}
        }
    }
    /**
     * Sends the finished entry as one form POST and, on a reply other than the failure markers,
     * stores the reply as the document time. It then writes a history row, shows a toast and
     * closes the activity. It gets the entered values through its constructor and reads the rest
     * from the activity's fields and views.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        /**
         * jarayon and bolim repeat the values used in the save button's summary, and they go out
         * as separate form fields.
         */
        String sim_qold= "", faktich="", oxirgi_qoldiq="", jarayon = "Сим сарфи", bolim = "Пресс", malumot = "", doc_vaqti = "", smena = "", shrup_soni = "", brak = "";
        String otxod_kilo = "", jami_vazn = "";
        Context context;
        /**
         * The constructor maps n to shrup_soni, vazn to jami_vazn, sm to smena, br to brak, malum
         * to malumot and otxod to otxod_kilo. All are display text except malumot.
         */
        Saqlash_jonat(Context c, String n, String vazn, String sm, String br, String malum, String otxod) {
            this.context = c;
            shrup_soni = n;
            jami_vazn = vazn;
            smena = sm;
            brak = br;
            malumot = malum;
            otxod_kilo = otxod;
        }
        @Override
        protected void onPreExecute() {
            // View text is read here, on the UI thread, before doInBackground starts on a worker
            // thread. The remainder and measured values are therefore those shown when the task
            // starts.
            sim_qold = txt_sim_qoldiq.getText().toString().trim();
            oxirgi_qoldiq = txt_jami_qoldiq.getText().toString().trim();
            faktich = edt_qolgan_sim.getText().toString().trim();
            try {
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception ex) {Splash.XATOLIK_YOZISH(ex, context);}
        }
        @Override
        protected String doInBackground(String... args) {
            try {
                // brak and otxod arrive as grams and are sent as kilograms. For example, "250"
                // becomes 0.25, and empty or unreadable text gives 0.0 after the failure is
                // reported.
                if (brak.equals("")) {
                    brak = "0";
                }
                double brak_soni = 0;
                try {
                    brak_soni = Double.parseDouble(brak.replaceAll("\\s+", "").replace(",",".").replace(" ",""));
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                brak_soni = brak_soni/1000;
                double otxod = 0;
                try {otxod = Double.parseDouble((otxod_kilo.replaceAll("\\s+", "").replace(",",".").replace(" ",""))); } catch (Exception e) {Splash.XATOLIK_YOZISH(e,context);}
                otxod = otxod/1000;
                // The record is "11_10^" followed by twenty pipe-separated fields. First come the
                // user, then the machine's values as loaded (machine id, sim id, amount, used,
                // count, braklar, otxod, shrup id, gram). Then come this entry's count, total,
                // brak and otxod kilograms, expected remainder, boshatildi, measured remainder,
                // qayerga, operator id and shift. Doubles are joined as Java prints them, so 0
                // becomes "0.0".
                String sorov = "11_10^" + user_id + "|" + tanlangan_band_stanok.getStanok_id() + "|" + tanlangan_band_stanok.getSim_id() + "|"
                        + tanlangan_band_stanok.getSim_miqdori() + "|" + tanlangan_band_stanok.getSim_ishlatilgan() + "|"
                        + tanlangan_band_stanok.getShrup_soni() + "|" + tanlangan_band_stanok.getBraklar_kilosi() + "|" + tanlangan_band_stanok.getOtxod_kilosi() + "|" + tanlangan_band_stanok.getShrup_id() + "|" + tanlangan_band_stanok.getShrup_gram() + "|"
                        + shrup_soni + "|" + jami_vazn + "|" + brak_soni + "|" + otxod + "|" + oxirgi_qoldiq + "|" + boshatildi + "|" + faktich + "|" + qayerga + "|" + tanlangan_operator_id + "|" + smena;
                try {
                    final String manzil = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                    // The record and the summary are posted as five form fields, URL-encoded as
                    // UTF-8.
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(manzil);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String server_javobi;
                    try {
                        // BasicResponseHandler returns the body as a string and throws for a
                        // status of 300 or above. Such a failure is reported and the task ends
                        // with "no".
                        server_javobi = httpclient.execute(httppost, responseHandler);
                    } finally {
                        // The connection manager is shut down in finally, so the client's
                        // connections are released whether execute returns or throws.
                        httpclient.getConnectionManager().shutdown();
                    }
                    // An empty reply, "no_c" or "no" counts as failure. Any other text counts as
                    // success and is stored as doc_vaqti, which becomes the history row's time.
                    if (server_javobi != null) {
                        if (server_javobi.equals("")) {
                        } else if (server_javobi.equals("no_c")) {
                        } else if (server_javobi.equals("no")) {
                        } else {
                            doc_vaqti = server_javobi;
                            return "ok";
                        }
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            // Every path that does not return "ok" ends here with "no", which is shown as a weak
            // server connection.
            return "no";
        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String file_url) {
            try {if (dialog2 != null) {dialog2.dismiss();}} catch (Exception e) {Splash.XATOLIK_YOZISH(e, shu_context);}
            try {
                if (file_url.equals("ok")) {
                    // On success, the summary goes to Splash.Doc_saqlandi and a history row is
                    // inserted with a NULL id and the server's reply as vaqti. Then the activity
                    // closes.
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    String bugun = doc_vaqti;
                    // The row's values are bound as the six placeholders in this statement, in the
                    // order user_id, user_fio, bolim, jarayon, malumot and the reply time.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, bugun, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    Splash.Mal_uzish();
                    // The application context is used for the toast, so the message is not tied to
                    // this activity, which finish closes immediately afterwards.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (file_url.equals("inter")) {
                    final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
}
