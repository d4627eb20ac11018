/*
 * A form screen for recording one event. The user picks a stanok from the server, which also fills
 * in its shrup and sim. The user can then change the sim, pick a bunker for that shrup, pick an
 * operator from the local database, enter an amount on a keypad dialog and choose a shift. Three
 * fetch tasks share one protocol: ask the server for a session id, poll with that id until rows
 * arrive, parse '^'-separated rows of '~'-separated fields, then open a searchable picker dialog.
 * Each choice is kept in a tanlangan_* string field. The save button checks these fields in a
 * fixed order and hands a Saqlash_jonat task to Splash. On success that task posts the record and
 * writes a local history row.
 */
package com.valmera.gold_valley_zavod.press.sim_qoyish;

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
import com.valmera.gold_valley_zavod.press.sim_qoyish.bunker.Bunker_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.bunker.Bunker_list;
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_list;
import com.valmera.gold_valley_zavod.press.sim_qoyish.stanok.Stanok_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.stanok.Stanok_list;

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

import static com.valmera.gold_valley_zavod.q_r_l_c.gt_jvb;
import static com.valmera.gold_valley_zavod.q_r_l_c.in_doc2;
import static com.valmera.gold_valley_zavod.q_r_l_c.in_svl;
import static com.valmera.gold_valley_zavod.q_r_l_c.p_s;
import static com.valmera.gold_valley_zavod.Splash.Mal_ulanish;
import static com.valmera.gold_valley_zavod.Splash.Mal_uzish;
import static com.valmera.gold_valley_zavod.Splash.Shared_sozlama;
import static com.valmera.gold_valley_zavod.Splash.XATOLIK_YOZISH;
import static com.valmera.gold_valley_zavod.Splash.databaseHelper;
import static com.valmera.gold_valley_zavod.Splash.getBaseUrl;
import static com.valmera.gold_valley_zavod.Splash.hideKeyboard;
import static com.valmera.gold_valley_zavod.Splash.isOnline;

/**
 * The inner task classes are non-static, so they read and write this activity's selection fields
 * and views directly. Every picker dialog writes its result back into those same fields.
 */
public class Press_sim_qoyish extends AppCompatActivity {
    ImageView btn_ortga;
    /**
     * edt_miqdori is only ever filled by the OK button of the keypad dialog. edt_raqam_miqdori is
     * the keypad dialog's own field and is looked up again each time that dialog opens.
     */
    TextView txt_shrup, txt_sim, txt_stanok, txt_bunker, edt_miqdori, edt_raqam_miqdori, txt_bunker_qoldiq, txt_bunker_vaqti, txt_operator, txt_shrup_gram;
    EditText edt_izox;
    /**
     * Set once in onCreate to this activity. It serves as the Context for every dialog, database
     * call, animation and error log in the class.
     */
    Activity shu_context;
    CardView btn_stanok, btn_bunker, btn_shrup, btn_sim, btn_operator;
    FButton btn_saqlash;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    /**
     * Created in onCreate. Every touch passes through it first in dispatchTouchEvent.
     */
    private SwipeBackController swipeBackController;

    //Для списка станков
    final ArrayList<Stanok_list> stanok_lists = new ArrayList<>();
    /**
     * These lists are copied from each fetch task's own list in onPostExecute and cleared in their
     * onPreExecute. An adapter only receives them in onPostExecute, after the fetch is over.
     */
    final ArrayList<Sim_list> sim_lists = new ArrayList<>();
    final ArrayList<Bunker_list> bunker_lists = new ArrayList<>();

    /**
     * An empty string means "not chosen yet"; the save handler tests each required id with
     * equals(""). The bunker id and bunker qoldiq start at "0" instead, and a stanok pick that
     * changes the shrup resets them to "0". The bunker is never checked on save, so "0" is what
     * gets sent when no bunker was picked. qaysi_smena ends up as "1", "2" or "3". user_id and
     * user_fio are reloaded in every onResume.
     */
    String tanlangan_sim_id = "", tanlangan_sim_nomi = "",
            tanlangan_stanok_id = "", tanlangan_stanok_nomi = "",
            tanlangan_bunker_id = "0", tanlangan_bunker_nomi = "", tanlangan_bunker_qoldiq = "0",
            tanlangan_shrup_id = "", tanlangan_shrup_nomi = "",
            tanlangan_operator_id = "", tanlangan_operator_fio = "",
            qaysi_smena = "", user_id = "", user_fio = "";


    /**
     * The swipe controller sees each touch before any view does. When it reports the event as
     * consumed, the event stops here and the views never get it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only binds views and wires listeners. No network or database work starts until the user taps
     * one of the buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_press_sim_qoyish);
        shu_context = Press_sim_qoyish.this;

        // This must exist before the first touch reaches dispatchTouchEvent, which calls it
        // without a null check.
        swipeBackController = new SwipeBackController(this);

        btn_ortga = findViewById(R.id.btn_ortga);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        btn_bunker = findViewById(R.id.btn_bunker);
        btn_shrup = findViewById(R.id.btn_shrup);
        btn_stanok = findViewById(R.id.btn_stanok);
        btn_sim = findViewById(R.id.btn_sim);
        txt_shrup = findViewById(R.id.txt_shrup);
        txt_sim = findViewById(R.id.txt_sim);
        txt_stanok = findViewById(R.id.txt_stanok);
        txt_bunker = findViewById(R.id.txt_bunker);
        edt_miqdori = findViewById(R.id.edt_miqdori);
        txt_bunker_qoldiq = findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker_vaqti = findViewById(R.id.txt_bunker_vaqti);
        edt_izox = findViewById(R.id.edt_izox);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        txt_shrup_gram = findViewById(R.id.txt_shrup_gram);

        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_smena = findViewById(R.id.btn_smena);

        // An Enter key-down in the note field hides the keyboard, and returning true consumes that
        // key event. Every other key returns false and goes on to the field's normal handling.
        edt_izox.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    hideKeyboard(shu_context);
                    return true;
                }
                return false;
            }
        });

        // The three shift buttons behave as a radio group. Each click gives the tapped button its
        // selected background, resets the other two and stores the shift number as text.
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

        //Операторни танлаш
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // The operator dialog is rebuilt from scratch on every tap, so the list always
                // reflects the current contents of the local operator table.
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Objects.requireNonNull throws a NullPointerException if the dialog has no
                // window. java.util.Objects is available on Android from API 19, which matches the
                // KITKAT annotation on this method.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                // Touching outside the dialog does not close it, but the system back key does,
                // because the dialog stays cancelable.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                final ListView gridView = dialog.findViewById(R.id.listView);
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                /*Дизайн обекта списка*/
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                // The adapter is built on the still-empty list, and the list is filled below. That
                // is why notifyDataSetChanged is needed afterwards.
                final Press_royh_adapter adapter = new
                        Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                /*Танлаш*/
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '2'";
                // The query takes only operators whose liniya_id is '2'. The database is opened
                // with Mal_ulanish before reading and closed with Mal_uzish only after the cursor
                // is closed.
                Splash.Mal_ulanish(shu_context);
                Cursor cr = Splash.databaseHelper.getData(sql);
                // A null cursor or zero rows leaves the list empty, so the dialog opens with no
                // entries. The count check matters: a do-while loop runs its body once even when
                // the cursor is empty.
                if (cr != null) {
                    int soni = cr.getCount();
                    if (soni > 0) {
                        cr.moveToFirst();
                        do {
                            String Id = cr.getString(0);
                            String nomi = cr.getString(1);
                            pressroyh_lists.add(new Press_royh_list(Id, nomi));
                        } while (cr.moveToNext());
                    }
                    cr.close();
                }
                Splash.Mal_uzish();
                // Tells the adapter that rows were added after it was attached to the list view.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The guard stops a click from being handled when the adapter holds no
                        // rows.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list royh_list = (Press_royh_list) adapter.getItem(position);
                            txt_operator.setText(royh_list.getNomi());
                            // Both the id and the name are kept. The id is sent to the server, and
                            // the name goes into the summary text built by the save handler.
                            tanlangan_operator_id = royh_list.getId();
                            tanlangan_operator_fio = royh_list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);

                edt_search.setOnKeyListener(new View.OnKeyListener()
                {
                    public boolean onKey(View v, int keyCode, KeyEvent event)
                    {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                        {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    }
                });

                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The filter runs on every change except when the last typed character is
                        // a space, and the trimmed text is passed on. Typing "ab " does not
                        // refilter. Typing "ab c" then filters with "ab c". Clearing the field
                        // filters with "", which brings back all rows.
                        if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                            adapter.getFilter().filter(s.toString().trim());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                dialog.show();
            }
        });

        //пресс сим куйиш маълумотларни сахалаб серверга жунатади
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            // Required fields are checked in this order: stanok, operator, sim, shrup, amount,
            // shift. Only the first missing one is reported, with a 50 ms vibration, a shake on
            // its view and a snackbar. Nothing is sent until all checks pass. For example, with a
            // stanok chosen but both the operator and the sim empty, only the operator warning
            // appears.
            @Override
            public void onClick(View v) {
                if (tanlangan_stanok_id.equals("")) {
                    try {
                        // The vibration and the shake-plus-snackbar each have their own try block.
                        // A device that cannot vibrate still gets the visual warning, and the
                        // failure is logged through XATOLIK_YOZISH.
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        final Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        // The snackbar is anchored to the back button view. Snackbar only needs
                        // that view to find a parent to attach to.
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, shu_context);
                    }

                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        final Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, shu_context);
                    }

                } else if (tanlangan_sim_id.equals("")) {
                    // tanlangan_sim_id is set either by a stanok pick, from that row's sim field,
                    // or by the sim dialog. This branch is reached only when both of those left it
                    // empty.
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        final Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_sim.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос сим танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, shu_context);
                    }

                } else if (tanlangan_shrup_id.equals("")) {
                    // tanlangan_shrup_id is assigned only by a stanok pick. With a stanok already
                    // chosen, this branch fires only when that stanok row carried an empty shrup
                    // id.
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        final Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос шруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, shu_context);
                    }

                } else {
                    // The amount is taken as the displayed text, already passed through
                    // Decimal_formatter by the keypad. It is sent to the server as text and never
                    // parsed into a number here.
                    final String miqdor = edt_miqdori.getText().toString();
                    // The check compares text, not the number: any spelling made only of zeros,
                    // points, commas and spaces counts as no amount.
                    if (miqdor.matches("[0., ]*")) {
                        try {
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (vibrator.hasVibrator()) {
                                vibrator.vibrate(50);
                            }
                        } catch (Exception e) {
                            XATOLIK_YOZISH(e, shu_context);
                        }

                        try {
                            final Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            edt_miqdori.startAnimation(animShake);
                            Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос сим миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        } catch (Exception e) {
                            XATOLIK_YOZISH(e, shu_context);
                        }

                    } else if (qaysi_smena.equals("")) {
                        // The shift is checked last, after the amount. It stays empty until one of
                        // the three shift buttons has been tapped.
                        try {
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (vibrator.hasVibrator()) {
                                vibrator.vibrate(50);
                            }
                        } catch (Exception e) {
                            XATOLIK_YOZISH(e, shu_context);
                        }

                        try {
                            final Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            btn_smena.startAnimation(animShake);
                            Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        } catch (Exception e) {
                            XATOLIK_YOZISH(e, shu_context);
                        }

                    } else {
                        // The same jarayon and bolim literals are also set inside Saqlash_jonat,
                        // which posts them as form fields. The values here go to
                        // Splash.Saqlash_dialog2.
                        final String jarayon = "Сим қўйиш";
                        final String bolim = "Пресс";
                        // The note is trimmed and its single quotes are turned into backticks
                        // before it reaches either summary or the task. The '|' characters are
                        // replaced later inside Saqlash_jonat.
                        String izox = edt_izox.getText().toString().trim().replace("'", "`");

                        //Хабарнома шакали
                        String malumot = String.format(
                                "Станок -> %s\nШруп -> %s\nСим -> %s\nВазни -> %s кг\nОператор -> %s\nСмена -> %s\nИзох -> %s",
                                tanlangan_stanok_nomi, tanlangan_shrup_nomi,
                                tanlangan_sim_nomi, miqdor, tanlangan_operator_fio, qaysi_smena, izox);

                        // The HTML summary holds the same seven values in the same order as the
                        // plain-text summary. The HTML version goes to Saqlash_dialog2, while the
                        // plain text travels with the task and ends up in the local history row.
                        final String html_malumot = String.format(
                                "<pre><strong>Станок -&gt;</strong> %s<br /><strong>Шруп -&gt;</strong> %s<br /><strong>Сим -&gt;</strong> %s<br /><strong>Сим Вазни -&gt;</strong> %s кг<br />" +
                                        "<strong>Оператор -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                                tanlangan_stanok_nomi, tanlangan_shrup_nomi,
                                tanlangan_sim_nomi, miqdor, tanlangan_operator_fio, qaysi_smena, izox);

                        // The task is only built here, not executed. It is handed to
                        // Splash.Saqlash_dialog2 along with the HTML summary, so when and whether
                        // doInBackground runs is decided there.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, miqdor, izox, malumot);
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                    }
                }
            }
        });

        /*Сим - килограммни танлаш*/
        edt_miqdori.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // The amount keypad opens only after a stanok has been picked. Without one, the
                // same vibrate, shake and snackbar warning used by the save button is shown on the
                // stanok card.
                if (tanlangan_stanok_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        final Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, shu_context);
                    }

                } else {
                    // A fresh keypad dialog is created on every tap. Its views are looked up from
                    // this new dialog.
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    // Reassigning the activity field here makes Toldirish and the point and delete
                    // buttons act on the keypad of the dialog that is currently open, not on one
                    // from an earlier tap.
                    edt_raqam_miqdori = dialog.findViewById(R.id.edt_miqdori);
                    Button btn_1 = dialog.findViewById(R.id.btn_bir);
                    Button btn_2 = dialog.findViewById(R.id.btn_ikki);
                    Button btn_3 = dialog.findViewById(R.id.btn_uch);
                    Button btn_4 = dialog.findViewById(R.id.btn_tort);
                    Button btn_5 = dialog.findViewById(R.id.btn_besh);
                    Button btn_6 = dialog.findViewById(R.id.btn_olti);
                    Button btn_7 = dialog.findViewById(R.id.btn_yetti);
                    Button btn_8 = dialog.findViewById(R.id.btn_sakkiz);
                    Button btn_9 = dialog.findViewById(R.id.btn_toqqiz);
                    Button btn_0 = dialog.findViewById(R.id.btn_nol);
                    Button btn_x = dialog.findViewById(R.id.btn_delete);
                    Button btn_ok = dialog.findViewById(R.id.btn_ok);
                    Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);

                    // The keypad starts from the amount already shown, so entry continues from the
                    // previous value. Only OK copies the result back; the back arrow closes the
                    // dialog and leaves edt_miqdori unchanged.
                    edt_raqam_miqdori.setText(edt_miqdori.getText().toString());

                    // Every digit button delegates to Toldirish with its own digit. Leading-zero
                    // handling and formatting therefore live in one place.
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
                                String raqam = edt_raqam_miqdori.getText().toString();
                                // A decimal point is added only if the text has none yet, so a
                                // second tap does nothing. Before formatting, grouping spaces are
                                // removed and commas become points. For example, "12" becomes
                                // "12." and is then passed to Decimal_formatter.
                                if (!raqam.contains(".")) {
                                    raqam = String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".");
                                    raqam = Decimal_formatter.getDecimalFormattedString(raqam);
                                    edt_raqam_miqdori.setText(raqam);
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    // The keypad text is copied into edt_miqdori exactly as displayed, and the
                    // dialog is closed.
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                edt_miqdori.setText(edt_raqam_miqdori.getText().toString());
                                dialog.dismiss();
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString();
                                // With one character or none left, the field is set back to "0"
                                // instead of going empty. Deleting from "0" therefore keeps it at
                                // "0".
                                if (raqam.length() <= 1) {
                                    raqam = "0";
                                    edt_raqam_miqdori.setText(raqam);
                                } else {
                                    // The last displayed character is dropped, then spaces are
                                    // stripped and commas turned into points before reformatting.
                                    // For example, "1 234" becomes "1 23", then "123", which
                                    // Decimal_formatter regroups.
                                    raqam = raqam.substring(0, raqam.length() - 1);
                                    raqam = raqam.replace(" ", "").replace(",", ".");
                                    raqam = Decimal_formatter.getDecimalFormattedString(raqam);
                                    edt_raqam_miqdori.setText(raqam);
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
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
        });

        /*Ортга тугмасини ашлови*/
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the activity without saving anything. All selections live only in this
                // activity's fields, so they are discarded.
                finish();
            }
        });

        // Станок сайланыш , бу жерден барчасини тизимдан диалог ойнага олиш
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // A new task is created on every tap because an AsyncTask instance can be executed
                // only once. Errors while starting it are logged, not thrown.
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    // From API 11 on, executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in
                    // parallel with other AsyncTasks instead of queuing it behind them on the
                    // default serial executor.
                    if (Build.VERSION.SDK_INT >= 11) {
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        stanok_olish.execute();
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });


        /*Сим танлаш*/
        btn_sim.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    // Same start pattern as the stanok task. The sim task takes no arguments, so
                    // execute() with no parameters is enough.
                    Sim_olish sim_olish = new Sim_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= 11) {
                        sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        sim_olish.execute();
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        /*Станокка бог шруп бунккерини танлаш*/
        btn_bunker.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // A bunker list is requested per shrup, because the request sends
                // tanlangan_shrup_id. Without a shrup, only the shrup card is shaken.
                if (tanlangan_shrup_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        final Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос шруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, shu_context);
                    }

                } else {
                    try {
                        // The task goes to Splash.Show_bunker_dialog instead of being executed
                        // here. Its doInBackground reads strings[0], so whoever runs it must pass
                        // one string: "0" for the plain shrup query, or any other value to add it
                        // to the query.
                        Bunker_olish bunker_olish = new Bunker_olish(shu_context);
                        Splash.Show_bunker_dialog(shu_context, bunker_olish);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The user id and name are re-read from shared preferences on every resume, with ""
            // when missing. Every later request and the history row use these values.
            SharedPreferences setting = getSharedPreferences(Shared_sozlama, MODE_PRIVATE);
            user_id = setting.getString("id", "");
            user_fio = setting.getString("fio", "");

            // This runs with plain execute(), so it goes through AsyncTask's default executor,
            // unlike the list tasks that use the thread pool.
            Splash.Check_update check_update = new Splash.Check_update(shu_context);
            check_update.execute();
        } catch (Exception e) {
            XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Appends one keypad digit to the current text and reformats the result. Any exception is
     * logged and the text stays as it was.
     */
    private void Toldirish(String raqam) {
        try {
            String new_raqam = edt_raqam_miqdori.getText().toString();
            // A lone "0" is treated as empty, so the first digit replaces it: "0" plus "5" gives
            // "5". "0." is not equal to "0", so "0." plus "5" gives "0.5".
            if (new_raqam.equals("0")) {
                new_raqam = "";
            }

            // After appending, spaces and commas are normalised so Decimal_formatter always gets a
            // plain point-separated number. For example, "1 23" plus "4" gives "1234" before
            // formatting.
            new_raqam = String.format("%s%s", new_raqam, raqam);
            new_raqam = new_raqam.replace(" ", "").replace(",", ".");
            new_raqam = Decimal_formatter.getDecimalFormattedString(new_raqam);
            edt_raqam_miqdori.setText(new_raqam);
        } catch (Exception e) {
            XATOLIK_YOZISH(e, shu_context);
        }
    }

    // Танланган шруп бўйича бункерлар рўйхатини серверидан олиш
    private class Bunker_olish extends AsyncTask<String, String, String> {
        /**
         * Filled only on the background thread. It reaches the UI only through the copy made in
         * onPostExecute.
         */
        final ArrayList<Bunker_list> olingan_list = new ArrayList<>();
        /**
         * volatile because the progress dialog's cancel listener sets it to false on the UI
         * thread, while doInBackground reads it on a worker thread. Setting it to false ends the
         * polling loop.
         */
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;
        /**
         * Running total of the qoldiq values of all accepted rows. It is shown in the bunker
         * dialog header. A row whose qoldiq fails to parse is still listed but adds nothing to the
         * total.
         */
        double jami_kilo = 0;

        Bunker_olish(Context context1) {
            context = context1;
        }

        @Override
        protected void onPreExecute() {
            try {
                bunker_lists.clear();
                // Reset to true in case the cancel listener of an earlier dialog had cleared it.
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                XATOLIK_YOZISH(e, context);
            }
        }

        /**
         * Called on the UI thread for each publishProgress. It replaces the progress dialog's text
         * with the latest stage message.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        /**
         * Runs in two phases. First the query URL returns a session id; a null, empty, "no" or
         * "no_c" reply gives "no". Then the answer URL is polled with that id. "0" and "1" are
         * status replies that only update the progress text. Any other reply is treated as the
         * data.
         */
        @Override
        protected String doInBackground(String... strings) {
            String mal = strings[0];
            try {
                String SessionId;
                String sorov;
                // mal "0" бўлса фақат шруп бўйича, акс ҳолда mal ҳам сўровга қўшилади
                if (mal.equals("0")) {
                    sorov = getBaseUrl() + in_svl + p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=1_3&sorov_izox=" + tanlangan_shrup_id;
                } else {
                    // The shrup id and the encoded extra value are joined with '^' in sorov_izox.
                    // For example, shrup "7" and value "5" give sorov_izox=7^5, under the 1_3_1
                    // query type instead of 1_3.
                    sorov = getBaseUrl() + in_svl + p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=1_3_1&sorov_izox=" + tanlangan_shrup_id + "^" + Splash.encodeUrlParam(mal);
                }

                // Starts as "", so if downloadText throws, the check below still sees an empty id
                // and returns "no".
                SessionId = "";
                try {
                    SessionId = Splash.downloadText(sorov);
                } catch (Exception e) {
                    XATOLIK_YOZISH(e, context);
                }

                if (SessionId == null || SessionId.equals("") || SessionId.equals("no_c") || SessionId.equals("no")) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                    // The loop ends in one of three ways: the user cancels the progress dialog
                    // (tugadi false, falling through to "no"), the device goes offline ("inter"),
                    // or a data reply arrives ("ok").
                    while (tugadi) {
                        if (!isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
                            String sorov_url = "";
                            try {
                                sorov_url = getBaseUrl() + gt_jvb + p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(SessionId);
                            } catch (Exception e) {
                                XATOLIK_YOZISH(e, context);
                            }

                            String client = null;
                            try {
                                client = Splash.downloadText(sorov_url);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // Failed or empty polls wait 500 ms before trying again. If the worker
                            // thread is interrupted during the sleep, the outer catch logs it and
                            // the method returns "no".
                            if (client == null || client.equals("no") || client.equals("no_c")) {
                                Thread.sleep(500);
                            } else {
                                try {
                                    if (client.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (client.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        // split drops trailing empty strings. A reply made only of
                                        // '^' characters, such as "^^", therefore yields zero
                                        // rows, which stops the loop and ends in "no".
                                        List<String> list_keladi = Arrays.asList(client.split("\\^"));
                                        if (list_keladi.size() > 0) {
                                            for (int i = 0; i < list_keladi.size(); i++) {
                                                String qator = list_keladi.get(i);
                                                try {
                                                    if (!qator.equals("") && !qator.equals("0")) {
                                                        List<String> ichki_list = Arrays.asList(qator.split("~"));
                                                        // Rows that are empty, equal to "0" or have fewer
                                                        // than five '~' fields are skipped silently. For
                                                        // example, "12~A~3,5~1~t" gives id "12", name "A",
                                                        // qoldiq "3,5", tarasi "1" and vaqti "t".
                                                        if (ichki_list.size() > 4) {
                                                            String id = ichki_list.get(0);
                                                            // Single and double quotes in the name become
                                                            // backticks before the name is stored in the row.
                                                            String nomi = ichki_list.get(1).replace("'", "`").replace("\"", "`");
                                                            String qoldiq = ichki_list.get(2);
                                                            String tarasi = ichki_list.get(3);
                                                            String vaqti = ichki_list.get(4);
                                                            // An empty qoldiq is stored as "0", so the parse
                                                            // below and later displays always have a number to
                                                            // work with.
                                                            if (qoldiq.equals("")) {
                                                                qoldiq = "0";
                                                            }

                                                            try {
                                                                // Whitespace is removed and a comma becomes a point
                                                                // before parsing. For example, "1 234,5" adds 1234.5
                                                                // to jami_kilo.
                                                                jami_kilo = jami_kilo + Double.parseDouble(qoldiq.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                                                            } catch (Exception e) {
                                                                XATOLIK_YOZISH(e, context);
                                                            }
                                                            // Every row also carries the currently selected
                                                            // shrup name, which this task reads from the
                                                            // activity field.
                                                            olingan_list.add(new Bunker_list(id, nomi, qoldiq, tarasi, vaqti, tanlangan_shrup_nomi));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    XATOLIK_YOZISH(e, context);
                                                }
                                            }
                                            // Returns "ok" after the first data reply even if
                                            // every row was skipped, so the dialog can open with
                                            // an empty grid.
                                            return "ok";
                                        } else {
                                            // Only reached when the data reply split into zero
                                            // rows. The loop then ends and the method returns
                                            // "no".
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    XATOLIK_YOZISH(er, context);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e, context);
            }

            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e, context);
            }

            // The progress dialog is dismissed first, in its own try block. The result is then
            // handled whatever happened to the dismissal.
            try {
                if (s.equals("ok")) {
                    bunker_lists.clear();
                    bunker_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = dialog.findViewById(R.id.gridView);
                    TextView txt_jami_kilo = dialog.findViewById(R.id.txt_jami_kilo);
                    // "#.###" keeps at most three fraction digits, with no grouping and the
                    // default HALF_EVEN rounding, using the default locale's symbols. For example,
                    // 12.34567 is formatted as "12.346" before Decimal_formatter.
                    DecimalFormat formatter = new DecimalFormat("#.###");
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString(formatter.format(jami_kilo))));
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    /*Дизайн обекта списка*/
                    Bunker_adapter adapter = new Bunker_adapter(context, R.layout.item_bunker_bosh, bunker_lists);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Choosing a bunker shows its name, its reformatted qoldiq and its
                            // vaqti. The raw qoldiq string, not the reformatted one, is what is
                            // kept in tanlangan_bunker_qoldiq.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Bunker_list bunker_list = (Bunker_list) adapter.getItem(position);
                                txt_bunker.setText(bunker_list.getNomi());
                                // Spaces are stripped and commas turned into points so
                                // Decimal_formatter gets a plain number. For example, "1 234,5" is
                                // passed on as "1234.5".
                                txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(bunker_list.getQoldiq().replace(" ", "").replace(",", "."))));
                                txt_bunker_vaqti.setText(bunker_list.getVaqti());
                                tanlangan_bunker_id = bunker_list.getId();
                                tanlangan_bunker_nomi = bunker_list.getNomi();
                                tanlangan_bunker_qoldiq = bunker_list.getQoldiq();
                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Same search rule as the operator dialog: filter on every change
                            // unless the last character is a space, and use the trimmed text.
                            if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    dialog.show();
                } else if (s.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_bunker, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    // Сим олиш , бу жерден барчасини тизимдан диалог ойнага олиш
    private class Sim_olish extends AsyncTask<String, String, String> {
        /**
         * Same session-then-poll protocol as the bunker task, but the request sends no sorov_izox
         * value and ignores any execute arguments.
         */
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;

        Sim_olish(Context context1) {
            context = context1;
        }

        @Override
        protected void onPreExecute() {
            try {
                sim_lists.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String SessionId;
                // Query type 1_2 with an empty sorov_izox. The result does not depend on the
                // current shrup or stanok.
                String sorov = getBaseUrl() + in_svl + p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=1_2&sorov_izox=";
                SessionId = "";
                try {
                    SessionId = Splash.downloadText(sorov);
                } catch (Exception e) {
                    XATOLIK_YOZISH(e, context);
                }

                if (SessionId == null || SessionId.equals("") || SessionId.equals("no_c") || SessionId.equals("no")) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
                            String sorov_url = "";
                            try {
                                sorov_url = getBaseUrl() + gt_jvb + p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(SessionId);
                            } catch (Exception e) {
                                XATOLIK_YOZISH(e, context);
                            }

                            String client = null;
                            try {
                                client = Splash.downloadText(sorov_url);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            if (client == null || client.equals("no") || client.equals("no_c")) {
                                Thread.sleep(500);
                            } else {
                                try {
                                    if (client.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (client.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        List<String> list_keladi = Arrays.asList(client.split("\\^"));
                                        if (list_keladi.size() > 0) {
                                            for (int i = 0; i < list_keladi.size(); i++) {
                                                String qator = list_keladi.get(i);
                                                try {
                                                    if (!qator.equals("") && !qator.equals("0")) {
                                                        List<String> ichki_list = Arrays.asList(qator.split("~"));
                                                        // A row needs at least three '~' fields: id, name
                                                        // and qoldiq. An empty qoldiq becomes "0", and
                                                        // nothing is summed here.
                                                        if (ichki_list.size() > 2) {
                                                            String id = ichki_list.get(0);
                                                            String nomi = ichki_list.get(1).replace("'", "`").replace("\"", "`");
                                                            String qoldiq = ichki_list.get(2);
                                                            if (qoldiq.equals("")) {
                                                                qoldiq = "0";
                                                            }

                                                            olingan_list.add(new Sim_list(id, nomi, qoldiq));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    XATOLIK_YOZISH(e, context);
                                                }
                                            }
                                            // As in the bunker task, the first data reply ends
                                            // polling with "ok", even when no row passed the field
                                            // check.
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    XATOLIK_YOZISH(er, context);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e, context);
            }

            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e, context);
            }

            try {
                // sim_lists is replaced with this run's rows before the adapter is built on it.
                if (s.equals("ok")) {
                    sim_lists.clear();
                    sim_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final ListView gridView = dialog.findViewById(R.id.listView);
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    /*Дизайн обекта списка*/
                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, sim_lists);
                    gridView.setAdapter(adapter);
                    // The adapter was just built on an already-filled list, so this call only asks
                    // the list view to redraw with the current rows.
                    adapter.notifyDataSetChanged();

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Picking a sim replaces the sim that the stanok pick filled in. A
                            // later stanok pick overwrites this choice again with that row's sim.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Sim_list sim_list = (Sim_list) adapter.getItem(position);
                                txt_sim.setText(sim_list.getNomi());
                                tanlangan_sim_id = sim_list.getId();
                                tanlangan_sim_nomi = sim_list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    dialog.show();
                } else if (s.equals("inter")) {
                    // Snackbars here are anchored to the bunker card or the back arrow. Either
                    // view only serves to find a parent for the snackbar.
                    Snackbar snackbar = Snackbar.make(btn_bunker, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    // Станок олиш , бу жерден барчасини тизимдан диалог ойнага олиш
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Rows parsed on the worker thread are held here until onPostExecute copies them into
         * stanok_lists.
         */
        final ArrayList<Stanok_list> olingan_list = new ArrayList<>();
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;

        Stanok_olish(Context context1) {
            context = context1;
        }

        @Override
        protected void onPreExecute() {
            try {
                stanok_lists.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        /**
         * Same protocol as the other two fetch tasks, with query type 1_1 and no extra value. Each
         * row describes a stanok together with its shrup and sim.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                String SessionId;
                String sorov = getBaseUrl() + in_svl + p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=1_1&sorov_izox=";
                SessionId = "";
                try {
                    SessionId = Splash.downloadText(sorov);
                } catch (Exception e) {
                    XATOLIK_YOZISH(e, context);
                }

                if (SessionId == null || SessionId.equals("") || SessionId.equals("no_c") || SessionId.equals("no")) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
                            String sorov_url = "";
                            try {
                                sorov_url = getBaseUrl() + gt_jvb + p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(SessionId);
                            } catch (Exception e) {
                                XATOLIK_YOZISH(e, context);
                            }

                            String client = null;
                            try {
                                client = Splash.downloadText(sorov_url);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            if (client == null || client.equals("no") || client.equals("no_c")) {
                                Thread.sleep(500);
                            } else {
                                try {
                                    if (client.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (client.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        List<String> list_keladi = Arrays.asList(client.split("\\^"));
                                        if (list_keladi.size() > 0) {
                                            for (int i = 0; i < list_keladi.size(); i++) {
                                                String qator = list_keladi.get(i);
                                                try {
                                                    if (!qator.equals("") && !qator.equals("0")) {
                                                        List<String> ichki_list = Arrays.asList(qator.split("~"));
                                                        // A row needs six '~' fields. For example,
                                                        // "5~S1~2~Sh~9~Sm" gives stanok 5 named "S1", shrup
                                                        // 2 named "Sh" and sim 9 named "Sm".
                                                        if (ichki_list.size() > 5) {
                                                            String id = ichki_list.get(0);
                                                            String nomi = ichki_list.get(1).replace("'", "`").replace("\"", "`");
                                                            String shrup_id = ichki_list.get(2);
                                                            String shrup_nomi = ichki_list.get(3);
                                                            String sim_id = ichki_list.get(4);
                                                            String sim_nomi = ichki_list.get(5);

                                                            // Only the stanok name has its quotes replaced. The
                                                            // shrup and sim names are stored exactly as
                                                            // received.
                                                            olingan_list.add(new Stanok_list(id, nomi, shrup_id, shrup_nomi, sim_id, sim_nomi));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    XATOLIK_YOZISH(e, context);
                                                }
                                            }
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    XATOLIK_YOZISH(er, context);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e, context);
            }

            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e, context);
            }

            try {
                // stanok_lists is refilled before the dialog opens. This dialog and its adapter
                // use shu_context, the same activity passed to this task's constructor.
                if (s.equals("ok")) {
                    stanok_lists.clear();
                    stanok_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = dialog.findViewById(R.id.gridView);
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    /*Дизайн обекта списка*/
                    final Stanok_adapter adapter = new Stanok_adapter(shu_context, R.layout.item_stanok_bosh, stanok_lists);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // One pick sets the stanok, its shrup and its sim all at once,
                            // overwriting any sim chosen earlier in the sim dialog.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Stanok_list stanok_list = (Stanok_list) adapter.getItem(position);
                                txt_stanok.setText(stanok_list.getNomi());
                                txt_shrup.setText(stanok_list.getShrup_nomi());
                                txt_sim.setText(stanok_list.getSim_nomi());
                                tanlangan_sim_id = stanok_list.getSim_id();
                                tanlangan_sim_nomi = stanok_list.getSim_nomi();

                                tanlangan_stanok_id = stanok_list.getId();
                                tanlangan_stanok_nomi = stanok_list.getNomi();
                                // This comparison has to run before the shrup id is overwritten
                                // below. For example, if the previous shrup was "2" and the new
                                // row has "3", the bunker choice and its three labels are cleared.
                                // If the shrup stays "2", the bunker is kept.
                                if (!tanlangan_shrup_id.equals(stanok_list.getShrup_id())) {
                                    tanlangan_bunker_id = "0";
                                    tanlangan_bunker_nomi = "";
                                    tanlangan_bunker_qoldiq = "0";
                                    txt_bunker.setText("");
                                    txt_bunker_qoldiq.setText("");
                                    txt_bunker_vaqti.setText("");
                                }
                                tanlangan_shrup_id = stanok_list.getShrup_id();
                                tanlangan_shrup_nomi = stanok_list.getShrup_nomi();
                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    dialog.show();
                } else if (s.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_bunker, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_bunker, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    // Сим қўйиш маълумотларини серверга жўнатади
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        /**
         * Set true in onPreExecute and false by the progress dialog's cancel listener.
         */
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;
        /**
         * doc_vaqti starts empty and is set to the server's non-empty reply. It becomes the vaqti
         * value of the local history row.
         */
        String jarayon = "Сим қўйиш", bolim = "Пресс", malumot = "", doc_vaqti = "", miqdor = "", izox = "";

        /**
         * miqdor, izox and malumot are captured when the task is created. The selection ids are
         * read from the activity fields only when doInBackground runs.
         */
        Saqlash_jonat(Context context, String miqdor, String izox, String malumot) {
            this.context = context;
            this.miqdor = miqdor;
            this.izox = izox;
            this.malumot = malumot;
        }

        @Override
        protected void onPreExecute() {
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
            } catch (Exception e) {
                XATOLIK_YOZISH(e, context);
            }
        }

        /**
         * Builds a single pipe-separated record and posts it along with the user name, bolim,
         * jarayon and summary. Any non-empty reply other than "no" or "no_c" counts as success.
         */
        @Override
        protected String doInBackground(String... strings) {
            String sorov;

            try {
                // The field order is: shift, user, stanok, sim, shrup, bunker, operator, amount,
                // note. Pipes in the note become spaces, so the record always has nine fields. For
                // example, shift "2", user "u", stanok "5", sim "9", shrup "3", bunker "0",
                // operator "7", amount "12.5" and note "a|b" give "11_1^2|u|5|9|3|0|7|12.5|a b".
                sorov = "11_1^" + qaysi_smena + "|"
                        + user_id + "|"
                        + tanlangan_stanok_id + "|"
                        + tanlangan_sim_id + "|"
                        + tanlangan_shrup_id + "|"
                        + tanlangan_bunker_id + "|"
                        + tanlangan_operator_id + "|"
                        + miqdor + "|"
                        + izox.replace("|", " ");
            } catch (Exception e) {
                XATOLIK_YOZISH(e, context);
                return "no";
            }

            try {
                String url = getBaseUrl() + in_doc2 + p_s;
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                // The five form fields are URL-encoded as UTF-8, which is what lets the Cyrillic
                // jarayon, bolim and summary text travel in the POST body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String SessionId;
                // The connection manager is shut down in finally, so connections are released even
                // when execute throws. BasicResponseHandler throws for status codes of 300 and
                // above; the outer catch logs that and the method returns "no".
                try {
                    SessionId = httpclient.execute(httppost, responseHandler);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                if (SessionId == null || SessionId.equals("") || SessionId.equals("no_c") || SessionId.equals("no")) {
                    return "no";
                } else {
                    // The reply text is kept as the document time used in the local history row.
                    doc_vaqti = SessionId;
                    return "ok";
                }
            } catch (Exception e) {
                try {
                    XATOLIK_YOZISH(e, context);
                } catch (Exception er) {
                    XATOLIK_YOZISH(er, context);
                }
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e, context);
            }

            try {
                // Success records the document through Splash.Doc_saqlandi, adds a local history
                // row, shows a toast and closes the form. The history insert has its own try
                // block, so a failed insert is logged and the screen still closes.
                if (s.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);

                    // The database is opened just for this insert. The column values are passed
                    // separately to tarix_qoshish instead of being built into the SQL text.
                    Mal_ulanish(context);
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    Mal_uzish();
                    // The toast uses the application context, which stays valid after finish()
                    // closes this activity on the next line.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (s.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_bunker, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
}
