/*
 * Records a wire addition for a press stanok. The user picks a stanok from a list fetched from the
 * server, an operator from the local database, a shift, and a wire amount typed on an on-screen
 * keypad, then posts everything as a document. The click handlers store each choice in activity
 * fields: tanlangan_band_stanok, tanlangan_operator_id, qaysi_smena and the amount shown in
 * edt_qolgan_sim. Saqlash_jonat reads these fields when it builds the request. Amount entry needs
 * a stanok first. Saving checks stanok, operator, a non-zero amount and shift, in that order. A
 * successful save is written to the local history table and closes the screen.
 */
package com.valmera.gold_valley_zavod.press.sim_qoshish;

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
import com.valmera.gold_valley_zavod.press.sim_qoyish.stanok.Band_stanok_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.stanok.Band_stanok_list;
import com.valmera.gold_valley_zavod.q_r_l_c;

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
 * The fields below are shared between the UI handlers and the two AsyncTasks. The tasks read
 * user_id and tanlangan_band_stanok on a background thread after the handlers have set them.
 */
public class Press_sim_qoshish extends AppCompatActivity {
    ImageView btn_ortga;
    /**
     * Rebound to the keypad dialog's text view each time that dialog opens. It stays null until
     * then, so Toldirish and the keypad buttons only work while a keypad dialog exists.
     */
    TextView edt_raqam_miqdori;
    CardView btn_shrup, btn_stanok, btn_sim, btn_operator;

    TextView txt_sim;
    TextView txt_shrup;
    TextView txt_stanok;
    TextView txt_sim_boshlangich;
    TextView txt_sim_ishlatilgan;
    TextView txt_jami_shrup;
    TextView txt_sim_qoldiq;
    /**
     * Holds the wire amount the user entered. It is a TextView, not an input field: tapping it
     * opens the keypad dialog, and only that dialog's OK button writes to it.
     */
    TextView edt_qolgan_sim;
    TextView txt_operator, txt_bunker_vaqti, txt_bunker, txt_bunker_qoldiq;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;

    FButton btn_saqlash;

    /**
     * Pattern "#.###" keeps at most three fraction digits and drops trailing zeros, for example
     * 150.50 formats as "150.5" and 12.34567 as "12.346". The decimal mark comes from the default
     * locale, which is why each use is followed by replace(",", ".").
     */
    DecimalFormat formatter;
    Activity shu_context;
    /**
     * An empty id means no operator has been chosen, and the save handler checks for exactly that.
     * The fio is kept only to put into the document text.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";
    /**
     * Final because Band_stanok_adapter is built on this very list object. Stanok_olish clears it
     * before each fetch and refills it from its own list on the UI thread.
     */
    final ArrayList<Band_stanok_list> band_stanok_lists = new ArrayList<>();
    /**
     * Null until a grid item is chosen in the stanok dialog. Both the amount keypad and the save
     * button refuse to go on while it is null.
     */
    Band_stanok_list tanlangan_band_stanok = null;
    /**
     * Holds "1", "2" or "3" once a shift button is pressed. An empty string blocks saving.
     */
    String qaysi_smena = "";
    /**
     * Loaded from SharedPreferences in onResume. user_id goes into both server URLs and the save
     * request, and user_fio into the save form and the history row.
     */
    String user_id = "", user_fio = "";
    private SwipeBackController swipeBackController;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) return true;
        return super.dispatchTouchEvent(event);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_press_sim_qoshish);
        shu_context = this;
        swipeBackController = new SwipeBackController(this);

        // Built once here so the keypad OK handler and the stanok pick handler format numbers the
        // same way.
        formatter = new DecimalFormat( "#.###" );

        btn_ortga = findViewById(R.id.btn_ortga);
        btn_shrup = findViewById(R.id.btn_shrup);
        btn_stanok = findViewById(R.id.btn_stanok);
        btn_sim = findViewById(R.id.btn_sim);
        btn_saqlash = findViewById(R.id.btn_saqlash);

        txt_shrup = findViewById(R.id.txt_shrup);
        txt_sim = findViewById(R.id.txt_sim);
        txt_stanok = findViewById(R.id.txt_stanok);
        txt_sim_boshlangich = findViewById(R.id.txt_sim_boshlangich);
        edt_qolgan_sim = findViewById(R.id.edt_qolgan_sim);
        txt_bunker_vaqti = findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_qoldiq = findViewById(R.id.txt_bunker_qoldiq);
        txt_jami_shrup = findViewById(R.id.txt_jami_shrup);
        txt_bunker = findViewById(R.id.txt_bunker);

        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_smena = findViewById(R.id.btn_smena);
        txt_sim_ishlatilgan = findViewById(R.id.txt_sim_ishlatilgan);
        txt_sim_qoldiq = findViewById(R.id.txt_sim_qoldiq);

        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        // Opens a searchable list of operators read from the local database. Picking one shows the
        // name and stores the id and fio for saving.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background lets the dialog layout draw its own shape.
                // requireNonNull throws if the dialog has no window, and nothing here catches that
                // exception.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                dialog.setContentView(R.layout.dialog_royh);
                // Touches outside the dialog do not close it, but the back key does because it
                // stays cancelable.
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

                // The adapter starts over an empty list that is filled from the cursor below.
                // notifyDataSetChanged then refreshes the list view.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                // Only rows whose liniya_id is '2' are offered as operators. Column 0 is used as
                // the id and column 1 as the displayed name.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator
                        + " WHERE liniya_id = '2'";

                // Same bracketing of Splash.databaseHelper as in the save task.
                Splash.Mal_ulanish(shu_context);
                // A null cursor or a cursor with no rows leaves the list empty. The dialog still
                // opens and simply shows nothing to pick.
                Cursor cc = Splash.databaseHelper.getData(sql);
                if (cc != null && cc.getCount() > 0) {
                    // moveToFirst is safe here because getCount() > 0 was just checked. The
                    // do-while then reads every row until moveToNext returns false.
                    cc.moveToFirst();
                    do {
                        String Id = cc.getString(0);
                        String nomi = cc.getString(1);
                        pressroyh_lists.add(new Press_royh_list(Id, nomi));
                    }
                    while (cc.moveToNext());
                }
                // The cursor is closed before Mal_uzish, so no open cursor outlives the bracketed
                // database use.
                if (cc != null) cc.close();
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // adapter.getItem reads through the adapter, which may be filtered by the
                        // search box. The guard ignores clicks when the list is empty.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list press_royh_list = adapter.getItem(position);
                            txt_operator.setText(press_royh_list.getNomi());
                            tanlangan_operator_id = press_royh_list.getId();
                            tanlangan_operator_fio = press_royh_list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });

                // qidiruv
                EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                // Enter only hides the keyboard and returns true to consume the key, so it adds no
                // line break and triggers nothing else.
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
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The filter is skipped while the last typed character is a space, and the
                        // filtered text is trimmed. Typing "ali" filters on "ali", "ali " leaves
                        // the current result as it is, and "ali v" filters on "ali v". Clearing
                        // the box filters on "" and shows every row again.
                        if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" "))
                            adapter.getFilter().filter(s.toString().trim());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                dialog.show();
            }
        });
        // The three shift buttons work like radio buttons. Each one sets its own selected
        // drawable, resets the other two to their plain drawables, and overwrites qaysi_smena with
        // its own number.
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
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts a fresh Stanok_olish on each click. It shows a progress dialog and later opens
        // the stanok picker with the server's answer.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish Ma = new Stanok_olish(shu_context);
                    // executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel rather
                    // than queued behind other tasks on the default serial executor, such as
                    // Check_update from onResume. Older versions fall back to execute().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        Ma.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Ma.execute();
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        // The keypad needs a chosen stanok because its OK button adds the entered amount to
        // txt_sim_qoldiq. That field is only filled when a stanok is picked.
        edt_qolgan_sim.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // With no stanok chosen, the user gets a 50 ms vibration, a shake on the stanok
                // card and a short Snackbar prompt. Each part has its own try, so a failure in one
                // is passed to XATOLIK_YOZISH without stopping the other.
                if (tanlangan_band_stanok == null) {
                    // Vibrator
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        // hasVibrator guards devices without a vibrator, and vibrate is only
                        // called when it returns true.
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    //animatsiya
                    try {
                        Animation animation1 = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animation1);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    // Builds the numeric keypad dialog. Digits, the point and delete edit
                    // edt_raqam_miqdori. OK copies the value back to the screen and recomputes the
                    // total.
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    // The shared field is pointed at this dialog's view, so Toldirish, called from
                    // the digit buttons, writes into the keypad that is currently open.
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

                    // The keypad starts from the current amount, so reopening it continues
                    // editing. On the first open the text is empty, and the first digit is
                    // appended to "".
                    edt_raqam_miqdori.setText(edt_qolgan_sim.getText().toString());

                    // Each digit button only passes its digit to Toldirish, which appends it and
                    // reformats the number.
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
                    // A point is added only when the text has none yet. "12" becomes "12.", and a
                    // second press leaves it as it is.
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!edt_raqam_miqdori.getText().toString().contains("."))
                                    edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    // The new total is remainder plus entered amount. For example, a remainder
                    // shown as "150.5" and an entry of "20" give jami 170.5, shown as "170.5".
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The remainder is read back from its formatted text, so whitespace is
                            // stripped and a comma is turned into a point before parsing. An empty
                            // or unparsable value counts as 0.
                            String bosh_qoldiq = txt_sim_qoldiq.getText().toString();
                            double ostatka = 0d;
                            if (!bosh_qoldiq.equals("")) {
                                try {
                                    bosh_qoldiq = bosh_qoldiq.replaceAll("\\s+", "");
                                    bosh_qoldiq = bosh_qoldiq.replace(" ", "");
                                    bosh_qoldiq = bosh_qoldiq.replace(",", ".");
                                    ostatka = Double.parseDouble(bosh_qoldiq);
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                            // The entered amount is cleaned the same way. If parsing fails, the
                            // error is logged and the amount adds 0 to the total, while the text
                            // is still copied to the screen.
                            String yangi = edt_raqam_miqdori.getText().toString();
                            double qoldi = 0;
                            if (!yangi.equals("")) {
                                try {
                                    yangi = yangi.replaceAll("\\s+", "");
                                    yangi = yangi.replace(" ", "");
                                    yangi = yangi.replace(",", ".");
                                    qoldi = Double.parseDouble(yangi);
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                            // The screen shows the cleaned input passed through Decimal_formatter,
                            // not the parsed double, so the user sees the digits they typed.
                            edt_qolgan_sim.setText(Decimal_formatter.getDecimalFormattedString(yangi.replace(" ", "").replace(",", ".")));
                            double jami = ostatka + qoldi;

                            // formatter caps the total at three fraction digits. The
                            // comma-to-point replace covers locales that format with a comma
                            // before Decimal_formatter reformats it.
                            txt_jami_shrup.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s", formatter.format(jami)).replace(" ", "").replace(",", ".")));
                            dialog.dismiss();
                        }
                    });
                    // Delete drops the last character and reformats the rest. "123" becomes "12",
                    // and a text of one character or less becomes "0", which the next digit then
                    // replaces.
                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString();
                                if (raqam.length() <= 1) edt_raqam_miqdori.setText("0");
                                else edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }

                    });
                    // Closing with the back arrow discards the keypad edits. The screen amount and
                    // total stay as they were before the dialog opened.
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
        // Checks run in a fixed order: stanok, operator, amount, shift. The first one that fails
        // vibrates, shakes the related view, shows a Snackbar and stops. Only when all four pass
        // is Saqlash_jonat started.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed here and passed to the task as strings, so the
                // background thread does not read views for them.
                String qolgan_sim = edt_qolgan_sim.getText().toString().trim();
                String jami_shrup = txt_jami_shrup.getText().toString().trim();

                if (tanlangan_band_stanok == null) {
                    // Vibrator
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    //animatsiya
                    try {
                        Animation animation1 = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animation1);
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    if (tanlangan_operator_id.equals("")) {
                        // Vibrator
                        try {
                            Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (v1.hasVibrator()) {
                                v1.vibrate(50);
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                        //animatsiya
                        try {
                            Animation animation1 = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            btn_operator.startAnimation(animation1);
                            Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    } else {
                        // Text made only of zeros, points, commas and spaces counts as no amount.
                        if (qolgan_sim.matches("[0., ]*")) {
                            // Vibrator
                            try {
                                Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                if (v1.hasVibrator()) {
                                    v1.vibrate(50);
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                            //animatsiya
                            try {
                                Animation animation1 = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                edt_qolgan_sim.startAnimation(animation1);
                                Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос сим миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                                snackbar.show();
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        } else {
                            if (qaysi_smena.equals("")) {
                                // Vibrator
                                try {
                                    Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                    if (v1.hasVibrator()) {
                                        v1.vibrate(50);
                                    }
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                                //animatsiya
                                try {
                                    Animation animation1 = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                    btn_smena.startAnimation(animation1);
                                    Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            } else {
                                try {
                                    // Parameter order matters: doInBackground reads strings[0] as
                                    // the amount, strings[1] as the total and strings[2] as the
                                    // shift.
                                    Saqlash_jonat Ma = new Saqlash_jonat(shu_context);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        Ma.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, qolgan_sim, jami_shrup, qaysi_smena);
                                    } else {
                                        Ma.execute(qolgan_sim, jami_shrup, qaysi_smena);
                                    }
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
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
            SharedPreferences setting = getSharedPreferences(Splash.Shared_sozlama, Context.MODE_PRIVATE);
            user_id = setting.getString("id", "");
            user_fio = setting.getString("fio", "");

            // updateni tekshirish
            Splash.Check_update Ma = new Splash.Check_update(shu_context);
            Ma.execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }

    }

    /**
     * Appends one digit to the keypad text. A lone "0" counts as empty so the first digit replaces
     * it: "0" plus "7" gives "7", and "12" plus "3" gives "123". Spaces are removed and commas
     * become points before Decimal_formatter, so already formatted text can be passed back in.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) eski = "";
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));

        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    // qoldiqlarini olish
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Filled only on the background thread and copied into the shared list in onPostExecute on
         * the UI thread, so the adapter's list is never changed from the background.
         */
        final ArrayList<Band_stanok_list> olingan_list = new ArrayList<>();
        /**
         * Loop flag for the polling. Cancelling the progress dialog sets it false on the UI
         * thread, and volatile makes the polling thread see the change.
         */
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clearing the shared list here empties any earlier results before the new request
                // starts.
                band_stanok_lists.clear();

                tugadi = true;

                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling does not stop a request already in progress. The loop ends at its
                // next check, and the method falls through to return "no".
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
            // Replaces the progress dialog's text with each stage message sent through
            // publishProgress.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String javob_malumot = "", javob_1 = "";
                // First stage: sorov_turi=1_4 with an empty sorov_izox. The whole response body is
                // kept as the request id for the second stage.
                String sorov = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s
                        + "?user_id=" + Splash.encodeUrlParam(user_id)
                        + "&sorov_turi=1_4"
                        + "&sorov_izox=";
                try {
                    javob_malumot = Splash.downloadText(sorov);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                // A null, empty, "no_c" or "no" first answer ends the task with "no", which shows
                // the server error Snackbar.
                if (javob_malumot == null) return "no";
                if (javob_malumot.equals("")) return "no";
                if (javob_malumot.equals("no_c")) return "no";
                if (javob_malumot.equals("no")) return "no";
                publishProgress("Маълумот жўнатилди...");

                // 2- sorov yuborish
                while (tugadi) {
                    // Connectivity is checked before each poll. Going offline ends the loop with
                    // "inter", which shows the internet Snackbar instead of the server one.
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    } else {
                        javob_1 = "";
                        sorov = "";
                        try {
                            // Second stage: asks for the answer to the request id from the first
                            // stage. javob_malumot is URL-encoded like user_id.
                            sorov = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s
                                    + "?user_id=" + Splash.encodeUrlParam(user_id)
                                    + "&sorov_id=" + Splash.encodeUrlParam(javob_malumot);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }
                        try {
                            javob_1 = Splash.downloadText(sorov);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                            javob_1 = null;
                        }

                        // A failed download, "no" or "no_c" each wait 500 ms and then poll again.
                        // If the sleep is interrupted, the task ends with "no".
                        if (javob_1 == null) {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e1) {
                                Splash.XATOLIK_YOZISH(e1, context);
                                return "no";
                            }
                        } else {
                            if (javob_1.equals("no")) {
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e1) {
                                    Splash.XATOLIK_YOZISH(e1, context);
                                    return "no";
                                }
                            } else {
                                if (javob_1.equals("no_c")) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (Exception e1) {
                                        Splash.XATOLIK_YOZISH(e1, context);
                                        return "no";
                                    }
                                } else {
                                    // "0" and "1" only change the progress text. These branches
                                    // loop straight back without the 500 ms pause.
                                    if (!javob_1.equals("0")) {
                                        if (!javob_1.equals("1")) {
                                            // Any other answer is treated as data: records
                                            // separated by "^", fields by "~". split drops
                                            // trailing empty strings, so an answer of just "^"
                                            // gives no parts. That ends the loop, and the task
                                            // returns "no".
                                            List<String> v_list = Arrays.asList(javob_1.split("\\^"));
                                            if (v_list.size() > 0) {
                                                for (int i = 0; i < v_list.size(); i++) {
                                                    try {
                                                        String item = v_list.get(i);
                                                        // Empty records and records equal to "0" are
                                                        // skipped.
                                                        if (!(item.equals("")) && !(item.equals("0"))) {
                                                            List<String> javob = Arrays.asList(item.split("~"));
                                                            // A record needs at least 15 fields, indexes 0 to
                                                            // 14. Because split drops trailing empty fields, a
                                                            // record whose last field, bunker_vaqti, is empty
                                                            // yields fewer parts and is skipped.
                                                            if (javob.size() > 14) {
                                                                String stanok_id = javob.get(0);
                                                                // Single and double quotes in the four name fields
                                                                // are replaced with a backtick before the names are
                                                                // stored or shown.
                                                                String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                                String sim_id = javob.get(2);
                                                                String sim_nomi = javob.get(3).replace("'", "`").replace("\"", "`");
                                                                String sim_miqdori = javob.get(4);
                                                                String sim_ishlatilgan = javob.get(5);
                                                                String qoshimcha_kilo = javob.get(6);
                                                                String shrup_id = javob.get(7);
                                                                String shrup_nomi = javob.get(8).replace("'", "`").replace("\"", "`");
                                                                String shrup_gram = javob.get(9);
                                                                String bunker_id = javob.get(10);
                                                                String bunker_nomi = javob.get(11).replace("'", "`").replace("\"", "`");
                                                                String bunker_ostatka = javob.get(12);
                                                                String bunker_tarasi = javob.get(13);
                                                                String bunker_vaqti = javob.get(14);

                                                                // Empty numeric fields become "0", so later parsing
                                                                // and display get a number. bunker_vaqti and the id
                                                                // fields are kept as sent.
                                                                if (sim_miqdori.equals("")) sim_miqdori = "0";
                                                                if (sim_ishlatilgan.equals("")) sim_ishlatilgan = "0";
                                                                if (qoshimcha_kilo.equals("")) qoshimcha_kilo = "0";
                                                                if (sim_miqdori.equals("")) sim_miqdori = "0";
                                                                if (shrup_gram.equals("")) shrup_gram = "0";
                                                                if (bunker_ostatka.equals("")) bunker_ostatka = "0";
                                                                if (bunker_tarasi.equals("")) bunker_tarasi = "0";

                                                                // This task's list is filled here and copied to the shared list before any adapter
                                                                // is built on it. onPreExecute cleared it, so each
                                                                // run shows only this answer's records.
                                                                olingan_list.add(new Band_stanok_list(stanok_id, stanok_nomi,
                                                                        sim_id, sim_nomi, sim_miqdori, sim_ishlatilgan, qoshimcha_kilo,
                                                                        shrup_id, shrup_nomi, shrup_gram,
                                                                        bunker_id, bunker_nomi, bunker_ostatka, bunker_tarasi, bunker_vaqti
                                                                ));
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        Splash.XATOLIK_YOZISH(e, context);
                                                    }
                                                }
                                                // "ok" is returned after the loop however many
                                                // records were kept. An answer whose records were
                                                // all skipped opens an empty grid.
                                                return "ok";
                                            } else {
                                                tugadi = false;
                                            }
                                        } else {
                                            try {
                                                publishProgress("Серверда маълумот келмоқда...");
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }
                                    } else {
                                        try {
                                            publishProgress("Сервер қабул қиляпти...");
                                        } catch (Exception e) {
                                            Splash.XATOLIK_YOZISH(e, context);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached when polling was cancelled or an unexpected exception escaped.
            return "no";
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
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
                    // The shared list is replaced with this run's records here, on the UI thread,
                    // before the adapter below wraps it.
                    band_stanok_lists.clear();
                    band_stanok_lists.addAll(olingan_list);
                    //Malumot olindi, organamiz
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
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


                    // The adapter wraps band_stanok_lists directly, so it shows what
                    // was copied in above from this task's list.
                    final Band_stanok_adapter adapter = new Band_stanok_adapter(context, R.layout.item_stanok_band, band_stanok_lists);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The item comes from the adapter, which the search box may have
                            // filtered. The guard ignores clicks on an empty list.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Band_stanok_list band_stanok_list = adapter.getItem(position);
                                txt_stanok.setText(band_stanok_list.getNomi());
                                txt_shrup.setText(band_stanok_list.getShrup_nomi());
                                txt_sim.setText(band_stanok_list.getSim_nomi());
                                // Numeric fields are normalized the same way as elsewhere, with
                                // spaces removed and commas turned into points, before
                                // Decimal_formatter. The bunker remainder also gets a trailing
                                // space.
                                txt_sim_boshlangich.setText(Decimal_formatter.getDecimalFormattedString(band_stanok_list.getSim_miqdori().replace(" ", "").replace(",", ".")));
                                txt_bunker_vaqti.setText(band_stanok_list.getBunker_vaqti());
                                txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(band_stanok_list.getBunker_ostatka().replace(" ", "").replace(",", "."))));
                                txt_bunker.setText(band_stanok_list.getBunker_nomi());
                                txt_sim_ishlatilgan.setText(Decimal_formatter.getDecimalFormattedString(band_stanok_list.getSim_ishlatilgan().replace(" ", "").replace(",", ".")));

                                // The wire remainder is sim_miqdori minus sim_ishlatilgan. For
                                // example, 200 and 49.5 give 150.5. Either value that fails to
                                // parse counts as 0, so an unparsable used amount shows the full
                                // starting amount.
                                String bosh_qoldiq = band_stanok_list.getSim_miqdori();
                                String yangi = band_stanok_list.getSim_ishlatilgan();
                                double qoldi = 0;
                                if (!yangi.equals("")) {
                                    try {
                                        yangi = yangi.replaceAll("\\s+", "");
                                        yangi = yangi.replace(" ", "");
                                        yangi = yangi.replace(",", ".");
                                        qoldi = Double.parseDouble(yangi);
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, context);
                                    }
                                }
                                double ostatka = 0d;
                                if (!bosh_qoldiq.equals("")) {
                                    try {
                                        bosh_qoldiq = bosh_qoldiq.replaceAll("\\s+", "");
                                        bosh_qoldiq = bosh_qoldiq.replace(" ", "");
                                        bosh_qoldiq = bosh_qoldiq.replace(",", ".");
                                        ostatka = Double.parseDouble(bosh_qoldiq);
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, context);
                                    }
                                }
                                double qoldiq = ostatka - qoldi;

                                // The remainder is shown through formatter, with at most three
                                // fraction digits, and Decimal_formatter.
                                txt_sim_qoldiq.setText(String.format("%s", Decimal_formatter.getDecimalFormattedString(formatter.format(qoldiq).replace(" ", "").replace(",", "."))));
                                // The total starts equal to the remainder and the entered amount
                                // is reset. The amount dialog later adds the entered wire to it.
                                txt_jami_shrup.setText(String.format("%s", Decimal_formatter.getDecimalFormattedString(formatter.format(qoldiq).replace(" ", "").replace(",", "."))));
                                // Clearing the amount keeps a value typed for an earlier stanok
                                // from carrying over. Saving then requires a new entry, because ""
                                // matches the no-amount pattern.
                                edt_qolgan_sim.setText("");

                                // The selection is stored after all fields are filled, so the
                                // keypad and save checks only pass once the screen shows this
                                // stanok's values.
                                tanlangan_band_stanok = band_stanok_list;
                                dialog.dismiss();
                            }
                        }
                    });

                    // qidiruv
                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    // Search in this dialog works like the operator search: Enter hides the
                    // keyboard, and a trailing space does not refilter.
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
                    edt_search.addTextChangedListener(new TextWatcher() {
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
                    });
                    dialog.show();

                } else {
                    // Only "inter" gets the internet message. "no" and any other result show the
                    // server message.
                    if (result.equals("inter")) {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }
    }

    // doc saqlash
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;
        /**
         * jarayon and bolim are fixed labels sent in the form and stored in history. malumot and
         * doc_vaqti are set in doInBackground and used in onPostExecute.
         */
        String sim_qol = "", jarayon = "Сим қўшиш", bolim = "Пресс", malumot = "", doc_vaqti = "", miqdor = "", smena = "";

        Saqlash_jonat(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // The remainder text is read in onPreExecute, which runs on the UI thread, so
            // doInBackground uses the stored string instead of touching the view.
            sim_qol = txt_sim_qoldiq.getText().toString();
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
            try {
                // These match the order passed from the save handler: amount, total weight, shift.
                miqdor = strings[0];
                String jami_vazn = strings[1];
                smena = strings[2];

                // Eleven values follow the "11_5^" prefix, joined by "|" in this order. user_id is
                // the logged-in user, while tanlangan_operator_id is the operator picked in the
                // dialog.
                String sorov = "11_5^" + smena //1 smena yoki 2 smena yoki 3 smena
                        + "|" + user_id //men-operator id si
                        + "|" + tanlangan_band_stanok.getStanok_id() //pressting id si
                        + "|" + tanlangan_band_stanok.getSim_id()  //sim id si-ishlatilayotgan sim
                        + "|" + tanlangan_band_stanok.getSim_miqdori()  //sim miqdori-ishlatilayotgan simning boshlangich miqdori
                        + "|" + tanlangan_band_stanok.getShrup_id()  //shrup id si-ishlatilayotgan shrup
                        + "|" + tanlangan_band_stanok.getBunker_id()  //bunker id si-ishga olingan paket
                        + "|" + tanlangan_band_stanok.getBunker_ostatka()
                        + "|" + tanlangan_operator_id
                        + "|" + miqdor //qolgan sim miqdori
                        + "|" + jami_vazn;//shrupni jami og'irligi

                // A six-line readable summary of the stanok, wire, shrup, bunker, added amount,
                // shift and operator. It is sent as the malumot form field and reused for the
                // local history row.
                malumot = String.format("%s - %s (колдиқ %s кг)\nШруп: %s (%s гр)\nБункер: %s (қолдиғи %s кг)\nҚўшилган сим: %s кг\nСмена:%s\nОператор: %s",
                        tanlangan_band_stanok.getNomi(),
                        tanlangan_band_stanok.getSim_nomi(),
                        sim_qol,
                        tanlangan_band_stanok.getShrup_nomi(),
                        tanlangan_band_stanok.getShrup_gram(),
                        tanlangan_band_stanok.getBunker_nomi(),
                        tanlangan_band_stanok.getBunker_ostatka(),
                        miqdor,
                        smena,

                        tanlangan_operator_fio);

                // Form fields are URL-encoded as UTF-8 so the Cyrillic labels and names reach the
                // server intact.
                String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim)); //sho'ba nomi
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response;
                try {
                    // BasicResponseHandler returns the body for a success status and throws for an
                    // error status. The exception is caught below and becomes "no". The finally
                    // block shuts the connection manager down on both paths.
                    response = httpclient.execute(httppost, responseHandler);
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
                // Any non-empty answer other than "no_c" or "no" counts as success. The body is
                // kept in doc_vaqti and passed on to the history insert.
                if (response != null && !response.equals("")
                        && !response.equals("no_c") && !response.equals("no")) {
                    doc_vaqti = response;
                    return "ok";
                } else return "no";
            } catch (Exception e) {
                try {
                    // Any exception from building or sending the request ends the task with "no",
                    // which shows the server Snackbar.
                    Splash.XATOLIK_YOZISH(e, shu_context);
                    return "no";
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
            }
            return "no";
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
            try {
                if (result.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);

                    // Mal_ulanish and Mal_uzish bracket each use of Splash.databaseHelper in this class.
                    Splash.Mal_ulanish(context);
                    // tarixini saqlash
                    String q_str = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id,
                                user_fio,
                                bolim,
                                jarayon,
                                malumot,
                                doc_vaqti,
                                q_str);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    Splash.Mal_uzish();
                    Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // Closing the activity drops every selection, so a new entry starts from an
                    // empty screen.
                    finish();
                } else {
                    if (result.equals("inter")) {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }
    }
}
