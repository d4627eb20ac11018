/*
 * Records a bunker swap on a press machine. The user picks a busy machine fetched from the server,
 * an operator from the local database and a shift, and can optionally pick a replacement bunker
 * and enter a weighed screw amount to see its net weight. Machine and bunker lists come from a
 * two-phase server exchange: a first request returns a request id, then a loop polls for the
 * answer until data arrives, the network drops or the progress dialog is cancelled. The selected
 * machine in tanlangan_band_stanok gates the weight, clear, new-bunker and save actions. Saving
 * posts a pipe-delimited request and a readable summary, records the summary in a local history
 * table and closes the screen.
 */
package com.valmera.gold_valley_zavod.press.bunker_almashtr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import com.valmera.gold_valley_zavod.Decimal_formatter;
import com.valmera.gold_valley_zavod.Prog_dialog;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_adapter;
import com.valmera.gold_valley_zavod.press.mahsulot.royh.Press_royh_list;
import com.valmera.gold_valley_zavod.press.sim_qoyish.bunker.Bunker_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.bunker.Bunker_list;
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

public class Press_bunker_almashtirish extends AppCompatActivity {
    /**
     * Created in onCreate; dispatchTouchEvent calls it for every touch, so it must exist before
     * the first touch reaches the activity.
     */
    private SwipeBackController swipeBackController;
    ImageView btn_ortga, btn_bunker_clear;
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    FButton btn_saqlash;
    /**
     * edt_bunker_vazni and edt_raqam_miqdori are declared as TextView and only code writes to
     * them. edt_raqam_miqdori is reassigned to the display of each newly opened weight keypad, so
     * Toldirish and the keypad buttons always write into the most recent dialog.
     */
    TextView txt_operator, txt_stanok, txt_sim, txt_shrup, txt_bunker_qoldiq, txt_bunker, txt_sim_ishlatilgan, txt_sim_qoldiq,
            txt_bunker_yangi, txt_bunker_yangi_qoldiq, txt_bunker_yangi_vaqti, txt_bunker_vaqti,
            edt_bunker_vazni, txt_bunker_shrup_jami, edt_raqam_miqdori;
    CardView btn_operator, btn_stanok, btn_bunker_yangi, btn_shrup, btn_sim;
    /**
     * Both stay empty until a row is picked in the operator dialog. The save button refuses to
     * send while the id is empty, and the name only goes into the readable summary.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";
    /**
     * Shared between Stanok_olish and the machine picker: cleared in onPreExecute, refilled on the
     * UI thread in onPostExecute, and read directly by the Band_stanok_adapter built in that same
     * method.
     */
    final ArrayList<Band_stanok_list> band_stanok_lists = new ArrayList<>();
    /**
     * Null until a machine is picked. Every handler that needs machine data (weight keypad, clear,
     * new bunker, save) first checks for null and shakes the machine card instead.
     */
    Band_stanok_list tanlangan_band_stanok = null;
    /**
     * Cleared in Bunker_olish.onPreExecute and appended to on its background thread; the
     * Bunker_adapter built in onPostExecute reads it afterwards.
     */
    final ArrayList<Bunker_list> bunker_lists = new ArrayList<>();
    /**
     * Shows at most three fraction digits, for example 22.34567 formats as "22.346". The result is
     * locale dependent, which is why callers still replace commas with dots before passing it to
     * Decimal_formatter.
     */
    DecimalFormat formatter;
    EditText edt_izox;
    /**
     * The three yangi_bunker_ values are set together when a bunker is picked. They are cleared
     * together by the clear button, or when a machine with a different screw id replaces the
     * current one. qaysi_smena holds "1", "2" or "3" from the shift buttons, and an empty value
     * blocks saving.
     */
    String user_id = "", user_fio = "",
            yangi_bunker_id = "", yangi_bunker_nomi = "", yangi_bunker_ostatka = "", qaysi_smena = "";
    /**
     * Kept as the Activity so the nested listeners and the AsyncTasks can build dialogs and log
     * errors without qualifying the outer instance.
     */
    Activity shu_context;

    /**
     * Gives the swipe-back controller the first chance at each touch; only events it does not
     * consume go through the normal view dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A true result means the controller handled the gesture, so returning true here keeps the
        // views beneath from also reacting to it.
        if (swipeBackController.processEvent(event) == true) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Binds every view and attaches all the handlers. No network or database work happens here;
     * that starts only when the user taps the operator, machine or new-bunker cards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, otherwise every lookup
        // would return null.
        setContentView(R.layout.activity_press_bunker_almashtirish);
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
        btn_sim = (CardView) findViewById(R.id.btn_sim);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
        txt_shrup = (TextView) findViewById(R.id.txt_shrup);
        txt_sim = (TextView) findViewById(R.id.txt_sim);
        txt_stanok = (TextView) findViewById(R.id.txt_stanok);
        txt_bunker_vaqti = (TextView) findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_qoldiq = (TextView) findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker = (TextView) findViewById(R.id.txt_bunker);
        btn_bunker_clear = (ImageView) findViewById(R.id.btn_bunker_clear);
        edt_bunker_vazni = (TextView) findViewById(R.id.edt_bunker_vazni);
        txt_bunker_shrup_jami = (TextView) findViewById(R.id.txt_bunker_shrup_jami);
        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);
        txt_sim_ishlatilgan = (TextView) findViewById(R.id.txt_sim_ishlatilgan);
        txt_sim_qoldiq = (TextView) findViewById(R.id.txt_sim_qoldiq);
        edt_izox = (EditText) findViewById(R.id.edt_izox);
        // Enter in the note field only hides the keyboard. Returning true consumes the key, so the
        // field does not act on Enter itself.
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
        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_operator = (TextView) findViewById(R.id.txt_operator);
        // Builds a searchable list dialog of operators read from the local operator table, limited
        // to rows whose liniya_id is '2'. Picking a row copies its id and name into the operator
        // fields and closes the dialog.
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
                final ListView gridView = (ListView) dialog.findViewById(R.id.listView);
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                // The line filter is a fixed literal in the SQL text, so no user input is
                // concatenated into this query.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '2'";
                // The query runs between Splash.Mal_ulanish and Splash.Mal_uzish, and the cursor
                // is closed before the second call.
                Splash.Mal_ulanish(shu_context);
                Cursor kk = Splash.databaseHelper.getData(sql);
                // A null or empty cursor leaves the list empty, so the dialog still opens but
                // shows no rows.
                if (kk != null && kk.getCount() > 0) {
                    kk.moveToFirst();
                    do {
                        String Id = kk.getString(0);
                        String nomi = kk.getString(1);
                        pressroyh_lists.add(new Press_royh_list(Id, nomi));
                    } while (kk.moveToNext());
                }
                if (kk != null) kk.close();
                Splash.Mal_uzish();
                // The adapter was attached while the list was still empty, so it must be told
                // about the rows added since.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Guards against a click arriving while the filtered adapter holds no
                        // rows.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = adapter.getItem(position);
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
                        // A trailing space does not refilter, so "ab " keeps the previous results,
                        // while "ab c" filters with "ab c". Clearing the box filters with the
                        // empty string, which resets the list.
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

        // The three shift buttons behave as one radio group. Each click gives its own button the
        // selected background, resets the other two and stores its number in qaysi_smena.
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
        // Opens a numeric keypad for the gross screw weight. The check for a selected machine
        // comes first because OK subtracts that machine's bunker tare.
        edt_bunker_vazni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibration and the shake animation sit in separate try blocks, so a device
                // without a vibrator or a vibration error still gets the shake and the snackbar.
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    // Rebinds the shared field to this dialog's display, which Toldirish, the
                    // point key, delete and OK all read and write.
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
                    txt_oyna_nomi.setText("Шуруп вазни (кг)");

                    // Seeds the keypad with the current weight text after removing spaces and
                    // turning commas into dots, so reopening continues from the last accepted
                    // value.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(edt_bunker_vazni.getText().toString().replace(" ", "").replace(",", ".")));

                    // Each digit key delegates to Toldirish, which handles the leading-zero case
                    // and reformatting.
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
                                // Appends a point only when the normalised text has none. "12"
                                // becomes "12.", while "12.5" is left as it is.
                                if (!edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".").contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".")));
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // OK derives the net screw weight as the entered gross weight minus
                            // the machine's bunker tare.
                            String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                            // tara and soni start at 0, so an empty or unparsable entry counts as
                            // zero; parse errors are only logged.
                            double tara = 0, soni = 0, bunker_ostatka, jami = 0;
                            String bunker_tarasi = tanlangan_band_stanok.getBunker_tarasi().replace(" ", "").replace(",", "."),
                                    bunker_qoldiq = tanlangan_band_stanok.getBunker_ostatka().replace(" ", "").replace(",", ".");
                            if (!bunker_tarasi.equals("")) {
                                try {
                                    tara = Double.parseDouble((bunker_tarasi.replace(" ", "").replace(",", ".")).replaceAll("\\s+", ""));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }
                            if (!soni_ra.equals("")) {
                                try {
                                    soni = Double.parseDouble((soni_ra.replace(" ", "").replace(",", ".")).replaceAll("\\s+", ""));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }
                            if (!bunker_qoldiq.equals("")) {
                                try {
                                    bunker_ostatka = Double.parseDouble((bunker_qoldiq.replace(" ", "").replace(",", ".")).replaceAll("\\s+", ""));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }

                            // Example: entered 25.5 with tare 3 gives 22.5, which is accepted.
                            // Entered 3 with tare 3 gives 0, and 2 gives -1; both are rejected
                            // with a snackbar showing the value and the dialog stays open.
                            jami = soni - tara;
                            try {
                                if (jami <= 0) {
                                    Snackbar snackbar = Snackbar
                                            .make(btn_0, "Киритилган шуруп миқдори нотўғри! Вазни = " + jami, Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                } else {
                                    // The gross text goes to the weight field, and the net value,
                                    // trimmed by formatter to three fraction digits, goes to the
                                    // total label. For example 22.5 is shown as "22.5".
                                    edt_bunker_vazni.setText(Decimal_formatter.getDecimalFormattedString(soni_ra));
                                    txt_bunker_shrup_jami.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(formatter.format(jami)).replace(" ", "").replace(",", ".")));
                                    dialog.dismiss();
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });
                    // Delete strips the last character of the normalised text and reformats it.
                    // "12.5" becomes "12." and then "12", "1" and finally "0". A text of one
                    // character or less is reset to "0" rather than left blank.
                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1)));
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
        // Starts a fresh Stanok_olish on each tap, using the thread-pool executor on API 11 and
        // above so it does not queue behind other AsyncTasks, and plain execute below that. No
        // selection is needed first, because this is how a machine gets selected.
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
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });
        // Once a machine is selected, this resets the new-bunker labels to their placeholders and
        // empties the three yangi_bunker_ fields, so a later save sends empty new-bunker values.
        btn_bunker_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    txt_bunker_yangi.setText("Танланг");
                    txt_bunker_yangi_qoldiq.setText("0");
                    txt_bunker_yangi_vaqti.setText("00:00:00 00.00.0000");
                    yangi_bunker_id = "";
                    yangi_bunker_nomi = "";
                    yangi_bunker_ostatka = "";
                }
            }
        });
        // Validation runs in a fixed order (machine, then operator, then shift), and only the
        // first missing item gets the vibration, shake and snackbar. When all three are present,
        // the save task starts.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(shake);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (qaysi_smena.equals("")) {
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(shake);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    try {
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // The four arguments are read by index in
                            // Saqlash_jonat.doInBackground: new bunker id, new bunker remainder,
                            // shift, then the trimmed note. Reordering them here would shift the
                            // fields of the request.
                            saqlash_jonat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, yangi_bunker_id, yangi_bunker_ostatka, qaysi_smena, edt_izox.getText().toString().trim());
                        } else {
                            saqlash_jonat.execute(yangi_bunker_id, yangi_bunker_ostatka, qaysi_smena, edt_izox.getText().toString().trim());
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
            }
        });
        // Requires a selected machine, because Bunker_olish builds its query from that machine's
        // screw id. The task is only constructed here and handed to Splash.Show_bunker_dialog; its
        // doInBackground reads one argument, where "0" selects one query and any other value the
        // search variant.
        btn_bunker_yangi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    try {
                        Bunker_olish bunker_olish = new Bunker_olish(shu_context);
                        Splash.Show_bunker_dialog(shu_context, bunker_olish);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
            }
        });
    }

    /**
     * Appends one keypad character to the current display. A lone "0" is replaced rather than
     * extended, so "0" plus "5" gives "5", while "12" plus "3" gives "123". The joined text is
     * normalised (spaces removed, commas to dots) before Decimal_formatter formats it again.
     */
    private void Toldirish(String s) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            // This compares the raw display text, so only an exact "0" is treated as empty; "0."
            // keeps its zero.
            if (eski.equals("0")) eski = "";
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, s).replace(" ", "").replace(",", ".")));
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Reloads the user id and name from shared preferences on every resume. Both feed every server
     * URL, the save request and the history row, so values changed elsewhere take effect when the
     * screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            Splash.Check_update c_u = new Splash.Check_update(shu_context);
            // Splash.Check_update is started with plain execute, unlike the machine and save
            // tasks.
            c_u.execute();
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Fetches the machines with their current wire, screw and bunker state, then shows them in a
     * searchable grid. Picking one fills the screen and sets tanlangan_band_stanok.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Filled only on the background thread and copied into band_stanok_lists in onPostExecute,
         * so the adapter's list never changes while doInBackground is still parsing.
         */
        final ArrayList<Band_stanok_list> olingan_list = new ArrayList<>();
        Prog_dialog dialog;
        /**
         * Written by the dialog's cancel listener on the UI thread and read by the polling loop on
         * the background thread. volatile makes the cancellation visible to the loop, which stops
         * at its next check.
         */
        volatile boolean tugadi = true;
        Context context;

        Stanok_olish(Context context) {
            this.context = context;
        }

        /**
         * Runs on the UI thread before the request. It empties the shared list, resets the loop
         * flag and shows a cancellable progress dialog whose cancel ends polling.
         */
        @Override
        protected void onPreExecute() {
            try {
                band_stanok_lists.clear();
                tugadi = true;
                dialog = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog.setOnCancelListener(dialogInterface -> tugadi = false);
                dialog.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        /**
         * Phase one sends a request of type 1_4 and takes the reply as a request id. Phase two
         * polls with that id until the server returns data. Results are "ok" with parsed rows,
         * "inter" when offline, and "no" for any failure or cancellation.
         */
        @Override
        protected String doInBackground(String... strings2) {
            String javob = null;
            try {
                // OKIB OLISH ---------------------------
                try {
                    // javob is reset to "" before the download, so if downloadText throws, the
                    // checks below still see a non-null value and return "no".
                    javob = "";
                    String manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s +
                            "?user_id=" + Splash.encodeUrlParam(user_id) +
                            "&sorov_turi=1_4" +
                            "&sorov_izox=";
                    javob = Splash.downloadText(manzil);
                } catch (Exception error) {
                    Splash.XATOLIK_YOZISH(error, context);
                }
                // A null, empty, "no_c" or "no" reply means the request was not accepted. The task
                // ends with "no", which onPostExecute reports as a server problem.
                if (javob == null) return "no";
                if (javob.equals("")) return "no";
                if (javob.equals("no_c")) return "no";
                if (javob.equals("no")) return "no";
                // JAVOBNI OLISH ------------------------
                publishProgress("Маълумот жўнатилди...");
                // Each pass checks connectivity first and returns "inter" when offline. A null,
                // "no" or "no_c" answer sleeps 500 ms and retries. "0" and "1" only update the
                // progress text and poll again without pausing. Any other answer is parsed as the
                // data.
                while (tugadi) {
                    if (Splash.isOnline(context)) {
                        String baza_javobi = "";
                        try {
                            baza_javobi = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s +
                                    "?user_id=" + Splash.encodeUrlParam(user_id) +
                                    "&sorov_id=" + Splash.encodeUrlParam(javob);
                        } catch (Exception error) {
                            Splash.XATOLIK_YOZISH(error, context);
                        }
                        String javob_n = null;
                        try {
                            javob_n = null;
                            javob_n = Splash.downloadText(baza_javobi);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                        if (javob_n == null || javob_n.equals("no") || javob_n.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                if (javob_n.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (javob_n.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // Records are separated by '^' and fields by '~'. Empty or "0"
                                    // records are skipped. A reply made only of '^' characters
                                    // splits into no records, so the flag is cleared and "ok" is
                                    // still returned with an empty list.
                                    List<String> spamList = Arrays.asList(javob_n.split("\\^"));
                                    if (spamList.size() > 0) {
                                        for (String s2 : spamList) {
                                            try {
                                                if (s2.equals("") || s2.equals("0")) {
                                                } else {
                                                    List<String> javob_ = Arrays.asList(s2.split("~"));
                                                    // A record needs at least 15 fields (indexes 0 to
                                                    // 14); shorter records are dropped without an error.
                                                    if (javob_.size() > 14) {
                                                        String stanok_id = javob_.get(0);
                                                        // Single and double quotes in names become backticks
                                                        // before the row is stored.
                                                        String stanok_nomi = javob_.get(1).replace("'", "`").replace("\"", "`");
                                                        String sim_id = javob_.get(2);
                                                        String sim_nomi = javob_.get(3).replace("'", "`").replace("\"", "`");
                                                        String sim_miqdori = javob_.get(4);
                                                        String sim_ishlatilgan = javob_.get(5);
                                                        String qoshimcha_kilo = javob_.get(6);
                                                        String shrup_id = javob_.get(7);
                                                        String shrup_nomi = javob_.get(8).replace("'", "`").replace("\"", "`");
                                                        String shrup_gram = javob_.get(9);
                                                        String bunker_id = javob_.get(10);
                                                        String bunker_nomi = javob_.get(11).replace("'", "`").replace("\"", "`");
                                                        String bunker_ostatka = javob_.get(12);
                                                        String bunker_tarasi = javob_.get(13);
                                                        String bunker_vaqti = javob_.get(14);
                                                        // Empty numeric fields default to "0" so the later
                                                        // parseDouble calls on the picker and keypad see a
                                                        // number. bunker_vaqti has no default and may stay
                                                        // empty.
                                                        if (sim_miqdori.equals("")) sim_miqdori = "0";
                                                        if (sim_ishlatilgan.equals("")) sim_ishlatilgan = "0";
                                                        if (qoshimcha_kilo.equals("")) qoshimcha_kilo = "0";
                                                        if (sim_miqdori.equals("")) sim_miqdori = "0";
                                                        if (shrup_gram.equals("")) shrup_gram = "0";
                                                        if (bunker_ostatka.equals("")) bunker_ostatka = "0";
                                                        if (bunker_tarasi.equals("")) bunker_tarasi = "0";
                                                        olingan_list.add(new Band_stanok_list(stanok_id, stanok_nomi, sim_id, sim_nomi, sim_miqdori, sim_ishlatilgan,
                                                                qoshimcha_kilo, shrup_id, shrup_nomi, shrup_gram, bunker_id, bunker_nomi, bunker_ostatka, bunker_tarasi, bunker_vaqti));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er, context);
                                            }
                                        }
                                    } else {
                                        tugadi = false;
                                    }
                                    // Returning from inside the loop hands the parsed rows to
                                    // onPostExecute even when every record was skipped, in which
                                    // case the picker opens empty.
                                    return "ok";
                                }
                            } catch (Exception error) {
                                Splash.XATOLIK_YOZISH(error, context);
                            }
                        }
                    } else {
                        tugadi = false;
                        return "inter";
                    }
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            // Reached when cancellation ends the loop or an exception escapes it, so both cases
            // show the server snackbar.
            return "no";
        }

        /**
         * Runs on the UI thread for each publishProgress call and replaces the progress dialog's
         * text with the latest stage.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog.set_Text(values[0]);
        }

        /**
         * Closes the progress dialog first, then branches on the result: "ok" opens the machine
         * picker, "inter" shows a connectivity snackbar, and anything else shows a server
         * snackbar.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) dialog.dismiss();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {
                    // The copy happens on the UI thread, just before the adapter that reads
                    // band_stanok_lists is created.
                    band_stanok_lists.clear();
                    band_stanok_lists.addAll(olingan_list);
                    Dialog dialog;
                    dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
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

                    // The adapter shares band_stanok_lists, refilled above. Filtering in
                    // the search box works on that same data.
                    final Band_stanok_adapter adapter = new Band_stanok_adapter(context, R.layout.item_stanok_band, band_stanok_lists);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Copies the machine's names, bunker time and remainders into the
                            // labels. The wire remainder is derived as the wire amount minus the
                            // wire used, for example 120 minus 35.5 gives 84.5, shown through
                            // formatter.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Band_stanok_list list = adapter.getItem(position);
                                txt_stanok.setText(list.getNomi());
                                txt_shrup.setText(list.getShrup_nomi());
                                txt_sim.setText(list.getSim_nomi());
                                txt_bunker_vaqti.setText(list.getBunker_vaqti());
                                txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getBunker_ostatka().replace(" ", "").replace(",", "."))));
                                txt_bunker.setText(list.getBunker_nomi());
                                txt_sim_ishlatilgan.setText(Decimal_formatter.getDecimalFormattedString(list.getSim_ishlatilgan().replace(" ", "").replace(",", ".")));

                                String bosh_qoldiq = list.getSim_miqdori(), yangi = list.getSim_ishlatilgan();
                                double ostatka = 0, qoldi = 0, qoldiq;
                                if (!yangi.equals("")) {
                                    try {
                                        qoldi = Double.parseDouble((yangi.replaceAll("\\s+", "").replace(" ", "").replace(",", ".")));
                                    } catch (Exception er) {
                                        Splash.XATOLIK_YOZISH(er, context);
                                    }
                                }
                                // An empty or unparsable value leaves the matching double at 0, so
                                // a missing used amount shows the full wire amount as the
                                // remainder.
                                if (!bosh_qoldiq.equals("")) {
                                    try {
                                        ostatka = Double.parseDouble((bosh_qoldiq.replaceAll("\\s+", "").replace(" ", "").replace(",", ".")));
                                    } catch (Exception er) {
                                        Splash.XATOLIK_YOZISH(er, context);
                                    }
                                }
                                qoldiq = ostatka - qoldi;
                                txt_sim_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(String.valueOf(formatter.format(qoldiq)).replace(" ", "").replace(",", "."))));
                                // The bunker list is fetched per screw id, so a new-bunker choice
                                // made for the previous machine is cleared when the newly picked
                                // machine uses a different screw. With no previous machine,
                                // nothing is cleared.
                                if (tanlangan_band_stanok != null && !tanlangan_band_stanok.getShrup_id().equals(list.getShrup_id())) {
                                    yangi_bunker_id = "";
                                    yangi_bunker_nomi = "";
                                    yangi_bunker_ostatka = "";
                                    txt_bunker_yangi.setText("");
                                    txt_bunker_yangi_qoldiq.setText("");
                                    txt_bunker_yangi_vaqti.setText("");
                                }
                                // Assigned only after the comparison above, which needs the
                                // previously selected machine.
                                tanlangan_band_stanok = list;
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
                            // Same rule as the operator search: a text ending in a space is not
                            // refiltered.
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
                    Snackbar snackbar = Snackbar
                            .make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar
                            .make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Posts the bunker swap for the selected machine, operator and shift. On success it stores a
     * readable summary in local history and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog;
        volatile boolean tugadi = true;
        /**
         * Captured from the label in onPreExecute on the UI thread, because doInBackground runs on
         * a worker thread and should not read views.
         */
        String sim_qold = "";
        /**
         * bolim and jarayon are fixed labels sent with the form and stored in the history row next
         * to the summary.
         */
        String jarayon = "Бункер алмаштириш";
        String bolim = "Пресс";
        String malumot = "";
        /**
         * Filled with the server's reply on success and written as the vaqti column of the history
         * row.
         */
        String doc_vaqti = "";
        String smena = "";
        String izox = "";
        Context context;

        Saqlash_jonat(Context context) {
            this.context = context;
        }

        /**
         * Reads the wire remainder label and shows a progress dialog before the background post
         * starts.
         */
        @Override
        protected void onPreExecute() {
            sim_qold = txt_sim_qoldiq.getText().toString().trim();
            try {
                tugadi = true;
                dialog = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog.setOnCancelListener(dialogInterface -> tugadi = false);
                dialog.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        /**
         * Builds the pipe-delimited request and the readable summary from the four arguments and
         * the outer selection fields, then posts both. It returns "ok" only for a non-empty reply
         * that is neither "no" nor "no_c".
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                String yangi_bunker_id = strings[0];
                String yangi_bunker_ostatka = strings[1];
                smena = strings[2];
                izox = strings[3];
                // Request layout: the prefix "11_4^" then 12 '|' separated fields, in this order:
                // shift, user id, machine id, wire id, wire amount, screw id, old bunker id, old
                // bunker remainder, new bunker id, new bunker remainder, operator id, note. An
                // unchosen new bunker yields two empty fields, as in "...|4||" plus the remaining
                // fields.
                String sorov = "11_4^" +
                        smena + "|" + user_id + "|" +
                        tanlangan_band_stanok.getStanok_id() + "|" +
                        tanlangan_band_stanok.getSim_id() + "|" +
                        tanlangan_band_stanok.getSim_miqdori() + "|" +
                        tanlangan_band_stanok.getShrup_id() + "|" +
                        tanlangan_band_stanok.getBunker_id() + "|" +
                        tanlangan_band_stanok.getBunker_ostatka() + "|" +
                        yangi_bunker_id + "|" +
                        yangi_bunker_ostatka + "|" +
                        tanlangan_operator_id + "|" +
                        izox.replace("|", " ");

                // The new bunker's name comes from the outer field rather than the task arguments,
                // and its remainder is the raw string passed in, which may be empty.
                malumot = String.format("Станок: %s (%s - қолдиғи %s кг)\nБункер: %s (қолдиғи %s кг)\nЯнги Бункер: %s (қолдиғи %s кг)\nШруп: %s\nСмена: %s\nОператор: %s\nИзох: %s",
                        tanlangan_band_stanok.getNomi(),
                        tanlangan_band_stanok.getSim_nomi(),
                        sim_qold,
                        tanlangan_band_stanok.getBunker_nomi(),
                        tanlangan_band_stanok.getBunker_ostatka(),
                        yangi_bunker_nomi,
                        yangi_bunker_ostatka,
                        tanlangan_band_stanok.getShrup_nomi(),
                        smena,
                        tanlangan_operator_fio,
                        izox);
                String javob_2 = "";
                try {
                    // Posts five form fields as UTF-8 url-encoded data. BasicResponseHandler
                    // returns the body as a string and throws for non-success statuses, which the
                    // outer catch logs, leaving javob_2 empty.
                    String manzil = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(manzil);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    try {
                        javob_2 = httpclient.execute(httppost, responseHandler);
                    } finally {
                        // Shutting the connection manager down in finally releases the client
                        // whether execute returned or threw.
                        httpclient.getConnectionManager().shutdown();
                    }
                } catch (Exception error) {
                    Splash.XATOLIK_YOZISH(error, shu_context);
                }
                // Any other reply is taken as success, and its text is kept as the document time
                // for the history row.
                if (javob_2 == null || javob_2.equals("") || javob_2.equals("no_c") || javob_2.equals("no"))
                    return "no";
                else {
                    doc_vaqti = javob_2;
                    return "ok";
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            return "no";
        }

        /**
         * Closes the progress dialog, then on "ok" records the document, inserts the history row
         * and finishes the activity; other results show a snackbar.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) dialog.dismiss();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
            try {
                if (result.equals("ok")) {
                    // The summary is passed to Splash.Doc_saqlandi before the local history
                    // insert.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);
                    // The six placeholders follow the column list after Id, and tarix_qoshish
                    // receives the values in that same column order, ending with the server's
                    // reply as vaqti.
                    String sss = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti)" + " VALUES" + " (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sss);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    // Mal_uzish is called even when the insert throws, because that exception is
                    // caught just above.
                    Splash.Mal_uzish();

                    // The toast uses the application context because the activity finishes on the
                    // next line.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar2 = Snackbar
                            .make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar2.show();
                } else {
                    Snackbar snackbar2 = Snackbar
                            .make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar2.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches the bunkers that hold the selected machine's screw and sums their remainders for the
     * total label. Picking one sets the three yangi_bunker_ fields that the save request sends.
     */
    @SuppressWarnings("FieldCanBeLocal") private class Bunker_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog;
        volatile boolean tugadi = true;
        /**
         * Accumulated over every parsed record; each tap creates a new task, so the sum starts at
         * 0 each time.
         */
        double jami_kilo = 0;
        Context context;

        Bunker_olish(Context context) {
            this.context = context;
        }

        /**
         * Empties bunker_lists on the UI thread and shows a cancellable progress dialog, so a
         * failed fetch never shows rows from an earlier one.
         */
        @Override
        protected void onPreExecute() {
            try {
                bunker_lists.clear();
                tugadi = true;
                dialog = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog.setOnCancelListener(dialogInterface -> tugadi = false);
                dialog.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        /**
         * Follows the same two-phase exchange as Stanok_olish, but the first request depends on
         * the argument. Here, unlike Stanok_olish, an exception inside a polling pass breaks the
         * loop and returns "no".
         */
        @Override
        protected String doInBackground(String... strings2) {
            // strings2[0] must be supplied by whoever executes the task. Executing without
            // arguments fails on this line, outside the try, so the exception is not caught here.
            String javob = null, mal = strings2[0];
            try {
                // OKIB OLISH ---------------------------
                try {
                    String manzil;
                    // "0" requests type 1_3 with just the screw id. Any other value requests 1_3_1
                    // with the screw id, '^' and the url-encoded value. The screw id itself is
                    // appended without encoding.
                    if (mal.equals("0")) {
                        manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s +
                                "?user_id=" + Splash.encodeUrlParam(user_id) +
                                "&sorov_turi=1_3" +
                                "&sorov_izox=" + tanlangan_band_stanok.getShrup_id();
                    } else {
                        manzil = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s +
                                "?user_id=" + Splash.encodeUrlParam(user_id) +
                                "&sorov_turi=1_3_1" +
                                "&sorov_izox=" + tanlangan_band_stanok.getShrup_id() + "^" + Splash.encodeUrlParam(mal);
                    }
                    javob = "";
                    javob = Splash.downloadText(manzil);
                } catch (Exception error) {
                    Splash.XATOLIK_YOZISH(error, shu_context);
                }
                // The same four failure replies as in Stanok_olish end the task before polling
                // starts.
                if (javob == null || javob.equals("") || javob.equals("no_c") || javob.equals("no")) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
                return "no";
            }
            // JAVOBNI OLISH ------------------------
            while (tugadi) {
                try {
                    if (Splash.isOnline(context)) {
                        String baza_javobi = "", javob_n = null;
                        try {
                            baza_javobi = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s +
                                    "?user_id=" + Splash.encodeUrlParam(user_id) +
                                    "&sorov_id=" + Splash.encodeUrlParam(javob);
                        } catch (Exception error) {
                            Splash.XATOLIK_YOZISH(error, shu_context);
                        }
                        try {
                            javob_n = null;
                            javob_n = Splash.downloadText(baza_javobi);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, shu_context);
                        }
                        if (javob_n == null || javob_n.equals("no") || javob_n.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                if (javob_n.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (javob_n.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    List<String> spamList = Arrays.asList(javob_n.split("\\^"));
                                    if (spamList.size() > 0) {
                                        for (String s2 : spamList) {
                                            try {
                                                if (s2.equals("") || s2.equals("0")) {
                                                } else {
                                                    List<String> javob_ = Arrays.asList(s2.split("~"));
                                                    // A record needs at least five fields: id, name,
                                                    // remainder, tare and time. Shorter records are
                                                    // skipped.
                                                    if (javob_.size() > 4) {
                                                        String id = javob_.get(0);
                                                        String nomi = javob_.get(1).replace("'", "`").replace("\"", "`");
                                                        String qoldiqi = javob_.get(2);
                                                        String tara = javob_.get(3);
                                                        String vaqti = javob_.get(4);
                                                        // An empty remainder becomes "0", so it adds nothing
                                                        // to the total. For example remainders "12,5" and
                                                        // "7" give 19.5 after the comma becomes a dot.
                                                        if (qoldiqi.equals("")) qoldiqi = "0";
                                                        try {
                                                            jami_kilo += Double.parseDouble((qoldiqi.replaceAll("\\s+", "").replace(",", ".").replace(" ", "")));
                                                        } catch (Exception er) {
                                                            Splash.XATOLIK_YOZISH(er, shu_context);
                                                        }
                                                        // Every bunker row carries the selected machine's
                                                        // screw name, because the query was built from that
                                                        // machine's screw id.
                                                        bunker_lists.add(new Bunker_list(id, nomi, qoldiqi, tara, vaqti, tanlangan_band_stanok.getShrup_nomi()));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er, shu_context);
                                            }
                                        }
                                    } else {
                                        tugadi = false;
                                    }
                                    // As in Stanok_olish, a data reply returns "ok" even if no
                                    // record survived parsing, so the picker may open empty.
                                    return "ok";
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    } else {
                        tugadi = false;
                        return "inter";
                    }
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                    break;
                }
            }
            return "no";
        }

        /**
         * Shows each polling stage in the progress dialog on the UI thread.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog.set_Text(values[0]);
        }

        /**
         * Closes the progress dialog, then either opens the bunker picker with the summed total or
         * shows a connectivity or server snackbar.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) dialog.dismiss();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
            try {
                if (result.equals("ok")) {
                    final Dialog dialog;
                    dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
                    TextView txt_jami_kilo = (TextView) dialog.findViewById(R.id.txt_jami_kilo);
                    // The total is formatted to at most three fraction digits before
                    // Decimal_formatter formats it again for display.
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString(formatter.format(jami_kilo) + "")));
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
                            // Stores the remainder exactly as received, so the save request sends
                            // the server's text while the label shows the normalised, formatted
                            // value.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Bunker_list list = adapter.getItem(position);
                                txt_bunker_yangi.setText(list.getNomi());
                                txt_bunker_yangi_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ", "").replace(",", "."))));
                                txt_bunker_yangi_vaqti.setText(list.getVaqti());
                                yangi_bunker_id = list.getId();
                                yangi_bunker_nomi = list.getNomi();
                                yangi_bunker_ostatka = list.getQoldiq();
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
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
                            // Same trailing-space rule as the other search boxes.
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
                    // This snackbar is anchored to the new-bunker card, while the server-failure
                    // branch below anchors to the back button.
                    Snackbar snackbar = Snackbar
                            .make(btn_bunker_yangi, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar
                            .make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
}
