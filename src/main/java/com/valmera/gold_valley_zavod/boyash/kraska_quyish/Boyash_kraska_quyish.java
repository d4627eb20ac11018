/*
 * Collects an operator, an item from a server-fetched list, an amount in litres and a shift, then
 * saves them as one entry. The choices live in the activity's string fields, where an empty string
 * means nothing has been chosen yet. The save handler checks them in a fixed order and stops at
 * the first gap with a vibration, a shake animation and a snackbar. The item list comes from
 * Yog_olish, a background task that sends a request, polls for the reply and fills yog_list before
 * it shows a searchable dialog. Saving builds a Saqlash_jonat task and passes it to
 * Splash.Saqlash_dialog2; if the server accepts the form post, a history row is written locally
 * and the activity closes. user_id and user_fio are loaded in onResume, and both tasks send them
 * to the server.
 */
package com.valmera.gold_valley_zavod.boyash.kraska_quyish;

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
import android.text.InputType;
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
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_list;
import com.valmera.gold_valley_zavod.press.yog_quyish.Yog_stanok_list;
import com.valmera.gold_valley_zavod.q_r_l_c;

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

public class Boyash_kraska_quyish extends AppCompatActivity {
    LinearLayout btn_smena_1;
    LinearLayout btn_smena_2;
    LinearLayout btn_smena_3;
    ImageView btn_ortga;
    FButton btn_saqlash;
    LinearLayout btn_smena;
    Activity shu_context;
    CardView btn_operator;
    TextView txt_operator;
    EditText edt_izox;
    TextView edt_raqam_miqdori;
    CardView btn_stanok;
    TextView txt_stanok;
    TextView edt_yog_vazni;
    TextView txt_yog_nomi;
    CardView btn_yoq_olish;
    /**
     * Empty until a row is picked in the operator dialog; the save handler rejects the entry while
     * it stays empty, and the value becomes one of the '|' fields of the save request.
     */
    String tanlangan_operator_id = "";
    String tanlangan_operator_fio = "";
    /**
     * Holds "1", "2" or "3" once a shift button is tapped; the empty default makes the save
     * handler refuse the entry.
     */
    String qaysi_smena = "";
    /**
     * Set together with tanlangan_yog_id when a row of the item list is tapped; the name only goes
     * into the summary texts, while the id goes into the request.
     */
    String tanlangan_yog_nomi = "";
    /**
     * Empty until an item is chosen; both the amount keypad and the save handler are blocked while
     * it is empty.
     */
    String tanlangan_yog_id = "";
    /**
     * Sent as is, inside the save request, between user_id and tanlangan_yog_id.
     */
    String stanok_id = "0";
    /**
     * Shared by Yog_olish and the list dialog's Sim_adapter; it is cleared before each fetch and
     * refilled from the task's own list only after a successful result.
     */
    final ArrayList<Sim_list> yog_list = new ArrayList<>();
    final ArrayList<Yog_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Filled from SharedPreferences in onResume and used in every server URL and in the save
     * request, so it is empty if a request is built before onResume has read it.
     */
    String user_id = "";
    String user_fio = "";
    private SwipeBackController swipeBackController;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The swipe controller sees every touch first; when it consumes one, the views underneath
        // never receive it.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boyash_kraska_quyish);

        // Kept so the anonymous listeners and the inner tasks can reach the activity as a Context
        // for dialogs, database calls and error logging.
        shu_context = this;

        swipeBackController = new SwipeBackController(this);

        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);
        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);
        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_operator = (TextView) findViewById(R.id.txt_operator);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_stanok = (CardView) findViewById(R.id.btn_stanok);
        txt_stanok = (TextView) findViewById(R.id.txt_stanok);
        btn_yoq_olish = (CardView) findViewById(R.id.btn_yoq_olish);
        edt_yog_vazni = (TextView) findViewById(R.id.edt_yog_vazni);
        txt_yog_nomi = (TextView) findViewById(R.id.txt_yog_nomi);
        edt_izox = (EditText) findViewById(R.id.edt_izox);
        // Enter on key-down hides the keyboard and is consumed, so it never reaches the note
        // field; other keys and key-up events return false and are handled normally.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        Splash.hideKeyboard(shu_context);
                        return true;
                    }
                }

                return false;
            }
        });

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog and a new list, so the operator rows are read from
                // the local database again every time.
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

                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);
                // The list is read from the local table named by Splash.tb_operator, limited to
                // the rows whose liniya_id is '9'; column 0 becomes the id and column 1 the shown
                // name.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '9'";
                // Splash.Mal_ulanish is called before Splash.databaseHelper is used, and
                // Splash.Mal_uzish only after the cursor is closed; the history insert in
                // Saqlash_jonat keeps the same order.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);

                // A null or empty cursor leaves the list empty and the dialog opens with no rows,
                // so a missing operator table gives an empty list rather than an error.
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

                // The rows were added after the adapter was attached to the ListView, so the
                // adapter has to be told the data changed.
                adapter.notifyDataSetChanged();


                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Guards against a tap arriving on an empty adapter, which can happen
                        // while a search filter hides every row.
                        if (adapter.getCount() > 0 && position >= 0) {

                            // The row is taken from the adapter rather than from pressroyh_lists,
                            // so the position is resolved by the adapter that is showing the rows.
                            Press_royh_list list = (Press_royh_list) adapter.getItem(position);

                            txt_operator.setText(list.getNomi());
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

                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                        }
                        return false;
                    }
                });
                edt_search.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Skip filtering while the last typed character is a space
                        if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                            adapter.getFilter().filter(s.toString().trim());
                        }

                    }   // onTextChanged

                });
                dialog.show();
            }
        });

        // The three shift buttons behave as one radio group: each tap gives the tapped button its
        // selected background, resets the other two and stores the shift number.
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

        btn_yoq_olish.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    // Every tap starts a new task, and its onPreExecute clears yog_list, so the
                    // list shown afterwards is always the result of the latest fetch.
                    Yog_olish sim_olish = new Yog_olish(shu_context);
                    // On API 11 and later the task runs on the shared thread pool instead of the
                    // default serial executor, so a long poll does not hold up other AsyncTasks.
                    if (android.os.Build.VERSION.SDK_INT >= 11) {
                        sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        sim_olish.execute();
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        edt_yog_vazni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {

                // The keypad opens only after an item has been chosen; without one the item card
                // shakes and a snackbar is shown instead.
                if (tanlangan_yog_id.equals("")) {

                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                        if (vibrator.hasVibrator()) { // Vibrator availability checking
                            vibrator.vibrate(50);

                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);

                        btn_yoq_olish.startAnimation(animShake);

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    return;
                }

                // The keypad dialog is built anew on every tap, with its own buttons and
                // listeners.
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                // This field is reassigned each time the dialog opens, and Toldirish writes to it,
                // so the digit buttons always act on the dialog that is currently open.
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
                Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);
                TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                txt_oyna_nomi.setText("Олинган краска вазни (литр)");

                // The keypad starts from the amount already shown on the screen, so reopening it
                // continues editing the last value instead of starting from zero.
                edt_raqam_miqdori.setText(edt_yog_vazni.getText().toString());

                // Each digit button only appends its digit through Toldirish, which takes care of
                // the leading zero and the formatting.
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

                            // Only one point is allowed; a second tap does nothing while the text
                            // already holds one.
                            if (!edt_raqam_miqdori.getText().toString().contains(".")) {

                                // Spaces are removed and commas turned into points before the text
                                // is passed to Decimal_formatter; for example "12" becomes "12."
                                // and is then formatted.
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));

                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }

                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // The value is copied to the screen only on OK; closing the dialog
                            // with the back icon or by cancelling keeps the previous amount.
                            edt_yog_vazni.setText(edt_raqam_miqdori.getText().toString());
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

                            // With one character or none left, the field goes back to "0" rather
                            // than to an empty string, which keeps Toldirish's leading-zero rule
                            // working.
                            if (raqam.length() <= 1) {
                                edt_raqam_miqdori.setText("0");
                            } else {
                                // The last character is dropped and the rest is cleaned and
                                // formatted again; for example "12.5" becomes "12.", and "12."
                                // becomes "12".
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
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
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The checks run in the order operator, item, amount, shift, and each one returns
                // on failure, so only the first missing field is reported per tap.
                if (tanlangan_operator_id.equals("")) {
                    try {

                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                        if (vibrator.hasVibrator()) { // Vibrator availability checking
                            vibrator.vibrate(50);

                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);

                        btn_operator.startAnimation(animShake);

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    return;
                }
                if (tanlangan_yog_id.equals("")) {
                    try {

                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                        if (vibrator.hasVibrator()) { // Vibrator availability checking
                            vibrator.vibrate(50);

                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);

                        btn_yoq_olish.startAnimation(animShake);

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос ёғ номи танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    return;
                }
                // The amount is taken as the text shown on the screen, which is what the keypad's
                // OK button last copied there.
                String miqdor = edt_yog_vazni.getText().toString();

                // The check compares text. The amount is rejected when it is made only of zeros,
                // points, commas and spaces, such as "", "0" or "0.00".
                if (miqdor.matches("[0., ]*")) {
                    try {

                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                        if (vibrator.hasVibrator()) { // Vibrator availability checking
                            vibrator.vibrate(50);

                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);

                        edt_yog_vazni.startAnimation(animShake);

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос ёғ миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    return;
                }

                if (qaysi_smena.equals("")) {
                    try {

                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                        if (vibrator.hasVibrator()) { // Vibrator availability checking
                            vibrator.vibrate(50);

                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);

                        btn_smena.startAnimation(animShake);

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    return;
                }

                // Apostrophes in the note become backticks before the note goes into both
                // summaries and the request.
                String izox = edt_izox.getText().toString().trim().replace("'", "`");
                String jarayon = "Краска қуйиш";
                String bolim = "Бўяш";

                // The plain summary with newline separators is the one passed to the task; it
                // becomes the "malumot" form field and the text of the local history row.
                String malumot = String.format("Краска -> %s\nМиқдори -> %s литр\nСмена -> %s\nОператор -> %s\nИзох -> %s", tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);
                // The HTML version writes "->" as "-&gt;" so the arrow survives HTML rendering; it
                // is only handed to Splash.Saqlash_dialog2 and never reaches the task.
                String html_malumot = String.format("<pre><strong>Краска -&gt;</strong> %s<br /><strong>Миқдори -&gt;</strong> %s литр<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>", tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);

                // The task is built here but not started; shift, amount and note are fixed at this
                // moment, while the ids it sends are read from the activity's fields when it runs.
                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, miqdor, izox, qaysi_smena, malumot);
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);


            }
        });


    }

    @Override
    protected void onResume() {

        super.onResume();

        try {

            // User id and name are reread on every resume, so a change stored in the preferences
            // while the screen was in the background is picked up before the next request.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // A new Splash.Check_update task is started on each resume, since an AsyncTask
            // instance can be executed only once.
            new Splash.Check_update(shu_context).execute();

        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }


    }

    /**
     * Appends one digit to the keypad display; it depends on edt_raqam_miqdori having been set by
     * an open keypad dialog, and any exception is logged instead of thrown.
     */
    private void Toldirish(String raqam) {

        try {

            String eski = edt_raqam_miqdori.getText().toString();

            // A lone "0" is dropped before appending, so typing 5 on a fresh display gives "5" and
            // not "05"; a value such as "0.5" is kept as it is.
            if (eski.equals("0")) {
                eski = "";
            }

            // The old text and the new digit are joined, cleaned of spaces, with commas turned
            // into points, then formatted; for example "12" plus "3" is passed on as "123".
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);

        }

    }


    /**
     * Fetches the item list in two steps: one request whose reply is kept as a request id, then a
     * polling loop that asks for the answer under that id until a list arrives, the device goes
     * offline or the user cancels the progress dialog.
     */
    private class Yog_olish extends AsyncTask<String, String, String> {

        /**
         * Filled only on the background thread; it is copied into yog_list in onPostExecute, which
         * runs on the UI thread, so the adapter's list is not changed from another thread.
         */
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        /**
         * Written by the progress dialog's cancel listener on the UI thread and read by the
         * polling loop on the background thread, which is why it is volatile; false ends the loop.
         */
        volatile boolean tugadi = true;

        Yog_olish(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            try {

                // Clearing here means a failed fetch leaves yog_list empty rather than holding an
                // older list.
                yog_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog does not cancel the task; it only clears the
                // flag, so the loop stops at its next check and the task returns "no".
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

            // Progress messages only replace the text of the progress dialog, which
            // publishProgress delivers on the UI thread.
            dialog2.set_Text(values[0]);

        }

        @Override
        protected String doInBackground(String... strings) {

            try {


                // The first request goes out as a GET whose parameters carry the encoded user_id;
                // a non-empty reply other than "no" or "no_c" is kept and later sent back as
                // sorov_id.
                String manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=10_19&sorov_izox=1091^9";
                String server_javobi = "";
                try {
                    server_javobi = Splash.downloadText(manzil);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                // An empty, null, "no" or "no_c" reply skips the loop entirely, and the task
                // returns "no", which shows the server message.
                if (server_javobi != null && !server_javobi.equals("") && !server_javobi.equals("no_c") && !server_javobi.equals("no")) {

                    publishProgress("Маълумот жўнатилди...");

                    String q;

                    // Poll the server for the answer until it arrives or the dialog is cancelled
                    while (tugadi) {

                        // Going offline in the middle of polling ends the task with "inter". The
                        // post-execute step shows that as the internet message.
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";

                        }

                        // The URL is reset on every pass so that a failure while building it
                        // leaves an empty string instead of the previous pass's address.
                        q = "";

                        try {
                            q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(server_javobi);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }

                        String qur = "";

                        try {
                            qur = Splash.downloadText(q);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }

                        // An empty, "no" or "no_c" poll reply, including one left empty by a
                        // failed download, counts as "not ready yet" and leads to the 500 ms pause
                        // below.
                        if (qur != null && !qur.equals("") && !qur.equals("no") && !qur.equals("no_c")) {

                            try {

                                // "0" and "1" only update the progress text; the loop then polls
                                // again at once, without the 500 ms pause used for empty replies.
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {

                                    // Records are separated by '^'; a record that is empty or
                                    // equal to "0" is skipped.
                                    List<String> v_list = Arrays.asList(qur.split("\\^"));
                                    if (v_list.size() > 0) {

                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {


                                                    // Inside a record the fields are separated by '~'
                                                    // and must number at least three: id, name and
                                                    // remainder; for example "5~Red~12" becomes a row
                                                    // with id "5", name "Red" and remainder "12".
                                                    List<String> javob = Arrays.asList(qiy.split("~"));

                                                    if (javob.size() > 2) {


                                                        String id = javob.get(0);
                                                        // Single and double quotes in the name are turned
                                                        // into backticks before the row is stored.
                                                        String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        String qoldiq = javob.get(2);

                                                        // An empty remainder is stored as "0" so the list
                                                        // never holds an empty quantity.
                                                        if (qoldiq.equals("")) {
                                                            qoldiq = "0";
                                                        }

                                                        olingan_list.add(new Sim_list(id, nomi, qoldiq));
                                                    }

                                                }
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }
                                        // Any non-empty reply other than "no", "no_c", "0" or "1"
                                        // is taken as the final list, and the loop ends here even
                                        // if no record could be parsed.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }

                                }

                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }

                        } else {
                            // An InterruptedException from this sleep is caught by the outer
                            // handler, is logged and the task returns "no".
                            Thread.sleep(500);
                        }

                    }// while oxiri

                }
            } catch (Exception e) {
                // Any exception outside the inner handlers, including one from the first download,
                // is logged here and ends the task with "no".
                Splash.XATOLIK_YOZISH(e, context);
            }


            // Reached after a rejected first reply, a cancelled loop or an exception;
            // onPostExecute treats this as a server failure.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {

            try {
                // The progress dialog is closed in its own try block, so a failure here does not
                // stop the result from being handled.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            try {

                if (result.equals("ok")) {
                    // yog_list is replaced only on "ok", and only here on the UI thread, just
                    // before the adapter that reads it is created.
                    yog_list.clear();
                    yog_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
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

                    // The adapter is given yog_list itself, so the dialog shows exactly the rows
                    // copied from olingan_list a moment earlier.
                    final Sim_adapter adapter = new Sim_adapter(shu_context, R.layout.item_sim, yog_list);
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();


                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Choosing a row stores its id and name, which unlocks the amount
                            // keypad and the item check in the save handler.
                            if (adapter.getCount() > 0 && position >= 0) {

                                Sim_list list = (Sim_list) adapter.getItem(position);

                                txt_yog_nomi.setText(list.getNomi());
                                tanlangan_yog_id = list.getId();
                                tanlangan_yog_nomi = list.getNomi();


                                dialog.dismiss();
                            }


                        }
                    });

                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {

                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                    Splash.hideKeyboard(shu_context);
                                    return true;
                                }
                            }

                            return false;
                        }
                    });
                    // The search box is set to plain text input in code instead of relying on the
                    // input type from the layout.
                    edt_search.setInputType(InputType.TYPE_CLASS_TEXT);
                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Краскалар рўйхати");

                    edt_search.addTextChangedListener(new TextWatcher() {

                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // Skip filtering while the last typed character is a space
                            if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }

                        }   // onTextChanged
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


        } //Post execute


    }


    /**
     * Sends one saved entry to the server as a form POST and, if the server answers, records it in
     * the local history table and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {

        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        String jarayon = "Краска қуйиш";
        String bolim = "Бўяш";
        String malumot = "";
        /**
         * Holds the server's reply to the POST; it is stored as the vaqti column of the history
         * row.
         */
        String doc_vaqti = "";
        String miqdor = "";
        String izox = "";
        String smena = "";

        /**
         * Shift, amount, note and plain summary are captured when the save button is tapped, so
         * later edits on the screen do not change what this task sends.
         */
        Saqlash_jonat(Context context, String miqdor, String izox, String smena, String malumot) {

            this.context = context;
            this.miqdor = miqdor;
            this.izox = izox;
            this.smena = smena;
            this.malumot = malumot;

        }


        @Override
        protected void onPreExecute() {

            try {

                tugadi = true;
                // Its cancel listener only clears tugadi, which doInBackground never reads, so
                // cancelling the dialog does not stop the POST.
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

            try {

                // The request joins its values with '|', so pipes in the note are turned into
                // spaces to keep them from being read as extra separators; the ids are read from
                // the activity's fields at this moment.
                String sorov = "10_3^8|1091|" + user_id + "|" + stanok_id + "|" + tanlangan_yog_id + "|" + tanlangan_operator_id + "|" + miqdor + "|" + smena + "|" + izox.replace("|", " ");

                String manzil = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                // The form is sent as UTF-8, so the Cyrillic summary and names reach the server
                // intact.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(manzil);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String server_javobi;
                // The connection manager is shut down in finally, so it is released even when
                // execute throws; BasicResponseHandler throws for HTTP status codes of 300 and
                // above, and those failures end up in the catch below.
                try {
                    server_javobi = httpclient.execute(httppost, responseHandler);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
                // Any non-empty reply other than "no" or "no_c" counts as success, and the reply
                // text itself is kept as the document time.
                if (server_javobi != null && !server_javobi.equals("") && !server_javobi.equals("no_c") && !server_javobi.equals("no")) {

                    doc_vaqti = server_javobi;

                    return "ok";

                }

            } catch (Exception e) {
                try {
                    Splash.XATOLIK_YOZISH(e, context);
                } catch (Exception ex) {
                    try {
                        Splash.XATOLIK_YOZISH(ex, context);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                }
            }


            // Reached when the server rejects the entry or the request fails; the activity stays
            // open so the user can try again.
            return "no";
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

                // On success the summary is passed to Splash.Doc_saqlandi, a history row is
                // written, a toast is shown and the activity is closed.
                if (result.equals("ok")) {

                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);

                    // Id is inserted as NULL and the other six values are bound as parameters, so
                    // quotes in the names or the summary cannot break the statement.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";

                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);


                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    Splash.Mal_uzish();
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // The toast uses the application context so it stays visible after the
                    // activity has finished.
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


        } //Post execute


    }


}
