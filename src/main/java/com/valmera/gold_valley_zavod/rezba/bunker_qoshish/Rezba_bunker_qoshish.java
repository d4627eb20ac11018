/*
 * Records that a new bunker was added to a machine. The user picks a machine from a list fetched
 * from the server, optionally a new bunker for that machine's shrup, an operator from the local
 * database, a shift and a note, then saves. Stanok_olish and Bunker_olish each send one request
 * that returns a request id, then poll a second URL until the server returns rows separated by '^'
 * with fields separated by '~'; those rows fill band_stanok_lists or bunker_lists and open a
 * picker dialog. Each choice is kept in an activity field, and the save button checks these fields
 * before Saqlash_jonat posts them as one '|'-joined string. A machine must be chosen before a
 * bunker can be picked or cleared; after a successful save the record goes into local history and
 * the screen closes.
 */
package com.valmera.gold_valley_zavod.rezba.bunker_qoshish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Rezba_bunker_qoshish extends AppCompatActivity {
    /**
     * The activity itself, used as the Context for dialogs, snackbars, database access and all
     * three background tasks.
     */
    Activity shu_context;
    /**
     * Stays null until onCreate runs; dispatchTouchEvent relies on it being created there before
     * any touch arrives.
     */
    private SwipeBackController swipeBackController = null;
    /**
     * Used only to format the bunker total in the bunker picker: at most three decimals and no
     * trailing zeros, so 19.5 shows as "19.5" and 2.0 shows as "2".
     */
    DecimalFormat formatter;

    CardView btn_bunker_yangi, btn_shrup, btn_stanok, btn_operator;
    FButton btn_saqlash;
    TextView txt_bunker_yangi, txt_bunker_yangi_vaqti, txt_bunker_yangi_qoldiq;
    TextView txt_shrup, txt_stanok, txt_bunker_vaqti, txt_bunker_qoldiq;
    ImageView btn_ortga, btn_bunker_clear;
    EditText edt_izox;
    TextView txt_bunker, txt_stanok_qoldiq, txt_operator;
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;

    /**
     * An empty id means no operator is chosen, and the save button refuses to send in that case;
     * the name goes only into the text summaries.
     */
    String tanlangan_operator_id = "", tanlangan_operator_nomi = "";
    /**
     * Backs the machine picker's adapter. Stanok_olish clears it as it starts and refills it only
     * when the fetch returns "ok", so after a failed fetch it stays empty.
     */
    final ArrayList<Uch_band_stanok_list> band_stanok_lists = new ArrayList<>();
    /**
     * Stays null until a row is tapped in the machine picker. Null blocks bunker picking, bunker
     * clearing and saving, and the non-null value supplies the machine, shrup and current-bunker
     * fields of the save request.
     */
    Uch_band_stanok_list tanlangan_band_stanok = null;

    /**
     * Backs the bunker picker's adapter. Bunker_olish clears it when it starts and copies its own
     * results in only on "ok".
     */
    final ArrayList<Bunker_list> bunker_lists = new ArrayList<>();
    /**
     * Describes the new bunker picked in the bunker dialog. All five fields are empty when no
     * bunker is picked, after the clear button, or after the machine changes to one with a
     * different shrup.
     */
    String yangi_bunker_id = "", yangi_bunker_nomi = "", yangi_bunker_sehi = "";
    String yangi_bunker_ostatka = "", yangi_bunker_tarasi = "";

    /**
     * Holds "1", "2" or "3" from the shift buttons; an empty string means no shift is chosen and
     * blocks saving.
     */
    String qaysi_smena = "";

    /**
     * Reloaded from shared preferences on every onResume; user_id goes into every server URL and
     * into the save request, and user_fio into the POST and the history row.
     */
    String user_id = "", user_fio = "";

    /**
     * The swipe controller sees each touch first; when it reports the event as handled, the event
     * is consumed here and never reaches the views below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (swipeBackController.processEvent(event) == true)
        {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.activity_rezba_bunker_qoshish);

        shu_context = this;
        swipeBackController = new SwipeBackController(this);
        formatter = new DecimalFormat("#.###");

        btn_bunker_yangi = (CardView) findViewById(R.id.btn_bunker_yangi);
        txt_bunker_yangi = (TextView) findViewById(R.id.txt_bunker_yangi);
        txt_bunker_yangi_qoldiq = (TextView) findViewById(R.id.txt_bunker_yangi_qoldiq);
        txt_bunker_yangi_vaqti = (TextView) findViewById(R.id.txt_bunker_yangi_vaqti);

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

        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);
        edt_izox = (EditText) findViewById(R.id.edt_izox);
        // Enter only hides the keyboard; returning true consumes the key-down, so the note field
        // does not act on the Enter press itself.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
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

        // Builds a new operator picker on every tap from the local database, so the list reflects
        // the table as it is at that moment.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                // Only rows whose liniya_id equals the literal '4' are listed; column 0 is read as
                // the id and column 1 as the display name.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '4'";

                // The query runs between Splash.Mal_ulanish and Splash.Mal_uzish, and the cursor
                // is closed before Mal_uzish is called.
                Splash.Mal_ulanish(shu_context);
                Cursor c = Splash.databaseHelper.getData(sql);
                // moveToFirst is called only when rows exist, because the do-while reads a row
                // before checking moveToNext. With zero rows the list stays empty and the dialog
                // opens with no entries.
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        String Id = c.getString(0);
                        String nomi = c.getString(1);

                        pressroyh_lists.add(new Press_royh_list(Id, nomi));

                    } while (c.moveToNext());
                }
                if (c != null) { c.close(); }
                Splash.Mal_uzish();

                // The adapter was attached while the list was still empty, so it must be told
                // about the rows added since then.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The item is taken from the adapter rather than from pressroyh_lists,
                        // since the search box may have narrowed what the adapter shows.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = (Press_royh_list) adapter.getItem(position);

                            txt_operator.setText(list.getNomi());
                            // Setting the id is what lets the save check pass; the label and the
                            // name only serve display and the summaries.
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_nomi = list.getNomi();

                            dialog.dismiss();
                        }
                    }
                });

                final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);

                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                        // a trailing space does not refilter
                        if (s.length() > 0 && s.toString().substring(s.length() - 1).equals(" ")) {

                        } else {
                            // The filter gets the trimmed text, so "ab" and " ab" narrow the list
                            // the same way.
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

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three shift buttons act as one radio group: each tap highlights its own background,
        // resets the other two and overwrites qaysi_smena.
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

        // Fetches the machine list from the server; the picker opens only if the fetch returns
        // "ok".
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish load = new Stanok_olish(shu_context);

                    // On Honeycomb and later, the thread-pool executor lets this fetch run
                    // alongside other AsyncTasks, such as the update check started in onResume,
                    // instead of waiting behind them on the default serial executor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        load.execute();
                    }
                } catch (Exception er) {
                    // Any error while creating or starting the task is only logged, and no dialog
                    // appears.
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        // Clearing the new bunker needs a chosen machine; without one the user gets the same
        // vibrate, shake and snackbar warning as elsewhere.
        btn_bunker_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vibration and the shake run in separate try blocks, so a device without a
                // usable vibrator still shows the shake and the message.
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vb.hasVibrator()) {
                            vb.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    // After the reset the labels show placeholders and id, nomi, ostatka, tarasi
                    // and sehi are empty, so a later save sends empty new-bunker fields.
                    txt_bunker_yangi.setText("Танланг");
                    txt_bunker_yangi_qoldiq.setText("0");
                    txt_bunker_yangi_vaqti.setText("00:00:00 00.00.0000");

                    yangi_bunker_id = "";
                    yangi_bunker_nomi = "";
                    yangi_bunker_ostatka = "";
                    yangi_bunker_tarasi = "";
                    yangi_bunker_sehi = "";
                }
            }
        });

        // Checks run in a fixed order (machine, then operator, then shift), and only the first
        // missing item is flagged; nothing is sent until all three are set. A new bunker is not
        // required here.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vb.hasVibrator()) {
                            vb.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vb.hasVibrator()) {
                            vb.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        // The shake is applied to the operator card, which points the user at the
                        // field that is missing.
                        btn_operator.startAnimation(shake);

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (qaysi_smena.equals("")) {
                    try {
                        Vibrator vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vb.hasVibrator()) {
                            vb.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        // btn_smena is the container around the three shift buttons, so the whole
                        // group shakes.
                        btn_smena.startAnimation(shake);

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    try {
                        // The trimmed note goes into both summaries and into the '|'-separated
                        // save request.
                        String izox = edt_izox.getText().toString().trim();
                        String jarayon = "Бункер қўшиш";
                        String bolim = "Резба";
                        // This plain-text summary has twelve placeholders filled in order:
                        // machine, shrup, machine remainder and current bunker with its remainder
                        // and tare, then the new bunker with its remainder and tare, then shift,
                        // operator and note. It is posted as the malumot field and saved to local
                        // history.
                        String malumot = String.format("Станок -> %s\nШруп -> %s\nСтанок Қолдиқ -> %s кг\nБункер -> %s" +
                                "\nБункер қолдиғи -> %s кг\nБункер тараси -> %s кг\nҚўшилган бункер -> %s" +
                                "\nБункер қолдиғи -> %s кг\nБункер тараси -> %s кг" +
                                "\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                                tanlangan_band_stanok.getStanok_nomi(),
                                tanlangan_band_stanok.getShrup_nomi(),
                                tanlangan_band_stanok.getStanok_qoldiq(),
                                tanlangan_band_stanok.getBunker_nomi(),
                                tanlangan_band_stanok.getBunker_ostatka(),
                                tanlangan_band_stanok.getBunker_tarasi(),
                                yangi_bunker_nomi,
                                yangi_bunker_ostatka,
                                yangi_bunker_tarasi,
                                qaysi_smena, tanlangan_operator_nomi, izox);

                        // "-&gt;" is the escaped '>' for the HTML summary, which is passed to
                        // Splash.Saqlash_dialog2.
                        String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br />" +
                                        "<strong>Бункер -&gt;</strong> %s" +
                                        "<br /><strong>Бункер қолдиғи -&gt;</strong> %s кг" +
                                        "<br /><strong>Қўшилган бункер -&gt;</strong> %s" +
                                        "<br /><strong>Бункер қолдиғи -&gt;</strong> %s кг" +
                                        "<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                                tanlangan_band_stanok.getStanok_nomi(),
                                tanlangan_band_stanok.getBunker_nomi(),
                                tanlangan_band_stanok.getBunker_ostatka(),
                                yangi_bunker_nomi,
                                yangi_bunker_ostatka, qaysi_smena, tanlangan_operator_nomi, izox);

                        // The save task is created but not started here; it is handed to
                        // Splash.Saqlash_dialog2 together with the HTML summary.
                        Saqlash_jonat jonat = new Saqlash_jonat(shu_context, izox, malumot);
                        Splash.Saqlash_dialog2(shu_context, jonat, bolim, user_fio, jarayon,
                                html_malumot);

                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
            }
        });

        // A bunker list can only be requested for a chosen machine, because Bunker_olish builds
        // its query from that machine's shrup id.
        btn_bunker_yangi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vb.hasVibrator()) {
                            vb.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    try {
                        // Bunker_olish reads strings[0] in doInBackground, so whatever starts this
                        // task must pass at least one argument.
                        Bunker_olish b_olish = new Bunker_olish(shu_context);
                        Splash.Show_bunker_dialog(shu_context, b_olish);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The user id and name are read again on every resume, so values changed in
            // preferences while this screen was paused apply to the next request.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // An update check task is started on each resume, not only the first time the screen
            // opens.
            Splash.Check_update check_update = new Splash.Check_update(shu_context);
            check_update.execute();
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Fetches the list of machines. It sends one request to get a request id, then polls a second
     * URL with that id until rows arrive, the user cancels, or the device goes offline.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Filled on the background thread and copied into band_stanok_lists only in onPostExecute,
         * which runs on the UI thread, so the list behind the adapter never changes off that
         * thread.
         */
        final ArrayList<Uch_band_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        /**
         * The cancel listener writes this flag on the UI thread while the polling loop reads it on
         * the worker thread; volatile makes the write visible to the loop.
         */
        volatile boolean tugadi = true;

        Stanok_olish (Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;

                // The shared list is emptied as soon as the fetch starts. tanlangan_band_stanok is
                // a separate reference, so the machine already chosen survives even if the fetch
                // fails.
                band_stanok_lists.clear();

                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog only sets the flag to false; the loop sees it at
                // the top of its next pass and returns "no".
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // First request: a literal sorov_turi and an empty sorov_izox. The reply is
                // expected to be a request id for the polling URL below.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?"
                        + "user_id=" + Splash.encodeUrlParam(user_id) + "&"
                        + "sorov_turi=3_3&"
                        + "sorov_izox=";
                String sorov_id = "";

                // If Splash.downloadText throws, sorov_id stays "" and the check below returns "no".
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }

                // A null, empty, "no" or "no_c" reply ends the task with "no" before any polling
                // begins.
                if (sorov_id == null) {
                    return "no";
                } else {
                    if (sorov_id.equals("")) {
                        return "no";
                    } if (sorov_id.equals("no_c")) {
                        return "no";
                    } if (sorov_id.equals("no")) {
                        return "no";
                    }

                    publishProgress("Маълумот жўнатилди...");

                    // Polls until it returns. Each pass first checks for cancellation and then for
                    // connectivity, before it downloads the answer for sorov_id.
                    while (true) {
                        if (tugadi) {
                            // When Splash.isOnline(context) is false, polling stops and the result
                            // is "inter", which shows the internet message.
                            if (Splash.isOnline(context)) {
                                String url_scan = "";

                                try {
                                    url_scan = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?"
                                            + "user_id=" + Splash.encodeUrlParam(user_id) + "&"
                                            + "sorov_id=" + Splash.encodeUrlParam(sorov_id);
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }

                                String malumotlar = "";
                                try {
                                    malumotlar = Splash.downloadText(url_scan);
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }

                                // A null, "no" or "no_c" poll reply falls through to the 500 ms
                                // sleep and is retried. "0" and "1" only update the progress text
                                // and jump straight to the next request without sleeping.
                                if (malumotlar == null) {
                                } else if (malumotlar.equals("no")) {
                                } else if (malumotlar.equals("no_c")) {
                                } else if (malumotlar.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                    continue;
                                } else if (malumotlar.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                    continue;
                                } else {
                                    // Any other reply is treated as data. For example, "r1^r2"
                                    // gives two rows. A reply made only of '^' characters splits
                                    // to an empty list, which goes to the branch that stops
                                    // polling, while an empty reply splits to one empty row and
                                    // ends as "ok" with nothing parsed.
                                    List<String> list_0 = Arrays.asList(malumotlar.split("\\^"));

                                    if (list_0.size() > 0) {
                                        for (int i = 0; i < list_0.size(); i++) {
                                            try {
                                                String mal_0 = list_0.get(i);

                                                if (mal_0.equals("")) {
                                                } else {
                                                    // Rows that are empty or exactly "0" are skipped
                                                    // without adding anything.
                                                    if (mal_0.equals("0")) {
                                                    } else {
                                                        List<String> mal = Arrays.asList(mal_0.split("~"));
                                                        // At least eleven '~' fields are needed (indices 0
                                                        // to 10), and shorter rows are dropped. The order is
                                                        // machine id, name and kilos; shrup id, name and
                                                        // grams; bunker id, name, remainder, tare and time;
                                                        // then an optional twelfth field.
                                                        if (mal.size() > 10) {
                                                            String stanok_id = mal.get(0);
                                                            // Single and double quotes in names become
                                                            // backticks, so later string building and display
                                                            // never carry quote characters.
                                                            String stanok_nomi = mal.get(1).replace("'", "`").replace("\"", "`");
                                                            String stanok_kilosi = mal.get(2);
                                                            String shrup_id = mal.get(3);
                                                            String shrup_nomi = mal.get(4).replace("'", "`").replace("\"", "`");
                                                            // Numeric fields lose spaces and use '.' as the
                                                            // decimal mark, so "1 234,5" becomes "1234.5".
                                                            String shrup_gram = mal.get(5).replace(" ", "").replace(",", ".");
                                                            String bunker_id = mal.get(6);
                                                            String bunker_nomi = mal.get(7).replace("'", "`").replace("\"", "`");
                                                            String bunker_ostatka = mal.get(8).replace(" ", "").replace(",", ".");
                                                            String bunker_tarasi = mal.get(9).replace(" ", "").replace(",", ".");
                                                            String bunker_vaqti = mal.get(10);
                                                            String konstanta = "0";
                                                            try {
                                                                // With exactly eleven fields this index throws; the
                                                                // error is logged and konstanta keeps its default
                                                                // "0".
                                                                konstanta = mal.get(11);
                                                            } catch (Exception er) {
                                                                Splash.XATOLIK_YOZISH(er, context);
                                                            }

                                                            // Numeric fields left empty after cleanup become
                                                            // "0", so later formatting always gets a number.
                                                            if (shrup_gram.equals("")) { shrup_gram = "0"; }
                                                            if (bunker_ostatka.equals("")) { bunker_ostatka = "0"; }
                                                            if (bunker_tarasi.equals("")) { bunker_tarasi = "0"; }

                                                            // konstanta is read last from the row but is passed
                                                            // as the fourth constructor argument, right after
                                                            // the machine kilos.
                                                            olingan_list.add(new Uch_band_stanok_list(stanok_id, stanok_nomi, stanok_kilosi,
                                                                    konstanta, shrup_id, shrup_nomi, shrup_gram, bunker_id, bunker_nomi,
                                                                    bunker_ostatka, bunker_tarasi, bunker_vaqti));
                                                        }
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er, context);
                                            }
                                        }
                                        // The first data reply ends polling with "ok", however
                                        // many rows were actually parsed.
                                        return "ok";
                                    }
                                    // Reached only when the split produced no pieces. Clearing the
                                    // flag makes the next pass return "no".
                                    tugadi = false;
                                    continue;
                                }
                                // Polling pauses 500 ms only after null, "no" or "no_c" replies.
                                Thread.sleep(500);
                            } else {
                                // Going offline stops polling at once and maps to the internet
                                // message in onPostExecute.
                                tugadi = false;
                                return "inter";
                            }
                        } else {
                            return "no";
                        }
                    }
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            // Reached when an exception escapes the body; it is logged and the result is the
            // generic server message.
            return "no";
        }

        @Override
        protected void onProgressUpdate(String... t) {
            super.onProgressUpdate(t);
            // Runs on the UI thread and shows the latest status text in the progress dialog
            // created in onPreExecute.
            dialog2.set_Text(t[0]);
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is closed first, whatever the result, so it never stays on
                // screen after the task ends.
                if (dialog2 != null) { dialog2.dismiss(); }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }

            try {
                if (result.equals("ok")) {
                    // Copies the parsed rows into the shared list on the UI thread before the
                    // adapter below is built over it.
                    band_stanok_lists.clear();
                    band_stanok_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

                    final Uch_band_stanok_adapter adapter = new Uch_band_stanok_adapter(context, R.layout.item_stanok_band, band_stanok_lists);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Uch_band_stanok_list list = (Uch_band_stanok_list) adapter.getItem(position);

                                txt_stanok.setText(list.getStanok_nomi());
                                txt_shrup.setText(list.getShrup_nomi());
                                txt_bunker_vaqti.setText(list.getBunker_vaqti());
                                // Remainders are normalized again (spaces removed, comma to dot)
                                // before Decimal_formatter formats them, and a trailing space is
                                // appended for the label.
                                txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getBunker_ostatka().replace(" ", "").replace(",", "."))));
                                txt_stanok_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getStanok_qoldiq().replace(" ", "").replace(",", "."))));
                                txt_bunker.setText(list.getBunker_nomi());

                                // A new bunker picked earlier belongs to the previous machine's
                                // shrup, so it is cleared when the newly tapped machine has a
                                // different shrup id. On the very first choice (reference null) or
                                // with the same shrup, it is kept.
                                if (tanlangan_band_stanok != null && !tanlangan_band_stanok.getShrup_id().equals(list.getShrup_id())) {
                                    yangi_bunker_id = "";
                                    yangi_bunker_nomi = "";
                                    yangi_bunker_ostatka = "";
                                    yangi_bunker_tarasi = "";
                                    yangi_bunker_sehi = "";
                                    txt_bunker_yangi.setText("");
                                    txt_bunker_yangi_qoldiq.setText("");
                                    txt_bunker_yangi_vaqti.setText("");
                                }
                                // The machine reference is replaced only after the shrup
                                // comparison, because that comparison needs the previous value.
                                tanlangan_band_stanok = list;

                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {

                            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                            // a trailing space does not refilter
                            if (s.length() > 0 && s.toString().substring(s.length() - 1).equals(" ")) {

                            } else {
                                // The trimmed text is passed to the machine adapter's filter, so
                                // leading spaces do not change the match.
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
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

    /**
     * Fetches the bunkers for the chosen machine's shrup, using the same request-id-then-poll
     * exchange as Stanok_olish, and adds up their remainders.
     */
    private class Bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Bunker_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        /**
         * Sum of all parsed remainders, shown as the total at the top of the bunker dialog.
         */
        double jami_kilo = 0;

        Bunker_olish (Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;

                // Emptied when the fetch starts and refilled only on "ok", like the machine list.
                bunker_lists.clear();

                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String mal = strings[0];

            String url = "";

            try {
                // An argument of "0" sends just the shrup id. Any other argument is URL-encoded
                // and joined to the shrup id with '^' under a different sorov_turi.
                if (mal.equals("0")) {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?"
                            + "user_id=" + Splash.encodeUrlParam(user_id) + "&"
                            + "sorov_turi=3_1&"
                            + "sorov_izox=" + tanlangan_band_stanok.getShrup_id();
                } else {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?"
                            + "user_id=" + Splash.encodeUrlParam(user_id) + "&"
                            + "sorov_turi=3_1_1&"
                            + "sorov_izox=" + tanlangan_band_stanok.getShrup_id() + "^" + Splash.encodeUrlParam(mal);
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
                // If the URL cannot be built, for example when no machine is chosen, the task ends
                // with "no" without contacting the server.
                return "no";
            }

            String sorov_id = null;

            try {
                // Starts as an empty string so that an exception inside downloadText leaves ""
                // here, which the check below rejects as "no".
                sorov_id = "";
                sorov_id = Splash.downloadText(url);
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }

            try {
                if (sorov_id == null) {
                    return "no";
                } else {
                    if (sorov_id.equals("")) {
                        return "no";
                    } if (sorov_id.equals("no_c")) {
                        return "no";
                    } if (sorov_id.equals("no")) {
                        return "no";
                    }

                    publishProgress("Маълумот жўнатилди...");

                    while (true) {
                        if (tugadi) {
                            if (Splash.isOnline(context)) {
                                String url_scan = null;

                                try {
                                    // Starts empty so that a failure building the URL still leaves
                                    // a non-null string for downloadText.
                                    url_scan = "";
                                    url_scan = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?"
                                            + "user_id=" + Splash.encodeUrlParam(user_id) + "&"
                                            + "sorov_id=" + Splash.encodeUrlParam(sorov_id);
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }

                                String malumotlar = null;

                                try {
                                    malumotlar = "";
                                    malumotlar = Splash.downloadText(url_scan);
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }

                                // Same reply handling as the machine poll: null, "no" and "no_c"
                                // sleep and retry, while "0" and "1" only change the status text
                                // and poll again immediately.
                                if (malumotlar == null) {
                                } else if (malumotlar.equals("no")) {
                                } else if (malumotlar.equals("no_c")) {
                                } else if (malumotlar.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                    continue;
                                } else if (malumotlar.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                    continue;
                                } else {
                                    List<String> list_0 = Arrays.asList(malumotlar.split("\\^"));

                                    if (list_0.size() > 0) {
                                        for (int i = 0; i < list_0.size(); i++) {
                                            try {
                                                String mal_0 = list_0.get(i);

                                                if (mal_0.equals("")) {
                                                } else {
                                                    if (mal_0.equals("0")) {
                                                    } else {
                                                        List<String> list = Arrays.asList(mal_0.split("~"));
                                                        // At least five '~' fields are needed: id, name,
                                                        // remainder, tare and time. The workshop code is
                                                        // taken from index 7 only when eight or more fields
                                                        // exist, and is "" otherwise.
                                                        if (list.size() > 4) {
                                                            String id = list.get(0);
                                                            String nomi = list.get(1).replace("'", "`").replace("\"", "`");
                                                            String qoldiq = list.get(2);
                                                            String tarasi = list.get(3);
                                                            String vaqti = list.get(4);
                                                            String seh_qodi = list.size() > 7 ? list.get(7) : "";

                                                            // An empty remainder becomes "0", so it adds nothing
                                                            // to the total and the label still shows a number.
                                                            if (qoldiq.equals("")) {
                                                                qoldiq = "0";
                                                            }

                                                            // Whitespace is removed and the comma turned into a
                                                            // dot before parsing, so "12,5" and "7" add up to
                                                            // 19.5. A value that still fails to parse is logged
                                                            // and left out of the sum, but its bunker is still
                                                            // listed.
                                                            try {
                                                                jami_kilo += Double.parseDouble(qoldiq.replaceAll("\\s+", "")
                                                                        .replace(",", ".").replace(" ", ""));
                                                            } catch (Exception er) {
                                                                Splash.XATOLIK_YOZISH(er, shu_context);
                                                            }

                                                            // Every bunker carries the shrup name of the machine
                                                            // chosen when this task ran.
                                                            olingan_list.add(new Bunker_list(id, nomi, qoldiq, tarasi,
                                                                    vaqti, tanlangan_band_stanok.getShrup_nomi(), seh_qodi));
                                                        }
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er, shu_context);
                                            }
                                        }
                                        // As with machines, the first data reply ends the task
                                        // with "ok".
                                        return "ok";
                                    }
                                    tugadi = false;
                                    continue;
                                }
                                Thread.sleep(500);
                            } else {
                                tugadi = false;
                                return "inter";
                            }
                        } else {
                            return "no";
                        }
                    }
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
            return "no";
        }

        @Override
        protected void onProgressUpdate(String... t) {
            super.onProgressUpdate(t);
            dialog2.set_Text(t[0]);
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) { dialog2.dismiss(); }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }

            try {
                if (result.equals("ok")) {
                    bunker_lists.clear();
                    bunker_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
                    TextView txt_jami_kilo = (TextView) dialog.findViewById(R.id.txt_jami_kilo);

                    // The sum is formatted to at most three decimals first, then passed to
                    // Decimal_formatter for display.
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг",
                            Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Bunker_adapter adapter = new Bunker_adapter(shu_context, R.layout.item_bunker_bosh, bunker_lists);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Bunker_list list = (Bunker_list) adapter.getItem(position);

                                // The remainder label gets the same spaces-removed, comma-to-dot
                                // treatment as the machine labels, while yangi_bunker_ostatka
                                // below keeps the raw value for the save request.
                                txt_bunker_yangi.setText(list.getNomi());
                                txt_bunker_yangi_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq()
                                        .replace(" ", "").replace(",", "."))));
                                txt_bunker_yangi_vaqti.setText(list.getVaqti());

                                // These fields feed the save request and both summaries until they
                                // are cleared or replaced.
                                yangi_bunker_id = list.getId();
                                yangi_bunker_nomi = list.getNomi();
                                yangi_bunker_ostatka = list.getQoldiq();
                                yangi_bunker_tarasi = list.getTarasi();
                                yangi_bunker_sehi = list.getSeh_qodi();

                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {

                            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                            // a trailing space does not refilter
                            if (s.length() > 0 && s.toString().substring(s.length() - 1).equals(" ")) { } else {
                                // The bunker adapter is filtered with the trimmed search text.
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    dialog.show();
                } else if (result.equals("inter")) {
                    // The internet message here is anchored to the new-bunker card, while the
                    // server message uses the back button.
                    Snackbar snackbar = Snackbar.make(btn_bunker_yangi, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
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

    /**
     * Sends the save as a single form POST with no polling. A usable reply is kept as doc_vaqti
     * and written to local history, and then the activity finishes.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        String jarayon = "Бункер қўшиш";
        String bolim = "Резба";
        String malumot = "", doc_vaqti = "";
        String izox = "";

        Saqlash_jonat (Context context, String izox, String malumot) {
            this.context = context;

            // The note is used only inside the request string, and malumot is both posted and
            // written to history.
            this.izox = izox;
            this.malumot = malumot;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;

                // The progress dialog is created with false here, where the two fetch tasks pass
                // true.
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String sorov = "";

            try {
                // The request string is a literal prefix and '^', then twelve '|'-separated
                // fields: shift, user, machine id and remainder, shrup id, current bunker id and
                // remainder, new bunker id and remainder, operator id, workshop code and note.
                // Pipes in the note become spaces so the field count stays at twelve.
                sorov = "33_5^" + qaysi_smena + "|" + user_id + "|"
                        + tanlangan_band_stanok.getStanok_id() + "|"
                        + tanlangan_band_stanok.getStanok_qoldiq() + "|"
                        + tanlangan_band_stanok.getShrup_id() + "|"
                        + tanlangan_band_stanok.getBunker_id() + "|"
                        + tanlangan_band_stanok.getBunker_ostatka() + "|"
                        + yangi_bunker_id + "|" + yangi_bunker_ostatka + "|"
                        + tanlangan_operator_id + "|" + yangi_bunker_sehi + "|" + izox.replace("|", " ");
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
                // An exception while building the string, such as a null machine, ends the task
                // with "no" before anything is sent.
                return "no";
            }

            try {
                // The request and the four descriptive fields (user name, section, process and
                // plain-text summary) go in one form-encoded POST.
                final String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                List<NameValuePair> nameValuePairs;
                String resultServer;
                nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                // Form values are encoded as UTF-8, so the Cyrillic summary and names reach the
                // server unchanged.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                try {
                    // BasicResponseHandler returns the body as a string and throws on HTTP status
                    // 300 or above; that exception is caught below and becomes "no".
                    resultServer = httpclient.execute(httppost, responseHandler);
                } finally {
                    // The connection manager is shut down in finally, so it is released even when
                    // execute throws.
                    httpclient.getConnectionManager().shutdown();
                }

                // A null, empty, "no" or "no_c" reply counts as a failed save; any other text
                // counts as success.
                if (resultServer == null) {
                    return "no";
                } else {
                    if (resultServer.equals("")) {
                        return "no";
                    } if (resultServer.equals("no_c")) {
                        return "no";
                    } if (resultServer.equals("no")) {
                        return "no";
                    }

                    // The success reply is stored as doc_vaqti and later passed to the history
                    // insert, whose statement lists vaqti as its last column.
                    doc_vaqti = resultServer;
                    return "ok";
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) { dialog2.dismiss(); }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }

            try {
                if (result.equals("ok")) {
                    // Splash.Doc_saqlandi is called with the plain-text summary before the local
                    // history row is written.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);

                    // Id is NULL and the other six values are bound to placeholders, so the names
                    // and the summary text are never spliced into the SQL.
                    String sql = "INSERT INTO " + Splash.tb_tarixi
                            + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";

                    // If the history insert fails, the error is only logged; the success toast and
                    // finish still follow.
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }

                    Splash.Mal_uzish();

                    // The toast uses the application context because the activity is finished
                    // right after showing it.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();

                    finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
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
