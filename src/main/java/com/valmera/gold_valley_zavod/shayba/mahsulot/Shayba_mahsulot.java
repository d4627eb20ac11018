/*
 * Records one production entry: the user picks a machine, a bunker, an operator and a shift, and
 * types gross and defect weights. The entry is then posted to the server as one pipe-joined
 * record. Stanok_olish and Bunker_olish each send a request and poll for its answer on a worker
 * thread, then open a searchable picker whose choice fills activity fields and labels. The two
 * keypad dialogs write into edt_raqam_miqdori through Toldirish; on OK they derive the net weight
 * and the remaining amount from the picked machine and bunker. A bunker can only be fetched after
 * a machine is picked, and both keypads need both. Saving checks machine, operator, gross and
 * shift in that order before Saqlash_jonat posts the data and adds a local history row.
 */
package com.valmera.gold_valley_zavod.shayba.mahsulot;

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
import com.valmera.gold_valley_zavod.press.sim_qoyish.bunker.Bunker_adapter;
import com.valmera.gold_valley_zavod.press.sim_qoyish.bunker.Bunker_list;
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
import org.apache.http.protocol.HTTP;

/**
 * Form state lives in plain fields. The click listeners and picker callbacks write them, and the
 * inner AsyncTask classes read them, some from doInBackground on a worker thread at the moment it
 * runs.
 */
public class Shayba_mahsulot extends AppCompatActivity {

    /**
     * Context handed to every dialog, task, Snackbar helper and error logger on this screen; it is
     * set in onCreate before any listener can fire.
     */
    Activity shu_context;
    /**
     * Backing list of the machine picker, shared with the adapter built in
     * Stanok_olish.onPostExecute. It is refilled from that task's own list only when the fetch
     * returns "ok", so a failed fetch leaves it empty.
     */
    final ArrayList<Rezba_band_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Backing list of the bunker picker. Bunker_olish clears it in onPreExecute and copies its
     * parsed rows in only on "ok", the same pattern as stanok_list.
     */
    final ArrayList<Bunker_list> bunker_lists = new ArrayList<>();
    ImageView btn_ortga;
    CardView btn_stanok;
    FButton btn_saqlash;
    /**
     * Null until a row is picked in the machine picker. While it is null the defect and gross
     * keypads, the bunker fetch and saving are all refused; Saqlash_jonat reads its ids and
     * amounts when it runs, not when it is built.
     */
    Rezba_band_stanok_list tanlangan_band_stanok = null;
    TextView txt_bunker_tarasi;
    TextView txt_qolgan_shrup;
    TextView txt_brak_kilo;
    TextView txt_bunker_brutto;
    LinearLayout btn_smena_1;
    LinearLayout btn_smena_2;
    LinearLayout btn_smena_3;
    TextView txt_bunker;
    TextView txt_shrup;
    TextView txt_stanok_qoldiq;
    TextView txt_bunker_qoldiq;
    TextView txt_bunker_vaqti;
    TextView txt_stanok;
    TextView edt_shrup_soni;
    TextView edt_raqam_miqdori;
    TextView txt_jami_hajmi;
    /**
     * Both stay empty until a row is picked in the operator dialog; saving is refused while the id
     * is empty, and the id is sent in the record while the name goes into the summaries.
     */
    String tanlangan_operator_id = "";
    String tanlangan_operator_fio = "";
    TextView txt_operator;
    /**
     * Remaining amount of the picked machine, with spaces removed, a comma turned into a dot, and
     * "0" used when empty. The gross dialog subtracts the net weight from it to get umumiy_qoldiq.
     */
    String stanok_qoldiq = "";
    /**
     * The four bunker strings are set together from the bunker picker and cleared together when a
     * machine with another shrup id is picked. An empty bunker_id is what makes both keypads
     * refuse to open.
     */
    String bunker_tarasi = "";
    String bunker_qoldiq = "";
    String bunker_id = "";
    String bunker_nomi = "";
    /**
     * Formats with at most three fraction digits and no grouping, e.g. 2.34567 becomes "2.346" and
     * 20.0 becomes "20". It uses the default locale's decimal symbol, which is why its output is
     * passed through replace(",", ".") before display.
     */
    DecimalFormat formatter;
    CardView btn_bunker_olish;
    /**
     * Holds "1", "2" or "3" from the shift buttons. It is never cleared once set, and an empty
     * value blocks saving.
     */
    String qaysi_smena = "";
    LinearLayout btn_smena;
    TextView txt_shrup_gram;
    /**
     * String form of stanok_qoldiq minus the net weight, written by the gross dialog and sent as
     * the last field of the save record. A pick of a machine with another shrup clears it; a pick
     * with the same shrup keeps the old value.
     */
    String umumiy_qoldiq = "";
    CardView btn_operator;
    /**
     * Loaded from shared preferences in onResume, which runs before the user can tap anything. The
     * fetch URLs and the save record are built from these values.
     */
    String user_id = "";
    String user_fio = "";
    /**
     * Created in onCreate; dispatchTouchEvent relies on it being non-null for every touch.
     */
    private SwipeBackController swipeBackController;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Gives the swipe controller the first look at every touch. When it reports the event as
        // handled, no view on the screen receives it.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shayba_mahsulot);

        // Later code and the inner tasks use shu_context wherever a Context is needed, including
        // the keypad and picker dialogs.
        shu_context = Shayba_mahsulot.this;
        swipeBackController = new SwipeBackController(Shayba_mahsulot.this);

        formatter = new DecimalFormat("#.###");
        btn_ortga = findViewById(R.id.btn_ortga);
        btn_stanok = findViewById(R.id.btn_stanok);
        btn_saqlash = findViewById(R.id.btn_saqlash);

        txt_bunker_tarasi = findViewById(R.id.txt_bunker_tarasi);

        btn_bunker_olish = findViewById(R.id.btn_bunker_olish);
        txt_qolgan_shrup = findViewById(R.id.txt_qolgan_shrup);
        txt_brak_kilo = findViewById(R.id.txt_brak_kilo);
        txt_bunker_brutto = findViewById(R.id.txt_bunker_brutto);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_smena = findViewById(R.id.btn_smena);

        txt_bunker = findViewById(R.id.txt_bunker);
        txt_shrup = findViewById(R.id.txt_shrup);
        txt_stanok_qoldiq = findViewById(R.id.txt_stanok_qoldiq);
        txt_bunker_qoldiq = findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker_vaqti = findViewById(R.id.txt_bunker_vaqti);
        txt_shrup_gram = findViewById(R.id.txt_shrup_gram);
        txt_stanok = findViewById(R.id.txt_stanok);
        edt_shrup_soni = findViewById(R.id.edt_shrup_soni);
        txt_jami_hajmi = findViewById(R.id.txt_jami_hajmi);
        txt_operator = findViewById(R.id.txt_operator);

        btn_operator = findViewById(R.id.btn_operator);

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each shift button switches its own background to the selected drawable, resets the other
        // two and stores its digit. There is no way to clear the choice, only to replace it.
        btn_smena_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shayba_mahsulot.this.btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                Shayba_mahsulot.this.btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                Shayba_mahsulot.this.btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                Shayba_mahsulot.this.qaysi_smena = "1";
            }
        });
        btn_smena_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shayba_mahsulot.this.btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                Shayba_mahsulot.this.btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
                Shayba_mahsulot.this.btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                Shayba_mahsulot.this.qaysi_smena = "2";
            }
        });
        btn_smena_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shayba_mahsulot.this.btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                Shayba_mahsulot.this.btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                Shayba_mahsulot.this.btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
                Shayba_mahsulot.this.qaysi_smena = "3";
            }
        });

        // Starts a fresh machine fetch on every tap; each tap builds a new task, because an
        // AsyncTask instance can be executed only once.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    //noinspection deprecation
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    // From Honeycomb on, the task runs on the shared thread pool instead of the
                    // default serial executor, so it does not wait behind other tasks queued
                    // there.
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


        // Opens the keypad for the defect weight in grams. Both refusal branches vibrate for 50
        // ms, shake the machine card, and show a Snackbar naming whichever of machine or bunker is
        // still missing; the machine is checked first.
        txt_brak_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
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

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                } else if (bunker_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                } else {
                    // Keypad dialog with no title bar and a transparent window. Outside taps do
                    // not close it, but the Back key does, and so does the dialog's own back
                    // arrow.
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);

                    // The shared field is rebound to this dialog's display. Toldirish and the key
                    // handlers then write here until another keypad dialog opens and rebinds it.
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
                    txt_oyna_nomi.setText("Брак шуруп (грамм)");
                    // The display starts from the current defect text with spaces stripped and a
                    // comma read as a dot, so reopening the dialog continues from the stored
                    // value.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(txt_brak_kilo.getText().toString().replace(" ", "").replace(",", ".")));

                    // The digit keys only append through Toldirish; they do no range check, which
                    // is left to the OK key.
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
                                // Adds a decimal point only when none is present, so "12" becomes
                                // "12." and a second press on "12.5" changes nothing.
                                if (!edt_raqam_miqdori.getText().toString().contains(".")) {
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
                                // An empty display counts as zero. A text that still fails to
                                // parse is logged and also left at zero, so OK never throws on odd
                                // input.
                                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (soni_ra.equals("")) soni_ra = "0";

                                double bbrak = 0;
                                try {
                                    bbrak = Double.parseDouble(soni_ra.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }

                                double jami = 0;
                                try {
                                    // The net weight is read back from its display text. If that
                                    // text is not a number, jami stays 0, and every defect above 0
                                    // g is refused.
                                    jami = Double.parseDouble(txt_jami_hajmi.getText().toString().trim().replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }

                                // The entry is in grams while txt_jami_hajmi holds the net in
                                // kilograms, hence the division by 1000. For example, 1500 g is
                                // 1.5 kg and is refused when the net is 1.2 kg. While the net
                                // still shows "0", only 0 g passes.
                                if (bbrak / (double) 1000 > jami) {
                                    // The Snackbar is anchored to a key inside the dialog, so it
                                    // appears over the dialog rather than behind it; the dialog
                                    // stays open for correction.
                                    Snackbar snackbar = Snackbar.make(btn_0, "Киритилган брақ шуруп миқдори жами шурупдан ортиқ!", Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                } else {
                                    // The accepted value is kept in grams, rounded to three
                                    // decimals by formatter. Saqlash_jonat converts it to
                                    // kilograms only when the record is built.
                                    txt_brak_kilo.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(bbrak).replace(" ", "").replace(",", ".")));
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }

                        }
                    });

                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                // Backspace turns a display of one character or less into "0" and
                                // otherwise drops the last character, e.g. "12.5" becomes "12."
                                // and "7" becomes "0".
                                if (raqam.length() <= 1) edt_raqam_miqdori.setText("0");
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

        // Opens a searchable list of operators; a tap on a row stores its id and name and closes
        // the dialog.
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
                final ListView gridView = dialog.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                // Operators come from the local table, limited to rows whose liniya_id is '8'. The
                // query runs on the UI thread each time the dialog opens.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '8'";
                // The local connection is opened here and released by Mal_uzish only after the
                // cursor has been closed.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // A null or empty cursor leaves the list empty, and the dialog then opens with no
                // rows.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);
                        pressroyh_lists.add(new Press_royh_list(Id, nomi));
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
                Splash.Mal_uzish();
                // The rows were added after the adapter was attached, so the adapter is told to
                // redraw from the now-filled list.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView arg0, View view,
                                            int position, long eid) {
                        // Ignores clicks that arrive while the adapter holds no rows. The operator
                        // fields change only here, never anywhere else on the screen.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = adapter.getItem(position);
                            txt_operator.setText(list.getNomi());
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                // Enter on key-down only hides the keyboard and is consumed, so the field never
                // handles it; all other keys go through normally.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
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
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Filtering is skipped while the text ends in a space. Typing "ab " keeps
                        // the current result, and the trimmed query runs once the next character
                        // arrives. Clearing the field passes an empty query to the filter.
                        if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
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
            }
        });

        // Opens the keypad for the gross weight in kilograms. It refuses in the same order and the
        // same way as the defect keypad: machine first, then bunker.
        edt_shrup_soni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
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

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (bunker_id.equals("")) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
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

                    // Rebinds the shared display field to this dialog, so Toldirish now writes
                    // into the gross keypad.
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
                    txt_oyna_nomi.setText("Брутто (кг)");
                    // Starts from the current gross text, normalised the same way as in the defect
                    // dialog; after a machine pick this is "0".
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

                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Unlike the defect keypad, this check looks at the normalised
                                // text, so a comma already in the display also counts as the
                                // decimal point.
                                if (!edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".").contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".")));
                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }

                        }
                    });

                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Spaces are stripped and a comma becomes a dot. An empty display is
                            // left empty here and becomes a zero gross just below.
                            String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");


                            double tara = 0;
                            // Each of the three inputs defaults to 0 when it is empty or does not
                            // parse. A parse failure is logged, but the calculation still goes on
                            // with 0.
                            if (!bunker_tarasi.equals("")) {
                                try {
                                    tara = Double.parseDouble(bunker_tarasi.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }

                            double soni = 0;
                            if (!soni_ra.equals("")) {
                                try {
                                    soni = Double.parseDouble(soni_ra.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }

                            double bun_qoldiq = 0;
                            if (!bunker_qoldiq.equals("")) {
                                try {
                                    bun_qoldiq = Double.parseDouble(bunker_qoldiq.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }

                            // The field itself is rewritten to "0" when empty, not just a local
                            // copy, so later reads see "0" as well.
                            if (stanok_qoldiq.equals("")) stanok_qoldiq = "0";
                            double qoldiq = 0;
                            try {
                                qoldiq = Double.parseDouble(stanok_qoldiq.replaceAll(" ", "").replaceAll("\\s+", "").replace(",", "."));
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }

                            // Net weight is gross minus the bunker tare minus what was already in
                            // the bunker. For example, gross 25, tara 3 and bunker_qoldiq 2 give a
                            // net of 20.
                            double jami = soni - tara - bun_qoldiq;
                            // A net of zero or less is refused and the raw double is shown; for
                            // example, gross 5, tara 3 and qoldiq 4 give "-2.0". Nothing is
                            // written, and the dialog stays open.
                            if (jami <= 0) {
                                try {
                                    Snackbar snackbar = Snackbar.make(btn_0, "Киритилган шуруп миқдори нотўғри! Вазни = " + jami, Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            } else {
                                // Remaining amount is stanok_qoldiq minus the net; with
                                // stanok_qoldiq 50 and net 20 it is 30. It may go negative,
                                // because no lower bound is checked.
                                double aa = qoldiq - jami;

                                try {
                                    // The gross field gets the entry as typed. Save later compares
                                    // its trimmed text against every spelling of zero.
                                    edt_shrup_soni.setText(Decimal_formatter.getDecimalFormattedString(soni_ra));
                                    // Net and remaining texts are formatted to three decimals for
                                    // display. The net text is also what the defect check and the
                                    // save record read later.
                                    txt_jami_hajmi.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(jami).replace(" ", "").replace(",", ".")));
                                    txt_qolgan_shrup.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(aa).replace(" ", "").replace(",", ".")));
                                    // The unformatted double string, e.g. "30.0", is kept for the
                                    // save record, rather than the rounded display text.
                                    umumiy_qoldiq = "" + aa;

                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }
                        }
                    });

                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (raqam.length() <= 1) edt_raqam_miqdori.setText("0");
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

        // Fetching bunkers needs only a machine, because the request is built from the picked
        // machine's shrup id; it refuses with the same vibrate, shake and Snackbar pattern.
        btn_bunker_olish.setOnClickListener(new View.OnClickListener() {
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

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    //noinspection deprecation
                    try {

                        // The task is built but not started here; Splash.Show_bunker_dialog
                        // receives it and is left to run it with the argument its doInBackground
                        // expects.
                        Bunker_olish bunker_olish = new Bunker_olish(shu_context);
                        Splash.Show_bunker_dialog(shu_context, bunker_olish);

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }


                }
            }
        });

        // Save: checks the form in a fixed order and, when all checks pass, hands a prepared
        // upload task to the confirmation dialog.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These trimmed display texts, not parsed numbers, are what the summaries show and
                // what Saqlash_jonat receives.
                String shrup_soni = edt_shrup_soni.getText().toString().trim();
                String jami_hajm = txt_jami_hajmi.getText().toString().trim();
                String brak_kilo = txt_brak_kilo.getText().toString().trim();

                // The checks run in order — machine, operator, gross weight, shift — and only the
                // first missing item is reported.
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

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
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

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else if (shrup_soni.matches("[0., ]*")) {
                    // Reached when the gross text is made only of zeros, dots, commas and spaces,
                    // including the empty text. A machine pick resets the gross to "0", and the
                    // gross keypad needs a bunker, so getting past this check also means a bunker
                    // was picked after the last machine pick.
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) vibrator.vibrate(50);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try {
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        edt_shrup_soni.startAnimation(animShake);

                        Snackbar.make(btn_ortga, "Илтимос шруп миқдорини киритинг!", Snackbar.LENGTH_SHORT).show();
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

                        Snackbar snackbar = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    try {

                        // Section and process labels for the confirmation dialog. Saqlash_jonat
                        // holds its own copies of the same two texts for the upload and the
                        // history row.
                        String bolim = "Шайба";
                        String jarayon = "Махсулот чиқариш";
                        // Plain-text summary that is uploaded with the record and stored in the
                        // history table. It includes the bunker remaining amount and tare, which
                        // the HTML version leaves out.
                        String malumot = String.format("Станок -> %s\nШруп -> %s\nҚолдиғи -> %s кг\nБункер -> %s\nБункер қолдиғи -> %s кг\nБункер тараси -> %s кг\nШруп вазни -> %s кг\nБрак Шруп -> %s грамм\nСмена -> %s\nОператор -> %s", tanlangan_band_stanok.getStanok_nomi(), tanlangan_band_stanok.getShrup_nomi(), tanlangan_band_stanok.getStanok_qoldiq(), bunker_nomi, bunker_qoldiq, bunker_tarasi, shrup_soni, brak_kilo, qaysi_smena, tanlangan_operator_fio);
                        // HTML summary, used only by the confirmation dialog; the arrows are
                        // escaped as "-&gt;" so the markup stays valid.
                        String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Шруп -&gt;</strong> %s<br /><strong>Қолдиғи -&gt;</strong> %s кг<br /><strong>Бункер -&gt;</strong> %s<br /><strong>Шруп вазни -&gt;</strong> %s кг<br /><strong>Брак Шруп -&gt;</strong> %s грамм<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>", tanlangan_band_stanok.getStanok_nomi(), tanlangan_band_stanok.getShrup_nomi(), tanlangan_band_stanok.getStanok_qoldiq(), bunker_nomi, shrup_soni, brak_kilo, qaysi_smena, tanlangan_operator_fio);
                        // The task captures the net, gross and defect texts and the plain summary
                        // now. The ids, bunker values, shift and umumiy_qoldiq are read from the
                        // activity fields when it runs.
                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, jami_hajm, shrup_soni, brak_kilo, malumot);
                        // The task is handed over unstarted, together with the section, user name,
                        // process and HTML summary.
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);

                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });


    }

    /**
     * Appends one digit to the current keypad display, with a lone "0" being replaced instead. So
     * "0" plus "5" gives "5", "12" plus "3" gives "123", and "0." plus "5" gives "0.5". Spaces are
     * stripped and a comma becomes a dot before formatting, so the formatter always gets plain
     * digits.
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


    /**
     * Reloads the user id and name on every resume, so requests sent after returning to this
     * screen use the current stored values. Both default to empty when unset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // A new Splash.Check_update is created and run on each resume.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }


    /**
     * Fetches the machine list in two steps: first a request whose reply is a request id, then
     * polling with that id until an answer arrives, the connection drops, or the progress dialog
     * is cancelled.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Filled on the worker thread and copied into stanok_list only in onPostExecute, so the
         * shared list is changed only from the UI thread.
         */
        final ArrayList<Rezba_band_stanok_list> olingan_list = new ArrayList<>();
        Context context;

        /**
         * Polling continues while this is true. Cancelling the progress dialog clears it from the
         * UI thread, and volatile makes that write visible to the worker loop.
         */
        volatile boolean tugadi = true;
        Prog_dialog dialog2;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // The list is cleared on the UI thread and refilled in onPostExecute. The
                // adapter in onPostExecute wraps this same list.
                stanok_list.clear();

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
            // Shows each published stage text in the progress dialog, which exists by now because
            // onPreExecute runs before doInBackground.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // First request: sorov_turi 7_3 with an empty sorov_izox. Only the user id is
                // URL-encoded.
                String sorov = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=7_3&sorov_izox=";

                String sorov_id = "";
                try {
                    sorov_id = Splash.downloadText(sorov);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                // A null, empty, "no" or "no_c" reply means no request id was issued, so the task
                // ends with "no" without polling.
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                } else {
                    return "no";
                }

                // Each round first checks connectivity, then asks for the answer to sorov_id.
                while (tugadi) {
                    // Without a connection, the task ends with "inter", and onPostExecute shows
                    // the internet message instead of the server one.
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    }

                    String sorovv = "";
                    try {
                        sorovv = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    String javoblar = "";
                    try {
                        javoblar = Splash.downloadText(sorovv);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
                        // A failed download is treated like a "no" reply: the loop sleeps 500 ms
                        // and polls again.
                        javoblar = null;
                    }

                    // Only null, "no" and "no_c" lead to the 500 ms sleep. Replies "0" and "1"
                    // just update the progress text and poll again at once, and any other reply is
                    // taken as the data.
                    if (javoblar != null && !javoblar.equals("no") && !javoblar.equals("no_c")) {
                        try {
                            if (javoblar.equals("0"))
                                publishProgress("Сервер қабул қиляпти...");
                            else if (javoblar.equals("1"))
                                publishProgress("Сервердан маълумот келмоқда...");
                            else {
                                // The data is records joined by "^", with fields joined by "~". A
                                // record needs at least six fields; for example, "12~a~40~7~b~3,5"
                                // gives stanok_id "12", stanok_kilosi "40", shrup_id "7" and
                                // shrup_gram "3.5".
                                List<String> v_list = Arrays.asList(javoblar.split("\\^"));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        try {
                                            // Empty records and records equal to "0" are skipped,
                                            // as are records with too few fields. A failure in one
                                            // record is logged without dropping the rest.
                                            if (!qiy.equals("") && !qiy.equals("0")) {
                                                List<String> javob = Arrays.asList(qiy.split("~"));
                                                if (javob.size() > 5) {
                                                    String stanok_id = javob.get(0);
                                                    // Single and double quotes in names are replaced by
                                                    // a backtick before the names reach the list and the
                                                    // labels.
                                                    String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    String stanok_kilosi = javob.get(2);
                                                    String shrup_id = javob.get(3);
                                                    String shrup_nomi = javob.get(4).replace("'", "`").replace("\"", "`");
                                                    String shrup_gram = javob.get(5).replace(" ", "").replace(",", ".");
                                                    if (shrup_gram.equals(""))
                                                        shrup_gram = "0";
                                                    // Only the first six values are known here; the
                                                    // remaining five constructor arguments are passed
                                                    // empty.
                                                    olingan_list.add(new Rezba_band_stanok_list(stanok_id, stanok_nomi, stanok_kilosi, shrup_id, shrup_nomi, shrup_gram, "", "", "", "", ""));
                                                }
                                            }
                                        } catch (Exception e) {
                                            Splash.XATOLIK_YOZISH(e, context);
                                        }
                                    }
                                    // Returns "ok" once the data has been read, even if no record
                                    // passed the checks; in that case the picker opens empty.
                                    return "ok";
                                } else {
                                    tugadi = false;
                                }
                            }

                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }

                    } else Thread.sleep(500);
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached after the loop ends through a cancelled dialog or an escaped exception.
            // onPostExecute still runs in that case and shows the server message.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is dismissed before the result is handled, whatever the
                // result is.
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            try {
                if (result.equals("ok")) {
                    // The list was already cleared in onPreExecute; it is cleared again just
                    // before the fresh rows are copied in on the UI thread.
                    stanok_list.clear();
                    stanok_list.addAll(olingan_list);

                    // Picker dialog built like the keypads: no title, transparent window, closed
                    // only by Back or its own back arrow.
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter wraps stanok_list itself, so the rows shown are exactly the rows
                    // just copied in.
                    final Rezba_band_stanok_adapter adapter = new Rezba_band_stanok_adapter(context, R.layout.item_stanok_bosh, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView arg0, View view,
                                                int position, long eid) {
                            // Ignores clicks while the adapter holds no rows. Otherwise it fills
                            // the machine, shrup and gram labels from the tapped row.
                            if (adapter.getCount() > 0 && position >= 0) {
                                Rezba_band_stanok_list list = adapter.getItem(position);

                                txt_stanok.setText(list.getStanok_nomi());
                                txt_shrup.setText(list.getShrup_nomi());
                                txt_shrup_gram.setText(Decimal_formatter.getDecimalFormattedString(list.getShrup_gram()));

                                // Picking a machine resets the gross and net texts to "0" and
                                // reloads stanok_qoldiq. A machine with another shrup also clears the
                                // bunker, txt_qolgan_shrup and umumiy_qoldiq; the defect value is kept.
                                if (tanlangan_band_stanok == null || !Objects.equals(tanlangan_band_stanok.getShrup_id(), list.getShrup_id())) {
                                    bunker_id = "";
                                    bunker_nomi = "";
                                    bunker_tarasi = "";
                                    bunker_qoldiq = "";
                                    txt_bunker.setText("");
                                    txt_bunker_tarasi.setText("");
                                    txt_bunker_brutto.setText("");
                                    txt_bunker_qoldiq.setText("");
                                    txt_bunker_vaqti.setText("");
                                    txt_qolgan_shrup.setText("");
                                    umumiy_qoldiq = "";
                                }
                                // The new pick is stored only after its shrup id has been compared
                                // with the previous pick, so the comparison above sees the old
                                // machine.
                                tanlangan_band_stanok = list;
                                // The net is reset, but the defect text is not; a defect entered
                                // later is checked against this "0" until the gross keypad sets a
                                // new net.
                                txt_jami_hajmi.setText("0");
                                // Normalised copy of the machine's remaining amount, used by the
                                // gross dialog. The label below shows the raw text with a trailing
                                // space.
                                stanok_qoldiq = list.getStanok_qoldiq().replace(" ", "").replace(",", ".");
                                edt_shrup_soni.setText("0");
                                if (stanok_qoldiq.equals("")) stanok_qoldiq = "0";
                                txt_stanok_qoldiq.setText(String.format("%s ", list.getStanok_qoldiq()));

                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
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
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // Same trailing-space rule as the operator search: no filtering while
                            // the text ends in a space.
                            if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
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
                    // Outside the "ok" branch the name btn_ortga refers to the activity's back
                    // arrow, so these Snackbars are anchored to the main screen.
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
     * Uses the same request-then-poll scheme as Stanok_olish, for the bunkers of the picked
     * machine's shrup. It also adds up their remaining amounts for the picker's header.
     */
    private class Bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Bunker_list> olingan_list = new ArrayList<>();
        Context context;

        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        /**
         * Sum of the parsed bunker_qoldiq of each accepted record; for example, "12.5" and "7,5"
         * add up to 20. A value that fails to parse is logged and left out of the sum.
         */
        double jami_kilo = 0;

        Bunker_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared on the UI thread before the fetch; it stays empty unless the result is
                // "ok".
                bunker_lists.clear();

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
        protected String doInBackground(String... strings) {
            // The first execute argument chooses the request. "0" sends sorov_turi 7_5 with the
            // shrup id alone; any other value sends 7_5_1 and appends "^" plus that value,
            // URL-encoded.
            String mal = strings[0];
            String sorov_id = "";
            try {
                String sorov;
                if (mal.equals("0"))
                    sorov = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=7_5&sorov_izox=" + tanlangan_band_stanok.getShrup_id();
                else
                    sorov = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=7_5_1&sorov_izox=" + tanlangan_band_stanok.getShrup_id() + "^" + Splash.encodeUrlParam(mal);

                try {
                    sorov_id = Splash.downloadText(sorov);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }

                // The request-id reply is checked the same way as in Stanok_olish, and a rejected
                // request ends with "no" before any polling.
                if (sorov_id != null && !sorov_id.equals("") && !sorov_id.equals("no_c") && !sorov_id.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                } else {
                    return "no";
                }

            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
                return "no";
            }

            try {
                // The loop is ended the same ways as in Stanok_olish: a cancelled dialog, lost
                // connectivity, or data that has been read.
                while (tugadi) {
                    if (!Splash.isOnline(context)) {
                        tugadi = false;
                        return "inter";
                    }

                    String sorovv = "";
                    try {
                        sorovv = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov_id);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    String javoblar = "";
                    try {
                        javoblar = Splash.downloadText(sorovv);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }

                    if (javoblar != null && !javoblar.equals("no") && !javoblar.equals("no_c")) {
                        try {
                            if (javoblar.equals("0"))
                                publishProgress("Сервер қабул қиляпти...");
                            else if (javoblar.equals("1"))
                                publishProgress("Сервердан маълумот келмоқда...");
                            else {
                                List<String> v_list = Arrays.asList(javoblar.split("\\^"));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);

                                        try {
                                            if (!qiy.equals("") && !qiy.equals("0")) {
                                                List<String> javob = Arrays.asList(qiy.split("~"));
                                                // A bunker record needs at least five fields, in
                                                // this order: id, name, remaining amount, tare and
                                                // time. Records with fewer are skipped.
                                                if (javob.size() > 4) {
                                                    String bunker_id = javob.get(0);
                                                    String bunker_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    String bunker_qoldiq = javob.get(2);
                                                    String bunker_tarasi = javob.get(3);
                                                    String bunker_vaqti = javob.get(4);

                                                    // Empty remaining and tare values become "0", so the
                                                    // picker and the sum never see empty numbers.
                                                    if (bunker_qoldiq.equals(""))
                                                        bunker_qoldiq = "0";
                                                    if (bunker_tarasi.equals(""))
                                                        bunker_tarasi = "0";

                                                    try {
                                                        jami_kilo += Double.parseDouble(bunker_qoldiq.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                                                    } catch (Exception e) {
                                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                                    }
                                                    try {
                                                        // Each row also carries the shrup name of the
                                                        // machine picked when the task runs.
                                                        olingan_list.add(new Bunker_list(bunker_id, bunker_nomi, bunker_qoldiq, bunker_tarasi, bunker_vaqti, tanlangan_band_stanok.getShrup_nomi()));
                                                    } catch (Exception e) {
                                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                                    }
                                                }
                                            }
                                        } catch (Exception er) {
                                            Splash.XATOLIK_YOZISH(er, shu_context);
                                        }
                                    }
                                    return "ok";
                                } else {
                                    tugadi = false;
                                }
                            }

                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, shu_context);
                        }


                    } else Thread.sleep(500);
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }

            return "no";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }

            try {
                if (result.equals("ok")) {
                    // The shared list is replaced on the UI thread, and the adapter created next
                    // wraps it directly.
                    bunker_lists.clear();
                    bunker_lists.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Bunker_adapter adapter = new Bunker_adapter(shu_context, R.layout.item_bunker_bosh, bunker_lists);
                    gridView.setAdapter(adapter);
                    TextView txt_jami_kilo = dialog.findViewById(R.id.txt_jami_kilo);
                    // Header total, formatted to three decimals; for example, a sum of 20.0 shows
                    // as "20".
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString(formatter.format(jami_kilo) + "")));

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView arg0, View view,
                                                int position, long eid) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Bunker_list list = adapter.getItem(position);

                                String qoldiq = list.getQoldiq().replace(" ", "").replace(",", ".");
                                String tarasi = list.getTarasi().replace(" ", "").replace(",", ".");

                                // Empty values become "0", and each parse failure is logged and
                                // left at 0, so the gross shown below is always a number.
                                if (qoldiq.equals("")) qoldiq = "0";
                                if (tarasi.equals("")) tarasi = "0";

                                double tara = 0;
                                double qoldi = 0;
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


                                txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ", "").replace(",", "."))));
                                // Displayed gross is the remaining amount plus the tare; for
                                // example, qoldiq 12.5 and tarasi 3 show 15.5.
                                txt_bunker_brutto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(formatter.format(qoldi + tara).replace(" ", "").replace(",", "."))));

                                txt_bunker_vaqti.setText(list.getVaqti());
                                txt_bunker_tarasi.setText(list.getTarasi());
                                txt_bunker.setText(list.getNomi());
                                // These fields feed the gross keypad and the save record. The tare
                                // and remaining amount are kept exactly as the server sent them
                                // and are normalised only when parsed later.
                                bunker_id = list.getId();
                                bunker_nomi = list.getNomi();
                                bunker_tarasi = list.getTarasi();
                                bunker_qoldiq = list.getQoldiq();

                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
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
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            if (s.length() == 0 || !s.toString().substring(s.length() - 1).equals(" ")) {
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
                    // The internet message is anchored to the bunker card; the server message
                    // below is anchored to the back arrow.
                    Snackbar snackbar = Snackbar.make(btn_bunker_olish, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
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
     * Posts the finished entry once. On an accepted reply it records a history row and closes the
     * screen; otherwise it shows a Snackbar and leaves the form as it is.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;

        volatile boolean tugadi = true;
        Prog_dialog dialog2;

        /**
         * Same texts as the save listener passes to the confirmation dialog. They are separate
         * literals, so the upload and the history row keep the same labels only while both copies
         * stay equal.
         */
        String jarayon = "Махсулот чиқариш";
        String bolim = "Шайба";
        String malumot = "";
        /**
         * Holds the server's reply to the save, which is stored as the vaqti column of the history
         * row.
         */
        String doc_vaqti = "";
        String brak = "";
        String jami_vazn = "";
        String miqdor = "";

        /**
         * Only these four values are captured at construction. Everything else in the record is
         * read from the activity fields inside doInBackground.
         */
        Saqlash_jonat(Context context, String jami_hajm, String shrup_soni, String brak_kilo, String malumot) {
            this.context = context;

            this.miqdor = shrup_soni;
            this.jami_vazn = jami_hajm;
            this.brak = brak_kilo;
            this.malumot = malumot;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;

                // Unlike the fetch tasks, the progress dialog here is built with false as its
                // third argument; its cancel listener only clears tugadi.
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
                // An empty defect counts as zero, and a text that does not parse is logged and
                // also left at zero.
                if (brak.equals(""))
                    brak = "0";
                double brak_soni = 0;
                try {
                    brak_soni = Double.parseDouble(brak.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }

                // The defect is shown in grams but sent in kilograms; for example, "250" becomes
                // 0.25, which appears as "0.25" in the record.
                brak_soni /= (double) 1000;

                // Record layout: "77_2^", then 13 values joined by "|": user_id, stanok id, stanok
                // qoldiq, shrup id, shrup gram, bunker_id, bunker_qoldiq, gross, operator id,
                // defect in kg, net, shift and umumiy_qoldiq. The values are joined as they are,
                // so a "|" inside any of them would shift the fields after it.
                String sorov = "77_2^" + user_id + "|" + tanlangan_band_stanok.getStanok_id() + "|" + tanlangan_band_stanok.getStanok_qoldiq() + "|" + tanlangan_band_stanok.getShrup_id() + "|" + tanlangan_band_stanok.getShrup_gram() + "|" + bunker_id + "|" + bunker_qoldiq + "|" + miqdor + "|" + tanlangan_operator_id + "|" + brak_soni + "|" + jami_vazn + "|" + qaysi_smena + "|" + umumiy_qoldiq;

                try {
                    // Url Connect
                    String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    // The record and the summary texts go as form fields of one POST, encoded as
                    // UTF-8 so the Cyrillic labels survive.
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov)); // data
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                    // A new client is built for each save, and its connection manager is shut down
                    // in finally whether execute returns or throws.
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    // BasicResponseHandler returns the body as a string and throws for status
                    // codes of 300 and above. That lands in the catch below and gives "no".
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response;
                    try {
                        response = httpclient.execute(httppost, responseHandler);
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }
                    // Any reply other than null, empty, "no" or "no_c" counts as success, and its
                    // text is kept as the document time.
                    if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {
                        doc_vaqti = response;
                        return "ok";
                    } else {
                        return "no";
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                    return "no";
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
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
            try {
                if (result.equals("ok")) {
                    // Splash.Doc_saqlandi receives the plain summary before the history row is
                    // written.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);
                    // Bound parameters carry the user, labels, summary and time; the Id column
                    // gets NULL.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // A failure while adding the history row is only logged. The upload
                        // already succeeded, so the toast and finish still follow.
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    Splash.Mal_uzish();

                    // The toast uses the application context because the activity closes right
                    // after it is shown.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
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
        }
    }
}
