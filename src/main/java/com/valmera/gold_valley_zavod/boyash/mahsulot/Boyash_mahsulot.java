/*
 * Screen that gathers one production record and submits it to the server. The operator list comes
 * from a local table. The shrup, bunker, kraska and output-shrup lists each come from an AsyncTask
 * that sends a request, polls for the answer and then shows a pick dialog. Picks land in activity
 * fields that later steps read, so order matters: a shrup before a bunker, a bunker before either
 * weight keypad, and a kraska before the output shrup. The save button checks the inputs in a
 * fixed order and hands a Saqlash_jonat task to Splash.Saqlash_dialog2; on success that task
 * writes a row to Splash.tb_tarixi and closes the screen.
 */
package com.valmera.gold_valley_zavod.boyash.mahsulot;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_list;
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
 * All selection state lives in plain fields rather than in the saved-instance Bundle, and onCreate
 * never reads savedInstanceState, so a recreated activity starts with empty picks. The fetch tasks
 * are inner classes that read and write these fields directly from onPreExecute, doInBackground
 * and onPostExecute.
 */
public class Boyash_mahsulot extends AppCompatActivity {
    /**
     * Same object as this, kept as an Activity so the anonymous listeners and inner tasks can pass
     * it wherever a Context is needed.
     */
    Activity shu_context;
    /**
     * Backing list for the shrup pick dialog's Sim_adapter. Shrup_olish empties it before fetching
     * and refills it on the UI thread from its own list once the reply is parsed.
     */
    final ArrayList<Sim_list> sim_lists = new ArrayList<>();
    /**
     * Backing list for the bunker pick dialog, filled the same way by Bosh_bunker_olish.
     */
    final ArrayList<Bunker_list> bosh_bunker_list = new ArrayList<>();
    /**
     * Backing list of kraska items for the grid dialog that Rang_olish shows.
     */
    final ArrayList<Rezba_stanok_list> kraska_list = new ArrayList<>();
    /**
     * Backing list for the output-shrup dialog of Yangi_shrup_olish; like kraska_list it holds
     * Rezba_stanok_list items.
     */
    final ArrayList<Rezba_stanok_list> yangi_shrup_list = new ArrayList<>();
    /**
     * The chosen item objects themselves, null until a grid item is tapped. tanlangan_kraska must
     * be set before Yangi_shrup_olish runs, because that request reads tanlangan_kraska.getId().
     * The save checks and Saqlash_jonat read both again.
     */
    Rezba_stanok_list tanlangan_kraska = null, tanlangan_yangi_shrup = null;
    /**
     * Receives every touch event first, in dispatchTouchEvent; it is created in onCreate.
     */
    private SwipeBackController swipeBackController;

    /**
     * "1", "2" or "3" after a smena button is tapped; the empty string means none was tapped and
     * blocks the save.
     */
    String qaysi_smena = "";
    /**
     * Id and name of the shrup picked from Shrup_olish. The id is part of the bunker request, so
     * the bunker button refuses to open while it is empty.
     */
    String tanlangan_shrup_id = "", tanlangan_shrup_nomi = "";
    /**
     * Set only from a tapped bunker item, and cleared to "" whenever a new shrup is chosen. Both
     * keypad dialogs refuse to open while it is null or empty.
     */
    String bunker_id = "", bunker_nomi = "";
    /**
     * Remainder of the chosen shrup, with spaces removed and commas turned into dots. The keypad
     * OK handlers replace an empty value with "0" before parsing it.
     */
    String stanok_qoldiq = "";
    /**
     * Last computed remainder: stanok_qoldiq minus the net weight minus the brak weight. Both
     * keypad OK handlers write it, a new shrup pick resets it to 0, and it is sent as the final
     * field of the save request in a double's string form, e.g. 397.0.
     */
    double umumiy_qoldiq = 0;
    /**
     * Raw tara and remainder strings of the chosen bunker, copied from its Bunker_list item. The
     * keypads subtract both from the gross weight to get the net weight.
     */
    String bunker_tarasi = "", bunker_qoldiq = "";
    /**
     * Set from the operator list. The save checks require the id and the request sends it; the fio
     * appears in both summary texts.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";
    /**
     * Reloaded from SharedPreferences in every onResume. user_id goes into every fetch URL and the
     * save request; user_fio goes into the post and the local row.
     */
    String user_id = "", user_fio = "";

    /**
     * Shared "#.###" pattern: no grouping, at most three fraction digits and the default HALF_EVEN
     * rounding, so 12.3456 becomes "12.346" and 397.0 becomes "397". The decimal separator follows
     * the default locale, which is why every use is followed by replace(",", ".").
     */
    DecimalFormat formatter;

    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    CardView btn_bunker_olish, btn_kraska, btn_shrup, btn_operator, btn_chiqadigan_shrup;
    ImageView btn_ortga;
    FButton btn_saqlash;
    TextView txt_shrup, txt_brak_kilo, txt_bunker, txt_stanok_qoldiq, txt_bunker_qoldiq, txt_bunker_vaqti, txt_bunker_brutto,
            edt_shrup_soni, txt_operator, txt_bunker_tarasi, txt_jami_hajmi, txt_kraska_nomi, txt_yangi_shrup, txt_qolgan_shrup;

    /**
     * Its checked state is sent as the usadka field, "1" or "0".
     */
    CheckBox check_tugadimi;

    /**
     * Display of whichever keypad dialog was opened last. Each of the two keypad dialogs reassigns
     * it on opening, and Toldirish writes into it, so Toldirish only works once a keypad dialog
     * has set it.
     */
    TextView edt_raqam_miqdori;

    /**
     * Gives swipeBackController the chance to consume a gesture before any view sees it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A true return means the controller handled the event, so child views never receive it;
        // otherwise normal dispatch runs.
        if(swipeBackController.processEvent(event))
            return true;
        return super.dispatchTouchEvent(event);
    }

    /**
     * Finds every view and wires the listeners that drive the flow. Nothing is fetched here; each
     * list is loaded only when its button is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boyash_mahsulot);
        shu_context = this;
        // Must exist before any keypad OK handler formats a number.
        formatter = new DecimalFormat("#.###");

        // Must exist before the first touch reaches dispatchTouchEvent, which calls it without a
        // null check.
        swipeBackController = new SwipeBackController(this);

        btn_ortga = findViewById(R.id.btn_ortga);
        btn_kraska = findViewById(R.id.btn_kraska);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        btn_operator = findViewById(R.id.btn_operator);
        txt_brak_kilo = findViewById(R.id.txt_brak_kilo);
        txt_bunker_tarasi = findViewById(R.id.txt_bunker_tarasi);
        btn_smena = findViewById(R.id.btn_smena);
        txt_bunker = findViewById(R.id.txt_bunker);
        txt_shrup = findViewById(R.id.txt_shrup);
        txt_stanok_qoldiq = findViewById(R.id.txt_stanok_qoldiq);
        txt_bunker_qoldiq = findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker_vaqti = findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_brutto = findViewById(R.id.txt_bunker_brutto);
        btn_shrup = findViewById(R.id.btn_shrup);
        btn_bunker_olish = findViewById(R.id.btn_bunker_olish);
        edt_shrup_soni = findViewById(R.id.edt_shrup_soni);
        txt_operator = findViewById(R.id.txt_operator);
        txt_jami_hajmi = findViewById(R.id.txt_jami_hajmi);
        txt_kraska_nomi = findViewById(R.id.txt_kraska_nomi);
        txt_yangi_shrup = findViewById(R.id.txt_yangi_shrup);
        txt_qolgan_shrup = findViewById(R.id.txt_qolgan_shrup);
        btn_chiqadigan_shrup = findViewById(R.id.btn_chiqadigan_shrup);

        check_tugadimi = findViewById(R.id.check_tugadimi);

        // Only swaps the checkbox background; the save button reads the checked state itself when
        // it builds the request.
        check_tugadimi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    check_tugadimi.setBackgroundResource(R.drawable.check_usadka_tanlangan);
                }
                else {
                    check_tugadimi.setBackgroundResource(R.drawable.check_usadka);
                }
            }
        });
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);

        // Leaves without saving; nothing is stored until the save request succeeds.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three smena buttons act as one radio group. Each tap highlights its own background,
        // resets the other two and stores its digit in qaysi_smena, so the last tap wins.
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

        // Builds the operator picker from the local database on every tap, so the list matches the
        // table at that moment.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                // Taps outside the dialog are ignored, but the back key still closes it because
                // setCancelable stays true.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                final ListView gridView = dialog.findViewById(R.id.listView);
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);
                // Selects user id and fio from rows whose liniya_id equals '9', a value fixed in
                // the query.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '9'";
                // The cursor is read and closed between Splash.Mal_ulanish and Splash.Mal_uzish,
                // so nothing in this handler may use Splash.databaseHelper after Mal_uzish.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // The count check comes before moveToFirst, so an empty result adds no rows. The
                // do-while then reads each row, taking column 0 as the id and column 1 as the
                // name.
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
                // Rows were added after the adapter was attached, so it is told to redraw.
                adapter.notifyDataSetChanged();
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Stores both id and name. The name is shown on txt_operator and later
                        // goes into both save summaries.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list arg = (Press_royh_list) adapter.getItem(position);
                            txt_operator.setText(arg.getNomi());
                            tanlangan_operator_id = arg.getId();
                            tanlangan_operator_fio = arg.getNomi();
                            dialog.dismiss();
                        }
                    }
                });
                final EditText edt_search = dialog.findViewById(R.id.edt_search);
                // Enter on the search field only hides the keyboard and consumes the key; every
                // other key passes through.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_ENTER:
                                    Splash.hideKeyboard(shu_context);
                                    return true;
                                default:
                                    break;
                            }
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
                        // Filters on every change except when the text ends with a space. Typing
                        // "ab " keeps the filter for "ab", while "ab c" filters on "ab c".
                        // Clearing the field filters on the empty string.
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

        // The kraska list is fetched again on every tap; the pick dialog itself opens in
        // Rang_olish.onPostExecute.
        btn_kraska.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Rang_olish stanok_olish = new Rang_olish(shu_context);
                    // From API 11 a plain execute runs tasks one at a time on a serial executor.
                    // The thread pool lets this fetch run beside other tasks; older versions
                    // already run execute in parallel.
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

        // Opens the keypad for the brak weight. A bunker must be chosen first, because the OK
        // handler subtracts that bunker's tara and remainder.
        txt_brak_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Missing bunker: vibrate, shake the bunker card and show a snackbar. Every
                // precondition check in this class uses the same three-step warning.
                if (bunker_id == null || bunker_id.equals("")) {
                    try {
                        // Vibration errors are caught on their own so the shake and snackbar below
                        // still run.
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        // The shake and snackbar have their own try, so a failure here goes to
                        // Splash.XATOLIK_YOZISH instead of escaping the click handler.
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
                else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    // Points the shared display field at this dialog, so the digit buttons'
                    // Toldirish calls write here.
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
                    // Both keypad dialogs use R.layout.dialog_raqam; they differ only in this
                    // title, the prefill, the dot button and the OK handler.
                    txt_oyna_nomi.setText("Брак шуруп (кг)");

                    // Starts from the value already on txt_brak_kilo, with spaces stripped and the
                    // comma turned into a dot.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(txt_brak_kilo.getText().toString().replace(" ", "").replace(",", ".")));

                    // Each digit button appends its digit through Toldirish.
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

                    // Appends a dot only when none is present, so "12" becomes "12." and a second
                    // tap does nothing.
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });

                    // Recomputes the remainder with the new brak weight. Each input is parsed on
                    // its own; a value that fails to parse goes to Splash.XATOLIK_YOZISH and stays
                    // 0, so the rest of the formula still runs.
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // An empty display counts as 0 kg of brak.
                                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (soni_ra.equals("")) {
                                    soni_ra = "0";
                                }
                                double qoldiq = 0, miqdor = 0, tara = 0, ost = 0, bbrak = 0;
                                try {
                                    bbrak = Double.parseDouble(soni_ra.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                                // An empty tara or bunker remainder string is skipped and counts
                                // as 0.
                                if (!bunker_tarasi.equals("")) {
                                    try {
                                        tara = Double.parseDouble(bunker_tarasi.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                }
                                if (!bunker_qoldiq.equals("")) {
                                    try {
                                        ost = Double.parseDouble(bunker_qoldiq.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                }
                                // Writes "0" back into the field, so stanok_qoldiq is non-empty
                                // after this handler has run.
                                if (stanok_qoldiq.equals("")) {
                                    stanok_qoldiq = "0";
                                }
                                try {
                                    qoldiq = Double.parseDouble(stanok_qoldiq.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                                // The gross weight is read from edt_shrup_soni, which stays empty
                                // until the weight keypad has been confirmed; an empty value
                                // counts as 0.
                                String shrup_so = edt_shrup_soni.getText().toString().replace(" ", "").replace(",", ".");
                                if (!shrup_so.equals("")) {
                                    try {
                                        miqdor = Double.parseDouble(shrup_so.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                }
                                // Net weight = gross - tara - bunker remainder; remainder =
                                // stanok_qoldiq - net - brak. Example: stanok_qoldiq 500, gross
                                // 120, tara 15, bunker remainder 5 and brak 3 give a net of 100
                                // and a remainder of 397. Unlike the weight keypad, this handler
                                // does not refuse a net weight of 0 or below.
                                double jami_miqdor = miqdor - tara - ost;
                                umumiy_qoldiq = qoldiq - jami_miqdor - bbrak;
                                // Shows the parsed brak value rather than the raw keypad text, so
                                // "3." is displayed through formatter as "3".
                                txt_brak_kilo.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(bbrak).replace(" ", "").replace(",", ".")));
                                txt_qolgan_shrup.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(umumiy_qoldiq).replace(" ", "").replace(",", ".")));
                                dialog.dismiss();
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });

                    // Backspace: a display of one character or less becomes "0"; otherwise the
                    // last character is dropped. For example, "12.5" becomes "12." and "7" becomes
                    // "0".
                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                }
                                else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1)));
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });

                    // Closing with the back arrow keeps the earlier txt_brak_kilo and
                    // txt_qolgan_shrup values.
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

        // Fetches the output-shrup list, whose request depends on the chosen kraska.
        btn_chiqadigan_shrup.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // The shrup is checked before the kraska, so with neither chosen only the shrup
                // card shakes.
                if (tanlangan_shrup_id.equals("")) {
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шуруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
                else if (tanlangan_kraska == null) {
                    // No kraska yet: warn on the kraska card instead of starting the fetch.
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_kraska.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос краска танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
                else {
                    // Yangi_shrup_olish reads tanlangan_kraska in doInBackground, so it is started
                    // only after the null check above.
                    try {
                        Yangi_shrup_olish stanok_olish = new Yangi_shrup_olish(shu_context);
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

        // Bunkers are fetched for the chosen shrup, so a shrup must be picked first.
        btn_bunker_olish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_shrup_id.equals("")) {
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шуруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
                else {
                    try {
                        // The task is built here and handed to Splash.Show_bunker_dialog rather
                        // than run directly; Bosh_bunker_olish takes its request mode from the
                        // first execute argument.
                        final Bosh_bunker_olish stanok_olish = new Bosh_bunker_olish(shu_context);
                        Splash.Show_bunker_dialog(shu_context, stanok_olish);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });

        // Loads the shrup list. It has no precondition, since it is the first step of the flow.
        btn_shrup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Shrup_olish shrup_olish = new Shrup_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        shrup_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        shrup_olish.execute();
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // Opens the keypad for the bunker's gross weight. Like the brak keypad, it needs a chosen
        // bunker for its tara and remainder.
        edt_shrup_soni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (bunker_id == null || bunker_id.equals("")) {
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
                else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    // Repoints the shared display field to this dialog.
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
                    // The title is the only visible difference from the brak keypad.
                    txt_oyna_nomi.setText("Шуруп вазни (кг)");

                    // Prefills with the gross weight last confirmed, or an empty string if none
                    // has been.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(edt_shrup_soni.getText().toString().replace(" ", "").replace(",", ".")));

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

                    // Unlike the brak keypad, the dot test here strips spaces and turns commas
                    // into dots first, so a display holding "1,5" already counts as having a
                    // decimal point.
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".").contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".")));
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });

                    // Validates and stores the gross weight. An input that fails to parse goes to
                    // Splash.XATOLIK_YOZISH and counts as 0.
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty display leaves soni at 0 before the subtraction below.
                            String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                            double tara = 0, ost = 0, qoldiq = 0, soni = 0;
                            if (!bunker_tarasi.equals("")) {
                                try {
                                    tara = Double.parseDouble(bunker_tarasi.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                            if (!bunker_qoldiq.equals("")) {
                                try {
                                    ost = Double.parseDouble(bunker_qoldiq.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                            // Writes "0" back into stanok_qoldiq when it is empty, as in the brak
                            // handler.
                            if (stanok_qoldiq.equals("")) {
                                stanok_qoldiq = "0";
                            }
                            try {
                                qoldiq = Double.parseDouble(stanok_qoldiq.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                            if (!soni_ra.equals("")) {
                                try {
                                    soni = Double.parseDouble(soni_ra.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                            // Uses the brak value currently shown. Confirming brak first and gross
                            // second therefore gives the same remainder as the reverse order,
                            // because both handlers use the same formula.
                            String brak_kilo = txt_brak_kilo.getText().toString();
                            double brak = 0;
                            if (!brak_kilo.equals("")) {
                                try {
                                    brak = Double.parseDouble(brak_kilo.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                            // From here on, soni holds the net weight rather than the gross entry.
                            soni = soni - tara - ost;
                            // A net weight of zero or below keeps the dialog open. Example: gross
                            // 20, tara 15 and bunker remainder 5 give 0, which is refused and
                            // shown in the snackbar.
                            if (soni <= 0) {
                                try {
                                    Snackbar snackbar1 = Snackbar.make(btn_0, "Киритилган шуруп миқдори нотўғри! Вазни = " + soni, Snackbar.LENGTH_SHORT);
                                    snackbar1.show();
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                            else {
                                // Same remainder formula as the brak handler: stanok_qoldiq 500,
                                // net 100 and brak 3 give 397.
                                double aa = qoldiq - soni - brak;
                                try {
                                    // edt_shrup_soni keeps the raw gross entry while
                                    // txt_jami_hajmi shows the net weight; the save button sends
                                    // both.
                                    edt_shrup_soni.setText(Decimal_formatter.getDecimalFormattedString(soni_ra));
                                    txt_jami_hajmi.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(soni).replace(" ", "").replace(",", ".")));
                                    txt_qolgan_shrup.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(aa).replace(" ", "").replace(",", ".")));
                                    // Stored only on success, so a refused entry leaves the
                                    // previous remainder in place.
                                    umumiy_qoldiq = aa;
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                        }
                    });

                    // Same backspace rule as the brak keypad.
                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                }
                                else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1)));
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

        // Runs the checks in order; the first one that fails warns and stops. Only when all pass
        // are the summaries and Saqlash_jonat built.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed texts. The gross entry becomes the miqdor field and the net weight the
                // jami_vazn field of Saqlash_jonat.
                String shrup_soni = edt_shrup_soni.getText().toString().trim();
                String jami_hajm = txt_jami_hajmi.getText().toString().trim();
                String brak_kilo = txt_brak_kilo.getText().toString().trim();

                if (bunker_id == null) {
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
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
                }
                else if (shrup_soni.matches("[0., ]*")) {
                    // "[0., ]*" matches the empty string and any run of zeros, dots, commas and
                    // spaces, so "", "0" and "0.000" are refused while "0.5" passes. In this class
                    // edt_shrup_soni and txt_jami_hajmi are set together, so passing this check
                    // also means a net weight is shown.
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        edt_shrup_soni.startAnimation(shake);
                        Snackbar.make(btn_ortga, "Илтимос шруп миқдорини киритинг!", Snackbar.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
                else if (tanlangan_kraska == null) {
                    // tanlangan_kraska is checked here too because Saqlash_jonat dereferences it
                    // when building the request.
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_kraska.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос краска танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
                else if (tanlangan_yangi_shrup == null) {
                    // An output shrup must be picked; Saqlash_jonat reads
                    // tanlangan_yangi_shrup.getId().
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_chiqadigan_shrup.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос бўялиб чиқадиган шуруп турини танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
                else if (tanlangan_operator_id.equals("")) {
                    // An operator must be picked; its id goes into the request.
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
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
                }
                else if (qaysi_smena.equals("")) {
                    // The smena check comes last of all.
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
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
                }
                else  {
                    // All checks passed, so tanlangan_yangi_shrup and tanlangan_kraska are
                    // non-null below.
                    try {
                        String jarayon = "Махсулот чиқариш", bolim = "Бўяш";
                        // Plain-text summary with one "label -> value" line per field, in this
                        // order. It is posted as malumot and also stored in the local row.
                        String malumot = String.format("Шруп -> %s\nЧиқадиган шруп  -> %s\nҚолдиқ -> %s кг\nБункер -> %s\nҚолдиғи -> %s кг\nТараси -> %s кг\nКраска -> %s\nВазни -> %s кг\nБрак Шруп -> %s кг\nОператор -> %s\nСмена -> %s",
                                tanlangan_shrup_nomi, tanlangan_yangi_shrup.getNomi(), stanok_qoldiq, bunker_nomi, bunker_qoldiq, bunker_tarasi, tanlangan_kraska.getNomi(), jami_hajm, brak_kilo, tanlangan_operator_fio, qaysi_smena
                        );
                        // HTML form of the summary, with arrows escaped as &gt;. It omits the
                        // shrup remainder, bunker remainder and tara lines and is passed only to
                        // Splash.Saqlash_dialog2.
                        String html_malumot = String.format("<pre><strong>Шруп -&gt;</strong> %s<br /><strong>Чиқадиган шруп -&gt;</strong> %s<br /><strong>Бункер -&gt;</strong> %s<br /><strong>Краска -&gt;</strong> %s<br /><strong>Вазни -&gt;</strong> %s кг<br /><strong>Брак Шруп -&gt;</strong> %s кг<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s</pre>",
                                tanlangan_shrup_nomi, tanlangan_yangi_shrup.getNomi(), bunker_nomi, tanlangan_kraska.getNomi(), jami_hajm, brak_kilo, tanlangan_operator_fio, qaysi_smena
                        );
                        // The checkbox state is sent as the text "1" or "0".
                        String usadka;
                        if (check_tugadimi.isChecked()) {
                            usadka = "1";
                        }
                        else {
                            usadka = "0";
                        }
                        // The constructor captures the texts and smena as they are now. The ids,
                        // remainders and chosen items are read from the activity fields only when
                        // doInBackground runs.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, jami_hajm, shrup_soni, qaysi_smena, malumot, brak_kilo, usadka);
                        // Receives the unstarted task together with bolim, user_fio, jarayon and
                        // the HTML summary.
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });
    }

    /**
     * Appends one digit to the keypad display. A display of exactly "0" is replaced, so pressing 5
     * on "0" gives "5", while pressing 3 on "12" gives "123". The joined text has spaces removed
     * and commas turned into dots before Decimal_formatter.getDecimalFormattedString formats it.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) {
                eski = "";
            }
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Runs on first start and on every return, so user_id and user_fio are current before any
     * request is built.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A missing key falls back to "", which would then go into the request URLs as an
            // empty user_id.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, Context.MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            // A fresh Check_update is created each time, because an AsyncTask instance can be
            // executed only once.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    // краска олиш
    @SuppressLint("StaticFieldLeak")
    private class Rang_olish extends AsyncTask<String, String, String> {
        /**
         * Per-task result list. It is filled on the background thread and copied into kraska_list
         * only in onPostExecute, so the adapter's list changes on the UI thread alone.
         */
        final ArrayList<Rezba_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        /**
         * volatile because the progress dialog's cancel listener clears it on the UI thread while
         * the polling loop reads it on the background thread.
         */
        volatile boolean tugadi = true;
        /**
         * Progress dialog whose text onProgressUpdate replaces as the reply status changes.
         */
        Prog_dialog dialog2;
        Rang_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The list is cleared before each fetch so repeated taps do not pile up
                // duplicates. A per-task list is filled in the background, copied in and bound
                // only in onPostExecute.
                kraska_list.clear();
                // Reset so the loop is enabled when the task starts.
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling does not stop the task at once; a poll or 500 ms sleep already in
                // progress finishes first.
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface sms_dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        /**
         * Runs on the UI thread with the single status text passed to publishProgress.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        /**
         * Sends the kraska request and waits for its result. It returns "ok" after parsing a data
         * reply, "inter" when Splash.isOnline reports false, and "no" for a failed first request,
         * a cancel or an exception.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Request type 8_3 with sorov_izox 0; only user_id is URL-encoded.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=8_3&sorov_izox=0";
                String response = "";
                try {
                    // A failed download leaves response as "", which the check below treats as a
                    // failure.
                    response = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                // Any other reply is kept as the id to poll with.
                if (response == null || response.equals("") || response.equals("no_c") || response.equals("no")) {
                    return "no";
                }
                else {
                    // Shown once the request has been accepted and before polling starts.
                    publishProgress("Маълумот жўнатилди...");
                    // Polling loop. The first reply is used as the sorov_id for each poll. A null,
                    // "no" or "no_c" reply waits 500 ms and polls again. "0" and "1" only change
                    // the progress text and poll again without waiting. Any other reply is taken
                    // as the final data. Cancelling the progress dialog clears tugadi, and the
                    // loop leaves with "no" at the top of the next pass. A false result from
                    // Splash.isOnline(context) returns "inter" at once.
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String query = "";
                        try {
                            // Rebuilt on every pass with the same sorov_id.
                            query = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(response);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }
                        String queryResult = "";
                        try {
                            queryResult = Splash.downloadText(query);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                            // Treating a failed download as null makes the loop wait and retry
                            // instead of ending.
                            queryResult = null;
                        }
                        // Only these replies sleep; "0" and "1" go straight into the next poll.
                        if (queryResult == null || queryResult.equals("no") || queryResult.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                if (queryResult.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (queryResult.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // Records are separated by "^" and fields by "~". Example
                                    // reply "7~A~B^0^8~C": "7~A~B" becomes one item, "0" is
                                    // skipped, and "8~C" is dropped for having only two fields.
                                    List<String> v_list = Arrays.asList(queryResult.split("\\^"));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                // Empty records, such as the one between two
                                                // adjacent "^", and records equal to "0" are
                                                // skipped.
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~"));
                                                    // At least three fields are required; any after the
                                                    // third are ignored.
                                                    if (javob.size() > 2) {
                                                        String stanok_id = javob.get(0);
                                                        // Single and double quotes in the name and the third
                                                        // field become backticks.
                                                        String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        String rangi = javob.get(2).replace("'", "`").replace("\"", "`");
                                                        olingan_list.add(new Rezba_stanok_list(stanok_id, stanok_nomi, rangi));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }
                                        // Returns "ok" after the first data reply even if no
                                        // record qualified; the dialog then shows an empty grid.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                        }
                    } // while oxiri
                } // else oxiri
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached after a cancel, or after an exception outside the inner catches such as an
            // interrupted sleep.
            return "no";
        }

        /**
         * Runs on the UI thread. It closes the progress dialog, then shows the kraska grid on "ok"
         * or a snackbar for "inter" or any other result.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                // Dismissed first, so the progress dialog is gone before the pick dialog or
                // snackbar appears.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                if (result.equals("ok")) {
                    // Cleared again, then refilled from the task's own list.
                    kraska_list.clear();
                    kraska_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_kraska);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Бўёқлар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter wraps kraska_list itself.
                    final Rezba_stanok_adapter adapter = new Rezba_stanok_adapter(shu_context, R.layout.item_stanok_bosh, kraska_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped Rezba_stanok_list object becomes tanlangan_kraska, its
                            // name is shown, and the dialog closes.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Rezba_stanok_list arg = (Rezba_stanok_list) adapter.getItem(position);
                                txt_kraska_nomi.setText(arg.getNomi());
                                tanlangan_kraska = arg;
                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_ENTER:
                                        Splash.hideKeyboard(shu_context);
                                        return true;
                                    default:
                                        break;
                                }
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
     * Same request-and-poll flow as Rang_olish, but with request type 8_5 keyed by the chosen
     * kraska id and two-field records. The result fills yangi_shrup_list, and the tapped item
     * becomes tanlangan_yangi_shrup.
     */
    @SuppressLint("StaticFieldLeak")
    private class Yangi_shrup_olish extends AsyncTask<String, String, String> {
        final ArrayList<Rezba_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        Yangi_shrup_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared on the UI thread before the fetch and refilled in onPostExecute.
                yangi_shrup_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface sms_dialog) {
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
                // tanlangan_kraska.getId() is read on the background thread and goes into the URL
                // as it is.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=8_5&sorov_izox=" + tanlangan_kraska.getId();
                String response = "";
                try {
                    response = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                if (response == null || response.equals("") || response.equals("no_c") || response.equals("no")) {
                    return "no";
                }
                else {
                    publishProgress("Маълумот жўнатилди...");
                    // Polls until a data reply arrives, the device goes offline or the user
                    // cancels, as in Rang_olish.
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String query = "";
                        try {
                            query = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(response);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }
                        String queryResult = "";
                        try {
                            queryResult = Splash.downloadText(query);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                            queryResult = null;
                        }
                        if (queryResult == null || queryResult.equals("no") || queryResult.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                if (queryResult.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (queryResult.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    List<String> v_list = Arrays.asList(queryResult.split("\\^"));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~"));
                                                    // Two fields are enough here: id and name.
                                                    if (javob.size() > 1) {
                                                        String shrup_id = javob.get(0);
                                                        String shrup_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        // Uses the two-argument Rezba_stanok_list
                                                        // constructor, without the third field that kraska
                                                        // items carry.
                                                        olingan_list.add(new Rezba_stanok_list(shrup_id, shrup_nomi));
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
                    } // while oxiri
                } // else oxiri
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
                // Copies the parsed items into yangi_shrup_list and shows them in the
                // dialog_kraska layout under its own title.
                if (result.equals("ok")) {
                    yangi_shrup_list.clear();
                    yangi_shrup_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_kraska);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Шуруплар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Rezba_stanok_adapter adapter = new Rezba_stanok_adapter(shu_context, R.layout.item_stanok_bosh, yangi_shrup_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Rezba_stanok_list arg = (Rezba_stanok_list) adapter.getItem(position);
                                txt_yangi_shrup.setText(arg.getNomi());
                                // The save check and Saqlash_jonat both read this object, the
                                // latter for its id.
                                tanlangan_yangi_shrup = arg;
                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_ENTER:
                                        Splash.hideKeyboard(shu_context);
                                        return true;
                                    default:
                                        break;
                                }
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
     * Fetches shrup items (id, name, remainder) with request type 8_2 using the same polling flow
     * as Rang_olish, and shows them in a list dialog. A tap sets the shrup and resets every bunker
     * value that depends on it.
     */
    @SuppressLint("StaticFieldLeak")
    private class Shrup_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Context context;
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        Shrup_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared before the fetch so a new list never mixes with the previous one.
                sim_lists.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface sms_dialog) {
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
                // sorov_izox is sent empty for this request.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=8_2&sorov_izox=";
                String response = "";
                try {
                    response = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                if (response == null || response.equals("") || response.equals("no_c") || response.equals("no")) {
                    return "no";
                }
                else {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String query = "";
                        try {
                            query = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(response);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }
                        String queryResult = "";
                        try {
                            queryResult = Splash.downloadText(query);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                            queryResult = null;
                        }
                        if (queryResult == null || queryResult.equals("no") || queryResult.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                if (queryResult.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (queryResult.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    List<String> v_list = Arrays.asList(queryResult.split("\\^"));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~"));
                                                    // Three fields are required: id, name and remainder.
                                                    if (javob.size() > 2) {
                                                        String id = javob.get(0);
                                                        String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        String qoldiq = javob.get(2);
                                                        // An empty remainder becomes "0" so later parsing
                                                        // yields a number.
                                                        if (qoldiq.equals("")) {
                                                            qoldiq = "0";
                                                        }
                                                        // Example: "4~N~12,5" gives id "4", name "N" and
                                                        // remainder "12,5"; the comma becomes a dot only
                                                        // when the item is tapped.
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
                    } // while oxiri
                } // else oxiri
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
                // Refills sim_lists on the UI thread from the parsed list.
                if (result.equals("ok")) {
                    sim_lists.clear();
                    sim_lists.addAll(olingan_list);
                    // The task's context is the same activity that created it.
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Шуруплар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, sim_lists);
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A tap sets the remainder first, then clears the bunker state, then
                            // stores the shrup id and name.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Sim_list arg = (Sim_list) adapter.getItem(position);
                                txt_shrup.setText(arg.getNomi());
                                // The remainder text ends with a space from the "%s " format.
                                txt_stanok_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(arg.getQoldiq().replace(" ", "").replace(",", "."))));
                                // Stored normalised, e.g. "12,5" becomes "12.5", ready for
                                // Double.parseDouble in the keypad handlers.
                                stanok_qoldiq = arg.getQoldiq().replace(" ", "").replace(",", ".");
                                // Choosing a shrup clears a bunker chosen earlier, together with
                                // the weight and remainders computed from it.
                                bunker_id = "";
                                bunker_nomi = "";
                                bunker_tarasi = "";
                                bunker_qoldiq = "";
                                txt_bunker.setText("");
                                txt_bunker_qoldiq.setText("");
                                txt_bunker_brutto.setText("");
                                txt_bunker_vaqti.setText("");
                                txt_bunker_tarasi.setText("");
                                edt_shrup_soni.setText("");
                                txt_jami_hajmi.setText("");
                                txt_qolgan_shrup.setText("");
                                umumiy_qoldiq = 0;
                                // Set last; the bunker button checks it to decide whether it may
                                // open.
                                tanlangan_shrup_id = arg.getId();
                                tanlangan_shrup_nomi = arg.getNomi();
                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_ENTER:
                                        Splash.hideKeyboard(context);
                                        return true;
                                    default:
                                        break;
                                }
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
     * Fetches bunker records for the chosen shrup and shows them in a grid with their total
     * remainder. A tap fills the bunker fields that both keypads use. The first execute argument
     * picks the request: "0" uses type 8_4, any other value type 8_4_1.
     */
    @SuppressLint("StaticFieldLeak")
    private class Bosh_bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Bunker_list> olingan_list = new ArrayList<>();
        Context context;
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        /**
         * Sum of the parsed bunker remainders; it belongs to the task, so each new task starts at
         * 0.
         */
        double jami_kilo = 0;
        Bosh_bunker_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared on the UI thread before the fetch.
                bosh_bunker_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface sms_dialog) {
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
                // Precondition: the task is executed with at least one argument.
                String mal = strings[0];
                String url;
                // "0" sends only the shrup id. Any other value is URL-encoded and joined to the
                // shrup id with "^", so "X" with shrup id "4" sends "4^X".
                if (mal.equals("0")) {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=8_4&sorov_izox=" + tanlangan_shrup_id;
                }
                else {
                    url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=8_4_1&sorov_izox=" + tanlangan_shrup_id + "^" + Splash.encodeUrlParam(mal);
                }
                String response = "";
                try {
                    response = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                if (response == null || response.equals("") || response.equals("no_c") || response.equals("no")) {
                    return "no";
                }
                else {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String query = "";
                        try {
                            query = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(response);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }
                        String queryResult = "";
                        try {
                            queryResult = Splash.downloadText(query);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                            queryResult = null;
                        }
                        if (queryResult == null || queryResult.equals("no") || queryResult.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                if (queryResult.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (queryResult.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    List<String> v_list = Arrays.asList(queryResult.split("\\^"));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~"));
                                                    // Five fields are required: id, name, remainder,
                                                    // tara and time.
                                                    if (javob.size() > 4) {
                                                        String id = javob.get(0);
                                                        String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        String qoldiq = javob.get(2);
                                                        String tarasi = javob.get(3);
                                                        String vaqti = javob.get(4);
                                                        // An empty remainder or tara becomes "0".
                                                        if (qoldiq.equals("")) {
                                                            qoldiq = "0";
                                                        }
                                                        if (tarasi.equals("")) {
                                                            tarasi = "0";
                                                        }
                                                        // Adds the remainder after normalising spaces and
                                                        // commas, so "12,5" and "7.5" sum to 20. A value
                                                        // that fails to parse goes to Splash.XATOLIK_YOZISH
                                                        // and is left out of the sum, but its bunker is
                                                        // still listed.
                                                        try {
                                                            jami_kilo += Double.parseDouble(qoldiq.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                                                        } catch (Exception e) {
                                                            Splash.XATOLIK_YOZISH(e, context);
                                                        }
                                                        // Each bunker item also carries
                                                        // tanlangan_shrup_nomi.
                                                        olingan_list.add(new Bunker_list(id, nomi, qoldiq, tarasi, vaqti, tanlangan_shrup_nomi));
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
                    } // while oxiri
                } // else oxiri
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
                    // Copies the parsed bunkers into bosh_bunker_list before the adapter is bound.
                    bosh_bunker_list.clear();
                    bosh_bunker_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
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

                    final Bunker_adapter adapter = new Bunker_adapter(context, R.layout.item_bunker_bosh, bosh_bunker_list);
                    gridView.setAdapter(adapter);
                    // Local "#.###" formatter that shadows the activity's formatter inside the
                    // listeners below.
                    DecimalFormat formatter = new DecimalFormat("#.###");
                    TextView txt_jami_kilo = dialog.findViewById(R.id.txt_jami_kilo);
                    // Shows jami_kilo in the total text, e.g. 20 as "20".
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                if (adapter.getCount() > 0 && position >= 0) {
                                    Bunker_list arg = (Bunker_list) adapter.getItem(position);
                                    txt_bunker.setText(arg.getNomi());
                                    // An empty remainder or tara string counts as "0"; one that
                                    // fails to parse stays 0 once its exception has been passed
                                    // on.
                                    String qoldiq = arg.getQoldiq().replace(" ", "").replace(",", ".");
                                    String tarasi = arg.getTarasi().replace(" ", "").replace(",", ".");
                                    if (qoldiq.equals("")) {
                                        qoldiq = "0";
                                    }
                                    if (tarasi.equals("")) {
                                        tarasi = "0";
                                    }
                                    double qoldi = 0, tara = 0;
                                    try {
                                        qoldi = Double.parseDouble(qoldiq.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                    try {
                                        tara = Double.parseDouble(tarasi.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                    txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(arg.getQoldiq().replace(" ", "").replace(",", "."))));
                                    // The gross value shown is remainder plus tara: a remainder of
                                    // 40 and tara of 15 show 55.
                                    txt_bunker_brutto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(formatter.format(qoldi + tara).replace(" ", "").replace(",", "."))));
                                    txt_bunker_vaqti.setText(arg.getVaqti());
                                    txt_bunker_tarasi.setText(arg.getTarasi());
                                    // Stores the item's raw strings; the keypad handlers normalise
                                    // and parse them when OK is pressed. Values already on
                                    // txt_jami_hajmi and txt_qolgan_shrup stay until a keypad is
                                    // confirmed again.
                                    bunker_id = arg.getId();
                                    bunker_nomi = arg.getNomi();
                                    bunker_tarasi = arg.getTarasi();
                                    bunker_qoldiq = arg.getQoldiq();
                                    txt_bunker_vaqti.setText(arg.getVaqti());
                                    txt_bunker_tarasi.setText(bunker_tarasi);
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_ENTER:
                                        Splash.hideKeyboard(context);
                                        return true;
                                    default:
                                        break;
                                }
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
     * Posts the finished record. On a non-empty reply it writes a row to Splash.tb_tarixi and
     * closes the activity.
     */
    @SuppressLint("StaticFieldLeak")
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        /**
         * jarayon and bolim repeat the texts the save button passes to Saqlash_dialog2, so the
         * post and the local row use the same labels.
         */
        String jarayon = "Махсулот чиқариш", bolim = "Бўяш", malumot = "", doc_vaqti = "", jami_vazn = "", miqdor = "", izox = "", smena = "", brak_kilo = "", usadka = "0";
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        /**
         * jami_hajm is the net weight from txt_jami_hajmi, and shrup_soni is the raw gross entry.
         */
        Saqlash_jonat(Context context, String jami_hajm, String shrup_soni, String qaysi_smena, String malumot, String brak_kilo, String usadka) {
            this.context = context;
            jami_vazn = jami_hajm;
            miqdor = shrup_soni;
            smena = qaysi_smena;
            this.malumot = malumot;
            this.brak_kilo = brak_kilo;
            this.usadka = usadka;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // Progress dialog; its cancel listener only clears tugadi.
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface sms_dialog) {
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
                // An empty brak value is sent as "0".
                if (brak_kilo.equals("")) {
                    brak_kilo = "0";
                }
                // The request text is "88_2^" followed by 13 fields joined by "|" in this fixed
                // order: user_id, kraska id, shrup id, stanok_qoldiq, bunker_id, gross, operator
                // id, net, smena, brak, usadka, output shrup id and umumiy_qoldiq. A value
                // containing "|" would shift every later field.
                String sorov = "88_2^" + user_id + "|" + tanlangan_kraska.getId() + "|" + tanlangan_shrup_id + "|" + stanok_qoldiq + "|" + bunker_id + "|" + miqdor + "|" + tanlangan_operator_id + "|"
                        + jami_vazn + "|" + smena + "|" + brak_kilo + "|" + usadka + "|" + tanlangan_yangi_shrup.getId() + "|" + umumiy_qoldiq;
                try {
                    // Unlike the fetch tasks, this request is sent as a form POST.
                    String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                    // A new DefaultHttpClient is created for each request and shut down in the
                    // finally block below.
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    // The form fields are URL-encoded as UTF-8 so the Cyrillic labels and summary
                    // keep their characters.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response;
                    try {
                        // BasicResponseHandler throws for an HTTP status of 300 or higher; the
                        // catch below turns that into "no".
                        response = httpclient.execute(httppost, responseHandler);
                    } finally {
                        // Shutdown runs whether execute returns or throws.
                        httpclient.getConnectionManager().shutdown();
                    }
                    if (response == null || response.equals("") || response.equals("no_c") || response.equals("no")) {
                        return "no";
                    }
                    else {
                        // Any other reply counts as success and is kept for the vaqti column of
                        // the local row.
                        doc_vaqti = response;
                        return "ok";
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                return "no";
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            return "no";
        }

        /**
         * Runs on the UI thread. On "ok" it records the document locally and finishes the
         * activity; otherwise it shows a snackbar and leaves the form filled in for another try.
         */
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
                    // Called with the plain-text summary before the local insert.
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // Six placeholders for user_id, fio, bolim, jarayon, malumot and vaqti, with
                    // Id given as NULL.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // doc_vaqti from the server reply fills the vaqti column. A failed insert
                        // goes to Splash.XATOLIK_YOZISH and does not stop the finish below.
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    // Called after the insert attempt, whether or not it threw.
                    Splash.Mal_uzish();
                    Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // The form closes only after the server has accepted the save.
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    // Any failure leaves every field filled in, so the user can retry the save.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
}
