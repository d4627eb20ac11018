/*
 * Screen that gathers one record and posts it to the server, then logs it in local history. The
 * record holds a stanok, a yog item, a typed quantity, a smena of 1, 2 or 3, an operator and a
 * free-text note. Operators are read from a local table. The stanok list and the yog list come
 * from a two-step exchange: one URL returns a sorov_id, and a second URL is polled with it until
 * the reply arrives. The picks live in the activity's String fields, where an empty string means
 * nothing is picked yet; yog items can be fetched only after a stanok is set, and the quantity pad
 * opens only after a yog item is set. Saving checks the fields in a fixed order and hands a
 * Saqlash_jonat task, with an HTML summary, to Splash.Saqlash_dialog2.
 */
package com.valmera.gold_valley_zavod.pech.yog_quyish;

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
 * The three AsyncTasks below are inner classes, so they read and write this activity's fields
 * directly. Their onPreExecute and onPostExecute work runs on the main thread, while
 * doInBackground runs on a worker thread.
 */
public class Pech_yog_quyish extends AppCompatActivity {
    ImageView btn_ortga;
    private SwipeBackController swipeBackController;
    /**
     * The three numbered buttons act as one radio group, and btn_smena is the container that
     * shakes when no smena is picked at save time.
     */
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    CardView btn_operator;
    TextView txt_operator;
    FButton btn_saqlash;
    EditText edt_izox;
    /**
     * shu_context is this activity, kept so that anonymous listeners and the tasks can hand it to
     * dialogs, animations and Splash helpers.
     */
    Activity shu_context;
    CardView btn_stanok, btn_yoq_olish;
    TextView txt_stanok, txt_yog_nomi, edt_yog_vazni;
    /**
     * The tanlangan_*, stanok_* and qaysi_smena strings hold the current picks. Empty means not
     * picked, and every check before fetching or saving tests them with equals("").
     */
    String tanlangan_operator_id = "";
    String tanlangan_operator_fio = "";
    String qaysi_smena = "";
    String tanlangan_yog_nomi = "";
    String tanlangan_yog_id = "";
    String stanok_id = "";
    String stanok_nomi = "";
    /**
     * Backs the list in the yog dialog. Yog_olish clears it when it starts and refills it from its
     * own olingan_list only when it finishes with ok.
     */
    final ArrayList<Sim_list> yog_list = new ArrayList<>();
    /**
     * Points at the display of the number pad most recently opened. Toldirish and the pad buttons
     * write into it, so it is set each time the pad dialog is built.
     */
    TextView edt_raqam_miqdori;
    /**
     * Backs the grid in the stanok dialog. Stanok_olish clears it in onPreExecute and copies its
     * parsed rows in during onPostExecute.
     */
    final ArrayList<Yog_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Both are filled from shared preferences in onResume, before any click can start a task, and
     * stay empty when nothing is saved under "id" or "fio".
     */
    String user_id = "";
    String user_fio = "";


    /**
     * Every touch goes to swipeBackController first. When it reports the event as handled, true is
     * returned and the views never receive it; otherwise normal dispatch runs.
     */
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
        // The layout is set before the findViewById calls below, which depend on it to find their
        // views.
        setContentView(R.layout.activity_pech_yog_quyish);
        shu_context = this;
        // The controller is created here, before any touch can reach dispatchTouchEvent, which
        // calls it without a null check.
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
        // Enter in the note field hides the keyboard and returns true, so the key press is
        // consumed instead of reaching the field.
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
                // finish() closes the screen without saving, and nothing picked here is kept.
                finish();
            }
        });
        // The operator dialog reads the local table each time it opens, on the main thread, so the
        // list reflects the table at that moment.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The window background is made transparent so only the dialog_royh layout itself
                // is drawn.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                // Touching outside does not close the dialog, but the back key still does because
                // the dialog stays cancelable.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                final ListView gridView = (ListView) dialog.findViewById(R.id.listView);
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The adapter is bound to this empty list before rows are loaded;
                // notifyDataSetChanged after the loop makes the list draw them.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);
                // Only operator rows with liniya_id '5' are listed. Column 0 becomes the id that
                // is saved, and column 1 the fio that is shown and put into the summary.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '5'";
                // Splash.Mal_ulanish and Splash.Mal_uzish bracket every use of Splash.databaseHelper in
                // this class.
                Splash.Mal_ulanish(shu_context);
                final Cursor cursor = Splash.databaseHelper.getData(sql);
                if (cursor != null) {
                    // The count check matters because the do-while reads a row before it first
                    // tests moveToNext, so an empty cursor is never read.
                    if (cursor.getCount() > 0) {
                        String Id;
                        String nomi;
                        cursor.moveToFirst();
                        do {
                            Id = cursor.getString(0);
                            nomi = cursor.getString(1);
                            pressroyh_lists.add(new Press_royh_list(Id, nomi));
                        } while (cursor.moveToNext());
                    }
                    // The cursor is closed before Mal_uzish releases the database on the line
                    // after.
                    cursor.close();
                }
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A pick copies the name into txt_operator and both id and fio into the
                        // fields that the save step checks and sends.
                        if (adapter.getCount() > 0) {
                            if (position >= 0) {
                                Press_royh_list list = (Press_royh_list) adapter.getItem(position);
                                txt_operator.setText(list.getNomi());
                                tanlangan_operator_id = list.getId();
                                tanlangan_operator_fio = list.getNomi();
                                dialog.dismiss();
                            }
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

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                        // Only the last character is inspected. When it is a space, filtering is
                        // skipped, so typing "ab " keeps the results for "ab"; the next letter, as
                        // in "ab c", filters on the whole trimmed text. An emptied box gives
                        // kiritilgan "" and filter is called with an empty string.
                        String kiritilgan = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                        if (!kiritilgan.equals(" ")) {
                            adapter.getFilter().filter(s.toString().trim());
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                dialog.show();
            }
        });
        // Each smena button gives itself the selected drawable, resets the other two to their
        // plain drawables, and stores its number as a string in qaysi_smena.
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
        // Each press of the stanok button fetches the list from the server again; the old
        // stanok_list is cleared in the task's onPreExecute.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    // A new task object is made for every click, since an AsyncTask instance can
                    // be executed only once.
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    // From HONEYCOMB on, execute() runs tasks one at a time on a single background
                    // thread; the thread pool executor lets this polling task run without waiting
                    // behind other tasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        stanok_olish.execute();
                    }
                } catch (Exception e) {
                    // Failures while starting the task are logged with Splash.XATOLIK_YOZISH and
                    // not thrown.
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_yoq_olish.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Yog items are requested with stanok_id, so without a stanok the button only
                // vibrates, shakes btn_stanok and shows a snackbar.
                if (stanok_id.equals("")) {
                    try {
                        // Vibration and the shake sit in separate try blocks, so a failing
                        // vibrator still lets the animation and snackbar run.
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        // Every snackbar on this screen is anchored to btn_ortga.
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    try {
                        // The yog fetch runs on the thread pool on HONEYCOMB and later, the same
                        // way as the stanok fetch.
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
                // The quantity pad opens only once a yog item is picked; otherwise btn_yoq_olish
                // is shaken and a snackbar shown.
                if (tanlangan_yog_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(animShake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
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

                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    // edt_raqam_miqdori is reassigned on every opening, so Toldirish always writes
                    // to the pad that is currently on screen.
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
                    final TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Олинган ёғ вазни (литр)");
                    // The pad starts from the value already shown in edt_yog_vazni, so reopening
                    // it continues editing rather than starting over.
                    edt_raqam_miqdori.setText(edt_yog_vazni.getText().toString());
                    // Every digit button goes through Toldirish, which appends its digit and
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
                                // A point is added only when the text has none, so a second press
                                // does nothing. Example: "12" becomes "12." before formatting,
                                // while "12.5" is left alone.
                                if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                    String sanaladi4 = String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".");
                                    // Spaces are stripped and commas turned into points before
                                    // formatting, the same steps Toldirish uses, so spaces or
                                    // commas in the displayed text are not passed back to
                                    // Decimal_formatter.
                                    sanaladi4 = sanaladi4.replace(" ", "");
                                    sanaladi4 = sanaladi4.replace(",", ".");
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(sanaladi4));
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
                                // OK copies the pad text as it is into edt_yog_vazni. The save
                                // step reads it back as text and checks it with a pattern, not as
                                // a number.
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
                                String yana_sanaladi4 = edt_raqam_miqdori.getText().toString();
                                // Deleting from one character or fewer leaves "0" instead of an
                                // empty display. Example: "7" becomes "0", while "12.5" becomes
                                // "12." and is then normalized and reformatted.
                                if (yana_sanaladi4.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    yana_sanaladi4 = yana_sanaladi4.substring(0, yana_sanaladi4.length() - 1);
                                    yana_sanaladi4 = yana_sanaladi4.replace(" ", "");
                                    yana_sanaladi4 = yana_sanaladi4.replace(",", ".");
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(yana_sanaladi4));
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing with the back arrow discards the pad text and leaves
                            // edt_yog_vazni unchanged.
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
        // Checks run in a fixed order: stanok, operator, yog item, quantity, smena. Only the first
        // missing value is reported, with a vibration, a shake of its own control and a snackbar,
        // and nothing is sent until all of them pass.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stanok_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);
                        final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (tanlangan_yog_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(animShake);
                        final Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос ёғ номи танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    String miqdor = edt_yog_vazni.getText().toString();
                    // The amount is checked by text. Any spelling made only of zeros, points, commas
                    // and spaces is rejected as missing.
                    if (miqdor.matches("[0., ]*")) {
                        try {
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (vibrator.hasVibrator()) {
                                vibrator.vibrate(50);
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                        try {
                            Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            edt_yog_vazni.startAnimation(animShake);
                            final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос ёғ миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    } else {
                        // smena is checked last, so its snackbar appears only when everything else
                        // is already filled.
                        if (qaysi_smena.equals("")) {
                            try {
                                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                if (vibrator.hasVibrator()) {
                                    vibrator.vibrate(50);
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                            try {
                                Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                btn_smena.startAnimation(animShake);
                                final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                                snackbar1.show();
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        } else {
                            String jarayon = "Ёғ қуйиш";
                            String bolim = "Печ";
                            // Single quotes in the note become backticks here. Saqlash_jonat later
                            // also turns '|' into spaces before it builds its request.
                            String izox = edt_izox.getText().toString().trim().replace("'", "`");
                            // This plain-text summary goes into the request and the local history.
                            // The HTML version below carries the same six values in the same
                            // order, with the arrows escaped as &gt;.
                            String malumot = String.format("Станок -> %s\nЁғ -> %s\nМиқдори -> %s литр\nСмена -> %s\nОператор -> %s\nИзох -> %s", stanok_nomi, tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);
                            String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Ёғ -&gt;</strong> %s<br /><strong>Миқдори -&gt;</strong> %s литр<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>", stanok_nomi, tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);
                            // Saqlash_jonat keeps miqdor, izox, qaysi_smena and malumot as they
                            // are now, but reads the stanok, yog and operator ids from the
                            // activity fields only when it runs.
                            Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, miqdor, izox, qaysi_smena, malumot);
                            // The task is not executed here; it is passed with the HTML summary,
                            // user_fio, bolim and jarayon to Splash.Saqlash_dialog2.
                            Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the stanok list in the background and, on success, shows it in a searchable grid
     * whose pick sets stanok_id and stanok_nomi. Parsed rows collect in olingan_list and reach the
     * shared stanok_list only in onPostExecute, on the main thread.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        final ArrayList<Yog_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        /**
         * tugadi keeps the poll loop running. It is reset to true in onPreExecute and set to false
         * when the progress dialog is cancelled or when the device goes offline.
         */
        volatile boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // stanok_list is emptied at once, before the fetch, and stays empty unless the
                // task ends with ok.
                stanok_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog only lowers tugadi. The worker thread sees it at
                // the next loop check, after the current download or 500 ms sleep, and then
                // returns no.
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
            // publishProgress calls from doInBackground arrive here on the main thread, and their
            // text replaces the dialog's message.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // First step: the request URL carries the encoded user_id plus sorov_turi and
                // sorov_izox, and its reply is the sorov_id used for polling.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s;
                url = url + String.format("?user_id=%s",
                        Splash.encodeUrlParam(user_id));
                url = url + String.format("&sorov_turi=%s&sorov_izox=%s",
                        "10_2", "4");
                // sorov_id starts empty, so a failed download leaves it empty and the task falls
                // through to return no.
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                // A null, empty, "no" or "no_c" reply means no sorov_id, and the task ends with no
                // without polling.
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    // The answer is polled in rounds. "0" and "1" are progress stages and are
                    // shown in the dialog. null, "", "no" and "no_c" mean no answer yet; the task
                    // waits 500 ms and tries again. Any other text is the payload, and the task
                    // ends with "ok". After a "0" or "1" the next poll starts with no pause.
                    String qur;
                    // Poll the server for the answer until it arrives or the dialog is cancelled
                    while (tugadi) {
                        // Connectivity is checked on every round. Going offline ends the task with
                        // inter, which onPostExecute shows as a connection snackbar.
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
                            // If building the poll URL throws, the error is logged and the empty
                            // qur_url is still passed on to downloadText.
                            String qur_url = "";
                            try {
                                qur_url = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s;
                                qur_url = qur_url + String.format("?user_id=%s", Splash.encodeUrlParam(user_id));
                                qur_url = qur_url + String.format("&sorov_id=%s", Splash.encodeUrlParam(sorov_id));
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }
                            // qur is reset each round, so an exception in downloadText leaves it
                            // empty, which counts as no answer and leads to the 500 ms wait.
                            qur = "";
                            try {
                                qur = Splash.downloadText(qur_url);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            if (qur != null && !qur.equals("") && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    if (qur.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else {
                                        if (qur.equals("1")) {
                                            publishProgress("Сервердан маълумот келмоқда...");
                                        } else {
                                            // Records are separated by '^', fields by '~'
                                            List<String> v_list = Arrays.asList(qur.split("\\^"));
                                            // Example: "7~A^9~B'x^0" gives (7, A) and (9, B`x),
                                            // and the "0" record is skipped. A record such as "5"
                                            // or "5~" splits into one field, because split drops
                                            // trailing empty strings, and fails the size check.
                                            if (v_list.size() > 0) {
                                                for (int i = 0; i < v_list.size(); i++) {
                                                    String qiy = v_list.get(i);
                                                    try {
                                                        // Each record has its own try block, so one bad
                                                        // record is logged and the rest are still read.
                                                        if (!qiy.equals("") && !qiy.equals("0")) {
                                                            List<String> javob = Arrays.asList(qiy.split("~"));
                                                            if (javob.size() > 1) {
                                                                String stanok_id = javob.get(0);
                                                                String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                                olingan_list.add(new Yog_stanok_list(stanok_id, stanok_nomi));
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        Splash.XATOLIK_YOZISH(e, context);
                                                    }
                                                }
                                                // Any payload ends the task with ok, even when no
                                                // record passed the checks; the grid then opens
                                                // empty.
                                                return "ok";
                                            } else {
                                                tugadi = false;
                                            }
                                        }
                                    }
                                } catch (Exception er) {
                                    // An exception here is logged, and the loop polls again
                                    // instead of ending.
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            } else {
                                // The 500 ms pause applies only to rounds without an answer. An
                                // interrupt during the sleep lands in the outer catch and the task
                                // ends with no.
                                Thread.sleep(500);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached when sorov_id is missing, after a cancel, or after any exception outside the
            // inner catches.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(final String result) {
            try {
                // The progress dialog is closed first, whatever the result.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                // Only ok opens the grid; inter gets the connection snackbar and any other result
                // the server snackbar.
                if (result.equals("ok")) {
                    stanok_list.clear();
                    stanok_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = (GridView) dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter wraps stanok_list, refilled above from olingan_list, which is complete
                    // by the time onPostExecute runs.
                    final Yog_stanok_adapter adapter = new Yog_stanok_adapter(context, R.layout.item_stanok_band, stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    Yog_stanok_list list = (Yog_stanok_list) adapter.getItem(position);
                                    txt_stanok.setText(list.getNomi());
                                    // Picking a different stanok clears the yog pick and its
                                    // label, since Yog_olish requests yog items with stanok_id;
                                    // picking the same stanok keeps it. edt_yog_vazni is not
                                    // cleared.
                                    if (!list.getId().equals(stanok_id)) {
                                        tanlangan_yog_id = "";
                                        tanlangan_yog_nomi = "";
                                        txt_yog_nomi.setText("");
                                    }
                                    // stanok_id is updated only after the comparison above, which
                                    // needs the old value.
                                    stanok_id = list.getId();
                                    stanok_nomi = list.getNomi();
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                    Splash.hideKeyboard(context);
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Same last-character rule as the operator search: a trailing space
                            // skips filtering, and an empty box filters on "".
                            String kiritilgan = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                            if (!kiritilgan.equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    dialog.show();
                } else if (result.equals("inter")) {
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

    /**
     * Fetches the yog items for the current stanok_id through the same request-then-poll exchange
     * as Stanok_olish, and shows them in a searchable list whose pick sets tanlangan_yog_id and
     * tanlangan_yog_nomi. Each item also carries a third field, qoldiq, kept in its Sim_list.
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
                tugadi = true;
                // yog_list is emptied up front, as stanok_list is in Stanok_olish, and refilled
                // only on ok.
                yog_list.clear();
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
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s;
                url = url + String.format("?user_id=%s", Splash.encodeUrlParam(user_id));
                // stanok_id is read here, on the worker thread when the task runs, and is sent in
                // sorov_izox after "1031^".
                url = url + String.format("&sorov_turi=%s&sorov_izox=%s", "10_1", "1031^" + stanok_id);
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    String qur;
                    // Poll the server for the answer until it arrives or the dialog is cancelled
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
                            String qur_url = "";
                            try {
                                qur_url = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s;
                                qur_url = qur_url + String.format("?user_id=%s", Splash.encodeUrlParam(user_id));
                                qur_url = qur_url + String.format("&sorov_id=%s", Splash.encodeUrlParam(sorov_id));
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }
                            qur = "";
                            try {
                                qur = Splash.downloadText(qur_url);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // Unlike the check in Stanok_olish, "" is not a wait signal here. It
                            // splits into one empty record, which is skipped, so the task returns
                            // ok with an empty list.
                            if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    if (qur.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else {
                                        if (qur.equals("1")) {
                                            publishProgress("Сервердан маълумот келмоқда...");
                                        } else {
                                            // Records are separated by '^', fields by '~'
                                            List<String> v_list = Arrays.asList(qur.split("\\^"));
                                            if (v_list.size() > 0) {
                                                for (int i = 0; i < v_list.size(); i++) {
                                                    String qiy = v_list.get(i);
                                                    try {
                                                        if (!qiy.equals("") && !qiy.equals("0")) {
                                                            List<String> javob = Arrays.asList(qiy.split("~"));
                                                            // A record needs at least three fields: "3~A~12.5"
                                                            // gives id 3, name A, qoldiq 12.5. "3~A~" splits
                                                            // into two fields and is skipped, so qoldiq is empty
                                                            // only when more fields follow, as in "3~A~~x", and
                                                            // then becomes "0".
                                                            if (javob.size() > 2) {
                                                                String id = javob.get(0);
                                                                String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                                String qoldiq = javob.get(2);
                                                                if (qoldiq.equals("")) {
                                                                    qoldiq = "0";
                                                                }
                                                                olingan_list.add(new Sim_list(id, nomi, qoldiq));
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                                    }
                                                }
                                                // As in Stanok_olish, any payload ends with ok even
                                                // if every record was skipped.
                                                return "ok";
                                            } else {
                                                tugadi = false;
                                            }
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            } else {
                                Thread.sleep(500);
                            }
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
        protected void onPostExecute(final String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                if (result.equals("ok")) {
                    // The rows are copied in before the adapter is created, so the list opens with
                    // all of them.
                    yog_list.clear();
                    yog_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    final ListView gridView = (ListView) dialog.findViewById(R.id.listView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, yog_list);
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A pick copies the name into txt_yog_nomi and the id and name into
                            // the fields that the save step checks and sends; qoldiq is not
                            // copied.
                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    Sim_list list = (Sim_list) adapter.getItem(position);
                                    txt_yog_nomi.setText(list.getNomi());
                                    tanlangan_yog_id = list.getId();
                                    tanlangan_yog_nomi = list.getNomi();
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                    Splash.hideKeyboard(context);
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    // The search box is set to plain text input for this list.
                    edt_search.setInputType(InputType.TYPE_CLASS_TEXT);
                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Ёғлар рўйхати");
                    edt_search.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            String kiritilgan = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                            if (!kiritilgan.equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    dialog.show();
                } else if (result.equals("inter")) {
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

    /**
     * user_id and user_fio are reloaded from Splash.Shared_sozlama on every resume, so later
     * requests and saves use the latest stored user; then Splash.Check_update is started with this
     * activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, Context.MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Appends one digit to the pad. A display of exactly "0" is replaced instead of extended, so
     * "0" plus 5 gives "5", "0." plus 5 gives "0.5" and "12" plus 3 gives "123". Spaces are then
     * stripped, commas become points, and Decimal_formatter produces the text shown.
     */
    private void Toldirish(String raqam) {
        try {
            String for_if = edt_raqam_miqdori.getText().toString();
            String yana_sanaladi4 = "";
            if (!for_if.equals("0")) {
                yana_sanaladi4 = for_if;
            }
            String sanaladi4 = String.format("%s%s", yana_sanaladi4, raqam);
            sanaladi4 = sanaladi4.replace(" ", "");
            sanaladi4 = sanaladi4.replace(",", ".");
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(sanaladi4));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Posts the finished record as a form and, on success, writes it to the local history table
     * and closes the screen. On any other result the screen stays open with all picks intact.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        Context context;
        volatile boolean tugadi = true;
        String smena;
        String jarayon = "Ёғ қуйиш";
        String bolim = "Печ";
        String malumot = "";
        /**
         * doc_vaqti receives the server's reply on success and is stored as the vaqti column of
         * the history row.
         */
        String doc_vaqti = "";
        String miqdor = "";
        String izox = "";

        /**
         * Receives the values fixed at save time; the ids are read from the activity later, in
         * doInBackground.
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
                // The progress dialog is shown on the main thread before the request starts and
                // closed in onPostExecute.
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
                // Fields are joined with '|' after a "10_3^" prefix, so '|' in the note is
                // replaced by a space to keep the field count. Example: miqdor 12.5, smena 2 and
                // note "a|b" end the string with "|12.5|2|a b".
                sorov = String.format("10_3^%s|%s|%s|%s|%s|%s|%s|%s|%s",
                        4,
                        "1031",
                        user_id,
                        stanok_id,
                        tanlangan_yog_id,
                        tanlangan_operator_id,
                        miqdor,
                        smena,
                        izox.replace("|", " "));
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                // A formatting error ends the task before any request is made.
                return "no";
            }
            try {
                HttpClient httpclient;
                HttpPost httppost;
                // The request is a UTF-8 URL-encoded POST with five fields: sorov, fio, bolim,
                // jarayon and the plain-text malumot.
                String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(url);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                // BasicResponseHandler returns the body as a String and throws for status codes of
                // 300 and above, which lands in the catch below and leads to no.
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                final String response;
                try {
                    response = httpclient.execute(httppost, responseHandler);
                } finally {
                    // The finally block shuts the connection manager down whether execute returns
                    // or throws.
                    httpclient.getConnectionManager().shutdown();
                }
                // Any non-empty reply other than "no" and "no_c" counts as success and is kept as
                // doc_vaqti.
                if (response != null && !response.equals("") && !response.equals("no_c")) {
                    if (!response.equals("no")) {
                        doc_vaqti = response;
                        return "ok";
                    }
                }
            } catch (Exception e) {
                // If logging throws, the new exception is logged again; either way the task ends
                // with no.
                try {
                    Splash.XATOLIK_YOZISH(e, context);
                } catch (Exception e1) {
                    try {
                        Splash.XATOLIK_YOZISH(e1, context);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                        return "no";
                    }
                }
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(final String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // On ok, Splash.Doc_saqlandi receives the summary, one history row is inserted, a
            // toast is shown and finish() closes the screen.
            if (result.equals("ok")) {
                Splash.Doc_saqlandi(malumot);
                Splash.Mal_ulanish(context);
                // Id is NULL in the statement, and its six placeholders follow the same order as
                // the arguments passed to tarix_qoshish: user_id, fio, bolim, jarayon, malumot,
                // vaqti.
                String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                try {
                    // A failed history insert is only logged; the screen still closes, since the
                    // server already returned ok.
                    Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                Splash.Mal_uzish();
                Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                finish();
            } else if (result.equals("inter")) {
                final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            } else {
                final Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            }
        }
    }
}
