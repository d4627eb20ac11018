/*
 * Records a bunker swap for one stanok entry: the user picks a stanok entry fetched from the
 * server, an operator from the local database, a smena value and a new bunker fetched for the
 * entry's shrup id, then posts the swap. Stanok_olish and Bunker_olish each send one request that
 * returns a request id, poll for the answer, and then open a searchable picker whose clicks write
 * the activity's selection fields. Saqlash_jonat reads those same fields to build a pipe-separated
 * request and, on success, writes a local history row and closes the screen. A stanok entry must
 * be picked first, because clearing, choosing a new bunker and saving all stop early while
 * tanlangan_band_stanok is null.
 */
package com.valmera.gold_valley_zavod.rezba.bunker_almashtirish;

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
 * Owns the selection state (stanok entry, operator, smena, new bunker) that the click handlers
 * fill in and that Saqlash_jonat reads when it builds the save request; the three inner AsyncTasks
 * reach these fields directly through the outer instance.
 */
public class Rezba_bunker_almashtirish extends AppCompatActivity {

    ImageView btn_ortga, btn_bunker_clear;

    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;

    /**
     * btn_stanok, btn_operator and the btn_smena layout are also the views that get the shake
     * animation when their selection is missing, so the user sees which input blocks the action.
     */
    CardView btn_operator, btn_shrup, btn_stanok, btn_bunker_yangi;
    TextView txt_shrup, txt_stanok, txt_bunker, txt_stanok_qoldiq,
            txt_bunker_vaqti, txt_bunker_qoldiq, txt_bunker_brutto,
            txt_bunker_tarasi, txt_bunker_yangi, txt_bunker_qoldiq_yangi,
            txt_bunker_tarasi_yangi, txt_bunker_brutto_yangi, txt_operator, txt_bunker_vaqti_yangi;
    FButton btn_saqlash;

    EditText edt_izox;

    /**
     * An empty tanlangan_operator_id means no operator has been chosen; the save handler tests for
     * exactly this empty value before it allows a save.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";

    /**
     * Backing list of the stanok picker's adapter; Stanok_olish clears it in onPreExecute and
     * refills it from its own list in onPostExecute, so it is only changed on the UI thread.
     */
    final ArrayList<Uch_band_stanok_list> band_stanok_lists = new ArrayList<>();
    /**
     * Null until an item is clicked in the stanok picker; the clear, new-bunker and save handlers
     * all check it first, and Saqlash_jonat and Bunker_olish read its ids without a null check of
     * their own.
     */
    Uch_band_stanok_list tanlangan_band_stanok = null;

    /**
     * Backing list of the bunker picker's adapter, cleared in Bunker_olish.onPreExecute and
     * refilled in its onPostExecute.
     */
    final ArrayList<Bunker_list> bunker_lists = new ArrayList<>();

    /**
     * The yangi_bunker_* values come from the bunker picker and are sent as the new bunker in the
     * save request; they are reset by btn_bunker_clear and also when a different shrup id is
     * picked. qaysi_smena stays empty until a smena button is pressed, and an empty value blocks
     * the save.
     */
    String yangi_bunker_id = "", yangi_bunker_nomi = "", yangi_bunker_ostatka = "",
            yangi_bunker_tarasi = "", bunker_seh_kodi = "", qaysi_smena = "";

    /**
     * Pattern "#.###" keeps at most three fraction digits and drops trailing zeros, so a sum of
     * 12.5 and 1.25 prints as "13.75" and 10.0 prints as "10"; it uses the default locale, so the
     * decimal separator may be a comma, which the callers replace with a dot.
     */
    DecimalFormat formatter;
    
    private SwipeBackController swipeBackController;
    /**
     * Lets the SwipeBackController see every touch before the views do; when it reports the event
     * as handled, the event never reaches the window's views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event) ==
                true)
            return true;
        return super.dispatchTouchEvent(event);
    }
    
    /**
     * The activity itself, kept in a field so anonymous listeners and the inner tasks can pass it
     * as the Context for dialogs, database access and error logging.
     */
    Activity shu_context;

    /**
     * Both values are reloaded from shared preferences in onResume and are used in every server
     * URL and in the save request and history row.
     */
    String user_id = "", user_fio = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before the findViewById calls below, otherwise they return null
        // and the listener setup fails.
        setContentView(R.layout.activity_rezba_bunker_almashtirish);

        shu_context = this;
        
        swipeBackController = new SwipeBackController(this);

        // Created before any task can run, because both pickers and the bunker total format their
        // sums with it.
        formatter = new DecimalFormat("#.###");

        btn_bunker_yangi = (CardView) findViewById(R.id.btn_bunker_yangi);
        txt_bunker_yangi = (TextView) findViewById(R.id.txt_bunker_yangi);
        txt_bunker_qoldiq_yangi = (TextView) findViewById(R.id.txt_bunker_qoldiq_yangi);
        txt_bunker_tarasi_yangi = (TextView) findViewById(R.id.txt_bunker_tarasi_yangi);
        txt_bunker_brutto_yangi = (TextView) findViewById(R.id.txt_bunker_brutto_yangi);
        txt_bunker_vaqti_yangi = (TextView) findViewById(R.id.txt_bunker_vaqti_yangi);

        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);

        btn_shrup = (CardView) findViewById(R.id.btn_shrup);
        btn_stanok = (CardView) findViewById(R.id.btn_stanok);

        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);

        txt_shrup = (TextView) findViewById(R.id.txt_shrup);
        txt_stanok = (TextView) findViewById(R.id.txt_stanok);
        txt_bunker_vaqti = (TextView) findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_qoldiq = (TextView) findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker = (TextView) findViewById(R.id.txt_bunker);
        btn_bunker_clear = (ImageView) findViewById(R.id.btn_bunker_clear);
        txt_stanok_qoldiq = (TextView) findViewById(R.id.txt_stanok_qoldiq);
        txt_bunker_brutto = (TextView) findViewById(R.id.txt_bunker_brutto);
        txt_bunker_tarasi = (TextView) findViewById(R.id.txt_bunker_tarasi);

        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);

        edt_izox = (EditText) findViewById(R.id.edt_izox);
        // Catches Enter on key-down, hides the keyboard and returns true so the key is consumed
        // and never reaches the note field; other keys return false and are handled normally.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Splash.hideKeyboard(shu_context);
                    return true;
                }
                return false;
            }
        });

        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);

        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_operator = (TextView) findViewById(R.id.txt_operator);
        // Builds the operator picker synchronously from the local database each time the card is
        // clicked, so the list reflects the table at that moment; clicking an item stores both the
        // operator id and name and closes the dialog.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // A transparent window background and no title leave only the dialog_royh layout
                // visible; setCanceledOnTouchOutside(false) with setCancelable(true) means a tap
                // outside does not close it, but the back key does.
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
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The list is filled below and the adapter is notified once after the cursor loop,
                // since the adapter was attached while the list was still empty.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();

                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                // Only operators whose liniya_id is the literal '4' are listed; the same query is
                // run on each click.
                String sql_qwery = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '4'";
                // Splash.Mal_ulanish is called before the query and Splash.Mal_uzish after the
                // cursor is closed, so the cursor is read and released while the database is still
                // open.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql_qwery);

                // moveToFirst plus do/while reads every row once; an empty result or a null cursor
                // skips the loop and leaves the picker empty.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);

                        pressroyh_lists.add(new Press_royh_list(Id, nomi));

                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }

                Splash.Mal_uzish();

                adapter.notifyDataSetChanged();

                // The guard on adapter.getCount() and position skips clicks that arrive after a
                // filter has emptied the list; getItem reads the filtered position, so the chosen
                // item is the one shown.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = adapter.getItem(position);

                            txt_operator.setText(list.getNomi());

                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();

                            dialog.dismiss();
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
                        }
                        return false;
                    }
                });
                // Refilters on each change, but skips filtering while the last typed character is
                // a space: typing "ab " keeps the "ab" result, and "ab c" then filters on "ab c";
                // clearing the field passes an empty string to the filter.
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" "))
                            adapter.getFilter().filter(s.toString().trim());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                edt_search.addTextChangedListener(watcher);

                dialog.show();
            }
        });

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three smena buttons act as one radio group: each click gives its own button the
        // selected drawable, resets the other two, and stores "1", "2" or "3" in qaysi_smena.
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

        // Starts a fresh Stanok_olish on each click; an AsyncTask instance can only be executed
        // once, so reusing one would throw.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish razmer_olish = new Stanok_olish(shu_context);
                    // From API 11 the plain execute() runs tasks one after another on a shared
                    // serial executor, so the thread pool is chosen to let this polling task run
                    // beside other AsyncTasks such as the update check started in onResume.
                    if (Build.VERSION.SDK_INT >= 11) {
                        razmer_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        razmer_olish.execute();
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
            }
        });

        btn_bunker_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stanok entry chosen, the handler only vibrates, shakes btn_stanok and
                // shows a Snackbar anchored on btn_ortga; the vibration and the animation sit in
                // separate try blocks so a failing vibrator does not stop the message.
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator v_1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrate for 50 milliseconds
                        if (v_1.hasVibrator()) {
                            v_1.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }

                    try {
                        Animation anim_1 = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(anim_1);

                        Snackbar snackbar_1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar_1.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else {
                    // Resets the new-bunker card to its placeholder texts and empties the
                    // yangi_bunker_* values, so a save after clearing sends empty fields for the
                    // new bunker id and remainder.
                    txt_bunker_yangi.setText("Танланг");
                    txt_bunker_brutto_yangi.setText("0");
                    txt_bunker_qoldiq_yangi.setText("0");
                    txt_bunker_tarasi_yangi.setText("0");
                    txt_bunker_vaqti_yangi.setText("00:00:00 00.00.0000");

                    yangi_bunker_id = "";
                    yangi_bunker_nomi = "";
                    yangi_bunker_ostatka = "";
                    yangi_bunker_tarasi = "";
                }
            }
        });

        // Checks the inputs in a fixed order (stanok entry, then operator, then smena) and reports
        // only the first missing one; each failed check shakes the view that needs attention.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator v_1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrate for 50 milliseconds
                        if (v_1.hasVibrator()) {
                            v_1.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }

                    try {
                        Animation anim_1 = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(anim_1);

                        Snackbar snackbar_1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar_1.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else {
                    if (tanlangan_operator_id.equals("")) {
                        try {
                            Vibrator v_1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            // Vibrate for 50 milliseconds
                            if (v_1.hasVibrator()) {
                                v_1.vibrate(50);
                            }
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, shu_context);
                        }

                        try {
                            Animation anim_1 = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            btn_operator.startAnimation(anim_1);

                            Snackbar snackbar_1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                            snackbar_1.show();
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, shu_context);
                        }
                    } else if (qaysi_smena.equals("")) {
                        try {
                            Vibrator v_1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            // Vibrate for 50 milliseconds
                            if (v_1.hasVibrator()) {
                                v_1.vibrate(50);
                            }
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, shu_context);
                        }

                        try {
                            Animation anim_1 = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            btn_smena.startAnimation(anim_1);

                            Snackbar snackbar_1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                            snackbar_1.show();
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, shu_context);
                        }
                    } else {
                        // All inputs are present here, so tanlangan_band_stanok is not null and
                        // the getters below can be called.
                        try {
                            String jarayon = "Бункер алмаштириш";
                            String bolim = "Резба";
                            // The trimmed note is used three times: in the plain-text summary, in
                            // the HTML summary, and in the save request.
                            String izox = edt_izox.getText().toString().trim();

                            String malumot;



                            // Plain-text summary with one "label -> value" line per field; it is
                            // passed to Saqlash_jonat, which posts it as the malumot parameter and
                            // stores it in the local history row.
                            malumot = String.format("Станок -> %s\nШруп -> %s\nСтанок Қолдиғи -> %s кг\nБункер -> %s\nБункер Қолдиғи -> %s кг\nБункер Тараси -> %s кг\nЯнги Бункер -> %s\nЯнги Бункер Қолдиғи -> %s кг\nЯнги Бункер тараси -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                                    tanlangan_band_stanok.getStanok_nomi(), tanlangan_band_stanok.getShrup_nomi(), tanlangan_band_stanok.getStanok_qoldiq(),
                                    tanlangan_band_stanok.getBunker_nomi(), tanlangan_band_stanok.getBunker_ostatka(), tanlangan_band_stanok.getBunker_tarasi(),
                                    yangi_bunker_nomi, yangi_bunker_ostatka, yangi_bunker_tarasi, qaysi_smena, tanlangan_operator_fio, izox);


                            // Shorter HTML version of the summary (no shrup, stanok remainder or
                            // tare fields) given to Splash.Saqlash_dialog2 for display; the labels
                            // use &gt; because a raw ">" would be parsed as markup.
                            String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Бункер -&gt;</strong> %s<br /><strong>Бункер Қолдиғи -&gt;</strong> %s кг<br /><strong>Янги Бункер -&gt;</strong> %s<br /><strong>Янги Бункер Қолдиғи -&gt;</strong> %s кг<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                                    tanlangan_band_stanok.getStanok_nomi(), tanlangan_band_stanok.getBunker_nomi(), tanlangan_band_stanok.getBunker_ostatka(),
                                    yangi_bunker_nomi, yangi_bunker_ostatka, qaysi_smena, tanlangan_operator_fio, izox);

                            // Only the task is built here; this handler does not execute it. It is
                            // handed to Splash.Saqlash_dialog2 together with the summary texts.
                            Saqlash_jonat sonat = new Saqlash_jonat(shu_context, izox, malumot);
                            Splash.Saqlash_dialog2(shu_context, sonat, bolim, user_fio, jarayon, html_malumot);
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, shu_context);
                        }
                    }
                }
            }
        });

        // Bunker_olish needs the chosen entry's shrup id to build its request, so without a stanok
        // entry the handler warns instead of creating the task.
        btn_bunker_yangi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator v_1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrate for 50 milliseconds
                        if (v_1.hasVibrator()) {
                            v_1.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }

                    try {
                        Animation anim_1 = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(anim_1);

                        Snackbar snackbar_1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar_1.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else {
                    try {
                        Bunker_olish sh = new Bunker_olish(shu_context);
                        // The Bunker_olish instance is passed to Splash.Show_bunker_dialog;
                        // Bunker_olish.doInBackground reads params[0], so whoever executes it must
                        // supply one string argument.
                        Splash.Show_bunker_dialog(shu_context, sh);
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                }
            }
        });
    }

    /**
     * Runs on each return to the screen, so a change of user id or name in the shared preferences
     * is picked up before the next request or save.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            // A missing key gives an empty string, and that empty value then goes into the server
            // URLs and the save request.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            new Splash.Check_update(shu_context).execute();
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, shu_context);
        }
    }

    /**
     * Fetches the stations as a two-step exchange. One request returns a request id, then an
     * answer endpoint is polled with that id until data arrives, the dialog is cancelled, or
     * Splash.isOnline returns false.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Filled only on the background thread and copied into band_stanok_lists in onPostExecute,
         * so the adapter's list is never changed off the UI thread.
         */
        final ArrayList<Uch_band_stanok_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        /**
         * Written by the progress dialog's cancel listener on the UI thread and read by the
         * polling loop on the worker thread; volatile makes the cancel visible to the loop on its
         * next pass.
         */
        volatile boolean tugadi = true;
        Context context;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Reset here because onPreExecute runs before the loop starts, so a fresh run
                // always begins in the not-cancelled state.
                tugadi = true;

                // Cleared on the UI thread now and refilled in onPostExecute. The picker adapter
                // is built on this same list in onPostExecute.
                Rezba_bunker_almashtirish.this.band_stanok_lists.clear();

                // The progress dialog can be cancelled; cancelling does not stop the thread
                // directly, it only sets tugadi false so that the next loop pass returns "no".
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String url = "", kelgan_id;
            try {
                // First request: sorov_turi=3_3 with an empty sorov_izox; the reply is expected to
                // be a request id. If building the URL throws, the task ends with "no" before any
                // network call.
                url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=3_3" + "&sorov_izox=";
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
                return "no";
            }
            try {
                String kelgan_yozuv = "";
                try {
                    // A download exception is logged and leaves kelgan_yozuv as "", which the
                    // check below turns into "no", the same as an explicit "no" or "no_c" reply.
                    kelgan_yozuv = Splash.downloadText(url);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, context);
                }
                if (kelgan_yozuv != null) {
                    if (kelgan_yozuv.equals("")) {
                        return "no";
                    } else if (kelgan_yozuv.equals("no_c")) {
                        return "no";
                    } else if (kelgan_yozuv.equals("no")) {
                        return "no";
                    } else {
                        // Any other non-empty reply is taken as the request id and reused in every
                        // poll below; the progress text changes to show that the request was sent.
                        kelgan_id = kelgan_yozuv;

                        publishProgress("Маълумот жўнатилди...");
                    }
                } else {
                    return "no";
                }

                // Each pass checks for cancellation, then Splash.isOnline, then asks for the answer
                // to kelgan_id.
                while (true) {
                    try {
                        if (tugadi) {
                            // When Splash.isOnline returns false, the task stops with "inter",
                            // which onPostExecute shows as a weak or missing internet connection.
                            if (Splash.isOnline(context)) {
                                String url_2 = "";
                                try {
                                    url_2 = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(kelgan_id);
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, context);
                                }
                                String natija = "";
                                try {
                                    natija = Splash.downloadText(url_2);
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, context);
                                }
                                // A null reply or one equal to "no" or "no_c" falls through to the
                                // 500 ms sleep and the next poll; any other reply skips the sleep
                                // through the continue below.
                                if (natija != null) {
                                    if (natija.equals("no") || natija.equals("no_c")) {
                                    } else {
                                        try {
                                            // "0" and "1" are interim states that only update the
                                            // progress text; any other reply is parsed as the
                                            // final data.
                                            if (natija.equals("0")) {
                                                publishProgress("Сервер қабул қиляпти...");
                                            } else if (natija.equals("1")) {
                                                publishProgress("Сервердан маълумот келмоқда...");
                                            } else {
                                                // The data is split into records on '^' and each
                                                // record into fields on '~'; records that are empty
                                                // or exactly "0" are skipped.
                                                List<String> Kelgan_list = Arrays.asList(natija.split("\\^"));
                                                if (Kelgan_list.size() > 0) {
                                                    for (int a = 0; a < Kelgan_list.size(); a++) {
                                                        String element = Kelgan_list.get(a);
                                                        try {
                                                            if (!element.equals("") && !element.equals("0")) {
                                                                List<String> figureList = Arrays.asList(element.split("~"));
                                                                // A record needs at least 11 fields (indexes 0 to
                                                                // 10); shorter records are dropped without a log
                                                                // entry. For example "5~A~12~3~S~1
                                                                // 200,5~9~B~4,5~1,2~T" has 11 fields and is kept.
                                                                if (figureList.size() > 10) {
                                                                    String stanok_id = figureList.get(0);
                                                                    // Single and double quotes in the names are replaced
                                                                    // with a backtick before the names are stored and
                                                                    // shown.
                                                                    String stanok_nomi = figureList.get(1).replace("'", "`").replace("\"", "`");
                                                                    String stanok_kilosi = figureList.get(2);
                                                                    String shrup_id = figureList.get(3);
                                                                    String shrup_nomi = figureList.get(4).replace("'", "`").replace("\"", "`");
                                                                    // Spaces are removed and commas turned into dots in
                                                                    // the numeric fields, so "1 200,5" becomes "1200.5";
                                                                    // an empty value after this step is set to "0"
                                                                    // further down.
                                                                    String shrup_gram = figureList.get(5).replace(" ", "").replace(",", ".");
                                                                    String bunker_id = figureList.get(6);
                                                                    String bunker_nomi = figureList.get(7).replace("'", "`").replace("\"", "`");
                                                                    String bunker_ostatka = figureList.get(8).replace(" ", "").replace(",", ".");
                                                                    String bunker_tarasi = figureList.get(9).replace(" ", "").replace(",", ".");
                                                                    String bunker_vaqti = figureList.get(10);
                                                                    // The twelfth field is optional: with exactly 11
                                                                    // fields, get(11) throws, the exception is logged,
                                                                    // and konstanta keeps "0".
                                                                    String konstanta = "0";
                                                                    try {
                                                                        konstanta = figureList.get(11);
                                                                    } catch (Exception ex) {
                                                                        Splash.XATOLIK_YOZISH(ex, context);
                                                                    }
                                                                    try {
                                                                        if (shrup_gram.equals("")) {
                                                                            shrup_gram = "0";
                                                                        }
                                                                        if (bunker_ostatka.equals("")) {
                                                                            bunker_ostatka = "0";
                                                                        }
                                                                        if (bunker_tarasi.equals("")) {
                                                                            bunker_tarasi = "0";
                                                                        }

                                                                        // The constructor receives konstanta in fourth
                                                                        // position, ahead of the shrup fields, which is a
                                                                        // different order from the fields in the record.
                                                                        olingan_list.add(new Uch_band_stanok_list(stanok_id, stanok_nomi, stanok_kilosi, konstanta, shrup_id, shrup_nomi, shrup_gram, bunker_id, bunker_nomi, bunker_ostatka, bunker_tarasi, bunker_vaqti));
                                                                    } catch (Exception ex) {
                                                                        Splash.XATOLIK_YOZISH(ex, context);
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception ex) {
                                                            Splash.XATOLIK_YOZISH(ex, context);
                                                        }
                                                    }

                                                    // Returns "ok" once every record has been read, even
                                                    // if none passed the checks; in that case the picker
                                                    // opens with an empty grid.
                                                    return "ok";
                                                } else {
                                                    tugadi = false;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Splash.XATOLIK_YOZISH(ex, context);
                                        }
                                        // Server is answering: poll again without waiting
                                        continue;
                                    }
                                }
                            } else {
                                tugadi = false;
                                return "inter";
                            }
                        } else {
                            return "no";
                        }
                        // The wait applies only after a null, "no" or "no_c" poll reply; an
                        // exception here or anywhere in the pass ends the task with "no".
                        Thread.sleep(500);
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, context);
                        return "no";
                    }
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
            return "no";
        }

        /**
         * Runs on the UI thread with the text passed to publishProgress and shows it in the
         * progress dialog; dialog2 is set in onPreExecute before any progress can be published.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        /**
         * Always dismisses the progress dialog first, then picks the outcome: "ok" opens the
         * picker, "inter" reports the connection check, and anything else, including a user
         * cancel, shows the server Snackbar.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                try {
                    if (dialog2 != null) {
                        dialog2.dismiss();
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, context);
                }

                try {
                    if (s.equals("ok")) {
                        // Copies the parsed records into the adapter's list on the UI thread; the
                        // list was already cleared in onPreExecute, so this clear only matters if
                        // the list changed in between.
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
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // The adapter works directly on band_stanok_lists, so the next
                        // Stanok_olish run, which clears this list in onPreExecute, also changes
                        // what this adapter holds.
                        final Uch_band_stanok_adapter adapter = new Uch_band_stanok_adapter(context, R.layout.item_stanok_band, band_stanok_lists);
                        gridView.setAdapter(adapter);

                        // Picking an item fills the top card, computes the gross weight, and
                        // stores the item as tanlangan_band_stanok, which enables the clear,
                        // new-bunker and save actions.
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (adapter.getCount() > 0 && position >= 0) {
                                    Uch_band_stanok_list list = adapter.getItem(position);

                                    txt_stanok.setText(list.getStanok_nomi());
                                    txt_shrup.setText(list.getShrup_nomi());
                                    txt_bunker.setText(list.getBunker_nomi());

                                    // Normalises the remainder and tare the same way as the parser
                                    // ("4,5" becomes "4.5", "" becomes "0") before parsing; a
                                    // value that still fails to parse is logged and counts as 0.
                                    String qoldiq = list.getBunker_ostatka().replace(" ", "").replace(",", ".");
                                    String tarasi = list.getBunker_tarasi().replace(" ", "").replace(",", ".");
                                    if (qoldiq.equals("")) {
                                        qoldiq = "0";
                                    }
                                    if (tarasi.equals("")) {
                                        tarasi = "0";
                                    }

                                    double qoldi = 0;
                                    double tara = 0;
                                    try {
                                        qoldi = Double.parseDouble(qoldiq.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception ex) {
                                        Splash.XATOLIK_YOZISH(ex, shu_context);
                                    }
                                    try {
                                        tara = Double.parseDouble(tarasi.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception ex) {
                                        Splash.XATOLIK_YOZISH(ex, shu_context);
                                    }

                                    txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getBunker_ostatka().replace(" ", "").replace(",", "."))));

                                    // Gross weight shown is remainder plus tare: "12.5" and "1.25"
                                    // give 13.75, formatted as "13.75"; the comma replacement
                                    // covers locales where the formatter writes "13,75".
                                    txt_bunker_brutto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(formatter.format(qoldi + tara).replace(" ", "").replace(",", "."))));

                                    txt_bunker_vaqti.setText(list.getBunker_vaqti());
                                    txt_bunker_tarasi.setText(list.getBunker_tarasi());

                                    txt_stanok_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getStanok_qoldiq().replace(" ", "").replace(",", "."))));

                                    // When the newly picked entry has a different shrup id from
                                    // the previous one, the chosen new bunker is reset, because
                                    // the bunker list is requested per shrup id and the old choice
                                    // may not belong to the new entry. On the first pick, or for
                                    // the same shrup id, the new bunker is kept.
                                    if (tanlangan_band_stanok != null && !tanlangan_band_stanok.getShrup_id().equals(list.getShrup_id())) {
                                        yangi_bunker_id = "";
                                        yangi_bunker_nomi = "";
                                        yangi_bunker_ostatka = "";
                                        yangi_bunker_tarasi = "";
                                        bunker_seh_kodi = "";
                                        txt_bunker_yangi.setText("");
                                        txt_bunker_qoldiq_yangi.setText("");
                                        txt_bunker_brutto_yangi.setText("");
                                        txt_bunker_vaqti_yangi.setText("");
                                        txt_bunker_tarasi_yangi.setText("");
                                    }
                                    // Assigned after the comparison above, so the check compares
                                    // the new entry with the previous one.
                                    tanlangan_band_stanok = list;

                                    dialog.dismiss();
                                }
                            }
                        });

                        final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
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
                        TextWatcher watcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Same rule as the operator search: a trailing space does not
                                // trigger filtering, and the filter text is trimmed.
                                if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                                    adapter.getFilter().filter(s.toString().trim());
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        };
                        edt_search.addTextChangedListener(watcher);

                        dialog.show();
                    } else if (s.equals("inter")) {
                        // "inter" is returned only when Splash.isOnline reports false during
                        // polling.
                        Snackbar snackbar_1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar_1.show();
                    } else {
                        Snackbar snackbar_1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar_1.show();
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, context);
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }
    }

    /**
     * Posts the bunker swap as a form request and, when the server replies with a usable value,
     * records it locally and finishes the activity; it reads the outer selection fields when
     * doInBackground runs, not when it is constructed.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        /**
         * Set false by the cancel listener; this task's doInBackground does not read it, so
         * cancelling the dialog does not stop the upload.
         */
        volatile boolean tugadi = true;

        /**
         * bolim and jarayon hold the same texts as the locals in the save handler and are sent as
         * form fields and stored in the history row; doc_vaqti is filled from the server reply.
         */
        String jarayon = "Бункер алмаштириш", bolim = "Резба", malumot = "", doc_vaqti = "";

        String izox = "";

        Context context;

        /**
         * izox is the trimmed note and malumot the plain-text summary built in the save handler.
         */
        Saqlash_jonat(Context context, String izox, String malumot) {
            this.context = context;
            this.izox = izox;
            this.malumot = malumot;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // This progress dialog is created with false, unlike the fetch tasks' dialogs,
                // which are created with true.
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String sorov = "";
            try {
                // Request layout: "33_4^" followed by eleven '|'-separated fields: smena, user id,
                // stanok id, stanok remainder, shrup id, old bunker id, old bunker remainder, new
                // bunker id, new bunker remainder, operator id, note. Pipes in the note become
                // spaces so the note cannot add an extra field; for example smena "2" and user "7"
                // give "33_4^2|7|...".
                sorov = "33_4^" + qaysi_smena + "|" + user_id + "|" +
                        tanlangan_band_stanok.getStanok_id() + "|" + tanlangan_band_stanok.getStanok_qoldiq() + "|" +
                        tanlangan_band_stanok.getShrup_id() + "|" +
                        tanlangan_band_stanok.getBunker_id() + "|" + tanlangan_band_stanok.getBunker_ostatka() + "|" +
                        yangi_bunker_id + "|" + yangi_bunker_ostatka + "|" + tanlangan_operator_id + "|" + izox.replace("|", " ");
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
                return "no";
            }
            try {
                // The server address is Splash.getBaseUrl() followed by two q_r_l_c values; the
                // fields are sent as a UTF-8 form-encoded POST body.
                String pass_yuborish = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(pass_yuborish);
                // The explicit "UTF-8" keeps the Cyrillic labels in malumot and the names intact;
                // the form entity's default charset would not encode them.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response;

                // BasicResponseHandler returns the body as a string and throws for a status of 300
                // or higher; that exception is caught below and turns into "no".
                try {
                    response = httpclient.execute(httppost, responseHandler);
                } finally {
                    // Shutting down the connection manager in finally releases the connection
                    // whether the request succeeded or threw.
                    httpclient.getConnectionManager().shutdown();
                }

                // Any non-empty reply other than "no" or "no_c" counts as success, and that reply
                // text is kept as the document time stored in the history row.
                if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
                    doc_vaqti = response;

                    return "ok";
                } else
                    return "no";
            } catch (Exception ex) {
                try {
                    Splash.XATOLIK_YOZISH(ex, context);
                    return "no";
                } catch (Exception ex_1) {
                    Splash.XATOLIK_YOZISH(ex_1, context);
                }
            }
            return "no";
        }

        /**
         * On "ok" it records and closes; this doInBackground returns only "ok" or "no", so every
         * failure shows the server Snackbar and the screen stays open for another try.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                try {
                    if (dialog2 != null) {
                        dialog2.dismiss();
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, context);
                }

                try {
                    if (s.equals("ok")) {
                        // Runs on the UI thread after a successful post, before the local history
                        // insert.
                        Splash.Doc_saqlandi(malumot);

                        // The history row is written between Splash.Mal_ulanish and
                        // Splash.Mal_uzish, and an insert failure is logged without blocking the
                        // success message or finish().
                        Splash.Mal_ulanish(context);
                        // The six placeholders match, in order, the values passed to
                        // tarix_qoshish; the Id column gets NULL.
                        String qwery = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                        try {
                            Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, qwery);
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, context);
                        }
                        Splash.Mal_uzish();

                        // The application context keeps the toast independent of the activity that
                        // finish() closes right after.
                        Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();

                        finish();
                    } else if (s.equals("inter")) {
                        Snackbar snackbar_1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar_1.show();
                    } else {
                        Snackbar snackbar_1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar_1.show();
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, context);
                }

            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }
    }


    /**
     * Loads the bunkers for the chosen entry's shrup id with the same request-id-then-poll
     * exchange as Stanok_olish, sums their remainders, and opens a picker whose click stores the
     * new bunker in the yangi_bunker_* fields.
     */
    private class Bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Bunker_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        /**
         * Running total of all parsed remainders, shown at the top of the picker; it starts at 0
         * for each new task instance.
         */
        double jami_kilo = 0;
        Context context;

        Bunker_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;

                // Cleared now, refilled in onPostExecute. The picker adapter is built on this
                // list.
                Rezba_bunker_almashtirish.this.bunker_lists.clear();

                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String kelgan_yozuv, kelgan_id;
            String url = "";
            // Requires one argument; with no argument params[0] throws outside any try block and
            // the task fails.
            String malumot = params[0];
            try {
                // "0" requests sorov_turi=3_4 with the shrup id alone; any other value requests
                // sorov_turi=3_4_1 with "shrupId^value", where only the value is URL-encoded.
                if (malumot.equals("0")) {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=3_4" + "&sorov_izox=" + tanlangan_band_stanok.getShrup_id();
                } else {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=3_4_1" + "&sorov_izox=" + tanlangan_band_stanok.getShrup_id() + "^" + Splash.encodeUrlParam(malumot);
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
                return "no";
            }
            try {
                kelgan_yozuv = "";
                try {
                    kelgan_yozuv = Splash.downloadText(url);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, context);
                }
                if (kelgan_yozuv != null) {
                    // Same handling as the stanok request: an empty, "no" or "no_c" reply, or a
                    // failed download, ends the task with "no" before polling starts.
                    if (kelgan_yozuv.equals("") || kelgan_yozuv.equals("no_c") || kelgan_yozuv.equals("no")) {
                        return "no";
                    } else {
                        kelgan_id = kelgan_yozuv;

                        publishProgress("Маълумот жўнатилди...");
                    }
                } else {
                    return "no";
                }

                while (true) {
                    try {
                        if (tugadi) {
                            if (Splash.isOnline(context)) {
                                String url_2 = "";
                                try {
                                    url_2 = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(kelgan_id);
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, context);
                                }
                                String natija = "";
                                try {
                                    natija = Splash.downloadText(url_2);
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, context);
                                }
                                if (natija != null) {
                                    if (natija.equals("no") || natija.equals("no_c")) {
                                    } else {
                                        try {
                                            if (natija.equals("0")) {
                                                publishProgress("Сервер қабул қиляпти...");
                                            } else if (natija.equals("1")) {
                                                publishProgress("Сервердан маълумот келмоқда...");
                                            } else {
                                                List<String> Kelgan_list = Arrays.asList(natija.split("\\^"));
                                                if (Kelgan_list.size() > 0) {
                                                    for (int a = 0; a < Kelgan_list.size(); a++) {
                                                        String element = Kelgan_list.get(a);
                                                        try {
                                                            // Records are split on '^' and fields on '~' as in
                                                            // Stanok_olish, but a bunker record needs only 5
                                                            // fields.
                                                            if (!element.equals("") && !element.equals("0")) {
                                                                List<String> figureList = Arrays.asList(element.split("~"));
                                                                if (figureList.size() > 4) {
                                                                    String id = figureList.get(0);
                                                                    String nomi = figureList.get(1).replace("'", "`").replace("\"", "`");
                                                                    String qoldiq = figureList.get(2);
                                                                    String tarasi = figureList.get(3);
                                                                    String vaqti = figureList.get(4);
                                                                    // The sixth field is optional and checked by size,
                                                                    // so a five-field record gets an empty sehi instead
                                                                    // of throwing.
                                                                    String sehi = figureList.size() > 5 ? figureList.get(5) : "";

                                                                    if (qoldiq.equals("")) {
                                                                        qoldiq = "0";
                                                                    }

                                                                    try {
                                                                        // Whitespace is removed and a comma turned into a
                                                                        // dot before parsing: "4,5" and "10" add 14.5 to the
                                                                        // total. A remainder that still fails to parse is
                                                                        // logged and left out of the total, but the record
                                                                        // is still added below.
                                                                        jami_kilo += Double.parseDouble(qoldiq.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                                                                    } catch (Exception ex) {
                                                                        Splash.XATOLIK_YOZISH(ex, context);
                                                                    }

                                                                    try {
                                                                        // Each record takes the shrup name of the stanok
                                                                        // entry selected at the moment this background pass
                                                                        // runs.
                                                                        olingan_list.add(new Bunker_list(id, nomi, qoldiq, tarasi, vaqti, tanlangan_band_stanok.getShrup_nomi(), sehi));
                                                                    } catch (Exception ex) {
                                                                        Splash.XATOLIK_YOZISH(ex, context);
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception ex) {
                                                            Splash.XATOLIK_YOZISH(ex, context);
                                                        }
                                                    }

                                                    // As in Stanok_olish, "ok" is returned after the
                                                    // loop whether or not any record was accepted, so
                                                    // the picker may open empty with a total of 0.
                                                    return "ok";
                                                } else {
                                                    tugadi = false;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Splash.XATOLIK_YOZISH(ex, context);
                                        }
                                        // Server is answering: poll again without waiting
                                        continue;
                                    }
                                }
                            } else {
                                tugadi = false;
                                return "inter";
                            }
                        } else {
                            return "no";
                        }
                        Thread.sleep(500);
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, context);
                        return "no";
                    }
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
            return "no";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                try {
                    if (dialog2 != null) {
                        dialog2.dismiss();
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, context);
                }

                try {
                    // The picker shows the whole list with the total from jami_kilo; an item click
                    // copies its name and weights into the new-bunker card and fields.
                    if (s.equals("ok")) {
                        bunker_lists.clear();
                        bunker_lists.addAll(olingan_list);
                        final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_bunker);

                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(true);

                        ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                        GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
                        TextView txt_jami_kilo = (TextView) dialog.findViewById(R.id.txt_jami_kilo);

                        // The total goes through the "#.###" formatter before Decimal_formatter,
                        // so 14.5 is passed on as "14.5" and 10.0 as "10".
                        txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));

                        btn_ortga.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // Like the stanok picker, this adapter wraps the shared bunker_lists,
                        // which the next Bunker_olish run clears in onPreExecute.
                        final Bunker_adapter adapter = new Bunker_adapter(shu_context, R.layout.item_bunker_bosh, bunker_lists);
                        gridView.setAdapter(adapter);

                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (adapter.getCount() > 0 && position >= 0) {
                                    Bunker_list list = adapter.getItem(position);

                                    txt_bunker_yangi.setText(list.getNomi());

                                    // The same normalisation as the stanok picker: remainder and
                                    // tare default to 0 when empty or unparsable, and the gross
                                    // shown is their sum.
                                    String qoldiq = list.getQoldiq().replace(" ", "").replace(",", ".");
                                    String tarasi = list.getTarasi().replace(" ", "").replace(",", ".");
                                    if (qoldiq.equals("")) {
                                        qoldiq = "0";
                                    }
                                    if (tarasi.equals("")) {
                                        tarasi = "0";
                                    }

                                    double qoldi = 0;
                                    double tara = 0;
                                    try {
                                        qoldi = Double.parseDouble(qoldiq.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception ex) {
                                        Splash.XATOLIK_YOZISH(ex, shu_context);
                                    }
                                    try {
                                        tara = Double.parseDouble(tarasi.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception ex) {
                                        Splash.XATOLIK_YOZISH(ex, shu_context);
                                    }

                                    txt_bunker_qoldiq_yangi.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ", "").replace(",", "."))));
                                    txt_bunker_brutto_yangi.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(formatter.format(qoldi + tara).replace(" ", "").replace(",", "."))));

                                    txt_bunker_vaqti_yangi.setText(list.getVaqti());
                                    txt_bunker_tarasi_yangi.setText(list.getTarasi());

                                    // yangi_bunker_ostatka keeps the raw remainder from the
                                    // record, not the normalised one, so Saqlash_jonat sends it
                                    // exactly as the server returned it.
                                    yangi_bunker_id = list.getId();
                                    yangi_bunker_nomi = list.getNomi();
                                    yangi_bunker_tarasi = list.getTarasi();
                                    yangi_bunker_ostatka = list.getQoldiq();
                                    // bunker_seh_kodi is stored here and reset on a shrup change,
                                    // but Saqlash_jonat does not include it in the request.
                                    bunker_seh_kodi = list.getSeh_qodi();

                                    dialog.dismiss();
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
                                }
                                return false;
                            }
                        });
                        TextWatcher watcher = new TextWatcher() {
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
                        };
                        edt_search.addTextChangedListener(watcher);

                        dialog.show();
                    } else if (s.equals("inter")) {
                        // This Snackbar is anchored on btn_bunker_yangi, while the other messages
                        // in this class are anchored on btn_ortga.
                        Snackbar snackbar_1 = Snackbar.make(btn_bunker_yangi, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar_1.show();
                    } else {
                        Snackbar snackbar_1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar_1.show();
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, context);
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }
    }
}
