/*
 * Runs one screen where the user picks a bunker, then a machine, an operator and a shift, and then
 * sends one save request to the server. The bunker and machine lists come from the server in two
 * AsyncTasks. Each task sends a request, takes the reply as a request id, and polls a second
 * endpoint until rows arrive. The operator list is read from the local database. Every choice is
 * kept in activity fields, and Saqlash_jonat reads these fields on its worker thread to build a
 * pipe-separated request. A machine can only be fetched after a bunker is chosen, because the
 * machine request sends the chosen bunker's shrup_id. After a successful save, the screen writes a
 * row to the local history table and closes.
 */
package com.valmera.gold_valley_zavod.pech.bunker_boshatish;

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
import com.valmera.gold_valley_zavod.q_r_l_c;
import com.valmera.gold_valley_zavod.rezba.bunker_qoyish.Rezba_bunker_adapter;
import com.valmera.gold_valley_zavod.rezba.bunker_qoyish.Rezba_bunker_list;
import com.valmera.gold_valley_zavod.rezba.stanok_boshatish.Rezba_stanok_adapter;
import com.valmera.gold_valley_zavod.rezba.stanok_boshatish.Rezba_stanok_list;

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
 * Keeps the current selections in plain fields. Listeners and the onPostExecute callbacks write
 * them on the UI thread. Saqlash_jonat.doInBackground reads them later, so a selection made while
 * a save is running could change what is sent.
 */
public class Pech_bunker_boshatish extends AppCompatActivity {

    /**
     * Set to this activity in onCreate. It is the Context given to dialogs, tasks, the database
     * helper and Splash.XATOLIK_YOZISH, so anonymous listeners do not need the qualified outer
     * reference.
     */
    Activity shu_context;
    /**
     * Created in onCreate and consulted for every touch that reaches dispatchTouchEvent.
     */
    private SwipeBackController swipeBackController;
    ImageView btn_ortga;
    CardView btn_bunker_olish, btn_operator, btn_stanok;
    FButton btn_saqlash;
    TextView txt_shrup, txt_bunker_qoldiq, txt_bunker_tarasi, txt_bunker_qoldiq_bruto, txt_bunker_vaqti, txt_stanok_qoldiq;
    TextView txt_stanok, txt_bunker, txt_operator;
    /**
     * Both are empty until a row is tapped in the operator dialog. The save handler treats an
     * empty id as "no operator chosen". The name is only used in the summary texts.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";
    /**
     * Only Bunker_olish writes this list: it clears it in onPreExecute and refills it in
     * onPostExecute. The bunker grid adapter is built directly on this list, so clearing it also
     * empties any grid that is still bound to it.
     */
    final ArrayList<Rezba_bunker_list> bunker_list = new ArrayList<>();
    /**
     * Same pattern as bunker_list, but Stanok_olish fills it and the machine grid adapter uses it.
     */
    final ArrayList<Rezba_stanok_list> rezbastanok_list = new ArrayList<>();
    /**
     * bunker_id stays null until a bunker row is tapped. The machine button and the save button
     * both test it for null and refuse to continue without it.
     */
    String bunker_id = null, bunker_nomi = null;
    /**
     * Set from the tapped bunker row. The machine request sends shrup_id as sorov_izox, so the
     * machine list depends on it. When a newly tapped bunker has a different shrup id, the machine
     * choice is reset.
     */
    String shrup_id = "", shrup_nomi = "";
    /**
     * The machine choice, null until a machine row is tapped. Picking a bunker with a different
     * shrup id sets all three back to null.
     */
    String stanok_id = null, stanok_nomi = null, stanok_qoldiq = null;
    /**
     * bunker_ostatka keeps the remainder text as received, with any spaces and commas.
     * bunker_tarasi has spaces removed and commas turned into dots. bunker_seh_kodi comes from the
     * last field of the bunker row.
     */
    String bunker_ostatka = "", bunker_tarasi = "", bunker_seh_kodi = "";
    /**
     * The three numbered layouts act as a radio group by swapping backgrounds. btn_smena is their
     * container, which shakes when no shift is chosen.
     */
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    /**
     * One of "1", "2" or "3" once a shift button is tapped. It stays "" until then, and the save
     * handler checks for that.
     */
    String qaysi_smena = "";
    EditText edt_izox;
    /**
     * Loaded from shared preferences in every onResume, so they reflect the stored user each time
     * the screen returns. user_id is sent in every server URL and in the save request.
     */
    String user_id = "", user_fio = "";

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The swipe controller sees each touch before any child view. When it reports the event as
        // handled, returning true keeps that touch away from the buttons, so a swipe does not also
        // press something.
        if (swipeBackController.processEvent(event))
            return true;
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_pech_bunker_boshatish);
        shu_context = this;
        swipeBackController = new SwipeBackController(this);

        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
        txt_shrup = (TextView) findViewById(R.id.txt_shrup);
        txt_stanok = (TextView) findViewById(R.id.txt_stanok);
        txt_bunker_vaqti = (TextView) findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_qoldiq = (TextView) findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker = (TextView) findViewById(R.id.txt_bunker);
        btn_stanok = (CardView) findViewById(R.id.btn_stanok);
        btn_bunker_olish = (CardView) findViewById(R.id.btn_bunker_olish);
        txt_stanok_qoldiq = (TextView) findViewById(R.id.txt_stanok_qoldiq);
        txt_bunker_tarasi = (TextView) findViewById(R.id.txt_bunker_tarasi);
        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);
        txt_bunker_qoldiq_bruto = (TextView) findViewById(R.id.txt_bunker_qoldiq_bruto);
        edt_izox = (EditText) findViewById(R.id.edt_izox);

        // Listens for keys on the note field. The note later goes into the save request and both
        // summary texts.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter bosilganda yumshoq klaviaturani yopish
                    Splash.hideKeyboard(shu_context);
                    // Returning true consumes the Enter key, so it is never passed on to the note
                    // field.
                    return true;
                }
                return false;
            }
        });

        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without saving. The selections live only in this activity's
                // fields.
                finish();
            }
        });

        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_operator = (TextView) findViewById(R.id.txt_operator);

        // Each tap builds a new dialog and reloads the operator list from the local database, so
        // the list is always as fresh as the table.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                // The dialog closes with the back key or its own back arrow, but not with a touch
                // outside it.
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

                // The adapter is bound to an empty list first. The cursor loop then fills the
                // list, and notifyDataSetChanged below makes the list view show the rows.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                String sql;
                // Only operators whose liniya_id is '5' are listed. Each row gives an id and a
                // full name.
                sql = "SELECT user_id, fio FROM " + Splash.tb_operator +
                        " WHERE liniya_id = '5'";
                // The query runs between Splash.Mal_ulanish and Splash.Mal_uzish. The history
                // insert in Saqlash_jonat uses the same pairing.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // The do-while is entered only after a non-null cursor with at least one row, so
                // moveToFirst always points at a real row. An empty result just leaves the dialog
                // list empty.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);
                        pressroyh_lists.add(new Press_royh_list(Id, nomi));
                    } while (cursor.moveToNext());
                }
                // The cursor is closed before Splash.Mal_uzish runs. A null cursor is skipped.
                if (cursor != null) cursor.close();
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped row is read through adapter.getItem rather than from
                        // pressroyh_lists. The guard ignores taps when the adapter has no rows.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = adapter.getItem(position);
                            txt_operator.setText(list.getNomi());
                            // Storing the id is what satisfies the operator check in the save
                            // handler. The name goes to the label and to the summaries.
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);

                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            // Enter bosilganda yumshoq klaviaturani yopish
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
                        // m_srv is the last character typed, or "" when the field is empty. When
                        // the last character is a space, the filter is not rerun. For example,
                        // typing "ab" filters on "ab". Adding a space leaves that filter in place.
                        // Typing "c" next filters on the trimmed "ab c". Clearing the field
                        // filters on "".
                        final String m_srv = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                        if (!m_srv.equals(" ")) {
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

        // Each shift button gives itself the selected drawable and gives the other two their plain
        // drawables. It then records its number, so exactly one shift looks chosen and qaysi_smena
        // matches it.
        btn_smena_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pech_bunker_boshatish.this.btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                Pech_bunker_boshatish.this.btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                Pech_bunker_boshatish.this.btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena = "1";
            }
        });

        btn_smena_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pech_bunker_boshatish.this.btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                Pech_bunker_boshatish.this.btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
                Pech_bunker_boshatish.this.btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena = "2";
            }
        });

        btn_smena_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pech_bunker_boshatish.this.btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                Pech_bunker_boshatish.this.btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                Pech_bunker_boshatish.this.btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
                qaysi_smena = "3";
            }
        });

        // The bunker task is created here but not started. It is handed to
        // Splash.Show_bunker_dialog. Bunker_olish.doInBackground reads strings[0], so the task
        // must be executed with at least one argument.
        btn_bunker_olish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bunker_olish bunker_olish = new Bunker_olish(shu_context);
                    Splash.Show_bunker_dialog(shu_context, bunker_olish);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // A machine can only be fetched after a bunker is chosen, because Stanok_olish
                // sends the shrup_id taken from that bunker.
                if (bunker_id == null) {
                    try {
                        // A 50 ms vibration, a shake on the bunker card and a snackbar point the
                        // user to the missing step. Each feedback step has its own try, so a
                        // failing vibrator does not stop the animation or the snackbar.
                        Vibrator myVib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (myVib.hasVibrator()) {
                            myVib.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    try {
                        Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                        // From API 11 on, execute() queues tasks on one serial executor.
                        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks,
                        // such as the update check started in onResume, instead of waiting behind
                        // them.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            stanok_olish.execute();
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: bunker, operator, machine, shift. Only the
                // first missing item gets feedback, and the shake goes to the card for that item.
                // The save task starts only when all four are set.
                if (bunker_id == null) {
                    try {
                        Vibrator myVib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (myVib.hasVibrator()) {
                            myVib.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator myVib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (myVib.hasVibrator()) {
                            myVib.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (stanok_id == null) {
                    try {
                        Vibrator myVib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (myVib.hasVibrator()) {
                            myVib.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (qaysi_smena.equals("")) {
                    try {
                        Vibrator myVib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (myVib.hasVibrator()) {
                            myVib.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    try {
                        // These two labels go only to Splash.Saqlash_dialog2. Saqlash_jonat keeps
                        // its own copies of the same strings and sends those.
                        String jarayon = "Бункер тўкиш";
                        String bolim = "Печ";

                        // The note is trimmed here. Saqlash_jonat later replaces any '|' in it
                        // with a space before building its request.
                        String izox = edt_izox.getText().toString().trim();

                        // The plain summary has nine placeholders, filled in the order given. It
                        // is sent as the malumot form field, passed to Splash.Doc_saqlandi and
                        // stored in the history table. A second, HTML summary follows. It drops
                        // the machine remainder, reads the brutto value from the text view as
                        // shown, and uses bunker_ostatka as netto. Only the dialog receives the
                        // HTML summary.
                        String malumot = String.format("Станок -> %s" +
                                        "\nҚолдиқ -> %s" +
                                        "\nБункер -> %s" +
                                        "\nҚолдиғи -> %s кг" +
                                        "\nТараси -> %s кг" +
                                        "\nШруп -> %s" +
                                        "\nСмена -> %s" +
                                        "\nОператор -> %s" +
                                        "\nИзох -> %s",
                                stanok_nomi, stanok_qoldiq,
                                bunker_nomi, bunker_ostatka,
                                bunker_tarasi, shrup_nomi,
                                qaysi_smena, tanlangan_operator_fio, izox);

                        // HTML formatlangan xabar
                        String html_malumot = String.format(
                                "<pre>" +
                                        "<strong>Станок -&gt;</strong> %s<br />" +
                                        "<strong>Бункер -&gt;</strong> %s<br />" +
                                        "<strong>Брутто -&gt;</strong> %s кг<br />" +
                                        "<strong>Нетто -&gt;</strong> %s кг<br />" +
                                        "<strong>Шруп -&gt;</strong> %s<br />" +
                                        "<strong>Смена -&gt;</strong> %s<br />" +
                                        "<strong>Оператор -&gt;</strong> %s<br />" +
                                        "<strong>Изох -&gt;</strong> %s" +
                                        "</pre>",
                                stanok_nomi, bunker_nomi,
                                txt_bunker_qoldiq_bruto.getText().toString().trim(),
                                bunker_ostatka,
                                shrup_nomi, qaysi_smena, tanlangan_operator_fio, izox);

                        // The task takes the shift, note and plain summary now, at tap time. It
                        // reads the machine, bunker, shrup and operator ids from the activity
                        // fields only when its background work runs. The task is not started here;
                        // Splash.Saqlash_dialog2 receives it together with the HTML summary.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, qaysi_smena, izox, malumot);
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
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
            // The stored id and full name are read again on every resume. This is the only place
            // user_id and user_fio are set, so the tasks use whatever was stored the last time the
            // screen became active.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, Context.MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            // Yangilanishni tekshirish
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Fetches the bunker list using the server's request-and-poll protocol, then shows it in a
     * searchable grid dialog. Tapping a row copies that bunker's values into the activity fields.
     */
    private class Bunker_olish extends AsyncTask<String, String, String> {
        /**
         * Rows are collected here on the worker thread and copied into the shared bunker_list only
         * in onPostExecute. This way the list bound to the adapter is changed only on the UI
         * thread.
         */
        final ArrayList<Rezba_bunker_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        /**
         * Controls the polling loop. It is volatile because the dialog's cancel listener clears it
         * on the UI thread while doInBackground reads it on the worker thread.
         */
        volatile boolean tugadi = true;
        /**
         * The sum of every remainder that parses as a number. A row whose remainder does not parse
         * is still listed but adds nothing to this total.
         */
        double jami_kilo = 0;
        Context context;

        Bunker_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The shared list is emptied before the request. If the request then fails,
                // bunker_list stays empty until a later successful run.
                bunker_list.clear();
                tugadi = true;
                // Cancelling this progress dialog clears tugadi, which ends the polling loop on
                // its next check.
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread for each publishProgress call and shows the status text from
            // values[0] in the progress dialog.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The default result "no" makes onPostExecute show the weak-server snackbar. Only a
            // data reply changes it to "ok", and only a failed connection check changes it to
            // "inter".
            String qiymat = "no";
            String javob = null, qur, q;
            String mal = strings[0];

            String url;

            try {
                // strings[0] is "0" for the plain bunker request (sorov_turi 4_2). Any other value
                // selects 4_2_1 and is passed through Splash.encodeUrlParam as sorov_izox.
                if (mal.equals("0")) {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s +
                            "?user_id=" + Splash.encodeUrlParam(user_id) +
                            "&sorov_turi=4_2&sorov_izox=";
                } else {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s +
                            "?user_id=" + Splash.encodeUrlParam(user_id) +
                            "&sorov_turi=4_2_1&sorov_izox=" + Splash.encodeUrlParam(mal);
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                // If the URL cannot be built, the task returns "no" at once without contacting the
                // server.
                return "no";
            }

            try {
                // javob is set to "" before the download. If downloadText throws, javob keeps "",
                // and the next check treats that as a failed first reply.
                javob = "";
                javob = Splash.downloadText(url);
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            try {
                // Any reply other than null, "", "no_c" or "no" is taken as the request id to poll
                // with.
                if (javob == null || javob.equals("") || javob.equals("no_c") || javob.equals("no")) {
                    return qiymat;
                }

                publishProgress("Маълумот жўнатилди...");

                // This polls with the request id returned by the first call. The loop runs until a
                // data reply arrives, the connection check fails, or cancelling the progress
                // dialog clears tugadi. A cancel leaves qiymat at "no", so the weak-server
                // snackbar is shown.
                while (tugadi) {
                    // Connectivity is checked on every pass. If the connection is lost, the loop
                    // ends with "inter", which selects the internet snackbar.
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        qiymat = "inter";
                        break;
                    }

                    // Each pass rebuilds the poll URL, with the request id from the first reply as
                    // sorov_id.
                    q = "";
                    try {
                        q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s +
                                "?user_id=" + Splash.encodeUrlParam(user_id) +
                                "&sorov_id=" + Splash.encodeUrlParam(javob);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }

                    qur = "";
                    try {
                        qur = Splash.downloadText(q);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }

                    // A null, empty, "no" or "no_c" reply is retried after 500 ms. The "0" and "1"
                    // replies below are status states: they only update the dialog text and poll
                    // again at once, without sleeping.
                    if (qur == null || qur.equals("") || qur.equals("no") || qur.equals("no_c")) {
                        // If the sleep is interrupted, the exception reaches the outer catch,
                        // which logs it. The task then returns the current qiymat, which is "no"
                        // at that point.
                        Thread.sleep(500);
                        continue;
                    }

                    try {
                        if (qur.equals("0")) {
                            publishProgress("Сервер қабул қиляпти...");
                            continue;
                        }
                        if (qur.equals("1")) {
                            publishProgress("Сервердан маълумот келмоқда...");
                            continue;
                        }

                        // A data reply holds rows separated by '^', with fields separated by '~'.
                        // For example, "12~B1~1 250,5~80~08:10~7~S7~3" is one row of eight fields:
                        // id, name, remainder, tare, time, shrup id, shrup name and seh code.
                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                        if (v_list.size() > 0) {
                            for (int i = 0; i < v_list.size(); i++) {
                                String qiy = v_list.get(i);

                                try {
                                    // Empty rows and rows that are just "0" are skipped without
                                    // logging.
                                    if (qiy.equals("") || qiy.equals("0")) {
                                        continue;
                                    }

                                    List<String> javoblar = Arrays.asList(qiy.split("~"));
                                    // Rows with six or fewer fields are dropped silently.
                                    if (javoblar.size() <= 6) {
                                        continue;
                                    }

                                    String id = javoblar.get(0);
                                    // Single and double quotes in the name become backticks. For
                                    // example, O'K is stored as O`K.
                                    String nomi = javoblar.get(1).replace("'", "`").replace("\"", "`");
                                    String qoldiq = javoblar.get(2);
                                    String tarasi = javoblar.get(3);
                                    String vaqti = javoblar.get(4);
                                    String shrup_id = javoblar.get(5);
                                    String shrup_nomi = javoblar.get(6);
                                    String seh_kodi = javoblar.get(7);

                                    // Bo'sh qoldiqni tekshirish
                                    if (qoldiq.equals("")) qoldiq = "0";

                                    // COMMA ni DOT ga o'zgartirish va barcha bo'shliqlarni o'chirish
                                    try {
                                        // Whitespace is stripped and commas become dots before
                                        // parsing. For example, "1 250,5" becomes "1250.5" and
                                        // adds 1250.5 to jami_kilo. The row itself keeps the
                                        // original text.
                                        String qoldiq_clean = qoldiq.replaceAll("\\s+", "");
                                        qoldiq_clean = qoldiq_clean.replace(",", ".");
                                        qoldiq_clean = qoldiq_clean.replace(" ", "");
                                        double qoldiq_son = Double.parseDouble(qoldiq_clean);
                                        jami_kilo += qoldiq_son;
                                    } catch (Exception em) {
                                        Splash.XATOLIK_YOZISH(em, context);
                                    }

                                    olingan_list.add(new Rezba_bunker_list(id, nomi, qoldiq,
                                            tarasi, vaqti,
                                            shrup_id, shrup_nomi,
                                            seh_kodi));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            }
                            // After the first data reply, the result is "ok" even if every row was
                            // skipped. In that case the grid dialog opens with no rows.
                            qiymat = "ok";
                            break;
                        } else {
                            tugadi = false;
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            return qiymat;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is closed first, whatever the result, so it never stays over
                // the next dialog or snackbar.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                // The collected rows are copied into the shared list here, on the UI thread,
                // before the adapter is created on it.
                if (result.equals("ok")) {
                    bunker_list.clear();
                    bunker_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = (GridView) dialog.findViewById(R.id.gridView);

                    // "#.###" keeps at most three decimals: 1250.5 shows as "1250.5" and 0.12345
                    // as "0.123". DecimalFormat uses the device's default locale, so its decimal
                    // separator may be a comma. That is why later code turns commas back into
                    // dots.
                    final DecimalFormat formatter = new DecimalFormat("#.###");
                    TextView txt_jami_kilo = (TextView) dialog.findViewById(R.id.txt_jami_kilo);

                    // Shows the total of all parsed remainders for this fetch, formatted by the
                    // three-decimal pattern and then by Decimal_formatter.
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The adapter is built on bunker_list, the same list that the next
                    // onPreExecute clears.
                    final Rezba_bunker_adapter adapter = new Rezba_bunker_adapter(context, R.layout.item_bunker_bosh, bunker_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Rezba_bunker_list list = adapter.getItem(position);
                                // Runs when a bunker row is tapped. It fills the labels and the
                                // bunker fields that the machine request and the save request use.
                                txt_bunker.setText(list.getNomi());

                                // Brutto hisoblash uchun barcha bo'shliqlarni o'chirish va COMMA ni DOT ga
                                String qoldiq_raw = list.getQoldiq().replace(" ", "").replace(",", ".");
                                // Both values have spaces removed and commas turned into dots, so
                                // parseDouble can read them. An empty result becomes "0" below.
                                String tarasi_raw = list.getTarasi().replace(" ", "").replace(",", ".");

                                if (qoldiq_raw.equals("")) qoldiq_raw = "0";
                                if (tarasi_raw.equals("")) tarasi_raw = "0";

                                // Both start at 0, so a value that fails to parse counts as 0 in
                                // the brutto sum. For example, remainder "1 250,5" and tare "80"
                                // give 1250.5 + 80 = 1330.5. A remainder of "abc" with tare "80"
                                // gives 80.
                                double bunker_qoldiq_son = 0, bunker_tarasi_son = 0;

                                try {
                                    String cleaned_qoldiq = qoldiq_raw.replace(" ", "").replace(",", ".");
                                    cleaned_qoldiq = cleaned_qoldiq.replaceAll("\\s+", "");
                                    bunker_qoldiq_son = Double.parseDouble(cleaned_qoldiq);
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }

                                try {
                                    String cleaned_tarasi = tarasi_raw.replace(" ", "").replace(",", ".");
                                    cleaned_tarasi = cleaned_tarasi.replaceAll("\\s+", "");
                                    bunker_tarasi_son = Double.parseDouble(cleaned_tarasi);
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }

                                // Netto is the remainder text itself, only cleaned. Brutto is the
                                // parsed sum, formatted with "#.###", with any locale comma turned
                                // back into a dot, and then passed through Decimal_formatter.
                                txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ", "").replace(",", "."))));
                                txt_bunker_qoldiq_bruto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(String.valueOf(formatter.format(bunker_qoldiq_son + bunker_tarasi_son)).replace(" ", "").replace(",", "."))));
                                txt_bunker_vaqti.setText(list.getVaqti());

                                // The label and bunker_tarasi both hold the cleaned tare text, not
                                // the parsed number.
                                txt_bunker_tarasi.setText(list.getTarasi().replace(" ", "").replace(",", "."));

                                // These fields feed Saqlash_jonat. bunker_ostatka keeps the raw
                                // remainder text, so the save request sends the value as the
                                // server wrote it.
                                bunker_id = list.getId();
                                bunker_nomi = list.getNomi();
                                bunker_tarasi = list.getTarasi().replace(" ", "").replace(",", ".");
                                bunker_ostatka = list.getQoldiq();
                                // The seh code, taken from the row's last field, is sent as its
                                // own field in the save request.
                                bunker_seh_kodi = list.getYangi_bunker_sehi();

                                txt_shrup.setText(list.getShrup_nomi());
                                // The machine list depends on shrup_id, so a bunker with a
                                // different shrup id resets the machine. This check must run
                                // before shrup_id is overwritten below. A bunker with the same
                                // shrup id keeps the machine already chosen.
                                if (!shrup_id.equals(list.getShrup_id())) {
                                    stanok_id = null;
                                    stanok_nomi = null;
                                    stanok_qoldiq = null;
                                    txt_stanok.setText("");
                                    txt_stanok_qoldiq.setText("");
                                }
                                shrup_id = list.getShrup_id();
                                shrup_nomi = list.getShrup_nomi();

                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Enter in the search field only hides the keyboard, and it is
                            // consumed so it is not added to the query.
                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                // Enter bosilganda yumshoq klaviaturani yopish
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
                            // Works the same way as the operator search: a trailing space does not
                            // rerun the filter, and any other character filters on the trimmed
                            // text.
                            final String m_srv = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                            if (!m_srv.equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    dialog.show();

                } else if (result.equals("inter")) {
                    // "inter" is set only when Splash.isOnline fails during polling.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    // Covers "no": a failed first reply, an error, or a poll loop ended by
                    // cancelling the progress dialog.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }
    }

    /**
     * Fetches the machines for the chosen bunker's shrup_id using the same request-and-poll
     * protocol as Bunker_olish, then shows them in a searchable grid dialog.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        final ArrayList<Rezba_stanok_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        Context context;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The shared machine list is cleared before the request, just as bunker_list is in
                // Bunker_olish.
                rezbastanok_list.clear();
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
            // Starts as "no", so a failed first reply, an error or a cancel all end in the
            // weak-server snackbar.
            String qiymat = "no";
            String javob, qur, q;

            try {
                // The request type is 4_3. shrup_id comes from the bunker chosen before this task
                // was started.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s +
                        "?user_id=" + Splash.encodeUrlParam(user_id) +
                        "&sorov_turi=4_3&sorov_izox=" + shrup_id;

                javob = "";
                try {
                    javob = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                // The whole polling loop runs only when the first reply looks like a request id.
                // If it does not, the method falls straight through and returns "no".
                if (javob != null && !javob.equals("") && !javob.equals("no_c") && !javob.equals("no")) {

                    publishProgress("Маълумот жўнатилди...");

                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            qiymat = "inter";
                            break;
                        } else {

                            q = "";
                            try {
                                q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s +
                                        "?user_id=" + Splash.encodeUrlParam(user_id) +
                                        "&sorov_id=" + Splash.encodeUrlParam(javob);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }

                            qur = "";
                            try {
                                qur = Splash.downloadText(q);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }

                            // An empty or sentinel poll reply waits 500 ms before the next pass.
                            if (qur == null || qur.equals("") || qur.equals("no") || qur.equals("no_c")) {
                                Thread.sleep(500);
                            } else {
                                try {
                                    // Replies "0" and "1" only update the dialog text. The loop
                                    // then polls again at once, without sleeping.
                                    if (qur.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        // Rows are separated by '^' and fields by '~'. For
                                        // example, "3~M-3~120^4~M-4~0" gives two rows, each with
                                        // an id, a name and a remainder.
                                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);

                                                try {
                                                    if (qiy.equals("")) {
                                                        continue;
                                                    }
                                                    if (qiy.equals("0")) {
                                                        continue;
                                                    }
                                                    List<String> javoblar = Arrays.asList(qiy.split("~"));
                                                    // A row needs at least three fields. Any extra
                                                    // fields are ignored, and shorter rows are skipped
                                                    // without logging.
                                                    if (javoblar.size() > 2) {

                                                        String stanok_id = javoblar.get(0);
                                                        String stanok_nomi = javoblar.get(1).replace("'", "`").replace("\"", "`");
                                                        // Quotes in the remainder become backticks, the same
                                                        // as in the name. The value stays text.
                                                        String qoldiq = javoblar.get(2).replace("'", "`").replace("\"", "`");

                                                        olingan_list.add(new Rezba_stanok_list(stanok_id, stanok_nomi, qoldiq));
                                                    }
                                                } catch (Exception er) {
                                                    Splash.XATOLIK_YOZISH(er, context);
                                                }
                                            }

                                            // Any data reply ends the loop with "ok", even if no
                                            // row passed the checks.
                                            qiymat = "ok";
                                            break;

                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            return qiymat;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                // The collected rows are copied into the shared list on the UI thread, then the
                // machine grid dialog is built on it.
                if (result.equals("ok")) {
                    rezbastanok_list.clear();
                    rezbastanok_list.addAll(olingan_list);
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
                    final Rezba_stanok_adapter adapter = new Rezba_stanok_adapter(context, R.layout.item_stanok_bosh, rezbastanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Rezba_stanok_list list = adapter.getItem(position);
                                // Runs when a machine row is tapped. It fills the machine label
                                // and the three machine fields.
                                txt_stanok.setText(list.getNomi());

                                stanok_id = list.getId();
                                stanok_nomi = list.getNomi();
                                // The value from getTara is both shown and kept as stanok_qoldiq.
                                // That field appears only in the plain summary, not in the save
                                // request.
                                stanok_qoldiq = list.getTara();
                                txt_stanok_qoldiq.setText(list.getTara());

                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                // Enter bosilganda yumshoq klaviaturani yopish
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
                            final String m_srv = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                            if (!m_srv.equals(" ")) {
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
     * Posts the save request as a form, reports the result, and on success records the save
     * locally and closes the screen.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        /**
         * bolim and jarayon are fixed labels sent with every save. doc_vaqti receives the server's
         * success reply and is stored as the history row's time.
         */
        String jarayon = "Бункер тўкиш", bolim = "Печ", malumot = "", doc_vaqti = "";
        String smena = "", izox = "";
        Context context;

        /**
         * Takes the shift, note and summary from the save click. Every other value in the request
         * is read from the activity fields when doInBackground runs.
         */
        Saqlash_jonat(Context context, String qaysi_smena, String izox, String malumot) {
            this.context = context;
            smena = qaysi_smena;
            this.izox = izox;
            this.malumot = malumot;

        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // Shown while the POST runs and dismissed in onPostExecute.
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // "inter" is never produced here, so every failure shows the weak-server snackbar.
            String qiymat = "no";
            String sorov;
            try {
                // The request is "44_2^" followed by nine '|'-separated fields in a fixed order:
                // user, machine, bunker, remainder, shrup, operator, seh code, shift and note.
                // Replacing '|' in the note keeps the count at nine. For example, the note "a|b"
                // is sent as "a b".
                sorov = "44_2^" + user_id + "|" +
                        stanok_id + "|" +
                        bunker_id + "|" +
                        bunker_ostatka + "|" +
                        shrup_id + "|" +
                        tanlangan_operator_id + "|" +
                        bunker_seh_kodi + "|" +
                        smena + "|" + izox.replace("|", " ");

            } catch (Exception e) {
                // If the request text cannot be built, the task returns "no" before any network
                // call.
                Splash.XATOLIK_YOZISH(e, context);
                return qiymat;
            }

            try {
                // The save goes to a different endpoint from the list requests, as a POST instead
                // of a GET with polling.
                String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;

                // Sends five form fields: the request string, the user's full name, the fixed
                // section and process labels, and the plain summary.
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                // The form is encoded as UTF-8, so the Cyrillic labels and summary reach the
                // server intact.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                // BasicResponseHandler returns the response body as a string and throws for HTTP
                // status 300 or above. That exception ends in the catch below, leaving "no".
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response;
                try {
                    response = httpclient.execute(httppost, responseHandler);
                } finally {
                    // The finally block shuts down the connection manager whether execute returns
                    // or throws, so each save releases its own client.
                    httpclient.getConnectionManager().shutdown();
                }
                // Any body other than "", "no_c" or "no" counts as success. That body is kept as
                // doc_vaqti, the time stored with the history row.
                if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
                    qiymat = "ok";
                    doc_vaqti = response;
                }

            } catch (Exception e) {
                // Any failure during the POST is logged here, and the method then returns "no".
                try {
                    Splash.XATOLIK_YOZISH(e, context);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, context);
                }
            }
            return qiymat;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {

            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            try {
                if (result.equals("ok")) {

                    // On success, the plain summary goes to Splash.Doc_saqlandi before the history
                    // row is written.
                    Splash.Doc_saqlandi(malumot);

                    String sql = "";
                    Splash.Mal_ulanish(context);
                    // The six placeholders match the argument order given to tarix_qoshish: user
                    // id, full name, section, process, summary and the server's reply.
                    sql = "INSERT INTO " + Splash.tb_tarixi +
                            " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    Splash.Mal_uzish();

                    // The toast uses the application context because the activity finishes on the
                    // next line.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // Closing the screen also drops every selection field, so the next visit
                    // starts with nothing chosen.
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    // Shown for every unsuccessful save, including an HTTP error status and a
                    // sentinel reply.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }

        }

    }

}
