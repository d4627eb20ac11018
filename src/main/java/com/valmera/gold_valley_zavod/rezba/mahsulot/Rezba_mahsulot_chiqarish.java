/*
 * Records one production entry for a machine and posts it to a server. The user first loads the
 * busy machines from the server through Stanok_olish and picks one. They also pick an operator
 * from a local database table and a shift. Two keypad dialogs then take a gross weight and a
 * defect weight in grams. The gross weight becomes a net weight by subtracting the bunker tare and
 * the bunker remainder, and that net weight is checked against the machine remainder plus a
 * per-machine constant. The picked machine, the remainder strings copied from it, the operator and
 * the shift are all held in activity fields. The listeners and both AsyncTasks read these fields,
 * so nothing can be entered or saved until a machine has been chosen. Saving builds Saqlash_jonat,
 * which POSTs a pipe-separated request and, on success, writes a local history row and closes the
 * screen.
 */
package com.valmera.gold_valley_zavod.rezba.mahsulot;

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
import org.apache.http.protocol.HTTP;

/**
 * The fields below are the selection state shared by the click listeners, the keypad dialogs,
 * Toldirish and the two inner AsyncTasks. Stanok_olish fills the machine list, and a tap in its
 * picker sets every machine-derived field at once.
 */
public class Rezba_mahsulot_chiqarish extends AppCompatActivity {
    /**
     * Built in onCreate with pattern "#.###", which gives at most three fraction digits and no
     * grouping. Its output goes through replace(",", ".") before display, because the default
     * locale may use a comma as the decimal separator.
     */
    DecimalFormat formatter;
    /**
     * This activity itself, used as the Context for dialogs, database access, snackbars and
     * Splash.XATOLIK_YOZISH error logging from inner classes and listeners.
     */
    Activity shu_context;
    /**
     * Gets the first look at every touch in dispatchTouchEvent. A touch it consumes never reaches
     * the views.
     */
    private SwipeBackController swipeBackController;
    ImageView btn_ortga;
    FButton btn_saqlash;
    CardView btn_stanok;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    TextView txt_bunker, txt_shrup, txt_stanok_qoldiq, txt_bunker_qoldiq, txt_bunker_vaqti, txt_shrup_gram, txt_stanok,txt_bunker_brutto,txt_bunker_tarasi;
    TextView edt_shrup_soni, txt_jami_hajmi, txt_brak_kilo;
    /**
     * Backing list for the machine-picker adapter. It is cleared in Stanok_olish.onPreExecute and
     * refilled on the UI thread in onPostExecute from the task's own olingan_list, so the adapter
     * never sees a half-filled list.
     */
    final ArrayList<Rezba_band_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Stays null until a machine is tapped in the picker. The gross dialog, the defect dialog and
     * the save button all check it first. Saqlash_jonat reads its ids and remainders on the worker
     * thread when building the request.
     */
    Rezba_band_stanok_list tanlangan_band_stanok = null;

    /**
     * Set together when a row in the operator dialog is tapped. The save button refuses to go on
     * while the id is still empty, and the name only appears in the summary texts.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";
    /**
     * String copies of the chosen machine's remainder, bunker tare and bunker remainder, taken at
     * selection time for the gross-weight check. qaysi_smena holds "1", "2" or "3" from the shift
     * buttons, or stays empty, which blocks saving.
     */
    String stanok_qoldiq = "", bunker_tarasi = "",bunker_qoldiq = "", qaysi_smena = "";
    /**
     * The display of whichever keypad dialog is open. Each dialog reassigns it when it opens, and
     * Toldirish, the point button and the delete button all write to it, so they act on the most
     * recently opened dialog.
     */
    TextView edt_raqam_miqdori;
    CardView btn_operator;
    /**
     * Read from shared preferences on every onResume. It goes into both server requests and into
     * the local history row.
     */
    String user_id = "";
    TextView txt_operator;
    String user_fio = "";

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A gesture claimed by the swipe-back controller is reported as handled, and the normal
        // dispatch to child views is skipped.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rezba_mahsulot_chiqarish);

        // The activity reference is kept once so anonymous listeners and inner tasks can pass it
        // as a Context without qualifying the outer class each time.
        shu_context = Rezba_mahsulot_chiqarish.this;

        swipeBackController = new SwipeBackController(Rezba_mahsulot_chiqarish.this);
        // Example: 12.34567 formats as "12.346", and 1500.0 formats as "1500". DecimalFormat
        // rounds half-even by default.
        formatter = new DecimalFormat("#.###");

        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        txt_brak_kilo = (TextView) findViewById(R.id.txt_brak_kilo);
        btn_stanok = (CardView) findViewById(R.id.btn_stanok);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
        txt_bunker_tarasi = (TextView) findViewById(R.id.txt_bunker_tarasi);

        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);
        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);

        txt_bunker = (TextView) findViewById(R.id.txt_bunker);
        txt_shrup = (TextView) findViewById(R.id.txt_shrup);
        txt_stanok_qoldiq = (TextView) findViewById(R.id.txt_stanok_qoldiq);
        txt_bunker_qoldiq = (TextView) findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker_vaqti = (TextView) findViewById(R.id.txt_bunker_vaqti);
        txt_shrup_gram = (TextView) findViewById(R.id.txt_shrup_gram);
        txt_stanok = (TextView) findViewById(R.id.txt_stanok);

        edt_shrup_soni = (TextView) findViewById(R.id.edt_shrup_soni);
        txt_jami_hajmi = (TextView) findViewById(R.id.txt_jami_hajmi);
        txt_operator = (TextView) findViewById(R.id.txt_operator);
        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_bunker_brutto = (TextView) findViewById(R.id.txt_bunker_brutto);

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three shift buttons act as a radio group. Each one gives itself the selected
        // drawable and resets the other two, so exactly one looks selected once any has been
        // tapped.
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


        // Each tap starts a new Stanok_olish, because an AsyncTask can run only once.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Rezba_mahsulot_chiqarish.Stanok_olish stanok_olish = new Rezba_mahsulot_chiqarish.Stanok_olish(shu_context);
                    // From Honeycomb on, plain execute() runs tasks one after another on a shared
                    // serial executor. Using the thread pool keeps this fetch from waiting behind
                    // another task, such as the update check started with execute() in onResume.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        stanok_olish.execute();
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
            }
        });

        // Opens a searchable list of operators read synchronously from the local operator table.
        // Only rows whose liniya_id is '4' are listed.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                // Feature id 1 is Window.FEATURE_NO_TITLE. It must be requested before
                // setContentView, and the transparent background lets the layout's own shape show.
                // A touch outside does not close the dialog, but the back key does.
                dialog.requestWindowFeature(1);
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

                // The adapter is attached while its list is still empty. Rows are added
                // afterwards, so notifyDataSetChanged further down is what makes them appear.
                ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '4'";
                // The connection is opened before the query and closed only after the cursor has
                // been closed.
                Splash.Mal_ulanish(shu_context);
                Cursor cur = Splash.databaseHelper.getData(sql);

                // The getCount guard keeps the do-while from reading row 0 of an empty cursor. A
                // null cursor or zero rows just leaves the list empty.
                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();
                    do {
                        String Id = cur.getString(0);
                        String nomi = cur.getString(1);
                        pressroyh_lists.add(new Press_royh_list(Id, nomi));
                    } while (cur.moveToNext());
                }
                if (cur != null) {
                    cur.close();
                }
                Splash.Mal_uzish();

                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (adapter.getCount() > 0) {
                            if (position >= 0) {
                                // The row is taken from the adapter, and its id and name are kept
                                // in the fields that the save button and both summaries read.
                                Press_royh_list text = (Press_royh_list) adapter.getItem(position);
                                txt_operator.setText(text.getNomi());
                                tanlangan_operator_id = text.getId();
                                tanlangan_operator_fio = text.getNomi();
                                dialog.dismiss();
                            }
                        }
                    }
                });

                EditText edt_search = (EditText) dialog.findViewById(R.id.edt_search);

                // Pressing Enter in the search box only hides the keyboard, and the key is
                // consumed so it is not typed into the field.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == android.view.KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                        // A change that ends in a space does not refilter. For example, "ali "
                        // leaves the current filter in place, while "ali b" filters on "ali b".
                        // Clearing the box to empty filters on "", and trim removes spaces at the
                        // ends before filtering.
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

        // Opens the keypad for the defect weight in grams. It needs a chosen machine, because it
        // checks the entry against the net weight derived for that machine.
        txt_brak_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
                    // The vibration and the shake-plus-snackbar sit in separate try blocks, so a
                    // device without a working vibrator still gets the visual hint.
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    try {
                        Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(myAnim);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(1);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    // Pointing the shared field at this dialog's display makes Toldirish, the
                    // point button and the delete button below edit this dialog.
                    edt_raqam_miqdori = (TextView) dialog.findViewById(R.id.edt_miqdori);
                    Button btn_bir = (Button) dialog.findViewById(R.id.btn_bir);
                    Button btn_ikki = (Button) dialog.findViewById(R.id.btn_ikki);
                    Button btn_uch = (Button) dialog.findViewById(R.id.btn_uch);
                    Button btn_tort = (Button) dialog.findViewById(R.id.btn_tort);
                    Button btn_besh = (Button) dialog.findViewById(R.id.btn_besh);
                    Button btn_olti = (Button) dialog.findViewById(R.id.btn_olti);
                    Button btn_yetti = (Button) dialog.findViewById(R.id.btn_yetti);
                    Button btn_sakkiz = (Button) dialog.findViewById(R.id.btn_sakkiz);
                    Button btn_toqqiz = (Button) dialog.findViewById(R.id.btn_toqqiz);
                    final Button btn_nol = (Button) dialog.findViewById(R.id.btn_nol);
                    final Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                    Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                    Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);

                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Брак шуруп (грамм)");

                    // The dialog starts from the current defect value, with separators removed and
                    // commas turned into points, so the user edits the stored value rather than
                    // starting over.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(
                            txt_brak_kilo.getText().toString().replace(" ", "").replace(",", ".")));

                    btn_nol.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("0");
                        }
                    });
                    btn_bir.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("1");
                        }
                    });
                    btn_ikki.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("2");
                        }
                    });
                    btn_uch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("3");
                        }
                    });
                    btn_tort.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("4");
                        }
                    });
                    btn_besh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("5");
                        }
                    });
                    btn_olti.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("6");
                        }
                    });
                    btn_yetti.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("7");
                        }
                    });
                    btn_sakkiz.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("8");
                        }
                    });
                    btn_toqqiz.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("9");
                        }
                    });
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // A decimal point is appended only if the text has none yet. For
                                // example, "12" becomes "12." and a second press changes nothing.
                                if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(
                                            String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                                }
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }
                        }
                    });
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // An empty display counts as 0. A value that fails to parse is
                                // logged and also stays 0, and the same applies to the net weight
                                // read next.
                                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (soni_ra.equals("")) {
                                    soni_ra = "0";
                                }

                                double soni = 0, jami = 0;

                                try {
                                    soni = Double.parseDouble(soni_ra.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }
                                try {
                                    jami = Double.parseDouble(txt_jami_hajmi.getText().toString().trim().replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }

                                // The entry is in grams and the net weight is in kilograms, hence
                                // the division by 1000. Example: with a net of 2.5, an entry of
                                // 3000 gives 3 > 2.5 and is rejected, while 2000 gives 2 and is
                                // accepted.
                                if ((soni / 1000) > (jami)) {
                                    Snackbar snackbar = Snackbar
                                            .make(btn_nol, "Киритилган брақ шуруп миқдори жами шурупдан ортиқ!", Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                } else {
                                    // The accepted grams are reformatted through formatter, so
                                    // 1500.0 is shown as "1500". The dialog closes only on this
                                    // branch, and a rejected entry keeps it open for correction.
                                    txt_brak_kilo.setText(Decimal_formatter.getDecimalFormattedString(
                                            formatter.format(soni).replace(" ", "").replace(",", ".")));

                                    dialog.dismiss();
                                }
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }
                        }
                    });
                    // Separators are stripped before the last character is dropped, so the
                    // grouping in a display like "12 345" does not count. It becomes "12345", then
                    // "1234". A text of one character or less resets to "0" instead of becoming
                    // empty.
                    final View.OnClickListener deleteListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                final String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(
                                            raqam.substring(0, raqam.length() - 1)));
                                }
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }
                        }
                    };
                    btn_x.setOnClickListener(deleteListener);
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

        // Opens the keypad for the gross weight. This dialog also computes the net weight that the
        // defect dialog and the save request rely on.
        edt_shrup_soni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    try {
                        Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(myAnim);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(1);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    edt_raqam_miqdori = (TextView) dialog.findViewById(R.id.edt_miqdori);
                    Button btn_bir = (Button) dialog.findViewById(R.id.btn_bir);
                    Button btn_ikki = (Button) dialog.findViewById(R.id.btn_ikki);
                    Button btn_uch = (Button) dialog.findViewById(R.id.btn_uch);
                    Button btn_tort = (Button) dialog.findViewById(R.id.btn_tort);
                    Button btn_besh = (Button) dialog.findViewById(R.id.btn_besh);
                    Button btn_olti = (Button) dialog.findViewById(R.id.btn_olti);
                    Button btn_yetti = (Button) dialog.findViewById(R.id.btn_yetti);
                    Button btn_sakkiz = (Button) dialog.findViewById(R.id.btn_sakkiz);
                    Button btn_toqqiz = (Button) dialog.findViewById(R.id.btn_toqqiz);
                    final Button btn_nol = (Button) dialog.findViewById(R.id.btn_nol);
                    final Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                    Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                    Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);

                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Брутто (кг)");

                    // The dialog starts from the gross weight entered earlier, normalised to point
                    // decimals. Selecting a machine resets it to "0".
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(
                            edt_shrup_soni.getText().toString().replace(" ", "").replace(",", ".")));

                    btn_nol.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("0");
                        }
                    });
                    btn_bir.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("1");
                        }
                    });
                    btn_ikki.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("2");
                        }
                    });
                    btn_uch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("3");
                        }
                    });
                    btn_tort.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("4");
                        }
                    });
                    btn_besh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("5");
                        }
                    });
                    btn_olti.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("6");
                        }
                    });
                    btn_yetti.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("7");
                        }
                    });
                    btn_sakkiz.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("8");
                        }
                    });
                    btn_toqqiz.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toldirish("9");
                        }
                    });
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The text is normalised before the check, so a comma counts as an
                                // existing decimal point and is not doubled by a second separator.
                                if (!edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".").contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(
                                            String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".")));
                                }
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }
                        }
                    });
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The constant comes from field 11 of the server record, which
                            // Stanok_olish sets to "0" when that field is missing. An empty value
                            // here is also treated as "0" further down.
                            String qoshimcha = tanlangan_band_stanok.getKonstanta().replace(" ", "").replace(",", ".");
                            String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                            double shu_tara = 0;

                            //edt_raqam_miqdori - Брутто
                            //tanlangan_band_stanok.getBunker_ostatka() - Бункер қолдиғи
                            //bunker_tarasi - Бункер тараси
                            //stanok_qoldiq - Станоқ қолдиғи

                            if (!bunker_tarasi.equals("")) {
                                try {
                                    shu_tara = Double.parseDouble(bunker_tarasi.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }
                            }

                            if (qoshimcha.equals("")) {
                                qoshimcha = "0";
                            }
                            double konstanta = 0;
                            try {
                                konstanta = Double.parseDouble(qoshimcha.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }

                            double soni = 0;
                            if (!soni_ra.equals("")) {
                                try {
                                    soni = Double.parseDouble(soni_ra.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }
                            }
                            double shu_bunker = 0;
                            if (!bunker_qoldiq.equals("")) {
                                try {
                                    shu_bunker = Double.parseDouble(bunker_qoldiq.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, shu_context);
                                }
                            }

                            // The field itself is rewritten to "0" when empty, so later dialogs
                            // see the normalised value.
                            if (stanok_qoldiq.equals("")) {
                                stanok_qoldiq = "0";
                            }
                            double stanok_qoldiq_s = 0;
                            try {
                                stanok_qoldiq_s = Double.parseDouble(stanok_qoldiq.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }

                            // Net = gross − tare − bunker remainder, and limit = machine remainder
                            // + constant. Example: gross 50, tare 5, bunker 10 gives a net of 35.
                            // With a machine remainder of 30 and a constant of 10 the limit is 40,
                            // so 35 is accepted. A gross of 60 (net 45) is over the limit, and a
                            // gross of 15 (net 0) is rejected as non-positive.
                            double bunkerga_qoldiq = soni - shu_tara - shu_bunker;
                            double stanok_limit = stanok_qoldiq_s + konstanta;

                            try {
                                // The over-limit check runs first, so a value failing both checks
                                // shows the over-limit message. The non-positive message includes
                                // the computed net so the user can see by how much the entry fell
                                // short.
                                if (stanok_limit < bunkerga_qoldiq) {
                                    Snackbar snackbar = Snackbar
                                            .make(btn_nol, "Киритилган шуруп миқдори станок қолдиғидан ортиқ!", Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                } else if (bunkerga_qoldiq <= 0) {
                                    Snackbar snackbar = Snackbar
                                            .make(btn_nol, "Киритилган шуруп миқдори нотўғри! Вазни = " + (bunkerga_qoldiq), Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                } else {
                                    // The gross field keeps the text as typed, and the net field
                                    // gets the computed value via formatter. The net field is what
                                    // the defect check compares against and what the save request
                                    // sends as the net weight.
                                    edt_shrup_soni.setText(Decimal_formatter.getDecimalFormattedString(
                                            soni_ra));
                                    txt_jami_hajmi.setText(Decimal_formatter.getDecimalFormattedString(
                                            formatter.format(bunkerga_qoldiq).replace(" ", "").replace(",", ".")));
                                    dialog.dismiss();
                                }
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }
                        }
                    });
                    final View.OnClickListener deleteListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                final String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(
                                            raqam.substring(0, raqam.length() - 1)));
                                }
                            } catch (Exception ex) {
                                Splash.XATOLIK_YOZISH(ex, shu_context);
                            }
                        }
                    };
                    btn_x.setOnClickListener(deleteListener);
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

        // Validation runs in a fixed order: machine chosen, bunker present on that machine,
        // operator chosen, non-zero gross, shift chosen. Only the first failure is reported, by a
        // vibration, a shake of the related control and a snackbar.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These three values are read as displayed text and passed unchanged into the
                // request and the summaries.
                String shrup_soni = edt_shrup_soni.getText().toString().trim();
                String jami_hajm = txt_jami_hajmi.getText().toString().trim();
                String brak_kilo = txt_brak_kilo.getText().toString().trim();

                if (tanlangan_band_stanok == null) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v.hasVibrator()) {
                            v.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    try {
                        Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(myAnim);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else if (tanlangan_band_stanok.getBunker_id().equals("")) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v.hasVibrator()) {
                            v.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    try {
                        Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(myAnim);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Станоқда бункер ўрнатилмаган!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v.hasVibrator()) {
                            v.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    try {
                        Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(myAnim);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else if (shrup_soni.matches("[0., ]*")) {
                    try {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v.hasVibrator()) {
                            v.vibrate(50);
                        }
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    try {
                        Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        edt_shrup_soni.startAnimation(myAnim);
                        Snackbar snackbar = Snackbar
                                .make(btn_ortga, "Илтимос шруп миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                } else {
                    if (qaysi_smena.equals("")) {
                        try {
                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (v.hasVibrator()) {
                                v.vibrate(50);
                            }
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, shu_context);
                        }
                        try {
                            Animation myAnim = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            btn_smena.startAnimation(myAnim);
                            Snackbar snackbar = Snackbar
                                    .make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, shu_context);
                        }
                    } else {
                        try {
                            String jarayon = "Махсулот чиқариш";
                            String bolim = "Резба";
                            // The plain-text summary travels with the request as the malumot form
                            // field and becomes the history row's text after a successful save.
                            // The remainder and tare values come from the machine record as it was
                            // when it was picked.
                            String malumot = String.format("Станок -> %s\n" +
                                            "Шруп -> %s\n" +
                                            "Станок Қолдиғи -> %s кг" +
                                            "\n" +
                                            "Бункер -> %s\n" +
                                            "Бункер Қолдиғи -> %s кг" +
                                            "\n" +
                                            "Бункер тараси -> %s кг" +
                                            "\n" +
                                            "Нетто -> %s кг" +
                                            "\n" +
                                            "Брак Шруп -> %s грамм" +
                                            "\n" +
                                            "Смена -> %s" +
                                            "\n" +
                                            "Оператор -> %s",
                                    tanlangan_band_stanok.getStanok_nomi(),
                                    tanlangan_band_stanok.getShrup_nomi(),
                                    tanlangan_band_stanok.getStanok_qoldiq(),
                                    tanlangan_band_stanok.getBunker_nomi(),
                                    tanlangan_band_stanok.getBunker_ostatka(),
                                    tanlangan_band_stanok.getBunker_tarasi(),
                                    jami_hajm,
                                    brak_kilo,
                                    qaysi_smena,
                                    tanlangan_operator_fio
                            );

                            // This HTML version is handed only to the confirmation dialog. "-&gt;"
                            // is the escaped arrow so the markup stays valid.
                            String html_malumot = String.format("<pre>" +
                                            "<strong>Станок -&gt;</strong> %s" +
                                            "<br />" +
                                            "<strong>Бункер -&gt;</strong> %s" +
                                            "<br />" +
                                            "<strong>Брутто -&gt;</strong> %s кг" +
                                            "<br />" +
                                            "<strong>Нетто -&gt;</strong> %s кг" +
                                            "<br />" +
                                            "<strong>Брак Шруп -&gt;</strong> %s грамм" +
                                            "<br />" +
                                            "<strong>Смена -&gt;</strong> %s" +
                                            "<br />" +
                                            "<strong>Оператор -&gt;</strong> %s" +
                                            "</pre>",
                                    tanlangan_band_stanok.getStanok_nomi(),
                                    tanlangan_band_stanok.getBunker_nomi(),
                                    shrup_soni,
                                    jami_hajm,
                                    brak_kilo,
                                    qaysi_smena,
                                    tanlangan_operator_fio
                            );

                            // The task is built here with the current display values, then handed
                            // with the HTML summary to Splash.Saqlash_dialog2. This file does not
                            // start the task itself.
                            Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, shrup_soni, jami_hajm, brak_kilo, malumot);
                            Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                        } catch (Exception ex) {
                            Splash.XATOLIK_YOZISH(ex, shu_context);
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends one digit to the open keypad's display. A lone "0" is replaced rather than extended,
     * so pressing 5 on "0" gives "5", not "05", and "12" followed by 3 gives "123". Separators are
     * stripped before the text is reformatted.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) {
                eski = "";
            }
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam)
                    .replace(" ", "").replace(",", ".")));
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, shu_context);
        }
    }

    /**
     * The user id and name are reloaded on every resume, so a change made on another screen is
     * picked up before the next request. An update check is also started each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            Splash.Check_update c_u = new Splash.Check_update(shu_context);
            c_u.execute();
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, shu_context);
        }
    }

    /**
     * Fetches the busy machines through a two-step server exchange. A first request returns a
     * request id, and a second endpoint is then polled with that id until it returns a result. The
     * progress dialog can be cancelled, which clears tugadi and ends the loop with "no". The
     * result string "ok", "inter" or "no" decides what onPostExecute shows.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Filled only by the worker thread and handed to stanok_list on the UI thread once the
         * task finishes.
         */
        final ArrayList<Rezba_band_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        /**
         * Written by the progress dialog's cancel listener on the UI thread and read by the
         * polling loop on the worker, so it is volatile to make the cancel visible to the loop.
         */
        volatile boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The list is cleared on the UI thread; the worker parses into olingan_list. The
                // adapter receives it only in onPostExecute, after the fill is done.
                stanok_list.clear();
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
            // Runs on the UI thread for each publishProgress call and replaces the progress
            // dialog's text with the newest status.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The first request carries the URL-encoded user id, the request type 3_3 and an
                // empty sorov_izox parameter.
                String sorov_com_text = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" +
                        Splash.encodeUrlParam(user_id) + "&sorov_turi=3_3" +
                        "&sorov_izox=";
                String sorov_id;
                try {
                    sorov_id = Splash.downloadText(sorov_com_text);
                } catch (Exception ex) {
                    sorov_id = "";
                    Splash.XATOLIK_YOZISH(ex, context);
                }

                // An empty or null answer, "no_c" or "no" ends the task with "no". A download that
                // throws counts as an empty answer.
                if (sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                    // Each pass checks the cancel flag first, then connectivity, so a lost
                    // connection ends the task with "inter" before the next poll.
                    while (true) {
                        if (tugadi) {
                            if (!Splash.isOnline(context)) {
                                tugadi = false;
                                return "inter";
                            } else {
                                String sorov_com_text_get = "";
                                try {
                                    // The poll URL carries both the user id and the request id
                                    // returned by the first call, each URL-encoded.
                                    sorov_com_text_get = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" +
                                            Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, context);
                                }
                                String javob_xml = "";
                                try {
                                    javob_xml = Splash.downloadText(sorov_com_text_get);
                                } catch (Exception ex) {
                                    javob_xml = null;
                                    Splash.XATOLIK_YOZISH(ex, context);
                                }

                                // A null answer (the download threw), "no" or "no_c" means the
                                // result is not ready yet, so the loop waits 500 ms and polls
                                // again. An interrupted sleep ends the task with "no".
                                if (javob_xml == null || javob_xml.equals("no") || javob_xml.equals("no_c")) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (Exception ex) {
                                        Splash.XATOLIK_YOZISH(ex, context);
                                        return "no";
                                    }
                                } else {
                                    try {
                                        // Answers "0" and "1" are status codes. They only change
                                        // the progress text, and the next poll follows straight
                                        // away without the 500 ms pause.
                                        if (javob_xml.equals("0")) {
                                            publishProgress("Сервер қабул қиляпти...");
                                        } else if (javob_xml.equals("1")) {
                                            publishProgress("Сервердан маълумот келмоқда...");
                                        } else {
                                            // Any other answer is treated as the result. Records
                                            // are separated by '^' and fields by '~'. An empty
                                            // answer also lands here.
                                            List<String> Split_asosiy = Arrays.asList(javob_xml.split("\\^"));
                                            if (Split_asosiy.size() > 0) {
                                                for (int i = 0; i < Split_asosiy.size(); i++) {
                                                    // The label lets break below1 leave the try block
                                                    // for just this record, so the for loop continues
                                                    // with the next record.
                                                    below1:
                                                    try {
                                                        String qiy = Split_asosiy.get(i);
                                                        // Empty records and records equal to "0" are
                                                        // skipped. For example, "a^0^b" yields only the
                                                        // records "a" and "b".
                                                        if (qiy.equals("") || qiy.equals("0")) {
                                                            break below1;
                                                        }

                                                        List<String> javob = Arrays.asList(qiy.split("~"));

                                                        // A record needs at least 11 '~' fields, indices 0
                                                        // to 10. Shorter records are dropped without a log.
                                                        // Field order is machine id, name, remainder, screw
                                                        // id, name, grams, bunker id, name, remainder, tare,
                                                        // time, and an optional constant.
                                                        if (javob.size() > 10) {
                                                            String stanok_id = javob.get(0);
                                                            String stanok_nomi = javob.get(1);
                                                            // Single and double quotes in the names are turned
                                                            // into backticks.
                                                            stanok_nomi = stanok_nomi.replace("'", "`");
                                                            stanok_nomi = stanok_nomi.replace("\"", "`");
                                                            String stanok_kilosi = javob.get(2);
                                                            String shrup_id = javob.get(3);
                                                            String shrup_nomi = javob.get(4);
                                                            shrup_nomi = shrup_nomi.replace("'", "`");
                                                            shrup_nomi = shrup_nomi.replace("\"", "`");
                                                            // Numeric fields lose their spaces and have commas
                                                            // turned into points. For example, "1 234,5" becomes
                                                            // "1234.5". The machine remainder in field 2 is kept
                                                            // raw here and normalised when the machine is
                                                            // picked.
                                                            String shrup_gram = javob.get(5).replace(" ", "").replace(",", ".");
                                                            String bunker_id = javob.get(6);
                                                            String bunker_nomi = javob.get(7);
                                                            bunker_nomi = bunker_nomi.replace("'", "`");
                                                            bunker_nomi = bunker_nomi.replace("\"", "`");
                                                            String bunker_ostatka = javob.get(8).replace(" ", "").replace(",", ".");
                                                            String bunker_tarasi = javob.get(9).replace(" ", "").replace(",", ".");
                                                            String bunker_vaqti = javob.get(10);

                                                            // With exactly 11 fields, get(11) throws, the
                                                            // exception is logged and the constant stays "0".
                                                            // With 12 or more fields, field 11 is used.
                                                            String konstanta = "0";

                                                            try {
                                                                konstanta = javob.get(11);
                                                            } catch (Exception ex) {
                                                                Splash.XATOLIK_YOZISH(ex, context);
                                                            }

                                                            try {
                                                                // Empty grams, bunker remainder or tare become "0",
                                                                // so later parsing and display start from a number.
                                                                if (shrup_gram.equals("")) {
                                                                    shrup_gram = "0";
                                                                }

                                                                if (bunker_ostatka.equals("")) {
                                                                    bunker_ostatka = "0";
                                                                }

                                                                if (bunker_tarasi.equals("")) {
                                                                    bunker_tarasi = "0";
                                                                }

                                                                olingan_list.add(new Rezba_band_stanok_list(stanok_id,
                                                                        stanok_nomi,
                                                                        stanok_kilosi,
                                                                        shrup_id,
                                                                        shrup_nomi,
                                                                        shrup_gram,
                                                                        bunker_id,
                                                                        bunker_nomi,
                                                                        bunker_ostatka,
                                                                        bunker_tarasi,
                                                                        bunker_vaqti,
                                                                        konstanta));
                                                            } catch (Exception ex) {
                                                                Splash.XATOLIK_YOZISH(ex, context);
                                                            }
                                                        }
                                                    } catch (Exception ex) {
                                                        Splash.XATOLIK_YOZISH(ex, context);
                                                    }
                                                }
                                                // "ok" is returned once every record has been tried,
                                                // even if none was accepted. In that case the picker
                                                // opens with an empty grid.
                                                return "ok";
                                            } else {
                                                tugadi = false;
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Splash.XATOLIK_YOZISH(ex, context);
                                    }
                                }
                            }
                        } else {
                            return "no";
                        }
                    }
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
                return "no";
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is dismissed before the result is examined, so it closes on
                // every outcome.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, shu_context);
            }

            try {
                if (result.equals("ok")) {
                    // The worker's list is copied into the shared list here on the UI thread, and
                    // the grid adapter is then built over it.
                    stanok_list.clear();
                    stanok_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(1);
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

                    final Rezba_band_stanok_adapter adapter = new Rezba_band_stanok_adapter(shu_context, R.layout.item_stanok_bosh, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    // Picking a machine fills the labels and copies its values
                                    // into the activity fields that the gross dialog reads.
                                    Rezba_band_stanok_list text = (Rezba_band_stanok_list) adapter.getItem(position);
                                    txt_stanok.setText(text.getStanok_nomi());
                                    txt_shrup.setText(text.getShrup_nomi());
                                    txt_shrup_gram.setText(Decimal_formatter.getDecimalFormattedString(text.getShrup_gram()));
                                    txt_bunker.setText(text.getBunker_nomi());

                                    String shu_bunker = text.getBunker_ostatka().replace(" ", "").replace(",", ".");
                                    String shu_tara = text.getBunker_tarasi().replace(" ", "").replace(",", ".");
                                    if (shu_bunker.equals("")) {
                                        shu_bunker = "0";
                                    }
                                    if (shu_tara.equals("")) {
                                        shu_tara = "0";
                                    }

                                    double bunker_qoldiq_doub = 0;
                                    double bunker_tarasi_doub = 0;
                                    try {
                                        bunker_qoldiq_doub = Double.parseDouble(shu_bunker.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception ex) {
                                        Splash.XATOLIK_YOZISH(ex, shu_context);
                                    }
                                    try {
                                        bunker_tarasi_doub = Double.parseDouble(shu_tara.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception ex) {
                                        Splash.XATOLIK_YOZISH(ex, shu_context);
                                    }

                                    txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(text.getBunker_ostatka()
                                            .replace(" ", "").replace(",", "."))));

                                    // The brutto label is the bunker remainder plus the tare.
                                    // Example: a remainder of 10 and a tare of 5 show "15". A part
                                    // that fails to parse counts as 0.
                                    txt_bunker_brutto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(
                                            formatter.format(bunker_qoldiq_doub + bunker_tarasi_doub).replace(" ", "").replace(",", "."))));

                                    txt_bunker_vaqti.setText(text.getBunker_vaqti());
                                    txt_bunker_tarasi.setText(text.getBunker_tarasi());

                                    // The raw strings are stored, and the gross dialog normalises
                                    // them again before parsing.
                                    bunker_tarasi = text.getBunker_tarasi();
                                    bunker_qoldiq = text.getBunker_ostatka();

                                    tanlangan_band_stanok = text;

                                    // Net, defect and gross are reset to "0" on every pick, so
                                    // weights entered for a previously chosen machine are not
                                    // carried over to this one.
                                    txt_jami_hajmi.setText("0");
                                    txt_brak_kilo.setText("0");

                                    // Normalised and defaulted to "0" here because the gross
                                    // dialog parses it as the machine limit. The label below still
                                    // shows the unnormalised text.
                                    stanok_qoldiq = text.getStanok_qoldiq().replace(" ", "").replace(",", ".");
                                    edt_shrup_soni.setText("0");

                                    if (stanok_qoldiq.equals("")) {
                                        stanok_qoldiq = "0";
                                    }

                                    txt_stanok_qoldiq.setText(String.format("%s ", text.getStanok_qoldiq()));
                                    dialog.dismiss();
                                }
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
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }
    }

    /**
     * Sends the prepared entry to the server as a UTF-8 form POST. A non-empty answer other than
     * "no" or "no_c" counts as success and is kept as the document time. On success it writes a
     * local history row, shows a toast and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        String jarayon = "Махсулот чиқариш";
        String bolim = "Резба";
        /**
         * malumot is the plain-text summary, miqdor the gross text and jami_vazn the net text.
         * brak holds the defect grams as text, and doc_vaqti receives the server's answer.
         */
        String malumot = "", doc_vaqti = "", brak = "", jami_vazn = "", miqdor = "";

        Saqlash_jonat(Context context, String shrup_soni, String jami_hajm, String brak_kilo, String malumot) {
            this.context = context;
            miqdor = shrup_soni;
            jami_vazn = jami_hajm;
            brak = brak_kilo;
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
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // An empty defect counts as 0. An unparseable one is logged and also stays 0.
                if (brak.equals("")) {
                    brak = "0";
                }

                double brak_soni = 0;

                try {
                    brak_soni = Double.parseDouble(brak.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }

                // Grams to kilograms: 1500 becomes 1.5. The double is appended with Java's default
                // formatting, so 1.5 is sent as "1.5" and zero as "0.0".
                brak_soni = (brak_soni / 1000);

                // The request is "33_2^" followed by twelve '|'-separated values: user id, machine
                // id, machine remainder, screw id, screw grams, bunker id, bunker remainder,
                // gross, operator id, net, shift and defect kilograms. The server side reads them
                // by position, so their order matters.
                String sorov = "33_2^" + user_id + "|" +
                        tanlangan_band_stanok.getStanok_id() + "|" +
                        tanlangan_band_stanok.getStanok_qoldiq() + "|" +
                        tanlangan_band_stanok.getShrup_id() + "|" +
                        tanlangan_band_stanok.getShrup_gram() + "|" +
                        tanlangan_band_stanok.getBunker_id() + "|" +
                        tanlangan_band_stanok.getBunker_ostatka() + "|" +
                        miqdor + "|" +
                        tanlangan_operator_id + "|" +
                        jami_vazn + "|" +
                        qaysi_smena + "|" +
                        brak_soni;

                try {
                    HttpClient httpclient;
                    HttpPost httpPost;
                    String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;

                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                    httpclient = new DefaultHttpClient();
                    httpPost = new HttpPost(url);
                    // The form is encoded as UTF-8 so the Cyrillic summary and labels arrive
                    // intact.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response;
                    try {
                        // BasicResponseHandler throws for an HTTP status of 300 or higher. That
                        // exception reaches the outer catch and the task returns "no". The finally
                        // block shuts down the connection manager whether execute returns or
                        // throws.
                        response = httpclient.execute(httpPost, responseHandler);
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }

                    if (response == null || response.equals("") || response.equals("no_c") || response.equals("no")) {
                        return "no";
                    } else {
                        // The answer is not parsed. It is stored as given and later written as the
                        // history row's time value.
                        doc_vaqti = response;
                        return "ok";
                    }
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                    return "no";
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
                return "no";
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, shu_context);
            }

            try {
                if (result.equals("ok")) {
                    // The history insert uses placeholders for its six values, and Id is NULL so
                    // the database assigns it. A failed insert is only logged, and the success
                    // toast and finish still follow.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot,
                                doc_vaqti, sql);
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                    Splash.Mal_uzish();
                    // The application context is used for the toast because the activity finishes
                    // on the next line.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!",
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar
                            .make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar
                            .make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }
    }
}
