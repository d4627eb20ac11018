/*
 * Records one packing run: the user picks a screw from a server list, then a box, then a norm,
 * enters the box count, defect weight, actual leftover, operator and shift, and posts the record.
 * Three AsyncTasks each send a request, poll for its answer, copy the parsed rows into a list
 * owned by the activity and open a searchable picker whose choice sets the selection fields.
 * Hisoblash recomputes packed weight as norm times count, and the remainder as stock minus packed
 * weight minus defect. Input taps are refused until the earlier choices exist. Saving checks
 * count, operator and shift, then hands a Saqlash_jonat to Splash.Saqlash_dialog2.
 */
package com.valmera.gold_valley_zavod.qadoqlash.mahsulot;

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
 * All state lives in plain fields shared by the click handlers and the inner AsyncTask classes.
 * Picker callbacks write the tanlangan_* fields and stanok_qoldiq on the UI thread. Hisoblash
 * reads the on-screen texts. Saqlash_jonat reads the fields again on its worker thread when it
 * builds the request. The inner tasks are non-static, so each one reaches these fields through the
 * enclosing activity instance rather than through copies.
 */
public class Qadoqlash_mahsulot extends AppCompatActivity {
    ImageView btn_ortga;
    CardView btn_operator, btn_karobka, btn_shrup;
    FButton btn_saqlash;
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    /**
     * Several of these TextViews act as inputs: tapping txt_brak_kilo, edt_shrup_soni,
     * txt_xaqiqiy_qolgan_shrup or txt_karobka_norma opens a dialog that writes back into it.
     * edt_raqam_miqdori is not bound from the screen layout in onCreate. Each keypad dialog points
     * it at its own number display when it opens, so it always refers to the display of the keypad
     * opened last.
     */
    TextView txt_stanok_qoldiq, txt_brak_kilo, txt_qolgan_shrup, txt_shrup, txt_karobka_nomi, txt_karobka_norma,
            txt_jami_hajmi, edt_shrup_soni, edt_raqam_miqdori, txt_xaqiqiy_qolgan_shrup, txt_operator;
    /**
     * Built in onCreate with the pattern "#.###": at most three fraction digits, no grouping, and
     * trailing zeros dropped, so 3.0 prints as "3". DecimalFormat uses the default locale's
     * decimal separator, which is why every formatted value has its commas turned into points
     * before it is shown or parsed again.
     */
    DecimalFormat formatter;
    Activity shu_context;
    private SwipeBackController swipeBackController;
    /**
     * Backing lists for the screw, norm and box pickers, in that order. Each is cleared in its
     * task's onPreExecute and refilled in onPostExecute, both of which run on the UI thread. The
     * worker thread only writes the task's own olingan_list, and the copy into these lists happens
     * after the worker has finished.
     */
    final ArrayList<Sim_list> sim_lists = new ArrayList<>();
    final ArrayList<Sim_list> norma_lists = new ArrayList<>();
    final ArrayList<Sim_list> kraska_list = new ArrayList<>();
    /**
     * The whole row of the chosen box; Saqlash_jonat reads the box id from it. It is set to null
     * when a new screw is picked and set again only when a box is picked from the Karobka_olish
     * list.
     */
    Sim_list tanlangan_karobka = null;
    /**
     * Holds "1", "2" or "3" once a shift button has been tapped. The empty string means no shift
     * has been chosen yet, and saving is refused in that state.
     */
    String qaysi_smena = "";
    /**
     * Empty until a screw is picked from the Shrup_olish list. The box, norm, count, defect and
     * leftover taps test this first, and while it is empty they shake the screw card and show a
     * snackbar instead of opening anything. Its value is also sent as sorov_izox when the box and
     * norm lists are requested.
     */
    String tanlangan_shrup_id = "";
    String tanlangan_shrup_nomi = "";
    String tanlangan_karobka_id = "";
    String tanlangan_karobka_nomi = "";
    String tanlangan_norma_id = "";
    /**
     * The id and value of the chosen norm. Both are filled by the Sim_olish picker and cleared
     * whenever a new screw or box is chosen. They go into the saved record exactly as received
     * from the picked row.
     */
    String tanlangan_norma_miqdori = "";
    /**
     * The chosen screw's stock as text, with spaces removed and a point as the decimal separator,
     * copied from the picked row. It is "" before any pick. Hisoblash and the defect dialog
     * replace "" with "0" in this field itself, so later reads, including the save request, may
     * see "0" instead of "".
     */
    String stanok_qoldiq = "";
    /**
     * The remainder in kilograms. It is written by Hisoblash and by the defect dialog's OK
     * handler, and both use the same formula: stock minus packed weight minus defect.
     */
    double umumiy_qoldiq = 0;
    /**
     * The actual leftover typed in its keypad dialog, stored with points as the decimal separator
     * but without formatting. It stays "" if that dialog is never confirmed, and is sent in the
     * save request in that form.
     */
    String xaq_qoldiq = "";
    String norma_qoshimcha = "";
    String tanlangan_operator_id = "";
    String tanlangan_operator_fio = "";
    /**
     * user_id and user_fio are reloaded from shared preferences in onResume. Every server request
     * and the local history row use them.
     */
    String user_id = "";
    String user_fio = "";

    /**
     * Gives SwipeBackController the first look at each touch. When processEvent returns true, the
     * event counts as consumed and is not dispatched to the views, so a swipe is not also
     * delivered to whatever lies under the finger.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Binds the views and wires all the listeners; no data is loaded here. The operator list is
     * read from the local database, and the three server lists are fetched only when their fields
     * are tapped. The user fields stay empty until onResume runs, which happens before the first
     * tap can be handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qadoqlash_mahsulot);
        shu_context = this;
        formatter = new DecimalFormat("#.###");
        // Created here, before any touch can reach dispatchTouchEvent, which calls it without a
        // null check.
        swipeBackController = new SwipeBackController(this);

        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
        btn_operator = (CardView) findViewById(R.id.btn_operator);
        btn_karobka = (CardView) findViewById(R.id.btn_karobka);
        txt_karobka_nomi = (TextView) findViewById(R.id.txt_karobka_nomi);
        txt_karobka_norma = (TextView) findViewById(R.id.txt_karobka_norma);
        txt_xaqiqiy_qolgan_shrup = (TextView) findViewById(R.id.txt_xaqiqiy_qolgan_shrup);
        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);
        txt_shrup = (TextView) findViewById(R.id.txt_shrup);
        txt_stanok_qoldiq = (TextView) findViewById(R.id.txt_stanok_qoldiq);
        btn_shrup = (CardView) findViewById(R.id.btn_shrup);
        edt_shrup_soni = (TextView) findViewById(R.id.edt_shrup_soni);
        txt_operator = (TextView) findViewById(R.id.txt_operator);
        txt_jami_hajmi = (TextView) findViewById(R.id.txt_jami_hajmi);
        txt_qolgan_shrup = (TextView) findViewById(R.id.txt_qolgan_shrup);
        txt_brak_kilo = (TextView) findViewById(R.id.txt_brak_kilo);
        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The three shift buttons behave as a radio group. Each one sets its own background to the
        // selected drawable, resets the other two to their plain drawables, and stores its number
        // in qaysi_smena. Tapping the button that is already selected sets the same values again.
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

        // Builds a fresh operator picker on every tap, from the local table Splash.tb_operator
        // rather than from the server. Tapping a row fills txt_operator and both operator fields,
        // then closes the dialog. Closing the dialog with its back image leaves the previous
        // choice unchanged.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                final ListView gridView = (ListView) dialog.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                // Only operators whose liniya_id is '10' are listed. The query is fixed text, so
                // nothing the user types reaches it; the search box below filters the adapter
                // instead.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '10'";
                // Every local database use in this class sits between a Splash.Mal_ulanish call
                // and a Splash.Mal_uzish call, and the cursor here is closed before Mal_uzish
                // runs.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // getData may return null or an empty cursor, and both leave the list empty.
                // moveToFirst is needed before the do-while because the loop body reads the
                // current row before it advances to the next one.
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
                // The adapter was attached while the list was still empty, so it has to be told
                // that rows were added before the dialog shows them.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The row is read through adapter.getItem(i), the same source the list
                        // view displays, rather than from pressroyh_lists.get(i).
                        if (adapter.getCount() > 0 && i >= 0) {
                            Press_royh_list list = (Press_royh_list) adapter.getItem(i);
                            txt_operator.setText(list.getNomi());
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });

                final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                // Enter on the search box only hides the keyboard. Returning true marks the key as
                // handled, so it goes no further.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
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
                        // Filtering is skipped when the last character typed is a space, and the
                        // text is trimmed before it is filtered. Typing "ab" filters on "ab", the
                        // space that follows does nothing, and typing "c" then filters on "ab c".
                        // Clearing the box filters on "" and shows every row again.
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

        // Defect weight entry. It needs only a chosen screw, because the result is computed
        // against the screw's stock and the packed weight already on screen. Box and norm are not
        // required here.
        txt_brak_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                // The gate only shakes the screw card, shows a snackbar and, where the device has
                // a vibrator, vibrates for 50 ms. Each of these steps sits in its own try so a
                // failure in one does not skip the others.
                if (tanlangan_shrup_id == null || tanlangan_shrup_id.equals("")) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v.hasVibrator())
                            v.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(animShake);
                        // btn_ortga here is the activity's back image, used as the snackbar
                        // anchor. The dialog branch below declares its own local btn_ortga, which
                        // shadows this field only inside that branch.
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шуруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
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

                    final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    // Points the shared display field at this dialog's display, so that Toldirish,
                    // the point key and backspace all write into this dialog.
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
                    final Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                    Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                    Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);
                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Брак шуруп (кг)");
                    // The keypad starts from the current defect text, with spaces removed and
                    // commas turned into points. Pressing OK without typing anything therefore
                    // keeps the old value.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(txt_brak_kilo.getText().toString().replace(" ", "").replace(",", ".")));

                    btn_0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("0");
                        }
                    });
                    btn_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("1");
                        }
                    });
                    btn_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("2");
                        }
                    });
                    btn_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("3");
                        }
                    });
                    btn_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("4");
                        }
                    });
                    btn_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("5");
                        }
                    });
                    btn_6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("6");
                        }
                    });
                    btn_7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("7");
                        }
                    });
                    btn_8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("8");
                        }
                    });
                    btn_9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("9");
                        }
                    });
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Adds a point only if the text has none yet: "12" becomes "12.",
                                // while "12.5" is left alone.
                                if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });

                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Empty input counts as 0. Each parse that fails is handed to
                                // Splash.XATOLIK_YOZISH and leaves that value at 0, so the handler
                                // carries on instead of stopping.
                                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (soni_ra.equals("")) {
                                    soni_ra = "0";
                                }
                                double qoldiq = 0;
                                double bbrak = 0;
                                try {
                                    bbrak = Double.parseDouble(soni_ra.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                                // Writes "0" into the shared stock field itself, not just into a
                                // local copy.
                                if (stanok_qoldiq.equals("")) {
                                    stanok_qoldiq = "0";
                                }
                                try {
                                    qoldiq = Double.parseDouble(stanok_qoldiq.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                                // The packed weight is read from its on-screen text. It therefore
                                // reflects the last Hisoblash run and is not recomputed here from
                                // norm and count.
                                String shrup_so = txt_jami_hajmi.getText().toString().replace(" ", "").replace(",", ".");
                                double soni = 0;
                                if (!shrup_so.equals("")) {
                                    try {
                                        soni = Double.parseDouble(shrup_so.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception er) {
                                        Splash.XATOLIK_YOZISH(er, shu_context);
                                    }
                                }
                                // This is the same formula Hisoblash uses. With stock 600, packed
                                // weight 500 and defect 3, the remainder is 600 − 500 − 3 = 97. A
                                // defect larger than what is left gives a negative remainder,
                                // which is shown as it is.
                                umumiy_qoldiq = qoldiq - soni - bbrak;
                                // Both values pass through formatter first, so at most three
                                // fraction digits are kept: a defect typed as 2.12345 is stored
                                // and shown as 2.123, and 3.0 as 3.
                                txt_brak_kilo.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(bbrak).replace(" ", "").replace(",", ".")));
                                txt_qolgan_shrup.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(umumiy_qoldiq).replace(" ", "").replace(",", ".")));
                                dialog.dismiss();
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });

                    // Backspace drops the last character of the display. If one character or none
                    // is left, the display becomes "0". For example, "12.5" becomes "12." and "7"
                    // becomes "0".
                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }
        });

        // The screw list has no precondition. Every tap starts a new Shrup_olish, which empties
        // sim_lists. The current screw selection stays in place until a row in the new list is
        // picked.
        btn_shrup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Shrup_olish shrup_olish = new Shrup_olish(shu_context);
                    // From API 11 onward, AsyncTask.execute runs tasks one at a time on a serial
                    // executor. THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
                    // in the app instead of waiting in line behind them.
                    if (android.os.Build.VERSION.SDK_INT >= 11) {
                        shrup_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        shrup_olish.execute();
                    }
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        // The box list is requested for the chosen screw, so the tap is refused until a screw
        // exists.
        btn_karobka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tanlangan_shrup_id == null || tanlangan_shrup_id.equals("")) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v.hasVibrator())
                            v.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шуруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    try {
                        Karobka_olish shrup_olish = new Karobka_olish(shu_context);
                        if (android.os.Build.VERSION.SDK_INT >= 11) {
                            shrup_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            shrup_olish.execute();
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
            }
        });

        // Box count entry. It needs a screw, a box and a norm that is not zero, because Hisoblash
        // only uses the count multiplied by the norm.
        edt_shrup_soni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                if (tanlangan_shrup_id == null || tanlangan_shrup_id.equals("")) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v.hasVibrator())
                            v.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шуруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (tanlangan_karobka_id == null || tanlangan_karobka_id.equals("")) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v.hasVibrator())
                            v.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_karobka.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос каробка танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    // At this point the norm text holds "0", set by a screw or box pick, or the
                    // raw value of the norm picked after that.
                    String karobka_norma = txt_karobka_norma.getText().toString().trim();
                    // Any text made only of zeros, points, commas and spaces, such as "0.00", is
                    // rejected.
                    if (karobka_norma.matches("[0., ]*")) {
                        try {
                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (v.hasVibrator())
                                v.vibrate(50);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, shu_context);
                        }
                        try {
                            Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            txt_karobka_norma.startAnimation(animShake);
                            Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос каробка нормасини киритинг!", Snackbar.LENGTH_SHORT);
                            snackbar1.show();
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

                        final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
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
                        final Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                        Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);
                        // The count is in whole boxes: the point key is hidden and is given no
                        // listener here. INVISIBLE keeps the key's space, unlike GONE, so the
                        // keypad grid stays in place.
                        btn_nuqta.setVisibility(View.INVISIBLE);
                        TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                        txt_oyna_nomi.setText("Каробка сони (шт)");
                        // Prefilled from the current count, so reopening the dialog and pressing
                        // OK keeps the existing count.
                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(edt_shrup_soni.getText().toString().replace(" ", "").replace(",", ".")));

                        btn_0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toldirish("0");
                            }
                        });
                        btn_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toldirish("1");
                            }
                        });
                        btn_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toldirish("2");
                            }
                        });
                        btn_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toldirish("3");
                            }
                        });
                        btn_4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toldirish("4");
                            }
                        });
                        btn_5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toldirish("5");
                            }
                        });
                        btn_6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toldirish("6");
                            }
                        });
                        btn_7.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toldirish("7");
                            }
                        });
                        btn_8.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toldirish("8");
                            }
                        });
                        btn_9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toldirish("9");
                            }
                        });

                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                try {
                                    edt_shrup_soni.setText(Decimal_formatter.getDecimalFormattedString(soni_ra));
                                    // The dialog stays open if Hisoblash fails while writing its
                                    // results, so the user can retry. The count text has already
                                    // been updated by then in either case.
                                    if (Hisoblash()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, shu_context);
                                }
                            }
                        });

                        btn_x.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }
            }
        });

        // Қолдиқ хақиқий
        txt_xaqiqiy_qolgan_shrup.setOnClickListener(new View.OnClickListener() {
            // Actual leftover entry, gated on both screw and box. Its OK handler only stores and
            // shows the value. It does not call Hisoblash or change the computed remainder.
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                if (tanlangan_shrup_id == null || tanlangan_shrup_id.equals("")) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v.hasVibrator())
                            v.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шуруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (tanlangan_karobka_id == null || tanlangan_karobka_id.equals("")) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v.hasVibrator())
                            v.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_karobka.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос каробка танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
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

                    final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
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
                    final Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                    Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                    Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);
                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Каробка сони (шт)");
                    // Prefilled from the current leftover text. Unlike the count dialog, this
                    // keypad keeps its point key active.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(txt_xaqiqiy_qolgan_shrup.getText().toString().replace(" ", "").replace(",", ".")));

                    btn_0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("0");
                        }
                    });
                    btn_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("1");
                        }
                    });
                    btn_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("2");
                        }
                    });
                    btn_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("3");
                        }
                    });
                    btn_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("4");
                        }
                    });
                    btn_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("5");
                        }
                    });
                    btn_6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("6");
                        }
                    });
                    btn_7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("7");
                        }
                    });
                    btn_8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("8");
                        }
                    });
                    btn_9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toldirish("9");
                        }
                    });
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Spaces and commas are normalised before the point test, so a
                                // display already holding a comma counts as having a point.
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
                        public void onClick(View view) {
                            String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");

                            try {
                                txt_xaqiqiy_qolgan_shrup.setText(Decimal_formatter.getDecimalFormattedString(soni_ra));
                                // Stored with points as the decimal separator but without
                                // formatting. This string, not the displayed text, is what goes
                                // into the save request.
                                xaq_qoldiq = soni_ra;
                                dialog.dismiss();
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });

                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }
        });

        // Choosing a norm needs both a screw and a box. Sim_olish then asks the server for norms,
        // sending the screw id.
        txt_karobka_norma.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                if (tanlangan_shrup_id == null || tanlangan_shrup_id.equals("")) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v.hasVibrator())
                            v.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_shrup.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шуруп танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (tanlangan_karobka_id == null || tanlangan_karobka_id.equals("")) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v.hasVibrator())
                            v.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_karobka.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос каробка танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    try {
                        Sim_olish sim_olish = new Sim_olish(shu_context);
                        if (android.os.Build.VERSION.SDK_INT >= 11) {
                            sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            sim_olish.execute();
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
            }
        });

        // Validates the form and starts the save flow. Screw, box and norm are not tested here
        // directly. A count that is not zero can only be entered after all three have been chosen,
        // and both a screw pick and a box pick clear the count again.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are read from the screen texts as displayed, trimmed, and sent in
                // that form.
                String shrup_soni = edt_shrup_soni.getText().toString().trim();
                String jami_hajm = txt_jami_hajmi.getText().toString().trim();
                String brak_kilo = txt_brak_kilo.getText().toString().trim();

                // Checks run in this order: box count, then operator, then shift. Only the first
                // failing check is reported. The count check compares text: any spelling of zero,
                // such as "0.00", counts as no count.
                if (shrup_soni.matches("[0., ]*")) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v.hasVibrator())
                            v.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        edt_shrup_soni.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шруп миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v.hasVibrator())
                            v.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (qaysi_smena.equals("")) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v.hasVibrator())
                            v.vibrate(50);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(animShake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    try {
                        String jarayon = "Махсулот чиқариш";
                        String bolim = "Қадоқлаш";

                        // Two copies of the same eight-item summary. malumot is plain text with
                        // line breaks; it travels with the save task into the request and the
                        // history row. html_malumot uses pre and br tags with escaped arrows and
                        // goes only to Splash.Saqlash_dialog2. Both take the leftover from the
                        // screen text, not from xaq_qoldiq.
                        String malumot = String.format("Шруп -> %s\nҚолдиғи -> %s кг\nКаробка -> %s\nКаробка сони -> %s шт\nШруп вазни -> %s кг\nҚолган шруп -> %s\nСмена -> %s\nОператор -> %s", tanlangan_shrup_nomi, stanok_qoldiq, tanlangan_karobka_nomi, shrup_soni, jami_hajm, txt_xaqiqiy_qolgan_shrup.getText().toString(), qaysi_smena, tanlangan_operator_fio);
                        String html_malumot = String.format("<pre><strong>Шруп -&gt;</strong> %s<br /><strong>Қолдиғи -&gt;</strong> %s кг<br /><strong>Каробка -&gt;</strong> %s<br /><strong>Каробка сони -&gt;</strong> %s шт<br /><strong>Шруп вазни -&gt;</strong> %s кг<br /><strong>Қолган шруп -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>", tanlangan_shrup_nomi, stanok_qoldiq, tanlangan_karobka_nomi, shrup_soni, jami_hajm, txt_xaqiqiy_qolgan_shrup.getText().toString(), qaysi_smena, tanlangan_operator_fio);
                        // The task captures only the context, the on-screen weight, count and
                        // defect texts, the shift and the summary. Screw, box, norm, stock,
                        // leftover and operator are read from the activity fields later, when the
                        // task runs.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, jami_hajm, shrup_soni, qaysi_smena, malumot, brak_kilo);
                        // The task is not started here. It is passed to Splash.Saqlash_dialog2
                        // together with bolim, user_fio, jarayon and the HTML summary.
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                }
            }
        });
    }

    /**
     * Recomputes the packed weight and the remainder from the norm text, the count text, the stock
     * field and the defect text, then writes both to the screen and to umumiy_qoldiq. Any input
     * that is empty or fails to parse counts as 0. It returns false only when writing the results
     * throws; parse failures still lead to true.
     */
    private boolean Hisoblash() {
        String karobka_norma = txt_karobka_norma.getText().toString().replace(" ", "").replace(",", ".");
        String karobka_soni = edt_shrup_soni.getText().toString().replace(" ", "").replace(",", ".");
        if (karobka_norma.equals("")) {
            karobka_norma = "0";
        }
        if (karobka_soni.equals("")) {
            karobka_soni = "0";
        }
        // Writes "0" into the shared stock field, so after a call made before any screw pick the
        // field is no longer empty.
        if (stanok_qoldiq.equals("")) {
            stanok_qoldiq = "0";
        }
        double soni_karobka = 0;
        double qoldiq = 0;
        // Each parse has its own try, so one bad value becomes 0 without stopping the others from
        // being read.
        try {
            qoldiq = Double.parseDouble(stanok_qoldiq.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
        double norma_karobka = 0;
        try {
            norma_karobka = Double.parseDouble(karobka_norma.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
        try {
            soni_karobka = Double.parseDouble(karobka_soni.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
        // The defect text is checked for "" before cleaning. A value made only of spaces cleans to
        // "" and fails to parse, which leaves the defect at 0.
        String brak_kilo = txt_brak_kilo.getText().toString();
        double brak = 0;
        if (!brak_kilo.equals("")) {
            try {
                brak = Double.parseDouble(brak_kilo.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
        }

        // Example: a norm of 12.5, a count of 40 boxes, stock of 600 and a defect of 3 give a
        // packed weight of 12.5 × 40 = 500 and a remainder of 600 − 500 − 3 = 97. Right after a
        // screw pick the norm is "0" and the count is "", so the packed weight is 0 and the
        // remainder is stock minus defect.
        double qadoqlan_kilo = norma_karobka * soni_karobka;
        double qolgan_kilo = qoldiq - qadoqlan_kilo - brak;
        try {
            txt_jami_hajmi.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(qadoqlan_kilo).replace(" ", "").replace(",", ".")));
            txt_qolgan_shrup.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(qolgan_kilo).replace(" ", "").replace(",", ".")));
            // Set only after both texts have been written, so a failed write leaves the previous
            // remainder in the field.
            umumiy_qoldiq = qolgan_kilo;
            return true;
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
            return false;
        }
    }

    /**
     * Appends one digit to the open keypad's display. A lone "0" is replaced rather than extended,
     * so "0" followed by 5 gives "5", while "12" followed by 3 gives "123". The result passes
     * through Decimal_formatter before it is shown.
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
     * Runs after onCreate and again each time the screen comes back. The user fields are therefore
     * set before any tap can start a request, and they pick up any change to the stored user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            // A new Splash.Check_update is created and executed on every resume.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Fetches the screw list. doInBackground sends one request of type 9_2, whose reply is a
     * request id, then polls for the answer with that id until data arrives, the dialog is
     * cancelled or the connection drops. The result string selects the branch in onPostExecute:
     * "ok" shows the picker, and "inter" or anything else shows a snackbar.
     */
    private class Shrup_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        /**
         * Loop flag shared between the UI thread, which clears it when the progress dialog is
         * cancelled, and the worker thread. volatile makes the worker see that change at its next
         * loop check.
         */
        volatile boolean tugadi = true;
        Context context;
        Prog_dialog dialog2;

        Shrup_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // Cleared on the UI thread; onPostExecute refills it from this task's olingan_list.
                sim_lists.clear();
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog does not cancel the AsyncTask; it only clears
                // tugadi. A download already running finishes first, then the loop stops and the
                // task returns "no", so onPostExecute shows the server snackbar.
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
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
            // values[0] is one of the fixed progress texts that doInBackground publishes.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // user_id is URL-encoded. The request type is 9_2, and sorov_izox is left empty
                // for this list.
                String sorov_url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=9_2&sorov_izox=";
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(sorov_url);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
                // A reply that is null, empty, "no" or "no_c" means no request id was issued.
                // Polling is then skipped and the task returns "no".
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        // Checked before each poll, so a lost connection ends the task with
                        // "inter" instead of polling on.
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
                            String q = "";
                            try {
                                // Each poll sends the same URL, built from the base URL,
                                // q_r_l_c.gt_jvb, q_r_l_c.p_s, the user id and the request id from
                                // the first reply.
                                q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            String qur = "";
                            try {
                                qur = Splash.downloadText(q);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // A null or empty reply, "no" or "no_c" means nothing is ready yet, so the loop
                            // waits and asks again. The reply "0" and the reply "1" only update
                            // the progress text and poll again straight away, with no sleep
                            // between requests. Any other reply is treated as the final data.
                            if (qur != null && !qur.equals("") && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    if (qur.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        // A data reply holds records separated by '^', and each
                                        // record holds fields separated by '~': id, name, stock,
                                        // extra. For "5~A~120.5~2^0^7~B~~1", the first record
                                        // gives (5, A, 120.5, 2), the "0" is skipped, and the
                                        // third record gets stock "0" because its stock field is
                                        // empty. Quotes in names become backticks.
                                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~"));
                                                        // String.split drops trailing empty fields, so a
                                                        // record that ends in empty fields, such as "7~B~~",
                                                        // splits into only two parts. It is skipped entirely
                                                        // rather than padded with zeros.
                                                        if (javob.size() > 3) {
                                                            String id = javob.get(0);
                                                            String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            String qoldiq = javob.get(2);
                                                            String qoshimcha = javob.get(3);
                                                            if (qoldiq.equals("")) {
                                                                qoldiq = "0";
                                                            }
                                                            if (qoshimcha.equals("")) {
                                                                qoshimcha = "0";
                                                            }
                                                            // The stock is kept as received here. Commas are
                                                            // turned into points only when a row is picked.
                                                            olingan_list.add(new Sim_list(id, nomi, qoldiq, qoshimcha));
                                                        }
                                                    }
                                                } catch (Exception er) {
                                                    Splash.XATOLIK_YOZISH(er, context);
                                                }
                                            }
                                            // The first data reply ends the task with "ok" even
                                            // when every record in it was skipped, which leads to
                                            // an empty picker.
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            } else {
                                // An interrupt during this sleep reaches the outer catch and ends
                                // the task with "no".
                                Thread.sleep(500);
                            }
                        }
                    }
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {
                    // Clearing again before addAll means the picker holds only this task's rows,
                    // even if another screw task finished in between.
                    sim_lists.clear();
                    sim_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    final ListView gridView = (ListView) dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Шуруплар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter reads the activity's sim_lists directly, so what it shows is the
                    // list just filled.
                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, sim_lists);
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Picking a screw sets its name, formatted stock and id, and resets
                            // everything that depends on the screw: box, norm and count. The
                            // defect weight and the actual leftover are kept.
                            if (adapter.getCount() > 0 && i >= 0) {
                                Sim_list list = (Sim_list) adapter.getItem(i);
                                txt_shrup.setText(list.getNomi());
                                txt_stanok_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ", "").replace(",", "."))));
                                // The stock kept for arithmetic and saving is the raw value with
                                // spaces removed and commas turned into points, not the formatted
                                // display text.
                                stanok_qoldiq = list.getQoldiq().replace(" ", "").replace(",", ".");
                                tanlangan_shrup_id = list.getId();
                                tanlangan_shrup_nomi = list.getNomi();
                                norma_qoshimcha = list.getQoshimcha();
                                tanlangan_karobka = null;
                                tanlangan_karobka_id = "";
                                tanlangan_karobka_nomi = "";
                                txt_karobka_nomi.setText("");
                                txt_karobka_norma.setText("0");
                                tanlangan_norma_id = "";
                                tanlangan_norma_miqdori = "";
                                edt_shrup_soni.setText("");
                                // Runs after the resets, so the packed weight becomes 0 and the
                                // remainder shows stock minus the kept defect, for example 600 − 3
                                // = 597.
                                Hisoblash();
                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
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
     * Fetches the norms for the chosen screw with request type 9_4, using the same
     * request-then-poll steps as Shrup_olish. The chosen norm's value is what Hisoblash multiplies
     * by the box count.
     */
    private class Sim_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;

        Sim_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared on the UI thread before the worker starts. onPostExecute refills it only
                // when the result is "ok".
                norma_lists.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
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
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // sorov_izox carries tanlangan_shrup_id, read from the activity when the worker
                // builds the URL.
                String sorov_url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=9_4&sorov_izox=" + tanlangan_shrup_id;
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(sorov_url);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
                            String q = "";
                            try {
                                q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            String qur = "";
                            try {
                                qur = Splash.downloadText(q);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // Unlike Shrup_olish, this task does not wait on an empty reply. The
                            // empty reply splits into one empty record, which is skipped, so the
                            // task ends with "ok" and an empty norm list. Only null, "no" and
                            // "no_c" lead to the 500 ms wait.
                            if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    if (qur.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~"));
                                                        // Norm records need three fields: id, name and
                                                        // value. The value has its quotes replaced, commas
                                                        // turned into points and spaces removed, so "12,5"
                                                        // becomes "12.5" and parses in Hisoblash. An empty
                                                        // value becomes "0".
                                                        if (javob.size() > 2) {
                                                            String id = javob.get(0);
                                                            String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            String qoldiq = javob.get(2).replace("'", "`").replace("\"", "`").replace(",", ".").replace(" ", "");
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
                        }
                    }
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                // Rows reach the picker only on "ok". On any other result, norm_lists stays empty
                // from onPreExecute, and the current norm selection is kept.
                if (result.equals("ok")) {
                    norma_lists.clear();
                    norma_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    final ListView gridView = (ListView) dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Нормалар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter reads the activity's norm_lists directly, so the list just
                    // filled is what it shows.
                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, norma_lists);
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                Sim_list list = (Sim_list) adapter.getItem(i);
                                // The norm text is set unformatted so that the zero check in
                                // the count dialog sees the value as received.
                                txt_karobka_norma.setText(list.getQoldiq());
                                tanlangan_norma_id = list.getId();
                                tanlangan_norma_miqdori = list.getQoldiq();
                                // Recomputes with the new norm and the current count. For example,
                                // a count of 40 kept from before and a norm of 12.5 give a packed
                                // weight of 500.
                                Hisoblash();
                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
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
     * Fetches the boxes for the chosen screw with request type 9_3, polling the same way as
     * Sim_olish, which includes ending with "ok" and no rows when the reply is empty.
     */
    private class Karobka_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;

        Karobka_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // Cleared before the request is sent, so the list holds nothing until this task's
                // own rows are copied in.
                kraska_list.clear();
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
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
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String sorov_url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=9_3&sorov_izox=" + tanlangan_shrup_id;
                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(sorov_url);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
                            String q = "";
                            try {
                                q = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            String qur = "";
                            try {
                                qur = Splash.downloadText(q);
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    if (qur.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~"));
                                                        if (javob.size() > 2) {
                                                            String stanok_id = javob.get(0);
                                                            String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            // The third field is kept as the row's value, with
                                                            // quotes replaced, but a box pick does not use it;
                                                            // the norm is chosen separately through Sim_olish.
                                                            String norma = javob.get(2).replace("'", "`").replace("\"", "`");
                                                            olingan_list.add(new Sim_list(stanok_id, stanok_nomi, norma));
                                                        }
                                                    }
                                                } catch (Exception er) {
                                                    Splash.XATOLIK_YOZISH(er, context);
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
                            } else {
                                Thread.sleep(500);
                            }
                        }
                    }
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {
                    kraska_list.clear();
                    // Same copy order as in the other two list tasks: clear, then add this task's
                    // rows, all on the UI thread.
                    kraska_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    final ListView gridView = (ListView) dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Каробкалар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, kraska_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                Sim_list list = (Sim_list) adapter.getItem(i);
                                txt_karobka_nomi.setText(list.getNomi());
                                // Picking a box resets the norm text to "0" and clears the count.
                                // The count dialog refuses a norm of "0", so a norm must be chosen
                                // again for every new box before a count can be entered.
                                txt_karobka_norma.setText("0");
                                tanlangan_norma_id = "";
                                tanlangan_norma_miqdori = "";
                                edt_shrup_soni.setText("");
                                // Runs before the new box fields are set. Hisoblash reads only the
                                // on-screen texts and the stock, so this order does not change its
                                // result. With a norm of "0" and a count of "", the packed weight
                                // becomes 0.
                                Hisoblash();
                                tanlangan_karobka = list;
                                tanlangan_karobka_id = list.getId();
                                tanlangan_karobka_nomi = list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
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
     * Posts the finished record as a single form POST, with no polling. On a usable reply it
     * records the summary through Splash.Doc_saqlandi, stores a history row in the local database
     * and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        String jarayon = "Махсулот чиқариш";
        String bolim = "Қадоқлаш";
        Context context;
        String malumot = "";
        /**
         * The server's reply text on success. It is later written as the vaqti column of the
         * history row.
         */
        String doc_vaqti = "";
        String smena = "";
        String miqdor_kilo = "";
        String karobka_soni = "";
        String brak_kilo = "";

        /**
         * Keeps the on-screen weight, count and defect texts, the shift and the summary as they
         * were when save was pressed.
         */
        Saqlash_jonat(Context context, String jami_hajm, String shrup_soni, String qaysi_smena, String malumot, String brak_kilo) {
            this.context = context;
            miqdor_kilo = jami_hajm;
            karobka_soni = shrup_soni;
            smena = qaysi_smena;
            this.malumot = malumot;
            this.brak_kilo = brak_kilo;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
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
            try {
                // Positional record: "99_2^" followed by twelve values separated by '|', in this
                // order: user, screw, stock, box id, norm id, norm value, count, packed weight,
                // actual leftover, defect, operator, shift. The values are joined as they are, so
                // a value containing '|' would shift every field after it. tanlangan_karobka is
                // set by this point, because saving needs a count that is not zero, and such a
                // count is only entered after a box pick.
                String sorov = "99_2^" + user_id + "|" + tanlangan_shrup_id + "|" + stanok_qoldiq + "|" + tanlangan_karobka.getId() + "|" + tanlangan_norma_id + "|" + tanlangan_norma_miqdori + "|" + karobka_soni + "|" + miqdor_kilo + "|" + xaq_qoldiq + "|" + brak_kilo + "|" + tanlangan_operator_id + "|" + smena;
                try {
                    // The form fields are sent UTF-8 encoded, so the Cyrillic bolim, jarayon and
                    // summary arrive intact.
                    String sorov_url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(sorov_url);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String javob;
                    try {
                        // BasicResponseHandler returns the body for a success status and throws
                        // for any status of 300 or above. That exception is caught below, and the
                        // task then returns "no".
                        javob = httpclient.execute(httppost, responseHandler);
                    } finally {
                        // The connection manager is shut down in finally, so it is released
                        // whether execute returns or throws.
                        httpclient.getConnectionManager().shutdown();
                    }

                    // Any other non-empty reply counts as success and is kept as doc_vaqti.
                    if (javob != null && !javob.equals("") && !javob.equals("no_c") && !javob.equals("no")) {
                        doc_vaqti = javob;
                        return "ok";
                    }
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, context);
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is closed in its own try, so a failure there still lets the
            // result below be handled.
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {
                    // Splash.Doc_saqlandi receives the plain summary before the history row is
                    // written.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);
                    // Id is NULL so the table assigns it. tarix_qoshish receives the remaining
                    // values in the same order as the columns listed after Id, with the server
                    // reply as vaqti.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                    Splash.Mal_uzish();
                    // The application context keeps the toast independent of this activity, which
                    // finishes on the next line.
                    Toast.makeText(Qadoqlash_mahsulot.this.getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // The screen closes only after a good save. A failed save leaves every entered
                    // value in place so the user can retry.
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
