/*
 * Collects the inputs for one record and sends them to the server. The inputs are a machine picked
 * from a server list, an operator picked from the local operator table, a shayba item picked from
 * a second server list, a shift, a reject weight typed on a dialog keypad, and a free-text note.
 * Each picker writes its choice into the activity's tanlangan_* fields and stanok_qoldiq, and the
 * save button checks these in a fixed order before building a plain and an HTML summary.
 * Stanok_olish and Sim_olish share one pattern: the first reply is used as a request id, that id
 * is polled until data arrives, and the data is parsed into '^'-separated records with
 * '~'-separated fields that fill a searchable picker. Saqlash_jonat posts the values as one
 * '|'-joined string and, on success, writes a local history row and closes the activity. user_id
 * and user_fio are loaded from shared preferences in onResume and are read by all three tasks.
 */
package com.valmera.gold_valley_zavod.shayba.stanok_boshat;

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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmera.gold_valley_zavod.q_r_l_c;
import com.valmera.gold_valley_zavod.Decimal_formatter;
import com.valmera.gold_valley_zavod.Prog_dialog;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_adapter;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_list;
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.sim.Sim_list;
import com.valmera.gold_valley_zavod.rezba.mahsulot.Rezba_band_stanok_adapter;
import com.valmera.gold_valley_zavod.rezba.mahsulot.Rezba_band_stanok_list;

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
 * Holds all selection state for one record in plain fields. The picker dialogs write these fields
 * on the main thread, the save handler checks them, and Saqlash_jonat.doInBackground reads them
 * from a worker thread when it builds the request.
 */
public class Shayba_stanok_boshatish extends AppCompatActivity {
    /**
     * Created in onCreate. dispatchTouchEvent consults it before normal dispatch, so it has to
     * exist before the first touch reaches the window.
     */
    private SwipeBackController swipeBackController;
    ImageView btn_ortga;
    EditText edt_izox;
    FButton btn_saqlash;
    CardView btn_operator, btn_stanok, btn_shayba;
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;

    /**
     * txt_brak_kilo also works as a button that opens the keypad, and its text is the gram value
     * sent on save. edt_raqam_miqdori is not part of this layout: it is rebound to the keypad
     * dialog's display each time that dialog opens, and Toldirish writes to it.
     */
    TextView txt_stanok_soni, txt_bunker, txt_shrup, txt_stanok_qoldiq, txt_bunker_qoldiq, txt_bunker_vaqti, txt_stanok, txt_shayba,
            txt_operator, txt_brak_kilo, edt_raqam_miqdori, txt_qadoqlangan_shayba;

    /**
     * Both stay empty until a row is picked in the operator dialog. An empty id blocks saving; the
     * id goes into the request and the name goes into both summaries.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";

    /**
     * Filled by Stanok_olish only after a successful fetch and wrapped by the machine picker's
     * adapter. It is cleared at the start of every fetch, so each press shows a fresh list.
     */
    final ArrayList<Rezba_band_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Plays the same role for Sim_olish and the shayba picker: it is cleared in onPreExecute and
     * refilled in onPostExecute.
     */
    final ArrayList<Sim_list> sim_lists = new ArrayList<>();

    /**
     * Null until a machine is picked. The keypad and save handlers refuse to go on while it is
     * null, and Saqlash_jonat reads its machine id, remainder and shrup id when it builds the
     * request.
     */
    Rezba_band_stanok_list tanlangan_band_stanok = null;
    Activity shu_context;
    /**
     * With the pattern '#.###' it keeps at most three decimals and drops trailing zeros. Only the
     * keypad's OK button uses it, to reformat the parsed gram value.
     */
    DecimalFormat formatter;
    /**
     * Raw remainder text of the picked machine. Saving goes ahead only when it starts with '-'.
     * The empty starting value would also fail that test, but the null-machine check runs first.
     */
    String stanok_qoldiq = "";
    /**
     * Holds '1', '2' or '3' after a shift button is pressed. The empty starting value blocks
     * saving.
     */
    String qaysi_smena = "";
    /**
     * Set by the shayba picker. An empty id blocks saving; the id goes into the request and the
     * name into both summaries.
     */
    String tanlangan_shayba_id = "";
    String tanlangan_shayba_nomi = "";
    /**
     * Reloaded from shared preferences on every onResume, so the tasks always use the values from
     * the latest resume.
     */
    String user_id = "", user_fio = "";

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the swipe controller reports that it consumed the event, the method returns true
        // without calling super. The views then never receive that event, so a swipe does not also
        // press a button under the finger.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shayba_stanok_boshatish);
        // shu_context is the activity itself. It is passed to every dialog, task, keyboard helper
        // and error logger below.
        shu_context = Shayba_stanok_boshatish.this;
        swipeBackController = new SwipeBackController(Shayba_stanok_boshatish.this);
        formatter = new DecimalFormat("#.###");

        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_stanok = (CardView) findViewById(R.id.btn_stanok);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);

        txt_stanok_soni = (TextView) findViewById(R.id.txt_stanok_soni);
        txt_bunker = (TextView) findViewById(R.id.txt_bunker);
        txt_shrup = (TextView) findViewById(R.id.txt_shrup);
        txt_stanok_qoldiq = (TextView) findViewById(R.id.txt_stanok_qoldiq);
        txt_bunker_qoldiq = (TextView) findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker_vaqti = (TextView) findViewById(R.id.txt_bunker_vaqti);
        txt_stanok = (TextView) findViewById(R.id.txt_stanok);

        btn_shayba = (CardView) findViewById(R.id.btn_shayba);
        txt_brak_kilo = (TextView) findViewById(R.id.txt_brak_kilo);
        txt_shayba = (TextView) findViewById(R.id.txt_shayba);
        edt_izox = (EditText) findViewById(R.id.edt_izox);

        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);
        txt_qadoqlangan_shayba = (TextView) findViewById(R.id.txt_qadoqlangan_shayba);

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_operator = (TextView) findViewById(R.id.txt_operator);

        // The Enter key-down on the note field only hides the keyboard. Returning true consumes
        // it, so the field does not act on that key press itself.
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

        // Each press builds a new dialog and reloads the operator list from the local database, so
        // changes to that table show up the next time the dialog opens.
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

                // Only operators whose liniya_id is '8' are listed. Column 0 (user_id) becomes the
                // item id and column 1 (fio) its name.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '8'";
                // Mal_ulanish and Mal_uzish bracket the query. Saqlash_jonat uses the same pairing
                // around its history insert.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);

                // The null and count check keeps moveToFirst and the do-while from reading an
                // empty result. With zero rows the list stays empty and the dialog opens with
                // nothing to pick.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);
                        pressroyh_lists.add(new Press_royh_list(Id, nomi));
                    } while (cursor.moveToNext());
                }
                // The cursor is closed before Mal_uzish, whether or not any rows were found.
                if (cursor != null) cursor.close();
                Splash.Mal_uzish();
                // The adapter was attached while the list was still empty, so it is notified once
                // the rows have been added.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The guard skips clicks when the adapter reports no items or the position
                        // is negative.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = adapter.getItem(position);
                            txt_operator.setText(list.getNomi());

                            // Keeping both values lets the save handler check the id and put the
                            // name into the summaries without another lookup.
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();

                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);

                // Enter in the search box only hides the keyboard; the filtering itself happens as
                // the user types.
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
                        // Text that ends in a space is not filtered, so typing 'Ali ' keeps the
                        // previous result until the next character. Otherwise the trimmed text is
                        // the filter: ' Ali B' filters with 'Ali B'.
                        if (!s.toString().endsWith(" ")) {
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

        // The reject weight can be entered only after a machine is chosen. Without a machine the
        // handler vibrates, shakes the machine card and shows a snackbar instead of opening the
        // keypad.
        txt_brak_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
                    try {
                        // The vibration and the shake with its snackbar sit in separate try
                        // blocks. If one of them throws, it is logged and the other still runs.
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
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

                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    // The field is reassigned to this dialog's display on every open, because
                    // Toldirish and the key handlers read the activity field rather than a local
                    // variable.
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
                    txt_oyna_nomi.setText("Брак шайба вазни (грамм)");

                    // The display starts from the current txt_brak_kilo text with spaces removed
                    // and commas turned into dots. Reopening the keypad therefore continues from
                    // the last accepted weight.
                    edt_raqam_miqdori.setText(Decimal_formatter
                            .getDecimalFormattedString(txt_brak_kilo.getText().toString().replace(" ", "").replace(",", ".")));

                    // Each digit key appends through Toldirish, which also replaces a lone leading
                    // zero.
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
                                // A dot is appended only when the display has none, so '12'
                                // becomes '12.' while '12.5' is left unchanged.
                                if (!edt_raqam_miqdori.getText().toString().contains("."))
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(
                                            String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });

                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Empty text counts as 0. If parsing fails the error is logged and
                                // bbrak stays 0, so the OK button always writes a number back.
                                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (soni_ra.equals("")) soni_ra = "0";

                                double bbrak = 0;
                                try {
                                    bbrak = Double.parseDouble(soni_ra.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                                // Rounds to at most three decimals: 12.34567 becomes '12.346' and
                                // 250.0 becomes '250'. The comma replace covers locales whose
                                // decimal separator is a comma.
                                txt_brak_kilo.setText(Decimal_formatter.getDecimalFormattedString(
                                        formatter.format(bbrak).replace(" ", "").replace(",", ".")));

                                // The dialog closes only after txt_brak_kilo has been updated. If
                                // anything before this throws, the dialog stays open and the error
                                // is logged.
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
                                // Backspace removes the last character. A display of one character
                                // or less resets to '0', so '7' becomes '0' and '12.' becomes
                                // '12'.
                                String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (raqam.length() <= 1)
                                    edt_raqam_miqdori.setText("0");
                                else
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(
                                            raqam.substring(0, raqam.length() - 1)));
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });

                    // Closing through the back icon skips the OK path, so txt_brak_kilo keeps its
                    // previous value.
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

        // The three shift buttons act as a radio group. Each press gives its own button the
        // selected background, resets the other two, and stores its shift number in qaysi_smena.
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

        // Every press starts a new Stanok_olish, which fetches the machine list again. On API 11
        // and above it runs on AsyncTask.THREAD_POOL_EXECUTOR; below that it uses plain execute.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= 11) {
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        stanok_olish.execute();
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // Same launch pattern as the machine button, but for Sim_olish and the shayba list.
        btn_shayba.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Sim_olish sim_olish = new Sim_olish(shu_context);
                    if (Build.VERSION.SDK_INT >= 11) {
                        sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        sim_olish.execute();
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // The checks run in a fixed order: machine, operator, shayba, machine remainder, shift.
        // Only the first failing check is reported, with a 50 ms vibration, a shake of the
        // matching card (the shift row for the last check) and a snackbar.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (tanlangan_shayba_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shayba.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шайба танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (!stanok_qoldiq.startsWith("-")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);

                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Станок қолдиғи кўп қолмоқда!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (qaysi_smena.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    // brak is the displayed text as it is. Saqlash_jonat removes whitespace, turns
                    // commas into dots and converts the grams to kilograms.
                    String brak = txt_brak_kilo.getText().toString().trim();

                    try {
                        String izox = edt_izox.getText().toString().trim();

                        String jarayon = "Станок бўшатиш";
                        String bolim = "Шайба";

                        // The plain summary travels with the request as malumot and is later
                        // stored in local history. The HTML copy holds the same eight values and
                        // is only passed to Saqlash_dialog2.
                        String malumot = String.format("Станок -> %s\nШруп -> %s\nСтанок қолдиғи -> %s кг\nШайба -> %s\nБрак шайба -> %s грамм" +
                                        "\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                                tanlangan_band_stanok.getStanok_nomi(), tanlangan_band_stanok.getShrup_nomi(),
                                tanlangan_band_stanok.getStanok_qoldiq(), tanlangan_shayba_nomi, brak, qaysi_smena, tanlangan_operator_fio, izox);

                        String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Шруп -&gt;</strong> %s<br />" +
                                        "<strong>Станок қолдиғи -&gt;</strong> %s кг<br /><strong>Шайба -&gt;</strong> %s<br />" +
                                        "<strong>Брак шайба -&gt;</strong> %s грамм<br /><strong>Смена -&gt;</strong> %s<br />" +
                                        "<strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                                tanlangan_band_stanok.getStanok_nomi(), tanlangan_band_stanok.getShrup_nomi(),
                                tanlangan_band_stanok.getStanok_qoldiq(), tanlangan_shayba_nomi, brak, qaysi_smena, tanlangan_operator_fio, izox);

                        // The task is created here but not executed by this method. It is handed
                        // to Splash.Saqlash_dialog2 together with the section, user name, process
                        // and HTML summary.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, qaysi_smena, izox, brak, malumot);
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });
    }

    /**
     * Appends one digit to the keypad display. A display of exactly '0' counts as empty, so
     * pressing 5 on '0' gives '5' rather than '05', while pressing 5 on '12' gives '125'. Spaces
     * are removed and commas turned into dots before Decimal_formatter formats the result; any
     * failure is logged and the display is left unchanged.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) eski = "";

            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(
                    String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    @Override
    protected void onResume() {
        // user_id and user_fio are reloaded every time the screen comes to the front, and
        // Splash.Check_update is started each time as well.
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Fetches the machine list in two phases. A first request returns a request id, then that id
     * is polled until a data reply arrives, the device is found offline, or the progress dialog is
     * cancelled. Rows are collected in olingan_list on the worker thread and copied into
     * stanok_list only in onPostExecute.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        final ArrayList<Rezba_band_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        /**
         * Polling flag, set true before each run. Cancelling the progress dialog or going offline
         * clears it. It is volatile because the cancel listener runs on the main thread while
         * doInBackground reads it on a worker thread.
         */
        volatile boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The shared list is emptied here and refilled in onPostExecute. A second
                // press starts from a clean list instead of adding duplicates.
                stanok_list.clear();
                tugadi = true;

                // The progress dialog is shown before the background work starts; its cancel
                // listener is the only way the user can stop the polling loop.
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
            // Shows the status text passed to publishProgress. dialog2 was created in
            // onPreExecute, which always runs before any progress update.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // This task sends sorov_turi '7_3' with an empty sorov_izox, and user_id is
                // encoded through Splash.encodeUrlParam. Sim_olish builds the same URL with '7_4'.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s +
                        "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=" + "7_3" + "&sorov_izox=";

                String response = "";
                try {
                    // A download failure is logged and leaves response empty. That skips the
                    // polling and the task returns 'no'.
                    response = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                // Empty, 'no' and 'no_c' replies count as failures. Any other text is taken as the
                // request id used in the polling URL.
                if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    // Poll the server with the request id until the answer is ready
                    while (tugadi) {
                        // If the device is offline the loop stops and returns 'inter', which shows
                        // the internet snackbar instead of the server one.
                        if (Splash.isOnline(context)) {
                            String query = "";
                            try {
                                query = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s +
                                        "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(response);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }

                            String reply = null;
                            try {
                                reply = Splash.downloadText(query);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }

                            // A null, 'no' or 'no_c' poll reply means nothing usable came back.
                            // The worker sleeps 500 ms and polls again while tugadi stays true.
                            if (reply != null && !reply.equals("no") && !reply.equals("no_c")) {
                                try {
                                    // '0' and '1' are status replies. They change the dialog text
                                    // and the loop goes straight to the next poll without the 500
                                    // ms wait.
                                    if (reply.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (reply.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        // Any other reply is data: records are separated by '^'
                                        // and fields within a record by '~'.
                                        List<String> v_list = Arrays.asList(reply.split("\\^"));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    // Empty records and records equal to '0' are
                                                    // skipped, and a record needs at least six fields; a
                                                    // shorter record is dropped without a message.
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~"));

                                                        // For 'A12~M-3~45~7~Shrup "x"~1,5' the result is
                                                        // stanok_id 'A12', name 'M-3', kilo '45', shrup_id
                                                        // '7', shrup name 'Shrup `x`' and shrup_gram '1.5'.
                                                        // Quotes in both names become backticks, and fields
                                                        // beyond the sixth are ignored.
                                                        if (javob.size() > 5) {
                                                            String stanok_id = javob.get(0);
                                                            String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            String stanok_kilosi = javob.get(2);

                                                            String shrup_id = javob.get(3);
                                                            String shrup_nomi = javob.get(4).replace("'", "`").replace("\"", "`");
                                                            String shrup_gram = javob.get(5).replace(" ", "").replace(",", ".");

                                                            // An empty gram field becomes '0' after spaces are
                                                            // removed and the comma is turned into a dot.
                                                            if (shrup_gram.equals("")) shrup_gram = "0";

                                                            // The five trailing constructor arguments are passed
                                                            // as empty strings; nothing else from the record
                                                            // reaches the list item.
                                                            olingan_list.add(new Rezba_band_stanok_list(stanok_id, stanok_nomi, stanok_kilosi,
                                                                    shrup_id, shrup_nomi, shrup_gram, "", "", "", "", ""));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // A failure in one record is logged and the loop
                                                    // moves on to the next, so one bad record does not
                                                    // lose the others.
                                                    Splash.XATOLIK_YOZISH(e, context);
                                                }
                                            }
                                            // Returns 'ok' after the first data reply even if no
                                            // record passed the checks; the picker then opens with
                                            // an empty list.
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            } else {
                                // If this sleep is interrupted, the outer catch logs the exception
                                // and the task returns 'no'.
                                Thread.sleep(500);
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
            // Reached when the first request fails, when cancelling the dialog stops the polling,
            // or after an exception reaches the outer catch.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is dismissed first, whatever the result, before any picker
                // or snackbar appears.
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            try {
                // Any result other than "ok" or "inter" shows the weak-server message.
                if (result.equals("ok")) {
                    // The worker filled only olingan_list. The shared list the adapter reads is
                    // replaced here on the main thread.
                    stanok_list.clear();
                    stanok_list.addAll(olingan_list);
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

                    // The adapter wraps stanok_list itself, so the rows copied just above are what
                    // the grid and its search filter show.
                    final Rezba_band_stanok_adapter adapter = new Rezba_band_stanok_adapter(context, R.layout.item_stanok_bosh, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The guard skips clicks when the adapter reports no items or the
                            // position is negative.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Rezba_band_stanok_list list = adapter.getItem(position);

                                txt_stanok.setText(list.getStanok_nomi());
                                txt_shrup.setText(list.getShrup_nomi());
                                txt_bunker_vaqti.setText(list.getBunker_vaqti());
                                txt_bunker_qoldiq.setText(String.format("%s ",
                                        Decimal_formatter.getDecimalFormattedString(list.getBunker_ostatka())));
                                txt_bunker.setText(list.getBunker_nomi());

                                // tanlangan_band_stanok and the stanok_qoldiq field are what the
                                // save checks and Saqlash_jonat use later. The local variable
                                // below shadows the field only for the display logic.
                                tanlangan_band_stanok = list;

                                stanok_qoldiq = list.getStanok_qoldiq();

                                String stanok_qoldiq = list.getStanok_qoldiq();
                                // A negative remainder such as '-3.5' is shown as machine
                                // remainder '0', and its digits without the minus, '3.5', go into
                                // txt_qadoqlangan_shayba. A remainder that does not start with '-'
                                // is shown as it is.
                                if (stanok_qoldiq.startsWith("-")) {
                                    txt_stanok_qoldiq.setText("0");
                                    txt_qadoqlangan_shayba.setText(stanok_qoldiq.replace("-", ""));
                                } else {
                                    txt_stanok_qoldiq.setText(String.format("%s", list.getStanok_qoldiq()));
                                }

                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);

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
                            // Same trailing-space rule as the operator search: 'M-3 ' keeps the
                            // old filter, and ' M-3' filters with 'M-3'.
                            if (!s.toString().endsWith(" "))
                                adapter.getFilter().filter(s.toString().trim());
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    dialog.show();
                } else if (result.equals("inter")) {
                    // 'inter' comes only from the offline branch of the polling loop.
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
     * Sends the record in one POST and, on success, writes it to local history and closes the
     * activity. Unlike the fetch tasks there is no polling: the reply to the POST is the result.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;

        String jarayon = "Станок бўшатиш";
        String bolim = "Шайба";

        /**
         * doc_vaqti holds the non-empty POST reply and is stored as the vaqti value of the history
         * row.
         */
        String malumot = "", doc_vaqti = "";
        String smena = "", izox = "", brak = "";

        Saqlash_jonat(Context context, String qaysi_smena, String izox, String brak, String malumot) {
            this.context = context;
            this.smena = qaysi_smena;
            this.izox = izox;
            this.brak = brak;
            this.malumot = malumot;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // The progress dialog covers the whole POST and is dismissed first thing in
                // onPostExecute.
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
                // An empty weight is sent as 0. A value that fails to parse is logged and also
                // gives 0.
                if (brak.equals("")) brak = "0";

                double brak_soni = 0;
                try {
                    brak_soni = Double.parseDouble(brak.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
                // grams to kilograms
                brak_soni = brak_soni / 1000;
                // The request is '77_3^' followed by nine '|'-separated values: user, machine id,
                // machine remainder, shrup id, shayba id, operator id, reject kilograms, note and
                // shift. A 250 gram reject becomes 0.25, and zero becomes '0.0' through
                // double-to-string. Pipes in the note become spaces so the number of values stays
                // nine.
                String sorov = "77_3^" + user_id + "|" + tanlangan_band_stanok.getStanok_id() + "|" + tanlangan_band_stanok.getStanok_qoldiq() +
                        "|" + tanlangan_band_stanok.getShrup_id() + "|" + tanlangan_shayba_id + "|" + tanlangan_operator_id + "|" +
                        brak_soni + "|" + izox.replace("|", " ") + "|" + smena;

                // The target is the base URL plus two q_r_l_c constants; the data goes in the form
                // body rather than the query string.
                String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;

                // Five form fields are sent. UTF-8 encoding keeps the non-ASCII text in the note,
                // the names and the summary intact.
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                // BasicResponseHandler returns the body as a string and throws for a status of 300
                // or above. That exception reaches the outer catch, and the task returns 'no'.
                ResponseHandler<String> responseHandler = new BasicResponseHandler();

                String response;
                try {
                    response = httpclient.execute(httppost, responseHandler);
                } finally {
                    // The connection manager is shut down in finally, so the client is released
                    // whether execute returns or throws.
                    httpclient.getConnectionManager().shutdown();
                }

                // The same rule as the fetch tasks: empty, 'no' and 'no_c' replies are failures.
                // Any other reply means the record was accepted.
                if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
                    doc_vaqti = response;
                    return "ok";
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
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            try {
                if (result.equals("ok")) {
                    // On success the order is Doc_saqlandi, then the history insert between
                    // Mal_ulanish and Mal_uzish, then a toast and finish. A failed insert is
                    // logged but the activity still closes.
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);

                    // Id is given as NULL, and the six placeholders take the values passed to
                    // tarix_qoshish with the statement.
                    String sql = "INSERT INTO " + Splash.tb_tarixi +
                            " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    Splash.Mal_uzish();

                    // The application context is used for the toast because the activity finishes
                    // on the next line.
                    Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();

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

    /**
     * Same two-phase fetch and polling as Stanok_olish, sending sorov_turi '7_4'. Records need
     * only three fields and become Sim_list items for the shayba picker.
     */
    private class Sim_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;

        Sim_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // sim_lists is emptied before the run so the picker never shows rows from an
                // earlier fetch.
                sim_lists.clear();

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
            // Shows the status text passed to publishProgress; dialog2 already exists because
            // onPreExecute ran first.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s +
                        "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=" + "7_4" + "&sorov_izox=";

                String response = "";
                try {
                    response = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                // As in Stanok_olish, any reply other than empty, 'no' or 'no_c' is taken as the
                // request id to poll with.
                if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    // Poll the server with the request id until the answer is ready
                    while (tugadi) {
                        if (Splash.isOnline(context)) {
                            String query = "";
                            try {
                                query = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s +
                                        "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(response);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, context);
                            }

                            String reply = "";
                            try {
                                reply = Splash.downloadText(query);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }

                            // A null, 'no' or 'no_c' reply sleeps 500 ms and polls again; '0' and
                            // '1' only change the dialog text.
                            if (reply != null && !reply.equals("no") && !reply.equals("no_c")) {
                                try {
                                    if (reply.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (reply.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        List<String> v_list = Arrays.asList(reply.split("\\^"));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);

                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~"));

                                                        // For '5~Shayba "M8"~120' the item gets id '5', name
                                                        // 'Shayba `M8`' and qoldiq '120'. An empty third
                                                        // field becomes '0', and fields beyond the third are
                                                        // ignored.
                                                        if (javob.size() > 2) {
                                                            String id = javob.get(0);
                                                            String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            String qoldiq = javob.get(2);

                                                            if (qoldiq.equals("")) qoldiq = "0";

                                                            olingan_list.add(new Sim_list(id, nomi, qoldiq));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // A failure in one record is logged and the loop
                                                    // moves on to the next.
                                                    Splash.XATOLIK_YOZISH(e, context);
                                                }
                                            }
                                            // Returns 'ok' after the first data reply even when no
                                            // record passed the checks, so the picker can open
                                            // empty.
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
                            // The offline case returns 'inter', so onPostExecute shows the
                            // internet snackbar rather than the server one.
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
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            try {
                // The worker's rows replace the shared list here on the main thread, before the
                // adapter is built over it.
                if (result.equals("ok")) {
                    sim_lists.clear();
                    sim_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = (ListView) dialog.findViewById(R.id.listView);

                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Шайбалар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter wraps sim_lists, just refilled from this run's background step.
                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, sim_lists);
                    gridView.setAdapter(adapter);
                    // The notify call makes the list view show the rows copied into sim_lists just
                    // before the adapter was attached.
                    adapter.notifyDataSetChanged();

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The guard skips clicks when the adapter reports no items or the
                            // position is negative.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Sim_list list = adapter.getItem(position);

                                txt_shayba.setText(list.getNomi());
                                // The id and name are stored together: the id is checked by the
                                // save handler and sent in the request, and the name goes into
                                // both summaries.
                                tanlangan_shayba_id = list.getId();
                                tanlangan_shayba_nomi = list.getNomi();

                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);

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
                            // Same trailing-space rule as the other pickers: the list is filtered
                            // only when the text does not end in a space, and the trimmed text is
                            // used.
                            if (!s.toString().endsWith(" "))
                                adapter.getFilter().filter(s.toString().trim());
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
                    // Any result other than 'ok' or 'inter' shows the server snackbar; this
                    // includes a run stopped by cancelling the progress dialog.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
}
