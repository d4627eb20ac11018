/*
 * Collects one record on a form and sends it to the server: a stanok and a Sim_list item, both
 * fetched from the server; an operator read from the local database; a shift of 1 to 3; an amount
 * typed on an in-app keypad; and a note. Each choice is stored in a String field of the activity,
 * and an empty value marks a missing choice when saving. Stanok_olish and Yog_olish each send a
 * request, poll for its answer and show a pick dialog. The stanok comes first because its id goes
 * into the item request. Saving hands a Saqlash_jonat task to Splash.Saqlash_dialog2.
 */
package com.valmera.gold_valley_zavod.uch_urish.yog_quyish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmera.gold_valley_zavod.q_r_l_c;
import com.valmera.gold_valley_zavod.Decimal_formatter;
import com.valmera.gold_valley_zavod.Prog_dialog;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_adapter;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_list;
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_list;
import com.valmera.gold_valley_zavod.press.yog_quyish.Yog_stanok_adapter;
import com.valmera.gold_valley_zavod.press.yog_quyish.Yog_stanok_list;

import info.hoang8f.widget.FButton;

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
 * Keeps every selection in plain String fields on the activity, so click handlers, dialogs and the
 * inner tasks all read and write the same values; an empty String means that choice has not been
 * made yet.
 */
public class Uch_urish_yog_quyish extends AppCompatActivity {
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    CardView btn_operator, btn_stanok, btn_yoq_olish;
    ImageView btn_ortga;
    FButton btn_saqlash;
    /**
     * Set to this in onCreate and used as the Context for dialogs, database calls and error
     * logging inside lambdas and inner tasks, where this would refer to another object.
     */
    Activity shu_context;
    TextView txt_operator, txt_stanok, edt_yog_vazni, edt_raqam_miqdori, txt_yog_nomi;
    /**
     * Filled by the pick dialogs and the shift buttons. btn_saqlash refuses to save while
     * stanok_id, tanlangan_operator_id, tanlangan_yog_id or qaysi_smena is empty. Picking a new
     * stanok resets both tanlangan_yog fields.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "", qaysi_smena = "", tanlangan_yog_nomi = "", tanlangan_yog_id = "", stanok_id = "", stanok_nomi = "";
    EditText edt_izox;
    /**
     * Backing lists given to the pick-dialog adapters. Each fetch task clears its list in
     * onPreExecute and refills it only on success, so a failed or cancelled fetch leaves the list
     * empty rather than stale.
     */
    final ArrayList<Sim_list> yog_list = new ArrayList<>();
    final ArrayList<Yog_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Loaded from shared preferences in onResume; user_id travels with every server request and
     * both values go into the history row after a save.
     */
    String user_id = "", user_fio = "";
    private SwipeBackController swipeBackController;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The swipe controller sees each touch first; when it reports the event as handled, the
        // buttons and lists underneath never receive it.
        if (swipeBackController.processEvent(ev)) return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uch_urish_yog_quyish);
        // Must exist before the first touch arrives, because dispatchTouchEvent calls it without a
        // null check.
        swipeBackController = new SwipeBackController(this);
        shu_context = this;

        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_smena = findViewById(R.id.btn_smena);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        btn_ortga = findViewById(R.id.btn_ortga);
        btn_stanok = findViewById(R.id.btn_stanok);
        txt_stanok = findViewById(R.id.txt_stanok);
        btn_yoq_olish = findViewById(R.id.btn_yoq_olish);
        edt_yog_vazni = findViewById(R.id.edt_yog_vazni);
        txt_yog_nomi = findViewById(R.id.txt_yog_nomi);
        edt_izox = findViewById(R.id.edt_izox);

        // Enter on key-down only hides the keyboard; returning true consumes the key so the field
        // does not handle it further.
        edt_izox.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                Splash.hideKeyboard(shu_context);
                return true;
            }
            return false;
        });

        btn_ortga.setOnClickListener(view -> finish());

        // Operator picker: lists the rows of Splash.tb_operator whose liniya_id is '3'. Choosing
        // one stores its id and name and closes the dialog.
        btn_operator.setOnClickListener(v -> {
            Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_royh);
            // Touching outside the dialog does not close it, but the back key does.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
            ListView gridView = dialog.findViewById(R.id.listView);

            btn_ortga.setOnClickListener(v1 -> dialog.dismiss());
            ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
            Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
            gridView.setAdapter(adapter);
            String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '3'";
            // The local connection is opened before the query and closed with Splash.Mal_uzish
            // only after the cursor has been read and closed. With no rows the list stays empty
            // and the dialog still opens.
            Splash.Mal_ulanish(shu_context);
            Cursor cursor = Splash.databaseHelper.getData(sql);
            // moveToFirst is reached only when there is at least one row, so the do-while never
            // reads from an empty cursor.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String Id = cursor.getString(0), nomi = cursor.getString(1);
                    pressroyh_lists.add(new Press_royh_list(Id, nomi));
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
            Splash.Mal_uzish();
            adapter.notifyDataSetChanged();

            gridView.setOnItemClickListener((parent, view, position, id) -> {
                // The count check stops a click from reading an item when the adapter has no rows.
                if (adapter.getCount() > 0 && position >= 0) {
                    Press_royh_list country = adapter.getItem(position);
                    txt_operator.setText(country.getNomi());
                    tanlangan_operator_id = country.getId();
                    tanlangan_operator_fio = country.getNomi();
                    dialog.dismiss();
                }
            });

            EditText edt_search = dialog.findViewById(R.id.edt_search);
            edt_search.setOnKeyListener((view12, keyCode, event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Splash.hideKeyboard(shu_context);
                    return true;
                }
                return false;
            });
            edt_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filtering is skipped while the text ends in a space; otherwise it runs on
                    // the trimmed text. Typing "ab" filters by "ab", "ab " changes nothing, and
                    // "ab c" filters by "ab c". Clearing the field filters by the empty string.
                    if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                        adapter.getFilter().filter(s.toString().trim());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            dialog.show();
        });

        // The three shift buttons act as one radio group. Each click shows the selected background
        // on its own button, resets the other two, and sets qaysi_smena to "1", "2" or "3".
        btn_smena_1.setOnClickListener(view -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
            qaysi_smena = "1";
        });
        btn_smena_2.setOnClickListener(view -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
            qaysi_smena = "2";
        });
        btn_smena_3.setOnClickListener(view -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
            qaysi_smena = "3";
        });

        btn_stanok.setOnClickListener(v -> {
            try {
                Stanok_olish sim_olish = new Stanok_olish(shu_context);
                // On API 11 and later the task runs on the shared thread pool, so it starts
                // alongside other AsyncTasks instead of waiting in the default serial queue.
                if (Build.VERSION.SDK_INT >= 11)
                    sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else sim_olish.execute();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
        });

        btn_yoq_olish.setOnClickListener(view -> {
            // The item request carries stanok_id, so without a chosen stanok the click only
            // vibrates, shakes btn_stanok and shows a Snackbar.
            if (stanok_id.equals("")) {
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator())
                        vibrator.vibrate(50);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_stanok.startAnimation(animShake);
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                return;
            }
            try {
                Yog_olish sim_olish = new Yog_olish(shu_context);
                if (Build.VERSION.SDK_INT >= 11)
                    sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else sim_olish.execute();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
        });

        edt_yog_vazni.setOnClickListener(view -> {
            // The amount keypad opens only after an item has been chosen; otherwise btn_yoq_olish
            // shakes and a Snackbar asks for the choice.
            if (tanlangan_yog_id.equals("")) {
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator())
                        vibrator.vibrate(50);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_yoq_olish.startAnimation(animShake);
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос ёғ номи танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                return;
            }

            // The keypad edits its own field. edt_yog_vazni changes only when OK is pressed, so
            // closing the dialog any other way discards the edits.
            Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_raqam);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
            // The field is rebound to this dialog's view on every open. Toldirish and the point
            // and delete buttons always write to the most recently opened keypad.
            edt_raqam_miqdori = dialog.findViewById(R.id.edt_miqdori);
            Button btn_1 = dialog.findViewById(R.id.btn_bir), btn_2 = dialog.findViewById(R.id.btn_ikki), btn_3 = dialog.findViewById(R.id.btn_uch), btn_4 = dialog.findViewById(R.id.btn_tort), btn_5 = dialog.findViewById(R.id.btn_besh), btn_6 = dialog.findViewById(R.id.btn_olti), btn_7 = dialog.findViewById(R.id.btn_yetti), btn_8 = dialog.findViewById(R.id.btn_sakkiz), btn_9 = dialog.findViewById(R.id.btn_toqqiz), btn_0 = dialog.findViewById(R.id.btn_nol), btn_x = dialog.findViewById(R.id.btn_delete);
            Button btn_ok = dialog.findViewById(R.id.btn_ok);
            Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);
            TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
            txt_oyna_nomi.setText("Олинган ёғ вазни (литр)");

            // The keypad starts from the value already shown, so editing continues from it instead
            // of starting empty.
            edt_raqam_miqdori.setText(edt_yog_vazni.getText().toString());

            btn_0.setOnClickListener(v -> Toldirish("0"));
            btn_1.setOnClickListener(v -> Toldirish("1"));
            btn_2.setOnClickListener(v -> Toldirish("2"));
            btn_3.setOnClickListener(v -> Toldirish("3"));
            btn_4.setOnClickListener(v -> Toldirish("4"));
            btn_5.setOnClickListener(v -> Toldirish("5"));
            btn_6.setOnClickListener(v -> Toldirish("6"));
            btn_7.setOnClickListener(v -> Toldirish("7"));
            btn_8.setOnClickListener(v -> Toldirish("8"));
            btn_9.setOnClickListener(v -> Toldirish("9"));
            btn_nuqta.setOnClickListener(view13 -> {
                try {
                    // A point is appended only if the text has none: "12" becomes "12." and a
                    // second press does nothing. Spaces are removed and commas become points
                    // before the text goes back through Decimal_formatter.
                    if (!edt_raqam_miqdori.getText().toString().contains("."))
                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String
                                .format("%s%s", edt_raqam_miqdori.getText().toString(), ".")
                                .replace(" ", "")
                                .replace(",", ".")));
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
            });
            btn_ok.setOnClickListener(view1 -> {
                try {
                    // OK copies the keypad text as it is; the amount is only checked when saving.
                    edt_yog_vazni.setText(edt_raqam_miqdori.getText().toString());
                    dialog.dismiss();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            });
            View.OnClickListener o = view12 -> {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString();
                    // Delete drops the last character and reformats the rest. With one character
                    // or none the field becomes "0", so "7" becomes "0", and "12.5" is rebuilt
                    // from "12.".
                    if (raqam.length() <= 1) raqam = "0";
                    else raqam = Decimal_formatter.getDecimalFormattedString(
                            raqam.substring(0, raqam.length() - 1)
                                    .replace(" ", "")
                                    .replace(",", "."));
                    edt_raqam_miqdori.setText(raqam);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            };
            btn_x.setOnClickListener(o);
            btn_ortga.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        });

        // The checks run in a fixed order: stanok, operator, item, amount, shift. The first
        // missing value vibrates for 50 ms, shakes its own control, shows a Snackbar anchored on
        // btn_ortga and stops the save.
        btn_saqlash.setOnClickListener(view -> {
            if (stanok_id.equals("")) {
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator())
                        vibrator.vibrate(50);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_stanok.startAnimation(animShake);
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                return;
            }
            if (tanlangan_operator_id.equals("")) {
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator())
                        vibrator.vibrate(50);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_operator.startAnimation(animShake);
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                return;
            }
            if (tanlangan_yog_id.equals("")) {
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator())
                        vibrator.vibrate(50);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_yoq_olish.startAnimation(animShake);
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос ёғ номи танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                return;
            }
            // Under the rule below, "", "0" and "0.00" are refused, while "0.5" and "0,5" pass.
            String miqdor = edt_yog_vazni.getText().toString();
            // Text made only of zeros, points, commas and spaces counts as no amount. Any other
            // text passes.
            if (miqdor.matches("[0., ]*")) {
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator())
                        vibrator.vibrate(50);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    edt_yog_vazni.startAnimation(animShake);
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос ёғ миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                return;
            }
            if (qaysi_smena.equals("")) {
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator())
                        vibrator.vibrate(50);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_smena.startAnimation(animShake);
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
                return;
            }
            // The same section and step labels are repeated inside Saqlash_jonat, which sends them
            // with the request.
            String jarayon = "Ёғ қуйиш", bolim = "Уч уриш";
            // Apostrophes in the note become backticks; this cleaned note is used in both
            // summaries and in the request.
            String izox = edt_izox.getText().toString().trim().replace("'", "`");
            // malumot is the plain-text summary that the task sends and stores in history.
            // html_malumot carries the same six values and is passed only to
            // Splash.Saqlash_dialog2.
            String malumot = String.format("Станок -> %s\nЁғ -> %s\nМиқдори -> %s литр\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                    stanok_nomi, tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);
            String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Ёғ -&gt;</strong> %s<br /><strong>Миқдори -&gt;</strong> %s литр<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>", stanok_nomi, tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);
            // The task is only built here, with the amount, note, shift and summary fixed at this
            // moment. Splash.Saqlash_dialog2 receives it unstarted. The stanok, item, operator and
            // user ids are read from the activity later, when the background work runs.
            Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, miqdor, izox, qaysi_smena, malumot);
            Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // This runs on every resume, so user_id and user_fio follow the stored profile each
            // time the screen returns; a missing key gives an empty string.
            SharedPreferences setting = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting.getString("id", "");
            user_fio = setting.getString("fio", "");
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Appends one digit to the keypad field and reformats it. A lone "0" is replaced rather than
     * extended, so pressing 5 on "0" gives "5", while pressing 3 on "12" builds "123" before
     * formatting. Spaces and commas left by earlier formatting are stripped first, so
     * Decimal_formatter receives a plain number with a point.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) eski = "";
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String
                    .format("%s%s", eski, raqam)
                    .replace(" ", "")
                    .replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Sends the finished record to the server in a single POST. When the reply is not an error, it
     * writes a local history row and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        String jarayon = "Ёғ қуйиш", bolim = "Уч уриш", smena, malumot = "", doc_vaqti = "", miqdor = "", izox = "";
        Context context;

        /**
         * sm is the amount and iz the cleaned note; these, the shift and the plain summary are
         * fixed when the task is built.
         */
        Saqlash_jonat(Context _context, String sm, String iz, String qaysi_smena, String _malumot) {
            context = _context;
            miqdor = sm;
            izox = iz;
            smena = qaysi_smena;
            malumot = _malumot;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(dialogInterface -> tugadi = false);
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Builds one pipe-separated request: "10_3^2", "1031", then the user, stanok, item
                // and operator ids, the amount, the shift and the note. With user 5, stanok 12,
                // item 40, operator 7, amount 2.5, shift 1 and note ok it reads
                // 10_3^2|1031|5|12|40|7|2.5|1|ok. Pipes in the note become spaces, so the note
                // cannot add extra fields.
                String sorov = "10_3" + "^" + "2" + "|"
                        + "1031" + "|"
                        + user_id + "|"
                        + stanok_id + "|"
                        + tanlangan_yog_id + "|"
                        + tanlangan_operator_id + "|"
                        + "" + miqdor + "|"
                        + smena + "|"
                        + "" + izox.replace("|", " ") + "";
                try {
                    String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    // The form body is encoded as UTF-8, so the Cyrillic labels and summary text
                    // reach the server unchanged.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response;
                    try {
                        // BasicResponseHandler returns the body and throws on an HTTP error
                        // status. The finally block shuts the client's connections down whether
                        // execute returns or throws, and a throw ends the task with "no".
                        response = httpclient.execute(httppost, responseHandler);
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }
                    // Any reply other than empty, "no_c" or "no" counts as saved. The reply text
                    // is kept in doc_vaqti and later written as the time column of the history
                    // row.
                    if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
                        doc_vaqti = response;
                        return "ok";
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is dismissed first, whatever the outcome.
                if (dialog2 != null) dialog2.dismiss();
                // On success the summary goes to Splash.Doc_saqlandi. A history row is then
                // inserted with bound parameters between opening and closing the local connection.
                // A failed insert is only logged, so the toast and finish still happen.
                if (result.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    Splash.Mal_uzish();
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

    }

    /**
     * Fetches the item list for the chosen stanok. A first request returns a request id. The task
     * then polls for the answer until it arrives, the device goes offline or the user cancels. On
     * success it shows a searchable pick dialog.
     */
    private class Yog_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        Context context;

        Yog_olish(Context _context) {
            context = _context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // Clearing here ensures a failed or cancelled fetch leaves no items from an
                // earlier stanok.
                yog_list.clear();
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog clears tugadi. The poll loop sees this at its
                // next pass, and the task ends with "no".
                dialog2.setOnCancelListener(dialogInterface -> tugadi = false);
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows the stage text that the background thread passed to publishProgress.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The id request uses type 10_1, and its sorov_izox is "1031^" followed by
                // stanok_id, so the selected stanok is sent with it.
                String urlString = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s
                        + "?user_id=" + Splash.encodeUrlParam(user_id)
                        + "&sorov_turi=10_1"
                        + "&sorov_izox=1031"
                        + "^" + stanok_id;
                String response = "";
                try {
                    response = Splash.downloadText(urlString);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                // A download exception, null, empty, "no_c" or "no" means no request id, so the
                // task ends with "no" without polling.
                if (response == null || response.equals("") || response.equals("no_c") || response.equals("no"))
                    return "no";
                String sorov_id = response;
                publishProgress("Маълумот жўнатилди...");
                // Each pass checks connectivity and then asks for the answer to sorov_id. Null,
                // "no" or "no_c" waits 500 ms before retrying. "0" and "1" only update the
                // progress text and retry at once, with no pause. Any other text is the result.
                while (tugadi) {
                    // Losing connectivity mid-poll returns "inter", which shows the no-internet
                    // message instead of the weak-server one.
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    }
                    String javoburl = "";
                    try {
                        javoburl = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s
                                + "?user_id=" + Splash.encodeUrlParam(user_id)
                                + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    String answerResponse = "";
                    try {
                        answerResponse = Splash.downloadText(javoburl);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                        // A failed download becomes null, so it is handled like "no" and retried
                        // after the pause.
                        answerResponse = null;
                    }
                    if (answerResponse != null && !answerResponse.equals("no") && !answerResponse.equals("no_c")) {
                        try {
                            if (answerResponse.equals("0")) {
                                publishProgress("Сервер қабул қиляпти...");
                            } else if (answerResponse.equals("1")) {
                                publishProgress("Сервердан маълумот келмоқда...");
                            } else {
                                // The result is split on '^' into items, and each item on '~'. An
                                // item needs at least three parts: an id, a name with quotes
                                // turned into backticks, and a third part that becomes "0" when
                                // empty. Java's split drops trailing empty parts, so from
                                // "3~A~12^0^5~B~" only 3/A/12 is kept: "0" is skipped, and "5~B~"
                                // splits into just two parts.
                                List<String> ujrayator_list = Arrays.asList(answerResponse.split("\\^"));
                                if (ujrayator_list.size() > 0) {
                                    for (int i = 0; i < ujrayator_list.size(); i++) {
                                        String item = ujrayator_list.get(i);
                                        // Each item has its own try block, so a bad item is logged
                                        // and skipped without losing the others.
                                        try {
                                            if (!item.equals("") && !item.equals("0")) {
                                        List<String> javob = Arrays.asList(item.split("~"));
                                        if (javob.size() > 2) {
                                            String id = javob.get(0), nomi = javob.get(1).replace("'", "`").replace("\"", "`"), qoldiq = javob.get(2);
                                            if (qoldiq.equals("")) qoldiq = "0";
                                                olingan_list.add(new Sim_list(id, nomi, qoldiq));
                                            }
                                        }
                                        } catch (java.lang.Exception e) {
                                            Splash.XATOLIK_YOZISH(e, context);
                                        }
                                    }
                                    // Any parsed answer ends the task with "ok", even one that
                                    // yields no rows, such as an empty string; the dialog then
                                    // opens with an empty list.
                                    return "ok";
                                }
                                tugadi = false;
                            }
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                    } else Thread.sleep(500);
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) dialog2.dismiss();
                // On "ok" the fetched rows replace yog_list, which the adapter shows. Choosing a
                // row stores its id and name in tanlangan_yog_id and tanlangan_yog_nomi and closes
                // the dialog.
                if (result.equals("ok")) {
                    yog_list.clear();
                    yog_list.addAll(olingan_list);
                    Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);

                    btn_ortga.setOnClickListener(v1 -> dialog.dismiss());
                    Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, yog_list);
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    gridView.setOnItemClickListener((parent, view, position, id) -> {
                        if (adapter.getCount() > 0 && position >= 0) {
                            Sim_list country = adapter.getItem(position);
                            txt_yog_nomi.setText(country.getNomi());
                            tanlangan_yog_id = country.getId();
                            tanlangan_yog_nomi = country.getNomi();
                            dialog.dismiss();
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener((view12, keyCode, event) -> {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            Splash.hideKeyboard(context);
                            return true;
                        }
                        return false;
                    });
                    edt_search.setInputType(InputType.TYPE_CLASS_TEXT);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Ёғлар рўйхати");
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Same trailing-space rule as the operator search: the filter runs on
                            // the trimmed text unless the last character is a space.
                            if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches the stanok list the same way as Yog_olish, with request type 10_2 and sorov_izox 2
     * and no other selection in the request. It then shows a searchable grid to pick from.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        final ArrayList<Yog_stanok_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        Context context;

        Stanok_olish(Context _context) {
            context = _context;
        }

        @Override
        protected void onPreExecute() {
            try {
                stanok_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(dialogInterface -> tugadi = false);
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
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
                String urlString = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s
                        + "?user_id=" + Splash.encodeUrlParam(user_id)
                        + "&sorov_turi=10_2"
                        + "&sorov_izox=2";
                String response = "";
                try {
                    response = Splash.downloadText(urlString);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                // Without a request id there is nothing to poll, so the task ends with "no" at
                // once.
                if (response == null || response.equals("") || response.equals("no_c") || response.equals("no"))
                    return "no";
                String sorov_id = response;
                publishProgress("Маълумот жўнатилди...");
                // Same polling rules as in Yog_olish: 500 ms pauses after null, "no" or "no_c",
                // immediate retries after "0" or "1", and "inter" once connectivity is lost.
                while (tugadi) {
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    }
                    String javoburl = "";
                    try {
                        javoburl = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s
                                + "?user_id=" + Splash.encodeUrlParam(user_id)
                                + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    String answerResponse = "";
                    try {
                        answerResponse = Splash.downloadText(javoburl);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                        answerResponse = null;
                    }
                    if (answerResponse != null && !answerResponse.equals("no") && !answerResponse.equals("no_c")) {
                        try {
                            if (answerResponse.equals("0")) {
                                publishProgress("Сервер қабул қиляпти...");
                            } else if (answerResponse.equals("1")) {
                                publishProgress("Сервердан маълумот келмоқда...");
                            } else {
                                List<String> ujrayator_list = Arrays.asList(answerResponse.split("\\^"));
                                if (ujrayator_list.size() > 0) {
                                    for (int i = 0; i < ujrayator_list.size(); i++) {
                                        String item = ujrayator_list.get(i);
                                        try {
                                            if (!item.equals("") && !item.equals("0")) {
                                        List<String> javob = Arrays.asList(item.split("~"));
                                        // A stanok item needs at least two '~' parts, an id and a
                                        // name; quotes in the name become backticks. These locals
                                        // shadow the activity's stanok_id and stanok_nomi and
                                        // leave the current selection unchanged.
                                        if (javob.size() > 1) {
                                            String stanok_id = javob.get(0), stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                olingan_list.add(new Yog_stanok_list(stanok_id, stanok_nomi));
                                            }
                                        }
                                        } catch (java.lang.Exception e) {
                                            Splash.XATOLIK_YOZISH(e, shu_context);
                                        }
                                    }
                                    // As in Yog_olish, any parsed answer ends the poll with "ok",
                                    // possibly with no rows.
                                    return "ok";
                                }
                                tugadi = false;
                            }
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                    } else Thread.sleep(500);
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) dialog2.dismiss();
                // The fresh rows replace stanok_list, which the grid adapter shows.
                if (result.equals("ok")) {
                    stanok_list.clear();
                    stanok_list.addAll(olingan_list);
                    Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(v1 -> dialog.dismiss());
                    Yog_stanok_adapter adapter = new Yog_stanok_adapter(shu_context, R.layout.item_stanok_band, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener((parent, view, position, id) -> {
                        if (adapter.getCount() > 0 && position >= 0) {
                            Yog_stanok_list country = adapter.getItem(position);
                            txt_stanok.setText(country.getNomi());
                            // Picking a different stanok clears the chosen item and its label,
                            // because the item list was fetched for the old stanok_id; picking the
                            // same stanok again keeps them. The comparison must run before
                            // stanok_id is overwritten below.
                            if (!country.getId().equals(stanok_id)) {
                                tanlangan_yog_id = "";
                                tanlangan_yog_nomi = "";
                                txt_yog_nomi.setText("");
                            }
                            stanok_id = country.getId();
                            stanok_nomi = country.getNomi();
                            dialog.dismiss();
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener((view12, keyCode, event) -> {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Same trailing-space rule as the other searches, applied to the
                            // stanok grid.
                            if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
}
