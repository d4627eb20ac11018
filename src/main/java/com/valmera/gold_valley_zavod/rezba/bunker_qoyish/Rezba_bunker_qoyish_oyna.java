/*
 * Lets a user pick a stanok, a source bunker, a second bunker (the yangi_bunker_* fields), an
 * operator and a shift, then posts a document built from those choices to the server. The stanok
 * list and both bunker lists come from the server through AsyncTasks. Each task sends one request,
 * treats the reply as a request id, then polls a second endpoint until records arrive and shows
 * them in a searchable dialog. Operators come from the local database instead. Every dialog writes
 * its pick into shared activity fields. Picking a source bunker also sets shrup_id, which the
 * second-bunker request sends, so the source bunker has to be chosen first. The save button checks
 * the fields in a fixed order and hands a Saqlash_jonat task to Splash.Saqlash_dialog2; on success
 * the entry is also written to the local history table and the screen closes.
 */
package com.valmera.gold_valley_zavod.rezba.bunker_qoyish;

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
import com.valmera.gold_valley_zavod.q_r_l_c;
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
 * All selections are plain fields of this activity. Click listeners, and the onPostExecute methods
 * of the inner tasks, write them on the UI thread. The doInBackground methods only read some of
 * them (user_id, shrup_id and the save fields) while building request strings.
 */
public class Rezba_bunker_qoyish_oyna extends AppCompatActivity {
    /**
     * The same object as this activity. Anonymous listeners and inner tasks use it as their
     * Context and as the activity for hideKeyboard without having to qualify this.
     */
    Activity shu_context;
    private SwipeBackController swipeBackController;
    ImageView btn_ortga, btn_bunker_clear;
    FButton btn_saqlash;
    TextView txt_shrup, txt_stanok, txt_bunker_vaqti, txt_bunker_qoldiq, txt_bunker, txt_bunker_yangi;
    TextView txt_bunker_brutto, txt_bunker_tarasi,txt_operator;
    CardView btn_stanok, btn_bunker_olish, btn_bunker_yangi, btn_operator;

    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;

    /**
     * Backing list for the grid adapter built in Bunker_olish.onPostExecute. It is cleared in
     * onPreExecute and refilled on the UI thread from the task's own olingan_list, so the worker
     * thread never changes a list that an adapter is showing.
     */
    final ArrayList<Rezba_bunker_list> rezba_bunker_list = new ArrayList<>();
    /**
     * Backing list for the stanok dialog. It is filled the same way by Stanok_olish: cleared
     * before the request and refilled on the UI thread when the result is "ok".
     */
    final ArrayList<Rezba_stanok_list> rezbastanok_list = new ArrayList<>();
    /**
     * Backing list for the second-bunker dialog built by Bosh_bunker_olish. It reuses
     * Rezba_stanok_list items, with tara and yangi_bunker_sehi filled in as extra values.
     */
    final ArrayList<Rezba_stanok_list> bosh_bunker_list = new ArrayList<>();
    /**
     * Null means not chosen yet. The save and second-bunker buttons test bunker_id and stanok_id
     * against null. Choosing a source bunker fills all the yangi_bunker_* values here with the
     * same bunker, so yangi_bunker_id is non-null whenever bunker_id is.
     */
    String bunker_id = null, yangi_bunker_id = null, bunker_nomi = null, yangi_bunker_nomi = null, yangi_bunker_tarasi = null, yangi_bunker_qoldiq = null;
    /**
     * shrup_id starts empty and changes only when a source bunker is picked. Both bunker requests
     * append it to sorov_izox, so the first bunker request goes out with an empty shrup_id.
     */
    String shrup_id = "", shrup_nomi = "", stanok_id = null, stanok_nomi = null, bunker_ostatka = "", bunker_tarasi = "";
    /**
     * The operator id stays empty until the operator dialog sets it, and the save button refuses
     * to continue while it equals the empty string.
     */
    String yangi_bunker_sehi = "", tanlangan_operator_id = "", tanlangan_operator_nomi = "";
    /**
     * Holds "1", "2" or "3" once a shift button is tapped. The empty string blocks saving.
     */
    String qaysi_smena = "";
    /**
     * Reloaded from shared preferences in every onResume. user_id goes into every request URL and
     * into the saved document.
     */
    String user_id = "", user_fio = "";
    EditText edt_izox;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The swipe controller sees each touch before the view tree. When processEvent returns
        // true, the event is consumed and child views never receive it.
        if (swipeBackController.processEvent(event))
            return true;
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rezba_bunker_qoyish_oyna);

        shu_context = Rezba_bunker_qoyish_oyna.this;

        // This must be created in onCreate, because dispatchTouchEvent dereferences
        // swipeBackController without a null check on the very first touch.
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
        txt_bunker_brutto = (TextView) findViewById(R.id.txt_bunker_brutto);
        txt_bunker_tarasi = (TextView) findViewById(R.id.txt_bunker_tarasi);

        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);
        edt_izox = (EditText) findViewById(R.id.edt_izox);
        // Consumes the Enter key-down event and hides the keyboard instead of passing the key on
        // to the note field. All other keys, and key-up events, return false and are handled
        // normally.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_ENTER:
                            Splash.hideKeyboard(shu_context);
                            return true;
                    }
                }
                return false;
            }
        });
        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);

        btn_bunker_clear = (ImageView) findViewById(R.id.btn_bunker_clear);
        btn_bunker_yangi = (CardView) findViewById(R.id.btn_bunker_yangi);
        txt_bunker_yangi = (TextView) findViewById(R.id.txt_bunker_yangi);
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_operator = (TextView) findViewById(R.id.txt_operator);
        // Builds a new operator picker on every tap and reloads its rows from the local database
        // each time, so changes to the operator table show up on the next open.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                ListView gridView = dialog.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // The list and adapter are local to this dialog. The selection is copied into
                // activity fields, and the list is discarded when the dialog goes away.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                // Only operator rows whose liniya_id equals the literal '4' are listed. Column 0
                // becomes the id and column 1 the displayed name.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '4'";

                // The query runs between Splash.Mal_ulanish and Splash.Mal_uzish, the same pair
                // that brackets the history insert after a successful save.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);

                // The count check must come before moveToFirst and the do-while. Otherwise, on an
                // empty result, the loop would call getString on a cursor with no current row.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String id = cursor.getString(0);
                        String nomi = cursor.getString(1);

                        pressroyh_lists.add(new Press_royh_list(id, nomi));
                    } while (cursor.moveToNext());
                }
                if (cursor != null)
                    cursor.close();
                Splash.Mal_uzish();
                // Needed because the adapter was attached while the list was still empty. The rows
                // were added afterwards, directly to the list.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        // Taps are ignored when the filtered adapter is empty. getItem(pos) reads
                        // from the adapter, so after filtering the tapped position maps to the
                        // visible item, not to the unfiltered list.
                        if (adapter.getCount() > 0 && pos >= 0) {
                            Press_royh_list list = adapter.getItem(pos);
                            txt_operator.setText(list.getNomi());
                            // The id is what the save check and the server request use. The name
                            // is used only in the two text summaries.
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_nomi = list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (i) {
                                case KeyEvent.KEYCODE_ENTER:
                                    Splash.hideKeyboard(shu_context);
                                    return true;
                            }
                        }
                        return false;
                    }
                });
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Skip filtering while the last typed character is a space
                        if (charSequence.length() == 0 || !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                            // The filter text is trimmed. For example, typing "ab" and then "ab c"
                            // filters on "ab c", while a leading space such as " ab" filters on
                            // "ab".
                            adapter.getFilter().filter(charSequence.toString().trim());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
                dialog.show();
            }
        });

        // The three shift buttons act as one radio group. Each click gives its own button the
        // selected drawable and resets the other two, so only one looks selected at a time.
        btn_smena_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);

                qaysi_smena = "1";
            }
        });

        btn_smena_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);

                qaysi_smena = "2";
            }
        });

        btn_smena_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);

                qaysi_smena = "3";
            }
        });

        // A new Bunker_olish is built on each tap because an AsyncTask instance can run only once.
        // Its doInBackground reads strings[0], so whatever starts it must pass one argument: "0"
        // sends request type 3_1, and any other value sends 3_1_1 with that value appended.
        btn_bunker_olish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final Bunker_olish bunker_olish = new Bunker_olish(shu_context);
                    Splash.Show_bunker_dialog(shu_context, bunker_olish);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
            }
        });

        // When a source bunker is chosen, this copies its id, name and tara back into the
        // second-bunker fields, undoing a different pick made through btn_bunker_yangi. With no
        // source bunker it only gives feedback: a vibration, a shake of the bunker card and a
        // snackbar.
        btn_bunker_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bunker_id == null) {
                    try {
                        // The vibration is wrapped on its own so that a missing vibrator service,
                        // or a SecurityException from vibrate, is only logged and the shake and
                        // snackbar below still run.
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(shake);

                        Snackbar snack = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snack.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else {
                    txt_bunker_yangi.setText(bunker_nomi);
                    yangi_bunker_id = bunker_id;
                    yangi_bunker_nomi = bunker_nomi;
                    yangi_bunker_tarasi = bunker_tarasi;
                }
            }
        });

        // Opening the second-bunker picker needs a source bunker, because that choice supplies the
        // shrup_id sent with the request, and it also needs a stanok. The first missing one gets
        // the shake.
        btn_bunker_yangi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bunker_id == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(shake);

                        Snackbar snack = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snack.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else if (stanok_id == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);

                        Snackbar snack = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snack.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else {
                    try {
                        // Goes through the same Splash.Show_bunker_dialog path as the source
                        // picker. Bosh_bunker_olish also reads strings[0]: "0" sends request type
                        // 3_4 and anything else sends 3_4_1.
                        final Bosh_bunker_olish bunker_olish = new Bosh_bunker_olish(shu_context);
                        Splash.Show_bunker_dialog(shu_context, bunker_olish);
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                }
            }
        });

        // The stanok picker has no prerequisites. It runs its own task, which ignores its
        // arguments, so it is started here with none.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                try {
                    final Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    // On API 11 and later it runs on the thread pool instead of the serial
                    // default, so it does not wait behind another AsyncTask that is still running,
                    // such as Check_update.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        stanok_olish.execute();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // The checks run in a fixed order: source bunker, operator, stanok, shift. Only the first
        // missing item is reported. For example, with both the bunker and the shift unset, only
        // the bunker card shakes and the shift is not mentioned.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bunker_id == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(shake);

                        Snackbar snack = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snack.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(shake);

                        Snackbar snack = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snack.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else if (stanok_id == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);

                        Snackbar snack = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snack.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else if (qaysi_smena.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(shake);

                        Snackbar snack = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snack.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else {
                    // All selections are present at this point. Two summaries are built from the
                    // same fields: a plain-text one that is sent and stored, and an HTML one used
                    // only by the confirmation dialog.
                    try {
                        String jarayon = "Бункер тўкиш";
                        String bolim = "Резба";
                        String izox = edt_izox.getText().toString().trim();

                        // The plain-text summary has eleven lines. The second bunker's remainder
                        // is always written as the literal "0", while the source bunker's
                        // remainder is the raw server text. This string travels to Saqlash_jonat
                        // as malumot, is posted to the server and is stored in local history.
                        String malumot = String.format("Станок -> %s\n" +
                                        "Бункер -> %s\n" +
                                        "Қолдиғи -> %s кг\n" +
                                        "Тараси -> %s кг\n" +
                                        "Шруп -> %s\n" +
                                        "Шруп тушадиган бункер -> %s\n" +
                                        "Қолдиғи -> %s кг\n" +
                                        "Тараси -> %s кг\n" +
                                        "Смена -> %s\n" +
                                        "Оператор -> %s\n" +
                                        "Изох -> %s",
                                stanok_nomi,
                                bunker_nomi,
                                bunker_ostatka,
                                bunker_tarasi,
                                shrup_nomi,
                                yangi_bunker_nomi,
                                "0",
                                yangi_bunker_tarasi,
                                qaysi_smena,
                                tanlangan_operator_nomi,
                                izox);

                        // The HTML version leaves out both tara lines and the second bunker's
                        // remainder. Arrows are written as the -&gt; entity so they show up inside
                        // the pre block.
                        String html_malumot = String.format("<pre>" +
                                        "<strong>Станок -&gt;</strong> %s<br />" +
                                        "<strong>Бункер -&gt;</strong> %s<br />" +
                                        "<strong>Қолдиғи -&gt;</strong> %s кг<br />" +
                                        "<strong>Шруп -&gt;</strong> %s<br />" +
                                        "<strong>Шруп тушадиган бункер -&gt;</strong> %s<br />" +
                                        "<strong>Смена -&gt;</strong> %s<br />" +
                                        "<strong>Оператор -&gt;</strong> %s<br />" +
                                        "<strong>Изох -&gt;</strong> %s" +
                                        "</pre>",
                                stanok_nomi,
                                bunker_nomi,
                                bunker_ostatka,
                                shrup_nomi,
                                yangi_bunker_nomi,
                                qaysi_smena,
                                tanlangan_operator_nomi,
                                izox);

                        // The task is only built here, not executed. Splash.Saqlash_dialog2
                        // receives it together with the HTML text. The note is passed separately
                        // so it can be placed, with any pipes replaced, into the pipe-delimited
                        // request.
                        final Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, malumot);
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reading the preferences on each resume, not once in onCreate, means a user change
            // made elsewhere takes effect when this screen comes back. A missing key gives an
            // empty id and name.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // A fresh Check_update is created on every resume, because each AsyncTask instance can
            // run only once.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, shu_context);
        }
    }

    /**
     * Fetches source-bunker records, adds up their remainders and shows them in a searchable grid.
     * A tap copies the chosen record into the source-bunker fields, the shrup fields and, as a
     * default, the second-bunker fields.
     */
    private class Bunker_olish extends AsyncTask<String, String, String> {
        /**
         * Filled only on the worker thread. It is copied into rezba_bunker_list on the UI thread
         * in onPostExecute, and only when the result is "ok".
         */
        final ArrayList<Rezba_bunker_list> olingan_list = new ArrayList<>();
        Context context;
        /**
         * Marked volatile because the progress dialog's cancel listener writes it on the UI thread
         * while the polling loop reads it on the worker thread. Clearing it stops the loop at its
         * next check.
         */
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        /**
         * The running total of all parsed remainders in one response. It is shown at the top of
         * the grid dialog.
         */
        double jami_kilo = 0;

        Bunker_olish(Context cont) {
            context = cont;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The adapter list is cleared before the request starts, so a grid opened later
                // never mixes old records with new ones.
                rezba_bunker_list.clear();
                tugadi = true;

                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog does not interrupt a download that is already
                // running. The loop ends at its next check of tugadi, and doInBackground then
                // falls through and returns "no".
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
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Each publishProgress call replaces the text of the progress dialog with the newest
            // status string.
            dialog2.set_Text(values[0]);
        }

        /**
         * This is a two-step exchange. The first URL registers a query and its reply is used as a
         * request id. The gt_jvb URL is then polled with that id until it returns either records
         * or a terminal state. The result strings are "ok", "inter" and "no".
         */
        @Override
        protected String doInBackground(String... strings) {
            String mal = strings[0];
            try {
                String url = "";
                // For example, with mal "0" and shrup_id "7", the query part is
                // sorov_turi=3_1&sorov_izox=7. With mal "x" it is sorov_turi=3_1_1&sorov_izox=7^x,
                // where only mal and user_id are URL-encoded.
                if (mal.equals("0"))
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=3_1&sorov_izox=" + shrup_id;
                else
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=3_1_1&sorov_izox=" + shrup_id + "^" + Splash.encodeUrlParam(mal);

                String javob_matn = "";
                try {
                    javob_matn = Splash.downloadText(url);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }

                // Any other reply, even an odd one, is taken as the request id and goes through
                // encodeUrlParam into every poll URL.
                if (javob_matn == null || javob_matn.equals("") || javob_matn.equals("no_c") || javob_matn.equals("no") ) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        // The connectivity check runs at the start of every poll, so going offline
                        // in the middle of polling ends the task with "inter" instead of retrying.
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }

                        String url_return = "";
                        try {
                            url_return = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(javob_matn);
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, shu_context);
                        }

                        String javob_return = null;
                        try {
                            javob_return = Splash.downloadText(url_return);
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, shu_context);
                        }

                        // A missing reply, "no" or "no_c" means nothing is ready yet, so the loop
                        // waits 500 ms before the next poll. The statuses "0" and "1" only change
                        // the progress text and poll again immediately, without that pause.
                        if(javob_return == null || javob_return.equals("no") || javob_return.equals("no_c")) {
                            Thread.sleep(500);
                        }
                        else {
                            if (javob_return.equals("0"))
                                publishProgress("Сервер қабул қиляпти...");
                            else if (javob_return.equals("1"))
                                publishProgress("Сервердан маълумот келмоқда...");
                            else {
                                // The payload holds records separated by "^", and each record
                                // holds fields separated by "~". For example,
                                // "5~A~150,5~40~t~7~S~2^0" gives one record plus a "0" entry that
                                // is skipped.
                                final List<String> v_list = Arrays.asList(javob_return.split("\\^"));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        final String item = v_list.get(i);
                                        try {
                                            if (!item.equals("") && !item.equals("0")) {
                                                List<String> javob = Arrays.asList(item.split("~"));
                                                // A record needs at least seven fields, and an
                                                // eighth (yangi_bunker_sehi) is optional, so a
                                                // shorter record is dropped without a log entry. In
                                                // "5~A~150,5~40~t~7~S~2", the fields are id 5, name
                                                // A, remainder "150,5", tara 40, time t, shrup id 7,
                                                // shrup name S and sehi 2.
                                                if (javob.size() > 6) {
                                                    final String id = javob.get(0);
                                                    // Single and double quotes in names are turned into
                                                    // backticks before the name is shown, put into
                                                    // summaries and stored.
                                                    final String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    String qoldiq = javob.get(2);
                                                    final String tarasi = javob.get(3);
                                                    final String vaqti = javob.get(4);
                                                    // These locals shadow the activity fields of the
                                                    // same name. The activity's shrup_id, shrup_nomi and
                                                    // yangi_bunker_sehi change only when the user taps a
                                                    // record, not while a response is being parsed.
                                                    final String shrup_id = javob.get(5);
                                                    final String shrup_nomi = javob.get(6);
                                                    final String yangi_bunker_sehi = javob.size() > 7 ? javob.get(7) : "";

                                                    // An empty remainder becomes "0", so it parses
                                                    // cleanly, adds nothing to the total and is stored
                                                    // as "0" on the record.
                                                    if (qoldiq.equals(""))
                                                        qoldiq = "0";

                                                    try {
                                                        // Whitespace is removed and a comma becomes a dot
                                                        // before parsing, so "1 250,5" becomes "1250.5", or
                                                        // 1250.5. If parsing fails, it is logged and the
                                                        // total is skipped, but the record is still added
                                                        // below.
                                                        jami_kilo += Double.parseDouble(qoldiq.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                                                    } catch (Exception ex) {
                                                        Splash.XATOLIK_YOZISH(ex, shu_context);
                                                    }

                                                    try {
                                                        olingan_list.add(new Rezba_bunker_list(id, nomi, qoldiq, tarasi, vaqti, shrup_id, shrup_nomi, yangi_bunker_sehi));
                                                    } catch (Exception ex) {
                                                        Splash.XATOLIK_YOZISH(ex, shu_context);
                                                    }
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Splash.XATOLIK_YOZISH(ex, shu_context);
                                        }
                                    }
                                    // Returns "ok" after the first payload even if every record
                                    // was skipped or too short. In that case the dialog opens with
                                    // an empty grid and a total of 0.
                                    return "ok";
                                } else {
                                    tugadi = false;
                                }
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, shu_context);
            }
            // Reached when polling ends through cancellation, or when an exception escapes the
            // inner handlers, for example an interrupted sleep.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                // The progress dialog is dismissed first, whatever the result, so a failure
                // snackbar is never hidden behind it.
                if (dialog2 != null)
                    dialog2.dismiss();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, shu_context);
            }

            try {
                if (s.equals("ok")) {
                    // The parsed records are copied onto the adapter's list here, on the UI
                    // thread, right before the adapter is created for the new dialog.
                    rezba_bunker_list.clear();
                    rezba_bunker_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);
                    TextView txt_jami_kilo = dialog.findViewById(R.id.txt_jami_kilo);
                    // The "#.###" pattern keeps at most three fraction digits and no grouping. For
                    // example, 1250.5 gives "1250.5" and 12.34567 gives "12.346", before
                    // Decimal_formatter formats the result.
                    DecimalFormat formatter = new DecimalFormat("#.###");
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    Rezba_bunker_adapter adapter = new Rezba_bunker_adapter(context, R.layout.item_bunker_bosh, rezba_bunker_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                            // getItem reads from the filtered adapter, so after a search the tap
                            // picks the record that is visible at that position.
                            if (adapter.getCount() > 0 && pos >= 0) {
                                Rezba_bunker_list list = adapter.getItem(pos);
                                txt_bunker.setText(list.getNomi());

                                // The remainder and tara text are normalised the same way as in
                                // the total, with empty values forced to "0". If a parse below
                                // fails, its value stays 0 instead of aborting the selection.
                                String qoldig = list.getQoldiq().replace(" ", "").replace(",", ".");
                                String taras = list.getTarasi().replace(" ", "").replace(",", ".");

                                if (qoldig.equals(""))
                                    qoldig = "0";

                                if (taras.equals(""))
                                    taras = "0";

                                double dqoldig = 0, dtaras = 0;
                                try {
                                    String nomi_son = qoldig.replace(" ", "").replace(",", ".").replaceAll("\\s+", "");
                                    dqoldig = Double.parseDouble(nomi_son);
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }

                                try {
                                    String nomi_son = taras.replace(" ", "").replace(",", ".").replaceAll("\\s+", "");
                                    dtaras = Double.parseDouble(nomi_son);
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }

                                txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ", "").replace(",", "."))));
                                // The brutto value is remainder plus tara, for example 150.5 + 40
                                // = 190.5. Commas are replaced after formatting because
                                // DecimalFormat uses the default locale, which may produce
                                // "190,5".
                                txt_bunker_brutto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(formatter.format((dqoldig + dtaras)).replace(" ", "").replace(",", "."))));
                                txt_bunker_vaqti.setText(list.getVaqti());
                                txt_bunker_tarasi.setText(list.getTarasi().replace(" ", "").replace(",", "."));
                                // bunker_tarasi is stored normalised, but bunker_ostatka keeps the
                                // raw server text. That raw text is what goes into the summaries
                                // and the saved request.
                                bunker_id = list.getId();
                                bunker_nomi = list.getNomi();
                                bunker_tarasi = list.getTarasi().replace(" ", "").replace(",", ".");
                                bunker_ostatka = list.getQoldiq();

                                yangi_bunker_sehi = list.getYangi_bunker_sehi();

                                // The shrup fields take their values from the picked bunker. The
                                // next bunker request and the second-bunker request both send this
                                // shrup_id.
                                txt_shrup.setText(list.getShrup_nomi());
                                shrup_id = list.getShrup_id();
                                shrup_nomi = list.getShrup_nomi();

                                // The second bunker defaults to the same bunker as the source.
                                // btn_bunker_yangi can replace it, and btn_bunker_clear restores
                                // this default.
                                txt_bunker_yangi.setText(bunker_nomi);
                                yangi_bunker_nomi = bunker_nomi;
                                yangi_bunker_tarasi = bunker_tarasi;
                                yangi_bunker_id = bunker_id;
                                dialog.dismiss();
                            }

                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (i) {
                                    case KeyEvent.KEYCODE_ENTER:
                                        Splash.hideKeyboard(context);
                                        return true;
                                }
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Same rule as in the operator dialog: no refiltering while the last
                            // character is a space, and the trimmed text is used as the filter.
                            if (charSequence.length() == 0 || !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    dialog.show();
                } else if (s.equals("inter")) {
                    // "inter" means connectivity was lost while polling. Every other non-"ok"
                    // result, including a cancelled or empty first reply, gets the server message.
                    Snackbar snack = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snack.show();
                } else {
                    Snackbar snack = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snack.show();
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }
    }

    /**
     * Fetches the records for the second bunker (request type 3_4 or 3_4_1, sent with the current
     * shrup_id) and shows them in the same dialog layout as the source picker. A tap changes only
     * the yangi_bunker_* fields and leaves the source bunker as it is.
     */
    private class Bosh_bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Rezba_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        double jami_kilo = 0;
        Bosh_bunker_olish(Context cont) {
            context = cont;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared before the request, for the same reason as rezba_bunker_list in
                // Bunker_olish.
                bosh_bunker_list.clear();
                tugadi = true;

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
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            String mal = strings[0];
            try {
                String url = "";
                // The URL is built like the one in Bunker_olish, but with request types 3_4 and
                // 3_4_1. It reads shrup_id on the worker thread, and that value was set by the
                // source-bunker pick.
                if (mal.equals("0"))
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=3_4&sorov_izox=" + shrup_id;
                else
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=3_4_1&sorov_izox=" + shrup_id + "^" + Splash.encodeUrlParam(mal);

                String javob_matn = "";
                try {
                    javob_matn = Splash.downloadText(url);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, context);
                }

                if (javob_matn == null || javob_matn.equals("") || javob_matn.equals("no_c") || javob_matn.equals("no") ) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }

                        String url_return = "";
                        try {
                            url_return = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(javob_matn);
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, context);
                        }

                        String javob_return = "";
                        try {
                            javob_return = Splash.downloadText(url_return);
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, context);
                        }

                        // The polling rules are the same as in Bunker_olish. Empty, "no" and
                        // "no_c" replies wait 500 ms, while "0" and "1" only update the progress
                        // text.
                        if(javob_return == null || javob_return.equals("no") || javob_return.equals("no_c")) {
                            Thread.sleep(500);
                        }
                        else {
                            if (javob_return.equals("0"))
                                publishProgress("Сервер қабул қиляпти...");
                            else if (javob_return.equals("1"))
                                publishProgress("Сервердан маълумот келмоқда...");
                            else {
                                final List<String> v_list = Arrays.asList(javob_return.split("\\^"));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        final String item = v_list.get(i);
                                        try {
                                            if (!item.equals("") && !item.equals("0")) {
                                                List<String> javob = Arrays.asList(item.split("~"));
                                                // Only two fields are required here. Missing
                                                // trailing fields become empty strings. For example,
                                                // "9~B" gives id 9, name B, an empty tara and an
                                                // empty sehi.
                                                if (javob.size() > 1) {
                                                    final String id = javob.get(0);
                                                    final String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    String qoldiq = javob.size() > 2 ? javob.get(2) : "";
                                                    final String tarasi = javob.size() > 3 ? javob.get(3) : "";
                                                    final String vaqti = javob.size() > 4 ? javob.get(4) : "";
                                                    final String yangi_bunker_sehi = javob.size() > 5 ? javob.get(5) : "";

                                                    // Only the id, name, tara and sehi are kept on the
                                                    // item. The adapter and the tap handler read them
                                                    // back through getTara and getYangi_bunker_sehi.
                                                    olingan_list.add(new Rezba_stanok_list(id, nomi, tarasi, yangi_bunker_sehi));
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
                        }
                    }
                }

            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog2 != null)
                    dialog2.dismiss();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }

            try {
                if (s.equals("ok")) {
                    // The records are copied onto the adapter's list on the UI thread before the
                    // dialog and adapter are built.
                    bosh_bunker_list.clear();
                    bosh_bunker_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);
                    TextView txt_jami_kilo = dialog.findViewById(R.id.txt_jami_kilo);
                    DecimalFormat formatter = new DecimalFormat("#.###");
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter is built with the same item_bunker_bosh layout as the source
                    // picker, so both grids use the same item layout.
                    Rezba_stanok_adapter adapter = new Rezba_stanok_adapter(context, R.layout.item_bunker_bosh, bosh_bunker_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                            if (adapter.getCount() > 0 && pos >= 0) {
                                Rezba_stanok_list list = adapter.getItem(pos);
                                // Only the second-bunker fields change, so the source bunker, its
                                // remainder and the shrup selection stay as they were.
                                txt_bunker_yangi.setText(list.getNomi());
                                yangi_bunker_id = list.getId();
                                yangi_bunker_nomi = list.getNomi();
                                yangi_bunker_tarasi = list.getTara();
                                yangi_bunker_sehi = list.getYangi_bunker_sehi();
                                dialog.dismiss();
                            }

                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (i) {
                                    case KeyEvent.KEYCODE_ENTER:
                                        Splash.hideKeyboard(context);
                                        return true;
                                }
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            if (charSequence.length() == 0 || !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    dialog.show();
                } else if (s.equals("inter")) {
                    Snackbar snack = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snack.show();
                } else {
                    Snackbar snack = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snack.show();
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }
    }

    /**
     * Fetches the stanok list with request type 3_2 and an empty sorov_izox. It never reads its
     * arguments, which is why it is started with none. A tap sets stanok_id and stanok_nomi.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        final ArrayList<Rezba_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        volatile boolean tugadi = true;
        Prog_dialog dialog2;

        Stanok_olish(Context cont) {
            context = cont;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared before each request, so the dialog only shows the records from the
                // latest response.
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
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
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
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=3_2&sorov_izox=";

                String javob_matn = "";
                try {
                    javob_matn = Splash.downloadText(url);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, context);
                }

                if (javob_matn == null || javob_matn.equals("") || javob_matn.equals("no_c") || javob_matn.equals("no") ) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }

                        String url_return = "";
                        try {
                            url_return = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(javob_matn);
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, context);
                        }

                        String javob_return = "";
                        try {
                            javob_return = Splash.downloadText(url_return);
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, context);
                        }

                        // The polling rules are the same as in the bunker tasks. It waits 500 ms
                        // on empty, "no" or "no_c" replies and polls again at once after the "0"
                        // or "1" statuses.
                        if(javob_return == null || javob_return.equals("no") || javob_return.equals("no_c")) {
                            Thread.sleep(500);
                        }
                        else {
                            if (javob_return.equals("0"))
                                publishProgress("Сервер қабул қиляпти...");
                            else if (javob_return.equals("1"))
                                publishProgress("Сервердан маълумот келмоқда...");
                            else {
                                final List<String> v_list = Arrays.asList(javob_return.split("\\^"));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        final String item = v_list.get(i);
                                        try {
                                            if (!item.equals("") && !item.equals("0")) {
                                                List<String> javob = Arrays.asList(item.split("~"));
                                                // Each record needs at least an id and a name. Any
                                                // further "~" fields are ignored for stanok items.
                                                if (javob.size() > 1) {
                                                    final String id = javob.get(0);
                                                    final String nomi = javob.get(1).replace("'", "`").replace("\"", "`");

                                                    olingan_list.add(new Rezba_stanok_list(id, nomi));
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
                        }
                    }
                }

            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog2 != null)
                    dialog2.dismiss();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }

            try {
                if (s.equals("ok")) {
                    rezbastanok_list.clear();
                    rezbastanok_list.addAll(olingan_list);
                    // shu_context is used here instead of the context field. It is the same
                    // activity, passed in at construction.
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    Rezba_stanok_adapter adapter = new Rezba_stanok_adapter(shu_context, R.layout.item_stanok_bosh, rezbastanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                            if (adapter.getCount() > 0 && pos >= 0) {
                                Rezba_stanok_list list = adapter.getItem(pos);
                                // Picking a stanok does not reset the bunker choices already made,
                                // so they can be chosen in either order. The second-bunker picker
                                // still needs both.
                                txt_stanok.setText(list.getNomi());
                                stanok_id = list.getId();
                                stanok_nomi = list.getNomi();
                                dialog.dismiss();
                            }

                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (i) {
                                    case KeyEvent.KEYCODE_ENTER:
                                        Splash.hideKeyboard(shu_context);
                                        return true;
                                }
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            if (charSequence.length() == 0 || !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    dialog.show();
                } else if (s.equals("inter")) {
                    Snackbar snack = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snack.show();
                } else {
                    Snackbar snack = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snack.show();
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }

        }
    }

    /**
     * Posts the finished document to the in_doc2 endpoint in a single request, without the polling
     * used for the lists. On success, onPostExecute records it locally and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        volatile boolean tugadi = true;
        Prog_dialog dialog2;

        /**
         * These match the jarayon and bolim values used in the save click for the confirmation
         * dialog, and they are sent with the request and stored in history.
         */
        String jarayon = "Бункер тўкиш";
        String bolim = "Резба";
        String malumot = "";
        /**
         * Filled with the server's non-empty reply on success and written as the vaqti column of
         * the history row.
         */
        String doc_vaqti = "";
        String izox = "";

        Saqlash_jonat(Context cont, String izox1, String son_saqlash) {
            context = cont;
            izox = izox1;
            malumot = son_saqlash;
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

            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The request string is "33_1^" followed by ten "|"-separated fields, in this
                // order: user, stanok, bunker, bunker remainder, shrup, second bunker, operator,
                // sehi, shift and note. Pipes in the note become spaces, so a note such as "a|b"
                // is sent as "a b" and cannot add an extra field.
                String sorov = "33_1^" + user_id + "|" + stanok_id + "|" + bunker_id + "|" + bunker_ostatka + "|" + shrup_id + "|"
                        + yangi_bunker_id + "|" + tanlangan_operator_id + "|" + yangi_bunker_sehi + "|" + qaysi_smena + "|" + izox.replace("|", " ");

                try {
                    final String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;

                    // Five form fields are sent, URL-encoded as UTF-8, so the Cyrillic text in
                    // fio, bolim, jarayon and malumot arrives intact.
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();

                    String response;
                    try {
                        // BasicResponseHandler throws for HTTP status 300 or above, and that
                        // exception is caught below and turns into "no". The finally block shuts
                        // the connection manager down after success or failure.
                        response = httpclient.execute(httppost, responseHandler);
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }
                    // Any non-empty reply other than "no" or "no_c" counts as success and is kept
                    // as doc_vaqti.
                    if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
                        doc_vaqti = response;
                        return "ok";
                    } else {
                        return "no";
                    }


                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                    return "no";
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog2 != null)
                    dialog2.dismiss();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }

            try {
                if (s.equals("ok")) {
                    // Jurnalga yozamiz
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // The insert uses ? placeholders for the six values, which are passed to
                    // tarix_qoshish. A failed insert is only logged, so the toast and finish still
                    // happen.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, context);
                    }
                    Splash.Mal_uzish();

                    // The application context is used for the toast because finish() follows at
                    // once, and the toast should stay visible after this activity closes.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // The screen closes only on success. On failure it stays open with every
                    // selection kept, so the user can press save again.
                    finish();
                } else if (s.equals("inter")) {
                    Snackbar snack = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snack.show();
                } else {
                    Snackbar snack = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snack.show();
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }

        }
    }
}
