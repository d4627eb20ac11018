/*
 * Records one chemical pour: the user picks a machine, then a chemical and a vanna for it, an
 * operator, a shift and a quantity in litres, and saves. Machine, chemical and vanna lists come
 * from the server through three AsyncTask classes that share one pattern: a GET returns a request
 * id, a loop polls with it, and the reply is parsed as '^'-separated records of '~'-separated
 * fields. Operators come from the local database. Choices live in activity fields, with an empty
 * string meaning unset. A machine must be chosen before the chemical or vanna lists, and a
 * chemical before the quantity keypad.
 */
package com.valmera.gold_valley_zavod.fosfat.ximikat_quyish;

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
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_list;
import com.valmera.gold_valley_zavod.press.yog_quyish.Yog_stanok_adapter;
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

/**
 * Holds the whole form state in plain fields that the click handlers and the inner tasks read and
 * write directly. Every selection starts as an empty string, and the save handler tests each one
 * with equals("") to decide whether it has been chosen. The inner AsyncTask classes are
 * non-static, so they read these fields, such as stanok_id and user_id, at the moment their
 * background work runs, not when they are constructed.
 */
public class Fosfat_ximikat_quyish extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and then used as the Context for every dialog, database
     * call, error report and task, including the lambdas-free anonymous listeners that cannot use
     * this directly.
     */
    Activity shu_context;
    /**
     * Created in onCreate and consulted on every touch in dispatchTouchEvent, so it must exist
     * before the first touch reaches the window.
     */
    private SwipeBackController swipeBackController;

    LinearLayout btn_smena_1;
    LinearLayout btn_smena_2;
    LinearLayout btn_smena_3;
    LinearLayout btn_smena;
    CardView btn_operator;
    TextView txt_operator;
    FButton btn_saqlash;
    ImageView btn_ortga;

    CardView btn_stanok;
    TextView txt_stanok;
    /**
     * Filled only by the operator dialog's item click, together with tanlangan_operator_fio. The
     * id is sent in the saved record, and the fio goes into both summaries. Both stay empty until
     * a row is tapped, which the save handler reports as a missing operator.
     */
    String tanlangan_operator_id = "";
    String tanlangan_operator_fio = "";
    /**
     * Holds "1", "2" or "3" after a shift button is pressed and "" before that. The value is put
     * unchanged into the saved record and both summaries, and the save handler refuses to continue
     * while it is empty.
     */
    String qaysi_smena = "";

    CardView btn_yoq_olish;
    TextView edt_yog_vazni;
    /**
     * Assigned each time the quantity keypad dialog is built, pointing at that dialog's display
     * field. Toldirish and the keypad buttons write into it, so it is null until the first keypad
     * opens and afterwards refers to the most recently built dialog.
     */
    TextView edt_raqam_miqdori;
    TextView txt_yog_nomi;
    EditText edt_izox;

    CardView btn_vanna;
    TextView txt_vanna;

    /**
     * Shared by two tasks: Yog_olish fills it with chemicals and Vanna_olish fills it with vannas,
     * each clearing it in onPreExecute and refilling it in onPostExecute. Whichever task ran last
     * decides what it holds, and the adapter of the dialog that task opened shows that content.
     */
    final ArrayList<Sim_list> yog_list = new ArrayList<>();
    String tanlangan_yog_nomi = "";
    String tanlangan_yog_id = "";

    String tanlangan_vanna_nomi = "";
    String tanlangan_vanna_id = "";

    /**
     * Cleared when a Stanok_olish task starts and refilled from its parsed reply only on an "ok"
     * result, so after a failed fetch it stays empty until the next attempt.
     */
    final ArrayList<Yog_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Empty until a machine is tapped in the machine dialog. The vanna button, the chemical button
     * and the save handler all test it first, and the fetch and save tasks read its current value
     * when they run, putting it into their requests.
     */
    String stanok_id = "";
    String stanok_nomi = "";

    /**
     * Reloaded from the shared preferences in every onResume, together with user_fio, so a change
     * made elsewhere while this screen was paused is picked up on return. Both default to "" when
     * the keys are missing.
     */
    String user_id = "";
    String user_fio = "";

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fosfat_ximikat_quyish);
        shu_context = this;

        // Must be assigned before any touch is dispatched, because dispatchTouchEvent dereferences
        // it on every event without a null check.
        swipeBackController = new SwipeBackController(this);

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

        txt_vanna = findViewById(R.id.txt_vanna);
        btn_vanna = findViewById(R.id.btn_vanna);


        // An Enter key press in the note field only hides the keyboard. Returning true consumes
        // the key, so the field itself does not act on it; all other keys fall through by
        // returning false.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    Splash.hideKeyboard(shu_context);
                    return true;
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

        // Builds a new operator picker dialog on each click, so the list is reread from the
        // database every time. Rows are added after the adapter is attached, and the chosen row
        // sets the operator text and both operator fields before the dialog closes.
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

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                ListView gridView = dialog.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh,
                        pressroyh_lists);
                gridView.setAdapter(adapter);

                // The operator query filters on a fixed liniya_id value; only rows matching it
                // appear in the picker.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '7'";
                // Database use is bracketed by Splash.Mal_ulanish and Splash.Mal_uzish, and the
                // cursor is closed before Mal_uzish is called.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);

                // moveToFirst is needed before the do-while because the loop body reads columns
                // before calling moveToNext. A null cursor or zero rows skips the loop and leaves
                // an empty picker.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    do {
                        String q_id = cursor.getString(0);
                        String q_nomi = cursor.getString(1);

                        pressroyh_lists.add(new Press_royh_list(q_id, q_nomi));

                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                Splash.Mal_uzish();

                // The adapter was attached while the list was still empty, so it must be told the
                // rows have arrived or the list view may not show them.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Guards against a click arriving while the adapter is empty, for example
                        // after the search filter removed every row.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = (Press_royh_list) adapter.getItem(position);

                            txt_operator.setText(list.getNomi());
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();

                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);

                edt_search.setOnKeyListener(new View.OnKeyListener() {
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
                        // Refilters on each change unless the text ends in a space, so typing "ab
                        // " keeps the current results and "ab c" filters on "ab c". Clearing the
                        // field passes "" to the filter, and the trim drops leading and trailing
                        // spaces.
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

        // Opening the vanna list needs a chosen machine, because the vanna request sends
        // stanok_id. Without one the device vibrates for 50 ms, the machine card shakes and a
        // snackbar asks for a machine; each step has its own try, so a failing vibrator still lets
        // the shake and message run.
        btn_vanna.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (stanok_id.equals("")) {

                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        final Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);

                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    try {
                        Vanna_olish sim_olish = new Vanna_olish(shu_context);

                        // On API 11 and later plain execute() runs tasks one at a time on a serial
                        // executor, so the thread pool is chosen to let this fetch run beside any
                        // other task. Older versions fall back to execute().
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            sim_olish.execute();
                        }

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });

        // The three shift buttons act as a radio group: each click gives only its own button the
        // selected background, resets the other two and stores that shift's number in qaysi_smena.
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

        // The machine list has no precondition; each click starts a new Stanok_olish, which clears
        // stanok_list and refetches it from the server.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        stanok_olish.execute();
                    }

                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // Like the vanna button, the chemical list requires stanok_id, because Yog_olish puts it
        // into its request; without it the same vibrate, shake and snackbar feedback is shown on
        // the machine card.
        btn_yoq_olish.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (stanok_id.equals("")) {

                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        final Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);

                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    try {
                        Yog_olish sim_olish = new Yog_olish(shu_context);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            sim_olish.execute();
                        }

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });

        edt_yog_vazni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // The keypad only opens after a chemical is chosen; otherwise the chemical button
                // is shaken and a snackbar is shown.
                if (tanlangan_yog_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        final Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(shake);

                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);

                    // Rebinding the shared field to this dialog's display is what lets Toldirish
                    // and the buttons below write into the dialog just built.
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

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);

                    txt_oyna_nomi.setText("Олинган химикат вазни (литр)");

                    // The keypad starts from the quantity already shown on the form, so reopening
                    // it continues editing the previous value.
                    edt_raqam_miqdori.setText(edt_yog_vazni.getText().toString());

                    // Each digit button passes its own digit to Toldirish, which appends it and
                    // reformats the display.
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
                                // A decimal point is added only when none is present, so "12"
                                // becomes "12." while "12.5" stays unchanged. Spaces are removed
                                // and commas turned into points before the text goes to
                                // Decimal_formatter.
                                if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s",
                                            edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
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
                                // OK copies the keypad display back to the form field; the back
                                // button closes the dialog without copying, leaving the form value
                                // as it was.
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
                                // Deleting from one character or fewer resets the display to "0"
                                // rather than leaving it empty. Otherwise the last character is
                                // dropped, for example "12.5" becomes "12.", and the rest is
                                // cleaned of spaces and commas and reformatted.
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(
                                            Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1)
                                                    .replace(" ", "").replace(",", ".")));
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

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in a fixed order of machine, operator, chemical, quantity and shift.
                // Only the first failing check gets feedback, which is a 50 ms vibration, a shake
                // on the matching control and a snackbar.
                if (stanok_id.equals("")) {

                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        final Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);

                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {

                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        final Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(shake);

                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (tanlangan_yog_id.equals("")) {

                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        final Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(shake);

                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос ёғ номи танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {

                    // The quantity is taken as the displayed text, with any formatting it carries,
                    // and it is sent and shown in that form.
                    final String miqdor = edt_yog_vazni.getText().toString();

                    // Text made only of zeros, points, commas and spaces counts as no quantity;
                    // any other text passes on to the shift check.
                    if (miqdor.matches("[0., ]*")) {

                        try {
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator.hasVibrator()) {
                                vibrator.vibrate(50);
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }

                        try {
                            final Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            edt_yog_vazni.startAnimation(shake);

                            Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос ёғ миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }

                    } else {
                        if (qaysi_smena.equals("")) {

                            try {
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                if (vibrator.hasVibrator()) {
                                    vibrator.vibrate(50);
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }

                            try {
                                final Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                btn_smena.startAnimation(shake);

                                Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                                snackbar1.show();
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        } else {
                            // The note is trimmed and its apostrophes become backticks before it
                            // is used in the summaries and in the saved record.
                            String izox = edt_izox.getText().toString().trim().replace("'", "`");

                            String jarayon = "Химикат қуйиш";
                            String bolim = "Фосфатизация";
                            // Two summaries with the same seven values: malumot is plain text with
                            // newlines, sent with the record and stored in history, while
                            // html_malumot uses HTML line breaks and escaped arrows for
                            // Splash.Saqlash_dialog2.
                            String malumot = String.format("Станок -> %s\nВанна -> %s\nХимикат -> %s\nМиқдори -> %s литр\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                                    stanok_nomi, tanlangan_vanna_nomi, tanlangan_yog_nomi,
                                    miqdor, qaysi_smena, tanlangan_operator_fio,
                                    izox);

                            String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Ванна -&gt;</strong> %s" +
                                            "<br /><strong>Химикат -&gt;</strong> %s<br /><strong>Миқдори -&gt;</strong> %s литр<br /><strong>Смена -&gt;</strong> %s" +
                                            "<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                                    stanok_nomi, tanlangan_vanna_nomi, tanlangan_yog_nomi,
                                    miqdor, qaysi_smena, tanlangan_operator_fio,
                                    izox);

                            // The task captures the quantity, note, shift and plain summary now.
                            // The machine, chemical, operator and vanna ids and the user fields
                            // are read from the activity only when its doInBackground runs.
                            // Nothing here starts the task; it is handed to
                            // Splash.Saqlash_dialog2.
                            final Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, miqdor, izox, qaysi_smena, malumot);
                            Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Each resume reloads the user's id and name from the shared preferences, then starts
            // a Splash.Check_update task; an exception from any step is passed to
            // Splash.XATOLIK_YOZISH.
            SharedPreferences setting = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting.getString("id", "");
            user_fio = setting.getString("fio", "");

            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Appends one digit to the keypad display. A display of exactly "0" counts as empty, so "0"
     * plus "5" gives "5" while "0." plus "5" gives "0.5" and "12" plus "3" gives "123". Spaces and
     * commas are stripped before Decimal_formatter reformats the result.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) {
                eski = "";
            }

            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam)
                    .replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Fetches the machine list in two steps. The parsed entries gather in olingan_list on the
     * worker thread and are copied into stanok_list only in onPostExecute on the UI thread, where
     * the picker dialog is built. The result string "ok", "inter" or "no" chooses between the
     * picker, a connection snackbar and a server snackbar.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        final ArrayList<Yog_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;

        /**
         * True keeps the polling loop running. It is volatile because the progress dialog's cancel
         * listener sets it false on the UI thread while doInBackground reads it on a worker
         * thread.
         */
        volatile boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;

                stanok_list.clear();

                // The progress dialog's text is updated by publishProgress calls through
                // onProgressUpdate during the exchange.
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);

                // Cancelling the progress dialog stops the loop at its next check of tugadi.
                // doInBackground then returns "no", so the server snackbar is shown instead of a
                // picker.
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
            // Runs on the UI thread and shows the first published message in the progress dialog.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // This is a two-step exchange. The first request registers the query, and its
                // reply server_javobi is the request id that the loop below polls with as sorov_id.
                // If the reply is null, "", "no" or "no_c", nothing is polled and the task returns
                // "no".
                String manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s;

                // The request type and detail values are fixed for this list; only user_id varies
                // and it goes through Splash.encodeUrlParam.
                String q = manzil + "?user_id=" + Splash.encodeUrlParam(user_id)
                        + "&sorov_turi=10_2&sorov_izox=6";

                String server_javobi = "";
                try {
                    server_javobi = Splash.downloadText(q);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                // A null reply, an empty one, "no" or "no_c" ends the task with "no" without
                // polling. Any other text is used as the request id.
                if (server_javobi != null && !server_javobi.equals("") && !server_javobi.equals("no_c") && !server_javobi.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    String qur;

                    // poll the server for the answer to the request until it is ready or cancelled
                    while (tugadi) {
                        // If the device reports it is offline at any poll, the loop stops and
                        // returns "inter", which shows the connection snackbar.
                        if (Splash.isOnline(context)) {
                            q = "";
                            try {
                                q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id="
                                        + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(server_javobi);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }

                            qur = "";
                            try {
                                qur = Splash.downloadText(q);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }

                            // A null, "no" or "no_c" poll reply counts as not ready and waits 500
                            // ms before the next poll. Replies "0" and "1" only update the
                            // progress text and poll again with no wait.
                            if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                                Thread.sleep(500);
                            } else {

                                try {
                                    if (qur.equals("0")) {
                                        //server qabul qilyapti
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        // Any other reply is the data: records split on '^' and
                                        // fields on '~'. For "5~A^^0^7~B" the records are "5~A",
                                        // "", "0" and "7~B"; the empty and "0" ones are skipped,
                                        // giving two machines. An empty reply yields one empty
                                        // record, so the task returns "ok" with an empty list.
                                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                                        if (v_list.size() > 0) {
                                            List<String> javob;

                                            String prod_id, szm_id;

                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        javob = Arrays.asList(qiy.split("~"));

                                                        // A record needs at least two fields; a record with
                                                        // one is skipped. Quotes and double quotes in the
                                                        // name become backticks. Each record has its own
                                                        // try, so one bad record is logged and the rest are
                                                        // still read.
                                                        if (javob.size() > 1) {
                                                            prod_id = javob.get(0);
                                                            szm_id = javob.get(1).replace("'", "`").replace("\"", "`");

                                                            olingan_list.add(new Yog_stanok_list(prod_id, szm_id));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Splash.XATOLIK_YOZISH(e, context);
                                                }
                                            }
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            }
                        } else {
                            tugadi = false;
                            return "inter";
                        }
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached when the first reply is rejected, when the loop stops through cancellation,
            // or after an exception in the outer block.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is dismissed first, whatever the result, and separately from
                // the result handling so a failure there does not keep it open.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            try {
                if (result.equals("ok")) {
                    // The fetched entries replace stanok_list only on success, and the grid
                    // adapter below is built over that shared list.
                    stanok_list.clear();
                    stanok_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Yog_stanok_adapter adapter = new Yog_stanok_adapter(context, R.layout.item_stanok_band, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Yog_stanok_list list = (Yog_stanok_list) adapter.getItem(position);

                                txt_stanok.setText(list.getNomi());
                                // Picking another machine clears a chemical or vanna
                                // chosen for the previous one.
                                if (!list.getId().equals(stanok_id)) {
                                    tanlangan_yog_id = "";
                                    tanlangan_yog_nomi = "";
                                    txt_yog_nomi.setText("");
                                    tanlangan_vanna_id = "";
                                    tanlangan_vanna_nomi = "";
                                    txt_vanna.setText("");
                                }
                                // These are assigned after the comparison above, so the check
                                // compares against the previous machine and clears the chemical
                                // and vanna only when the choice really changes.
                                stanok_id = list.getId();
                                stanok_nomi = list.getNomi();

                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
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
     * Follows the same two-step fetch as Stanok_olish but lists chemicals for the chosen machine.
     * Its request detail carries stanok_id, each record needs three fields, and a successful
     * result fills yog_list for a list dialog whose tap sets the chemical fields.
     */
    private class Yog_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;

        volatile boolean tugadi = true;

        Yog_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clearing yog_list here also empties any vanna entries left there by Vanna_olish,
                // since both tasks share it.
                yog_list.clear();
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
            try {
                String manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s;

                // The detail value is a fixed prefix, a '^' and the stanok_id current when the
                // task runs.
                String q = manzil + "?user_id=" + Splash.encodeUrlParam(user_id)
                        + "&sorov_turi=10_1&sorov_izox=1092^" + stanok_id;

                String server_javobi = "";
                try {
                    server_javobi = Splash.downloadText(q);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                if (server_javobi != null && !server_javobi.equals("") && !server_javobi.equals("no_c") && !server_javobi.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    String qur;

                    // poll the server for the answer to the request until it is ready or cancelled
                    while (tugadi) {
                        if (Splash.isOnline(context)) {
                            q = "";
                            try {
                                q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id="
                                        + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(server_javobi);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }

                            qur = "";
                            try {
                                qur = Splash.downloadText(q);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }

                            if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                                Thread.sleep(500);
                            } else {

                                try {
                                    if (qur.equals("0")) {
                                        //server qabul qilyapti
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                                        if (v_list.size() > 0) {
                                            List<String> javob;

                                            String id, nomi, qoldiq;

                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        javob = Arrays.asList(qiy.split("~"));

                                                        // Three fields are required. "4~A~12.5" gives id 4,
                                                        // name A and remainder 12.5. String.split drops
                                                        // trailing empty fields, so "4~A~" has only two and
                                                        // is skipped, while "4~A~~x" keeps an empty third
                                                        // field, which becomes "0".
                                                        if (javob.size() > 2) {
                                                            id = javob.get(0);
                                                            nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            qoldiq = javob.get(2);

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
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            }
                        } else {
                            tugadi = false;
                            return "inter";
                        }
                    }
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
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            try {
                if (result.equals("ok")) {
                    yog_list.clear();
                    yog_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The list adapter is built over yog_list, which at this point holds exactly
                    // the entries parsed by this task.
                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, yog_list);
                    gridView.setAdapter(adapter);

                    adapter.notifyDataSetChanged();

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Sim_list list = (Sim_list) adapter.getItem(position);

                                // Picking a chemical sets its name and id but leaves the quantity
                                // field unchanged.
                                txt_yog_nomi.setText(list.getNomi());
                                tanlangan_yog_id = list.getId();
                                tanlangan_yog_nomi = list.getNomi();

                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });

                    edt_search.setInputType(InputType.TYPE_CLASS_TEXT);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Химикатлар рўйхати");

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
     * Lists the vannas for the chosen machine, with its request detail being stanok_id alone.
     * Entries have no remainder, so each is stored with "" in that place. It reuses yog_list and
     * shows a grid dialog whose tap sets the vanna fields.
     */
    private class Vanna_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;

        volatile boolean tugadi = true;

        Vanna_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clears the same yog_list that Yog_olish fills, so after this task the chemical
                // entries are gone from it.
                yog_list.clear();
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
            try {
                String manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s;

                String q = manzil + "?user_id=" + Splash.encodeUrlParam(user_id)
                        + "&sorov_turi=10_4&sorov_izox=" + stanok_id;

                String server_javobi = "";
                try {
                    server_javobi = Splash.downloadText(q);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                if (server_javobi != null && !server_javobi.equals("") && !server_javobi.equals("no_c") && !server_javobi.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    String qur;

                    // poll the server for the answer to the request until it is ready or cancelled
                    while (tugadi) {
                        if (Splash.isOnline(context)) {
                            q = "";
                            try {
                                q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id="
                                        + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(server_javobi);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }

                            qur = "";
                            try {
                                qur = Splash.downloadText(q);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }

                            // Unlike the other two fetches, an empty poll reply also counts as not
                            // ready here, so it waits 500 ms and polls again instead of ending
                            // with an empty list.
                            if (qur == null || qur.equals("") || qur.equals("no") || qur.equals("no_c")) {
                                Thread.sleep(500);
                            } else {

                                try {
                                    if (qur.equals("0")) {
                                        //server qabul qilyapti
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                                        if (v_list.size() > 0) {
                                            List<String> javob;

                                            String id, nomi;

                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        javob = Arrays.asList(qiy.split("~"));

                                                        // Two fields suffice; the third value of each entry
                                                        // is set to "", since vannas carry no remainder.
                                                        if (javob.size() > 1) {
                                                            id = javob.get(0);
                                                            nomi = javob.get(1).replace("'", "`").replace("\"", "`");

                                                            olingan_list.add(new Sim_list(id, nomi, ""));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Splash.XATOLIK_YOZISH(e, context);
                                                }
                                            }
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            }
                        } else {
                            tugadi = false;
                            return "inter";
                        }
                    }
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
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            try {
                if (result.equals("ok")) {
                    yog_list.clear();
                    yog_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The vanna grid shows yog_list through the vanna item layout, and a tap
                    // stores the entry's name and id in the vanna fields.
                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_vanna, yog_list);
                    gridView.setAdapter(adapter);

                    adapter.notifyDataSetChanged();

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Sim_list list = (Sim_list) adapter.getItem(position);

                                txt_vanna.setText(list.getNomi());
                                tanlangan_vanna_id = list.getId();
                                tanlangan_vanna_nomi = list.getNomi();

                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });

                    edt_search.setInputType(InputType.TYPE_CLASS_TEXT);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Ванналар рўйхати");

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
     * Posts the finished record to the server in one request. On an "ok" reply it writes a local
     * history row and closes the activity; any failure leaves the form open with a snackbar. The
     * section and process names are fixed and match those used for the summaries in the save
     * handler.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        String smena;
        Prog_dialog dialog2;

        volatile boolean tugadi = true;

        String jarayon = "Химикат қуйиш";
        String bolim = "Фосфатизация";

        String malumot = "";
        String doc_vaqti = "";

        String miqdor = "";
        String izox = "";

        /**
         * The quantity, note, shift and plain summary are captured at construction; everything
         * else the request needs is read from the activity fields later.
         */
        Saqlash_jonat(Context context, String miqdor, String izox, String qaysi_smena, String malumot) {

            this.context = context;

            this.miqdor = miqdor;
            this.izox = izox;
            this.smena = qaysi_smena;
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
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String sorov = "";
            try {
                // Builds ten '|'-separated fields: a fixed request code, a fixed value, user,
                // machine, chemical, operator, quantity, shift, note and vanna. Only the note has
                // its '|' characters replaced by spaces, so a note "a|b" is sent as "a b" and does
                // not add a field.
                sorov = "10_5^6" + "|" + "1092" + "|" + user_id + "|" + stanok_id + "|" + tanlangan_yog_id
                        + "|" + tanlangan_operator_id + "|" + miqdor + "|" + smena + "|" + izox.replace("|", " ")
                        + "|" + tanlangan_vanna_id;

                String manzil = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                HttpClient httpclient;
                HttpPost httppost;
                ResponseHandler<String> responseHandler;

                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(manzil);
                // The form is encoded as UTF-8 so the Cyrillic section, process and summary texts
                // reach the server intact.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                responseHandler = new BasicResponseHandler();

                String server_javobi;
                try {
                    // BasicResponseHandler returns the body as text and throws for an HTTP status
                    // of 300 or more. The finally block shuts the connection manager down whether
                    // the call returns or throws.
                    server_javobi = httpclient.execute(httppost, responseHandler);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }

                // Any reply other than null, "", "no" or "no_c" counts as saved and is kept in
                // doc_vaqti, which becomes the time of the local history row.
                if (server_javobi != null && !server_javobi.equals("") && !server_javobi.equals("no_c") && !server_javobi.equals("no")) {
                    doc_vaqti = server_javobi;
                    return "ok";
                } else {
                    return "no";
                }
            } catch (Exception e) {
                // Every exception in building or sending the request ends as "no". The nested
                // handlers return "no" even if error reporting itself throws.
                try {
                    Splash.XATOLIK_YOZISH(e, context);
                    return "no";
                } catch (Exception e1) {
                    try {
                        Splash.XATOLIK_YOZISH(e1, context);
                        return "no";
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                        return "no";
                    }
                }
            }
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
                    // On success the plain summary goes to Splash.Doc_saqlandi, then a history row
                    // is written locally with the same user, section, process and summary and the
                    // server's reply as its time.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);

                    // Values are bound to the placeholders in the order user_id, fio, bolim,
                    // jarayon, malumot and vaqti, so quotes in the summary need no escaping in
                    // this statement.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // A failed history insert is only logged; the toast and finish still
                        // follow, because the server has already accepted the record.
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    Splash.Mal_uzish();

                    // The toast uses the application context rather than this activity, which
                    // finish() then closes, returning the user to the previous screen.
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
}
