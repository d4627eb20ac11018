/*
 * Runs a screen for adding a bunker to a machine on the three-strike line. A machine is picked
 * from a list fetched from the server (Stanok_olish), then a replacement bunker for that machine's
 * shrup (Bunker_olish), an operator from the local database, a shift and an optional note. Both
 * server lookups post a query, get back a query id, then poll for the answer until data arrives,
 * the user cancels or the device goes offline. Saving is blocked until a machine, operator, new
 * bunker and shift are all set. The save posts one pipe-separated record through Saqlash_jonat
 * and, on success, writes a local history row and closes the screen.
 */
package com.valmera.gold_valley_zavod.uch_urish.bunker_qoshish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.valmera.gold_valley_zavod.q_r_l_c;
import com.valmera.gold_valley_zavod.uch_urish.mahsulot.Uch_band_stanok_adapter;
import com.valmera.gold_valley_zavod.uch_urish.mahsulot.Uch_band_stanok_list;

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
 * Every selection is kept in activity fields that the click handlers and the three AsyncTask inner
 * classes read and write directly, so a task always sees the choices current when it runs.
 */
public class Uch_urish_bunker_qoshish extends AppCompatActivity {
    ImageView btn_ortga;
    CardView btn_bunker_yangi;
    CardView btn_shrup;
    CardView btn_stanok;
    CardView btn_operator;
    FButton btn_saqlash;
    TextView txt_shrup, txt_stanok, txt_bunker_vaqti, txt_bunker_qoldiq;
    TextView txt_bunker, txt_bunker_yangi, txt_bunker_yangi_qoldiq, txt_bunker_yangi_vaqti;
    ImageView btn_bunker_clear;
    TextView txt_operator;
    TextView txt_stanok_qoldiq;
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    EditText edt_izox;

    /**
     * Empty id means no operator chosen yet; the save handler tests exactly this empty value
     * before it goes further.
     */
    String tanlangan_operator_id = "";
    String tanlangan_operator_nomi = "";

    DecimalFormat formatter;
    /**
     * Backing list of the machine picker's adapter. It is filled only on the main thread in
     * Stanok_olish.onPostExecute, so the adapter never sees a change from the worker thread.
     */
    final ArrayList<Uch_band_stanok_list> band_stanok_lists = new ArrayList<>();
    /**
     * Stays null until a machine is tapped in the picker; the clear, save and new-bunker buttons
     * all refuse to act while it is null.
     */
    Uch_band_stanok_list tanlangan_band_stanok = null;
    /**
     * Backing list of the bunker picker's adapter, refilled from Bunker_olish's private list once
     * a fetch succeeds.
     */
    final ArrayList<Bunker_list> bunker_lists = new ArrayList<>();

    /**
     * Details of the replacement bunker; an empty id means none is chosen. They are cleared
     * together by the clear button and whenever a machine with a different shrup is picked.
     */
    String yangi_bunker_id = "", yangi_bunker_ostatka = "", yangi_bunker_tarasi = "", yangi_bunker_nomi = "";

    /**
     * Holds "1", "2" or "3" from the three shift buttons; empty until one is tapped, which blocks
     * saving.
     */
    String qaysi_smena = "";

    /**
     * Reloaded from shared preferences in every onResume, with empty strings as the default when a
     * key is missing.
     */
    String user_id = "", user_fio = "";
    Activity shu_context;

    private SwipeBackController swipeBackController;

    /**
     * The swipe-back controller sees each touch first; when it reports the event as handled, the
     * views below never receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) return true;
        return super.dispatchTouchEvent(event);
    }

    /**
     * Binds the views and wires every click handler. No data is loaded here: machines, bunkers and
     * operators are each fetched only when their button is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uch_urish_bunker_qoshish);

        shu_context = this;
        swipeBackController = new SwipeBackController(this);
        formatter = new DecimalFormat("#.###");

        btn_bunker_yangi = findViewById(R.id.btn_bunker_yangi);
        txt_bunker_yangi = findViewById(R.id.txt_bunker_yangi);
        txt_bunker_yangi_qoldiq = findViewById(R.id.txt_bunker_yangi_qoldiq);
        txt_bunker_yangi_vaqti = findViewById(R.id.txt_bunker_yangi_vaqti);
        btn_ortga = findViewById(R.id.btn_ortga);
        btn_shrup = findViewById(R.id.btn_shrup);
        btn_stanok = findViewById(R.id.btn_stanok);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        txt_shrup = findViewById(R.id.txt_shrup);
        txt_stanok = findViewById(R.id.txt_stanok);
        txt_bunker_vaqti = findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_qoldiq = findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker = findViewById(R.id.txt_bunker);
        btn_bunker_clear = findViewById(R.id.btn_bunker_clear);
        txt_stanok_qoldiq = findViewById(R.id.txt_stanok_qoldiq);
        btn_smena = findViewById(R.id.btn_smena);
        edt_izox = findViewById(R.id.edt_izox);
        // Enter in the note field only hides the keyboard, and returning true consumes the key so
        // no newline is added to the note.
        edt_izox.setOnKeyListener((v, k_c, ev) -> {
            if (ev.getAction() == KeyEvent.ACTION_DOWN) {
                if (k_c == KeyEvent.KEYCODE_ENTER) {
                    Splash.hideKeyboard(shu_context);
                    return true;
                }
            }
            return false;
        });
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);

        btn_ortga.setOnClickListener(v -> finish());

        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        // Builds the operator picker on each tap. Rows are read synchronously from the local
        // database before the dialog is shown, so the list is complete when it opens.
        btn_operator.setOnClickListener(v -> {
            final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_royh);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
            ListView gridView = dialog.findViewById(R.id.listView);
            btn_ortga.setOnClickListener(vv -> dialog.dismiss());

            final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
            final Press_royh_adapter adapter = new Press_royh_adapter(shu_context,
                    R.layout.item_royh, pressroyh_lists);
            gridView.setAdapter(adapter);

            // Only operators with liniya_id '3' are listed; each row gives the id that is sent
            // with the save and the name shown on the screen.
            String so_r = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '3'";
            // The connection is opened just for this query and closed in the finally block, so it
            // is released even when reading the cursor throws.
            Splash.Mal_ulanish(shu_context);
            Cursor cursor = null;
            try {
                cursor = Splash.databaseHelper.getData(so_r);
                // An empty result skips the loop, since moveToFirst on an empty cursor would leave
                // the do-while reading a missing row; the dialog then opens with no rows.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);
                        pressroyh_lists.add(new Press_royh_list(Id, nomi));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) cursor.close();
                Splash.Mal_uzish();
            }
            // The adapter was created over the list before it was filled, so it has to be told the
            // data changed.
            adapter.notifyDataSetChanged();

            // Both the shown name and the stored id and name come from the tapped row, keeping the
            // label and the value that is saved in step.
            gridView.setOnItemClickListener((arg0, arg1, position, b) -> {
                if (adapter.getCount() > 0) {
                    if (position >= 0) {
                        Press_royh_list curr = adapter.getItem(position);
                        txt_operator.setText(curr.getNomi());

                        tanlangan_operator_id = curr.getId();
                        tanlangan_operator_nomi = curr.getNomi();

                        dialog.dismiss();
                    }
                }
            });
            EditText edt_search = dialog.findViewById(R.id.edt_search);
            edt_search.setOnKeyListener((v1, k_c, ev) -> {
                if (ev.getAction() == KeyEvent.ACTION_DOWN) {
                    if (k_c == KeyEvent.KEYCODE_ENTER) {
                        Splash.hideKeyboard(shu_context);
                        return true;
                    }
                }
                return false;
            });
            edt_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filtering is skipped when the last character typed is a space, so "abc "
                    // triggers nothing, while "abc d" filters on "abc d"; the text is trimmed
                    // before it is passed to the filter.
                    String text = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                    if (!text.equals(" ")) {
                        adapter.getFilter().filter(s.toString().trim());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            dialog.show();
        });

        // Each shift button gives itself the selected background and the other two the plain one,
        // so exactly one shift looks selected and qaysi_smena matches it.
        btn_smena_1.setOnClickListener(v -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);

            qaysi_smena = "1";
        });
        btn_smena_2.setOnClickListener(v -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);

            qaysi_smena = "2";
        });
        btn_smena_3.setOnClickListener(v -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);

            qaysi_smena = "3";
        });
        // Each tap starts a new machine fetch; a task object can only be executed once, so it is
        // never reused.
        btn_stanok.setOnClickListener(v -> {
            try {
                Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                // From Honeycomb on, plain execute runs tasks one after another on a single
                // background thread, so the thread pool is named to let this fetch start without
                // waiting on other tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    stanok_olish.execute();
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, shu_context);
            }
        });
        // Without a chosen machine the tap only vibrates, shakes the machine button and shows a
        // snackbar. Otherwise it resets the new-bunker labels and fields, after which the save
        // check treats the bunker as not chosen.
        btn_bunker_clear.setOnClickListener(b -> {
            if (tanlangan_band_stanok == null) {
                try {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (v.hasVibrator()) {
                        v.vibrate(50);
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_stanok.startAnimation(animShake);

                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
            } else {
                txt_bunker_yangi.setText("Танланг");
                txt_bunker_yangi_qoldiq.setText("0");
                txt_bunker_yangi_vaqti.setText("00:00:00 00.00.0000");

                yangi_bunker_id = "";
                yangi_bunker_nomi = "";
                yangi_bunker_ostatka = "";
                yangi_bunker_tarasi = "";
            }
        });
        // Checks the inputs in a fixed order: machine, operator, new bunker, shift. Only the first
        // one missing gets the vibration, the shake on its own button and a snackbar, so the user
        // fixes one thing per tap.
        btn_saqlash.setOnClickListener(b -> {
            if (tanlangan_band_stanok == null) {
                try {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (v.hasVibrator()) {
                        v.vibrate(50);
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_stanok.startAnimation(animShake);

                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
            } else {
                // Reached only when a machine is set, so the operator check never runs against a
                // null machine.
                if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v.hasVibrator()) {
                            v.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);

                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else {
                    // The new-bunker id is what gets sent, so the label text alone does not count
                    // as a choice.
                    if (yangi_bunker_id.equals("")) {
                        try {
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            if (v.hasVibrator()) {
                                v.vibrate(50);
                            }
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, shu_context);
                        }
                        try {
                            Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            btn_bunker_yangi.startAnimation(animShake);

                            Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, shu_context);
                        }
                    } else {
                        if (qaysi_smena.equals("")) {
                            try {
                                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                if (v.hasVibrator()) {
                                    v.vibrate(50);
                                }
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }
                            try {
                                Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                btn_smena.startAnimation(animShake);

                                Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                                snackbar1.show();
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }
                        } else {
                            try {
                                // The trimmed note goes into both summaries and the upload record;
                                // any pipes in it are replaced only when the record is built.
                                String izox = edt_izox.getText().toString().trim();

                                String jarayon = "Бункер қўшиш";
                                String bolim = "Уч уриш";
                                // Plain-text summary with all twelve values, one "label -> value"
                                // per line. Saqlash_jonat posts it as malumot, and after a
                                // successful save it is also the text of the history row.
                                String malumot = String.format("Станок -> %s\nШруп -> %s\nСтанок Қолдиқ -> %s кг\nБункер -> %s\nБункер қолдиғи -> %s кг\nБункер тараси -> %s кг\nҚўшилган бункер -> %s\nБункер қолдиғи -> %s кг\nБункер тараси -> %s кг\nСмена -> %s\nОператор -> %s\nИзох -> %s"
                                        , tanlangan_band_stanok.getStanok_nomi(), tanlangan_band_stanok.getShrup_nomi()
                                        , tanlangan_band_stanok.getStanok_qoldiq(), tanlangan_band_stanok.getBunker_nomi()
                                        , tanlangan_band_stanok.getBunker_ostatka(), tanlangan_band_stanok.getBunker_tarasi()
                                        , yangi_bunker_nomi, yangi_bunker_ostatka, yangi_bunker_tarasi, qaysi_smena, tanlangan_operator_nomi, izox);
                                // Shorter HTML version of the same summary. The arrows are written
                                // as "-&gt;" so they stay literal text inside the markup.
                                String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Бункер -&gt;</strong> %s<br /><strong>Бункер қолдиғи -&gt;</strong> %s кг<br /><strong>Қўшилган бункер -&gt;</strong> %s<br /><strong>Бункер қолдиғи -&gt;</strong> %s кг<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>"
                                        , tanlangan_band_stanok.getStanok_nomi()
                                        , tanlangan_band_stanok.getBunker_nomi()
                                        , tanlangan_band_stanok.getBunker_ostatka()
                                        , yangi_bunker_nomi, yangi_bunker_ostatka
                                        , qaysi_smena, tanlangan_operator_nomi, izox);

                                // The task receives the note and the plain summary; the machine,
                                // bunker, shift and operator ids are read from the activity fields
                                // when doInBackground runs.
                                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, malumot);
                                // The built task and the HTML summary are handed to
                                // Splash.Saqlash_dialog2 along with section, user name and process
                                // labels; starting the task is left to that call.
                                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }
                        }
                    }
                }
            }
        });
        // New bunkers are looked up by the chosen machine's shrup id, so a machine must be picked
        // first; otherwise the same vibration, shake and snackbar are shown as for the clear
        // button.
        btn_bunker_yangi.setOnClickListener(b -> {
            if (tanlangan_band_stanok == null) {
                try {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (v.hasVibrator()) {
                        v.vibrate(50);
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
                try {
                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_stanok.startAnimation(animShake);

                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
            } else {
                try {
                    Bunker_olish bunker_olish = new Bunker_olish(shu_context);
                    // The bunker task is handed to Splash.Show_bunker_dialog, which decides how it
                    // is started and with what argument.
                    Splash.Show_bunker_dialog(shu_context, bunker_olish);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
            }
        });
    }

    /**
     * Re-reads the user after each return to the screen, so the id and name used in later requests
     * are current.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // With no stored "id", user_id stays empty and is still sent as-is in every request.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            // A new update check is started on every resume.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, shu_context);
        }
    }


    /**
     * Fetches the machines that currently have a bunker, in two steps: a request that yields a
     * query id, then repeated polls for that query's answer. Rows are parsed into a private list
     * and handed to the shared list only on success.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Filled on the worker thread and copied into band_stanok_lists only in onPostExecute, so
         * the adapter's list is never changed off the main thread.
         */
        final ArrayList<Uch_band_stanok_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        Context context;
        /**
         * Cleared by the progress dialog's cancel listener on the main thread and read by the
         * polling loop on the worker thread; volatile makes the loop see the change on its next
         * pass.
         */
        volatile boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        /**
         * Runs on the main thread before the worker starts: it empties the shared list and shows a
         * cancelable progress dialog whose cancel ends the poll.
         */
        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                band_stanok_lists.clear();
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the dialog does not interrupt a request already under way; the loop
                // stops the next time it checks the flag and returns "no".
                dialog2.setOnCancelListener(dialog -> tugadi = false);
                dialog2.show();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        /**
         * Returns "ok" after a data reply is parsed, "inter" when the device is offline while
         * polling, and "no" when the first request fails, the user cancels, a poll throws or any
         * other exception occurs.
         */
        @Override
        protected String doInBackground(String... arg) {
            try {
                String malumot_id;
                // sorov_turi 2_3 with an empty sorov_izox asks for the machine list; the reply
                // body is the query id that the polls below ask about.
                String so_r = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=2_3&sorov_izox=";
                try { malumot_id = Splash.downloadText(so_r); } catch (Exception ex) { Splash.XATOLIK_YOZISH(ex, shu_context); malumot_id = ""; }
                // An empty body, a failed download (set to "" just above) or the replies "no_c"
                // and "no" mean the query was not accepted, so polling never starts.
                if (malumot_id == null || malumot_id.equals("") || malumot_id.equals("no_c") || malumot_id.equals("no")) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                    // Exits only through a return. "0" and "1" replies only change the progress
                    // text and poll again at once; the 500 ms pause happens only after an
                    // empty-handed reply.
                    while (true) {
                        // Checked at the top of every pass, so a cancel made during a poll takes
                        // effect one pass later.
                        if (tugadi) {
                            if (Splash.isOnline(context)) {
                                String svl;
                                String gt_jvb_uss = "";
                                try { gt_jvb_uss = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(malumot_id); } catch (Exception ex) { Splash.XATOLIK_YOZISH(ex, context); }
                                // Unlike the bunker fetch, a failed poll download ends the whole
                                // fetch with "no" instead of retrying.
                                try { svl = Splash.downloadText(gt_jvb_uss); } catch (Exception ex) { Splash.XATOLIK_YOZISH(ex, context); return "no"; }
                                // A null, "no_c" or "no" reply means no answer yet; the thread
                                // sleeps 500 ms and asks again.
                                if (svl == null || svl.equals("no_c") || svl.equals("no")) {
                                    Thread.sleep(500);
                                } else {
                                    // "0" and "1" are status replies: the first shows the server
                                    // accepting the query, the second that data is on its way.
                                    if (svl.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else {
                                        if (svl.equals("1")) {
                                            publishProgress("Сервердан маълумот келмоқда...");
                                        } else {
                                            // Any other reply is data: records are separated by
                                            // '^' and fields within a record by '~'. An empty
                                            // reply splits into one empty record, which is
                                            // skipped, giving "ok" with no machines.
                                            List<String> svll = (List<String>) Arrays.asList(svl.split("\\^"));
                                            if (svll.size() > 0) {
                                                for (int i = 0; i < svll.size(); i++) {
                                                    try {
                                                        String javob = svll.get(i);
                                                        if (!javob.equals("") && !javob.equals("0")) {
                                                            List<String> javobl = (List<String>) Arrays.asList(javob.split("~"));
                                                            // A record needs at least 11 fields (indexes 0 to
                                                            // 10); shorter ones are dropped silently. A twelfth
                                                            // field, if present, becomes konstanta.
                                                            if (javobl.size() > 10) {
                                                                String stanok_id = javobl.get(0);
                                                                // Single and double quotes in names become
                                                                // backticks, so the text cannot break quoted strings
                                                                // built from it later.
                                                                String stanok_nomi = javobl.get(1).replace("'", "`").replace("\"", "`");
                                                                String stanok_kilosi = javobl.get(2);
                                                                String shrup_id = javobl.get(3);
                                                                String shrup_nomi = javobl.get(4).replace("'", "`").replace("\"", "`");
                                                                // Numeric fields lose spaces and use '.' as the
                                                                // decimal mark, so "1 234,5" becomes "1234.5". The
                                                                // machine weight at index 2 is left as received and
                                                                // is normalised only when shown.
                                                                String shrup_gram = javobl.get(5).replace(" ", "").replace(",", ".");
                                                                String bunker_id = javobl.get(6);
                                                                String bunker_nomi = javobl.get(7).replace("'", "`").replace("\"", "`");
                                                                String bunker_ostatka = javobl.get(8).replace(" ", "").replace(",", ".");
                                                                String bunker_tarasi = javobl.get(9).replace(" ", "").replace(",", ".");
                                                                String bunker_vaqti = javobl.get(10);
                                                                String konstanta = "0";
                                                                // With exactly 11 fields the get(11) call throws;
                                                                // the exception is logged and konstanta keeps its
                                                                // default "0".
                                                                try { konstanta = javobl.get(11); } catch (Exception ex) { Splash.XATOLIK_YOZISH(ex, shu_context); }

                                                                // Empty numeric fields become "0" so that later
                                                                // formatting and the saved record always carry a
                                                                // number.
                                                                if (shrup_gram.equals("")) shrup_gram = "0";
                                                                if (bunker_ostatka.equals("")) bunker_ostatka = "0";
                                                                if (bunker_tarasi.equals("")) bunker_tarasi = "0";

                                                                olingan_list.add(new Uch_band_stanok_list(stanok_id, stanok_nomi, stanok_kilosi, konstanta, shrup_id, shrup_nomi
                                                                        , shrup_gram, bunker_id, bunker_nomi, bunker_ostatka, bunker_tarasi, bunker_vaqti));
                                                            }
                                                        }
                                                    } catch (Exception ex) {
                                                        // A bad record is logged and skipped, and the
                                                        // remaining records are still parsed.
                                                        Splash.XATOLIK_YOZISH(ex, context);
                                                    }
                                                }
                                                // Returns after the first data reply, even when no
                                                // record passed the field count.
                                                return "ok";
                                            } else {
                                                tugadi = false;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // When Splash.isOnline reports false, polling stops with "inter".
                                tugadi = false;
                                return "inter";
                            }
                        } else {
                            // The flag was cleared by a dialog cancel, so the fetch ends with "no"
                            // and the generic server snackbar.
                            return "no";
                        }
                    }
                }
            } catch (Exception ex) {
                // Any other exception, including an interrupted sleep, is logged and reported as
                // "no".
                Splash.XATOLIK_YOZISH(ex, context);
                return "no";
            }
        }

        /**
         * Runs on the main thread with the text given to publishProgress and puts it in the
         * progress dialog.
         */
        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
            dialog2.set_Text(text[0]);
        }

        /**
         * Closes the progress dialog first, then either opens the machine picker or shows a
         * snackbar for "inter" or for any other result.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                if (result.equals("ok")) {
                    // The shared list is replaced in full on the main thread, just before the
                    // adapter is built over it.
                    band_stanok_lists.clear();
                    band_stanok_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);
                    btn_ortga.setOnClickListener(vv -> dialog.dismiss());

                    // The adapter is built over the shared list itself, so whatever
                    // band_stanok_lists holds is what the grid shows.
                    Uch_band_stanok_adapter adapter = new Uch_band_stanok_adapter(shu_context, R.layout.item_stanok_band, band_stanok_lists);
                    gridView.setAdapter(adapter);

                    // Copies the chosen machine's names, bunker time and amounts to the screen and
                    // stores it as the current machine.
                    gridView.setOnItemClickListener((arg0, arg1, position, b) -> {
                        if (adapter.getCount() > 0) {
                            if (position >= 0) {
                                Uch_band_stanok_list curr = adapter.getItem(position);

                                txt_stanok.setText(curr.getStanok_nomi());
                                txt_shrup.setText(curr.getShrup_nomi());
                                txt_bunker_vaqti.setText(curr.getBunker_vaqti());
                                // Spaces are removed and commas turned to dots before formatting,
                                // so "1 234,5" is formatted from "1234.5".
                                txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(curr.getBunker_ostatka().replace(" ", "").replace(",", "."))));
                                txt_stanok_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(curr.getStanok_qoldiq().replace(" ", "").replace(",", "."))));
                                txt_bunker.setText(curr.getBunker_nomi());

                                // New bunkers are fetched by shrup id, so a replacement chosen for
                                // another shrup cannot stay. Picking a machine with the same
                                // shrup, or the first pick, keeps it.
                                if (tanlangan_band_stanok != null && !tanlangan_band_stanok.getShrup_id().equals(curr.getShrup_id())) {
                                    yangi_bunker_id = "";
                                    yangi_bunker_nomi = "";
                                    yangi_bunker_ostatka = "";
                                    yangi_bunker_tarasi = "";
                                    txt_bunker_yangi.setText("");
                                    txt_bunker_yangi_qoldiq.setText("");
                                    txt_bunker_yangi_vaqti.setText("");
                                }
                                // Set only after the comparison above, which needs the previous
                                // machine.
                                tanlangan_band_stanok = curr;

                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener((v1, k_c, ev) -> {
                        if (ev.getAction() == KeyEvent.ACTION_DOWN) {
                            if (k_c == KeyEvent.KEYCODE_ENTER) {
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                        }
                        return false;
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Same rule as the operator search: a trailing space does not refilter
                            // and the query is trimmed.
                            String text = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                            if (!text.equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    dialog.show();

                } else if (result.equals("inter")) {
                    // Only reached when the poll found the device offline; every other failure
                    // gets the server message.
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
     * Posts the finished bunker addition to the server and, on success, records it locally and
     * closes the screen. Its only results are "ok" and "no".
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        Context context;
        volatile boolean tugadi = true;
        /**
         * Section and process labels sent with the post and stored in the history row; doc_vaqti
         * is filled from the server reply and becomes the row's time.
         */
        String jarayon = "Бункер қўшиш", bolim = "Уч уриш", malumot = "", doc_vaqti = "", izox = "";

        /**
         * Only the note and the plain summary are captured here; everything else is read from the
         * activity when the task runs.
         */
        Saqlash_jonat(Context context, String izox, String malumot) {
            this.context = context;
            this.izox = izox;
            this.malumot = malumot;
        }

        /**
         * The progress dialog is built with false as the third argument, unlike the two fetch
         * tasks, which pass true.
         */
        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(dialog -> tugadi = false);
                dialog2.show();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        /**
         * Returns "ok" only when the server replies with a body other than "", "no_c" or "no";
         * every exception is logged and turned into "no".
         */
        @Override
        protected String doInBackground(String... arg) {
            try {
                // The record is "22_5^" followed by 11 '|'-separated fields: shift, user, machine
                // id, machine remainder, shrup id, bunker id, bunker remainder, new bunker id, new
                // bunker remainder, operator id, note. Pipes in the note become spaces so the
                // field count stays at 11, e.g. note "a|b" is sent as "a b".
                String malumot_uss = "22_5^" + qaysi_smena + "|" + user_id + "|" + tanlangan_band_stanok.getStanok_id() + "|" + tanlangan_band_stanok.getStanok_qoldiq() +
                        "|" + tanlangan_band_stanok.getShrup_id() + "|" + tanlangan_band_stanok.getBunker_id() + "|" + tanlangan_band_stanok.getBunker_ostatka() + "|" +
                        yangi_bunker_id + "|" + yangi_bunker_ostatka + "|" + tanlangan_operator_id + "|" + izox.replace("|", " ");
                try {
                    // A fresh client is made per save and shut down in the finally block below,
                    // releasing its connections whether or not the request succeeds.
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s);
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", malumot_uss));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                    // Form-encoded as UTF-8 so the Cyrillic labels and summary reach the server
                    // intact.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String server_javobi;
                    try {
                        // BasicResponseHandler returns the body as a string and throws for an
                        // error status, which the outer catch turns into "no".
                        server_javobi = httpclient.execute(httppost, responseHandler);
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }
                    if (server_javobi != null && !server_javobi.equals("") && !server_javobi.equals("no_c") && !server_javobi.equals("no")) {
                        // The reply body itself is kept and later written as the history row's
                        // time.
                        doc_vaqti = server_javobi;
                        return "ok";
                    } else {
                        return "no";
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                    return "no";
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, shu_context);
                return "no";
            }
        }

        /**
         * On "ok" the save is recorded, a local history row is written, a toast is shown and the
         * activity finishes; any other result leaves the screen open with a snackbar.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                if (result.equals("ok")) {
                    // Splash.Doc_saqlandi receives the plain-text summary of the save.
                    Splash.Doc_saqlandi(malumot);

                    // The connection is opened only for the insert and closed right after it.
                    Splash.Mal_ulanish(context);
                    // Id is NULL, and the other six columns are bound in the order of the
                    // tarix_qoshish arguments: user, name, section, process, text, time.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // A failed insert is only logged; the save is already on the server, so
                        // the toast and finish still follow.
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // Closing the activity here also means its inputs cannot be saved a second
                    // time.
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
     * Fetches the bunkers available for the chosen machine's shrup with the same query-then-poll
     * exchange as Stanok_olish, and also totals their remaining weight for the picker's header.
     */
    private class Bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Bunker_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        Context context;
        volatile boolean tugadi = true;
        /**
         * Sum of the parsed remainders of every record read; it starts at 0 for each task, since a
         * new task is built on every tap.
         */
        double jami_kilo = 0;

        Bunker_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // The shared list is emptied before the worker runs and refilled only when the
                // fetch succeeds.
                bunker_lists.clear();
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(dialog -> tugadi = false);
                dialog2.show();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        /**
         * Same result codes as the machine fetch: "ok", "inter" when offline, "no" otherwise. The
         * first argument picks the kind of query.
         */
        @Override
        protected String doInBackground(String... arg) {
            // The argument comes from whoever starts the task; with no argument at all, arg[0]
            // throws before the try block, outside its catch.
            String mode = arg[0];
            try {
                String malumot_id;
                String so_r;
                // "0" asks for every bunker of the shrup (sorov_turi 2_1); any other value asks
                // with sorov_turi 2_1_1 and sends the shrup id and that value joined by '^', e.g.
                // shrup 7 and value "A" give sorov_izox "7^A".
                if (mode.equals("0")) {
                    so_r = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=2_1&sorov_izox=" + tanlangan_band_stanok.getShrup_id();
                } else {
                    so_r = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=2_1_1&sorov_izox=" + tanlangan_band_stanok.getShrup_id() + "^" + Splash.encodeUrlParam(mode);
                }
                // A failed first request becomes null and is handled by the check below as "no".
                try { malumot_id = Splash.downloadText(so_r); } catch (Exception ex) { Splash.XATOLIK_YOZISH(ex, shu_context); malumot_id = null; }
                if (malumot_id == null || malumot_id.equals("") || malumot_id.equals("no_c") || malumot_id.equals("no")) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                    while (true) {
                        if (tugadi) {
                            if (Splash.isOnline(context)) {
                                String svl;
                                String gt_jvb_uss = "";
                                try { gt_jvb_uss = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(malumot_id); } catch (Exception ex) { Splash.XATOLIK_YOZISH(ex, shu_context); }
                                // Unlike the machine fetch, a failed poll here becomes an empty
                                // reply, which is parsed as data with no records and ends with
                                // "ok" and an empty list.
                                try { svl = Splash.downloadText(gt_jvb_uss); } catch (Exception ex) { Splash.XATOLIK_YOZISH(ex, shu_context); svl = ""; }
                                if (svl == null || svl.equals("no_c") || svl.equals("no")) {
                                    Thread.sleep(500);
                                } else {
                                    if (svl.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else {
                                        if (svl.equals("1")) {
                                            publishProgress("Сервердан маълумот келмоқда...");
                                        } else {
                                            // Records are separated by '^' and fields by '~', as
                                            // in the machine reply.
                                            List<String> svll = (List<String>) Arrays.asList(svl.split("\\^"));
                                            if (svll.size() > 0) {
                                                for (int i = 0; i < svll.size(); i++) {
                                                    try {
                                                        String javob = svll.get(i);
                                                        if (!javob.equals("") && !javob.equals("0")) {
                                                            List<String> javobl = (List<String>) Arrays.asList(javob.split("~"));
                                                            // A record needs at least 5 fields: id, name,
                                                            // remainder, tare, time. Extra fields are ignored;
                                                            // shorter records are dropped.
                                                            if (javobl.size() > 4) {
                                                                String nomi, id, qoldiq, tarasi, vaqti;

                                                                id = javobl.get(0);
                                                                nomi = javobl.get(1).replace("'", "`").replace("\"", "`");
                                                                qoldiq = javobl.get(2);
                                                                tarasi = javobl.get(3);
                                                                vaqti = javobl.get(4);
                                                                // An empty remainder becomes "0" for both the total
                                                                // and the stored row.
                                                                if (qoldiq.equals(""))
                                                                    qoldiq = "0";

                                                                try {
                                                                    // Whitespace is removed and commas become dots
                                                                    // before parsing, so remainders "12,5" and "7" add
                                                                    // 19.5 to the total. A remainder that still fails to
                                                                    // parse is logged, left out of the total, and its
                                                                    // row is still listed.
                                                                    jami_kilo += Double.parseDouble(qoldiq.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                                                                } catch (Exception ex) {
                                                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                                                }

                                                                // Each bunker also carries the current machine's
                                                                // shrup name, taken at parse time.
                                                                olingan_list.add(new Bunker_list(id, nomi, qoldiq, tarasi, vaqti, tanlangan_band_stanok.getShrup_nomi()));
                                                            }
                                                        }
                                                    } catch (Exception ex) {
                                                        Splash.XATOLIK_YOZISH(ex, shu_context);
                                                    }
                                                }
                                                // Returns on the first data reply even if every
                                                // record was dropped, which opens an empty picker.
                                                return "ok";
                                            } else {
                                                tugadi = false;
                                            }
                                        }
                                    }
                                }
                            } else {
                                tugadi = false;
                                return "inter";
                            }
                        } else {
                            return "no";
                        }
                    }
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, shu_context);
                return "no";
            }
        }

        /**
         * Runs on the main thread and shows the latest progress text in the dialog.
         */
        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
            dialog2.set_Text(text[0]);
        }

        /**
         * On "ok" the bunker picker opens with the total in its header; on "inter" or anything
         * else only a snackbar is shown.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                if (result.equals("ok")) {
                    // The adapter list is replaced on the main thread, just before the adapter is
                    // built over it.
                    bunker_lists.clear();
                    bunker_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);

                    // A local "#.###" formatter keeps at most three decimals, so a total of 19.5
                    // prints as 19.5 and 2.12345 as 2.123, before Decimal_formatter adds its own
                    // formatting.
                    DecimalFormat formatter = new DecimalFormat("#.###");
                    TextView txt_jami_kilo = dialog.findViewById(R.id.txt_jami_kilo);
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));

                    btn_ortga.setOnClickListener(vv -> dialog.dismiss());

                    Bunker_adapter adapter = new Bunker_adapter(shu_context, R.layout.item_bunker_bosh, bunker_lists);
                    gridView.setAdapter(adapter);

                    // Copies the tapped bunker to the new-bunker labels and fields; its id is what
                    // the save check and the upload use.
                    gridView.setOnItemClickListener((arg0, arg1, position, b) -> {
                        if (adapter.getCount() > 0) {
                            if (position >= 0) {
                                Bunker_list curr = adapter.getItem(position);

                                txt_bunker_yangi.setText(curr.getNomi());
                                // Spaces are stripped and commas turned to dots only for display;
                                // the remainder is stored exactly as received.
                                txt_bunker_yangi_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(curr.getQoldiq().replace(" ", "").replace(",", "."))));
                                txt_bunker_yangi_vaqti.setText(curr.getVaqti());

                                // Tare is kept for the plain-text summary only; the upload record
                                // sends the id and remainder.
                                yangi_bunker_id = curr.getId();
                                yangi_bunker_nomi = curr.getNomi();
                                yangi_bunker_ostatka = curr.getQoldiq();
                                yangi_bunker_tarasi = curr.getTarasi();

                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener((v1, k_c, ev) -> {
                        if (ev.getAction() == KeyEvent.ACTION_DOWN) {
                            if (k_c == KeyEvent.KEYCODE_ENTER) {
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                        }
                        return false;
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Same search rule as the other pickers: a trailing space does not
                            // refilter and the query is trimmed.
                            String text = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                            if (!text.equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    dialog.show();

                } else if (result.equals("inter")) {
                    // This snackbar is anchored on the new-bunker button, while the other messages
                    // in this task use the back button.
                    Snackbar snackbar1 = Snackbar.make(btn_bunker_yangi, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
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
