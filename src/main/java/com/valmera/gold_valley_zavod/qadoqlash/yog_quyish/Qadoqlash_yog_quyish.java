/*
 * Records one oil-pouring entry: the user picks an operator from a local database list, one of
 * three shifts, and an oil item fetched from the server, then enters a litre quantity on a keypad
 * dialog and an optional note. The oil list comes from the Yog_olish task, which sends a request,
 * gets a request id back, then polls a second endpoint until the data arrives. The save button
 * checks operator, oil, quantity and shift in that order, then passes a Saqlash_jonat task to
 * Splash.Saqlash_dialog2. That task posts the record, and on success writes a local history row
 * and closes the screen. Dialogs and tasks share state through activity fields, so an oil must be
 * fetched and picked before the keypad opens or a save passes.
 */
package com.valmera.gold_valley_zavod.qadoqlash.yog_quyish;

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

/**
 * Screen state lives in plain fields. The selection strings use "" to mean "not chosen yet", and
 * the save handler and the save task read them directly.
 */
public class Qadoqlash_yog_quyish extends AppCompatActivity {
    /**
     * Sees every touch before the view tree does, in dispatchTouchEvent.
     */
    private SwipeBackController swipeBackController;
    /**
     * The activity itself, used as the context for every dialog, database call, snackbar and task.
     */
    Activity shu_context;

    ImageView btn_ortga;
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    CardView btn_operator, btn_stanok, btn_yoq_olish;
    TextView txt_operator, txt_stanok, edt_yog_vazni, txt_yog_nomi;
    FButton btn_saqlash;
    EditText edt_izox;
    /**
     * Points at the display of whichever keypad dialog was opened last. It is reassigned each time
     * the dialog opens and is null before that, and Toldirish writes through it.
     */
    TextView edt_raqam_miqdori;


    /**
     * The save handler checks operator, then oil, then shift for "". The two name fields feed the
     * summary text, and the two id fields go into the saved record.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "", qaysi_smena = "", tanlangan_yog_nomi = "", tanlangan_yog_id = "";
    /**
     * Goes into both the oil fetch URL and the saved record; nothing in this file assigns it
     * another value.
     */
    String stanok_id = "0";
    /**
     * Final, so the same list object is cleared and refilled by Yog_olish, and the oil selection
     * dialog's adapter wraps it.
     */
    final ArrayList<Sim_list> yog_list = new ArrayList<>();
    final ArrayList<Yog_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Filled from shared preferences in onResume, then used in request URLs, the POST body and the
     * local history row.
     */
    String user_id = "", user_fio = "";

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // If the swipe controller consumes the event, child views never receive it.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_qadoqlash_yog_quyish);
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

        // Returning true on Enter consumes the key, so the note field gets no newline and the
        // keyboard is hidden instead.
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

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Rebuilds the operator list from the local database each time the card is tapped, so the
        // dialog always reflects the current table contents.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The transparent window background lets the layout's own shape show through.
                // requireNonNull throws if the dialog has no window.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                // Taps outside the dialog do not close it, but the back key does.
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

                // A fresh list for each dialog. The adapter is attached while the list is still
                // empty, and the rows are added before notifyDataSetChanged.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                // Only operator rows whose liniya_id is the fixed value '10' are listed.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '10'";
                // Mal_ulanish and Mal_uzish bracket the query, and the cursor is closed before the
                // disconnect.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // An empty or null cursor leaves the list empty, and the dialog opens with no
                // rows. moveToFirst is needed before the first getString.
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
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Guards against a click when the list is empty. The item is read through
                        // the adapter, not from pressroyh_lists.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = (Press_royh_list) adapter.getItem(position);
                            txt_operator.setText(list.getNomi());
                            // The id is what gets saved. The name fills the label and the summary
                            // text.
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();

                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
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
                        // A change whose last character is a space does not refilter, so typing
                        // "Ali " keeps the previous results. "Ali B" then filters on "Ali B"; the
                        // filter text is always trimmed.
                        String s2 = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                        if (!s2.equals(" ")) {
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

        // The three shift buttons act as a radio group. Each one marks itself as selected, resets
        // the other two drawables, and sets qaysi_smena to "1", "2" or "3".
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
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onClick(View v) {
                // Runs on the thread pool, so the fetch does not queue behind other AsyncTasks on
                // the default serial executor.
                new Yog_olish(shu_context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // The quantity field opens the keypad only after an oil has been picked; until then it
        // gives feedback on the oil card.
        edt_yog_vazni.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onClick(View v) {
                // No oil chosen: vibrate for 50 ms, shake the oil card and show a snackbar.
                // Vibration and animation are in separate try blocks, so a failure in one does not
                // stop the other.
                if (tanlangan_yog_id.equals("")) {
                    try {
                        Vibrator ver_ = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (ver_.hasVibrator()) {
                            ver_.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // A numeric keypad dialog. Digits, point and delete all edit
                    // edt_raqam_miqdori, and OK copies its text back.
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    // Rebinding the shared field here is what makes Toldirish and the buttons
                    // below edit this dialog's display.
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
                    txt_oyna_nomi.setText("Олинган ёғ вазни (литр)");

                    // The keypad starts from the current quantity, so a field showing "12" opens
                    // as "12" and further digits append to it.
                    edt_raqam_miqdori.setText(edt_yog_vazni.getText().toString());

                    // Each digit button passes its digit to Toldirish, which handles the leading
                    // zero and the formatting.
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
                    // A point is appended only if the text has none. For "12", the text "12." has
                    // its spaces stripped and commas turned into points, then goes through
                    // Decimal_formatter.
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });
                    // Copies the keypad text into the quantity field without parsing it. The save
                    // handler later rejects zero-only values.
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String s_miqdor = edt_raqam_miqdori.getText().toString();
                                edt_yog_vazni.setText(s_miqdor);
                                dialog.dismiss();
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });
                    // Backspace. One character or fewer resets to "0", so "7" becomes "0".
                    // Otherwise the last character is dropped, so "125" becomes "12", which is
                    // then normalised and reformatted the same way as typed digits.
                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString();
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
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

        // Validates in a fixed order: operator, oil, quantity, shift. The first missing item stops
        // the save with a vibration, a shake on its own control and a snackbar.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator ver_ = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (ver_.hasVibrator()) {
                            ver_.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (tanlangan_yog_id.equals("")) {
                    try {
                        Vibrator ver_ = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (ver_.hasVibrator()) {
                            ver_.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(animShake);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос ёғ номи танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    // This is the formatted text from the keypad, taken as-is and used in both the
                    // summary and the saved record.
                    String miqdor = edt_yog_vazni.getText().toString();
                    // Every zero form made only of zeros, points, commas and spaces, such as "0." or
                    // "0.00", counts as missing.
                    if (miqdor.matches("[0., ]*")) {
                        try {
                            Vibrator ver_ = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (ver_.hasVibrator()) {
                                ver_.vibrate(50);
                            }
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, shu_context);
                        }
                        try {
                            Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            edt_yog_vazni.startAnimation(animShake);
                            Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос ёғ миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, shu_context);
                        }
                    } else {
                        // The shift is checked last, so a save with everything else missing
                        // reports the operator first.
                        if (qaysi_smena.equals("")) {
                            try {
                                Vibrator ver_ = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                if (ver_.hasVibrator()) {
                                    ver_.vibrate(50);
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                            try {
                                Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                btn_smena.startAnimation(animShake);
                                Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                                snackbar.show();
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        } else {
                            // The same section and process labels that Saqlash_jonat holds in its
                            // own fields.
                            String jarayon = "Ёғ қуйиш";
                            String bolim = "Қадоқлаш";
                            // The note is trimmed and its single quotes become backticks.
                            // Saqlash_jonat later also replaces pipes in it.
                            String izox = edt_izox.getText().toString().trim().replace("'", "`");

                            // Plain-text summary. Saqlash_jonat sends it as the "malumot" form
                            // field, passes it to Splash.Doc_saqlandi and stores it in the history
                            // row.
                            String malumot = String.format("Ёғ -> %s\nМиқдори -> %s литр\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                                    tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);

                            // HTML version of the same summary, with the arrows escaped as &gt;.
                            // It goes only to Splash.Saqlash_dialog2.
                            String html_malumot = String.format("<pre><strong>Ёғ -&gt;</strong> %s<br /><strong>Миқдори -&gt;</strong> %s литр<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                                    tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);

                            // Quantity, note, shift and summary are fixed now. The oil id,
                            // operator id, stanok_id and user_id are read from the activity fields
                            // when the task's background step runs.
                            Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, miqdor, izox, qaysi_smena, malumot);
                            // The task is passed along with the labels and the HTML summary. It is
                            // not executed in this method.
                            Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                        }
                    }
                }
            }
        });
    }

    /**
     * Re-reads the signed-in user's id and name every time the screen comes to the front, so they
     * are set before any button can use them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2;
            setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // Starts an update check on each resume; any exception is logged instead of thrown.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Appends one digit to the keypad display. A lone "0" is replaced rather than extended, so "0"
     * plus "5" gives "5", while "12" plus "5" gives "125". The result has spaces removed and
     * commas turned into points before Decimal_formatter reformats it.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) {
                eski = "";
            }
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Fetches the oil list in two steps. A first request returns a request id, then an answer
     * endpoint is polled with that id until it delivers records, the user cancels, or the device
     * goes offline. The result string "ok", "inter" or "no" selects what onPostExecute shows.
     */
    private class Yog_olish extends AsyncTask<String, String, String> {
        /**
         * Filled only on the background thread, then copied into yog_list on the UI thread in
         * onPostExecute.
         */
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        /**
         * Polling continues while this is true. It is cleared from the UI thread by cancelling the
         * progress dialog and from the background thread when offline or when the answer splits
         * into nothing; volatile lets the loop see the UI thread's write.
         */
        volatile boolean tugadi = true;

        Yog_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // The list is cleared on the UI thread before onPostExecute refills it. The
                // selection dialog's adapter reads this same list object.
                yog_list.clear();
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling ends the loop at its next check, and doInBackground then falls
                // through to "no", which shows the server message.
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
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread, so the background loop updates the progress text only through
            // publishProgress.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // user_id is URL-encoded, while stanok_id is appended as it stands after the fixed
                // query values.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id)
                        + "&sorov_turi=10_1&sorov_izox=1031^" + stanok_id;
                String sorov_id = "";
                try {
                    // A failed download is logged and leaves sorov_id as "", so the check below
                    // skips polling and the task returns "no".
                    sorov_id = Splash.downloadText(url);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }

                // Any reply other than null, "", "no_c" or "no" is taken as the request id to poll
                // with.
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    while (tugadi) {
                        // Connectivity is checked on every pass. Going offline ends the task with
                        // "inter".
                        if (Splash.isOnline(context)) {
                            // javob olish
                            String urlString = "";
                            try {
                                urlString = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id)
                                        + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }

                            String javob = "";
                            try {
                                javob = Splash.downloadText(urlString);
                            } catch (Exception er) {
                                javob = null;
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // A null, "no" or "no_c" reply means no answer yet, so the loop sleeps
                            // 500 ms and tries again, with no retry limit.
                            if (javob != null && !javob.equals("no") && !javob.equals("no_c")) {
                                try {
                                    // "0" and "1" are status replies that only change the progress
                                    // text. The loop then polls again at once, with no pause.
                                    if (javob.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (javob.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        // Any other reply is data: records are separated by ^ and
                                        // fields by ~ (id, name, remainder). For
                                        // "5~A~12^0^7~B~~x", the first record gives (5, A, 12),
                                        // "0" is skipped, and the third gives (7, B, 0) because
                                        // its empty remainder becomes "0".
                                        List<String> v_list = Arrays.asList(javob.split("\\^"));
                                        // split drops trailing empty strings, so a reply made only
                                        // of carets, such as "^^", gives zero elements and stops
                                        // the loop with "no".
                                        if (v_list.size() > 0) {

                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob2 = Arrays.asList(qiy.split("~"));
                                                        // Records with fewer than three fields are skipped.
                                                        // Because split drops trailing empty strings, "7~B~"
                                                        // also counts as two fields.
                                                        if (javob2.size() > 2) {
                                                            String id = javob2.get(0);
                                                            // Quotes in names become backticks, matching how the
                                                            // note is cleaned before saving.
                                                            String nomi = javob2.get(1).replace("'", "`").replace("\"", "`");
                                                            String qoldiq = javob2.get(2);
                                                            if (qoldiq.equals("")) {
                                                                qoldiq = "0";
                                                            }
                                                            olingan_list.add(new Sim_list(id, nomi, qoldiq));
                                                        }
                                                    }
                                                } catch (Exception er) {
                                                    Splash.XATOLIK_YOZISH(er, context);
                                                }
                                            }

                                            // Returns "ok" as soon as one data reply is parsed,
                                            // even if no record was usable; the dialog then opens
                                            // with an empty list.
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            } else {
                                Thread.sleep(500);
                            }
                        } else {
                            tugadi = false;
                            // "inter" makes onPostExecute show the internet message instead of
                            // the server-connection one.
                            return "inter";
                        }
                    }
                }
            } catch (Exception er) {
                // Also catches InterruptedException from the sleep, so any failure ends as "no".
                Splash.XATOLIK_YOZISH(er, context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String message) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                // On success, yog_list is replaced with the fetched records and a searchable
                // selection dialog is built over it.
                if (message.equals("ok")) {
                    yog_list.clear();
                    yog_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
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

                    // The adapter wraps yog_list, refilled above from olingan_list, which is complete by
                    // the time onPostExecute runs.
                    final Sim_adapter adapter = new Sim_adapter(shu_context, R.layout.item_sim, yog_list);
                    gridView.setAdapter(adapter);

                    adapter.notifyDataSetChanged();
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Picking an oil sets its id and name and the label. From then on the
                            // keypad opens and the save handler's oil check passes.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Sim_list list = (Sim_list) adapter.getItem(position);
                                txt_yog_nomi.setText(list.getNomi());
                                tanlangan_yog_id = list.getId();
                                tanlangan_yog_nomi = list.getNomi();

                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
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
                    // Forces a plain text keyboard for the search field.
                    edt_search.setInputType(InputType.TYPE_CLASS_TEXT);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Ёғлар рўйхати");

                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            String s2 = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                            if (!s2.equals(" ")) {
                                // Same trailing-space rule as the operator search: a change ending
                                // in a space does not refilter.
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    dialog.show();
                } else if (message.equals("inter")) {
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
     * Sends the finished record to the server in one POST. A non-empty reply other than "no" or
     * "no_c" counts as success and is kept as the document time.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        /**
         * doc_vaqti starts empty and is set only from a successful server reply; it later becomes
         * the history row's time value.
         */
        String smena, malumot, jarayon = "Ёғ қуйиш", bolim = "Қадоқлаш", miqdor = "", izox = "", doc_vaqti = "";

        /**
         * Captures the values fixed when the save button was pressed. Ids for the oil, operator
         * and stanok are read from the activity later.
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String unikal_id = "";
            try {
                // A pipe-separated record: fixed prefix, user, stanok, oil, operator, litres,
                // shift, note. Pipes in the note become spaces so its text cannot add extra
                // fields. The other values are inserted as they stand.
                unikal_id = "10_3^9|1031|" + user_id
                        + "|" + stanok_id                 // stanok id
                        + "|" + tanlangan_yog_id        // ёғ id
                        + "|" + tanlangan_operator_id   // operator id
                        + "|" + miqdor                  // литр вазни
                        + "|" + smena                   // смена
                        + "|" + izox.replace("|", " ");
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
                return "no";
            }
            try {
                // The record and the labels go as a UTF-8 form body, so the Cyrillic text is
                // encoded for transport.
                String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("sorov", unikal_id));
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
                    // BasicResponseHandler returns the body as a string and throws for status
                    // codes of 300 and above. That exception is caught below and gives "no".
                    response = httpclient.execute(httppost, responseHandler);
                } finally {
                    // Runs in finally, so the client's connections are released whether the
                    // request succeeds or throws.
                    httpclient.getConnectionManager().shutdown();
                }

                // Any reply other than null, "", "no_c" or "no" is treated as the saved document's
                // time and ends the task with "ok".
                if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
                    doc_vaqti = response;
                    return "ok";
                }
            } catch (Exception er) {
                // Errors here are logged against the activity context, and the task reports "no".
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String jvb) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
            try {
                // On success: record the summary through Doc_saqlandi, add a local history row,
                // show a toast and close the screen.
                if (jvb.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);
                    // Values go in through ? placeholders passed separately to tarix_qoshish, so
                    // quotes in the summary do not break the statement. Id is given as NULL.
                    final String sql = "INSERT INTO " + Splash.tb_tarixi +
                            " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    // The connection is closed even if the insert failed, because the insert has
                    // its own try block.
                    Splash.Mal_uzish();

                    // Uses the application context, so the toast stays visible after finish()
                    // closes the activity.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (jvb.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    // Any result other than "ok" or "inter" shows the server-connection message,
                    // and the screen stays open so the user can retry.
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
}
