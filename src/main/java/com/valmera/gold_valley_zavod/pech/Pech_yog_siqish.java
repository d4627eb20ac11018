/*
 * Runs one screen of a production log: the user picks a source bunker from a server list,
 * optionally a different target bunker, an operator from the local database, a shift, a gross
 * weight and a reject weight, then saves. Every choice lives in the activity's String fields. The
 * bunker choice has to come first, because the weight dialogs, the target-bunker actions and the
 * save button all check bunker_id before doing anything. Two AsyncTasks fetch the bunker lists
 * from the server, and their rows fill shared lists that back the picker grids. Saving hands a
 * Saqlash_jonat task to Splash.Saqlash_dialog2; that task POSTs one pipe-separated record, writes
 * a local history row and closes the screen. onResume reloads the user id and name that every
 * request carries.
 */
package com.valmera.gold_valley_zavod.pech;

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
import com.valmera.gold_valley_zavod.rezba.bunker_qoyish.Rezba_bunker_adapter;
import com.valmera.gold_valley_zavod.rezba.bunker_qoyish.Rezba_bunker_list;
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

import static com.valmera.gold_valley_zavod.Splash.Doc_saqlandi;
import static com.valmera.gold_valley_zavod.Splash.Mal_ulanish;
import static com.valmera.gold_valley_zavod.Splash.Mal_uzish;
import static com.valmera.gold_valley_zavod.Splash.Show_bunker_dialog;
import static com.valmera.gold_valley_zavod.Splash.XATOLIK_YOZISH;
import static com.valmera.gold_valley_zavod.Splash.downloadText;
import static com.valmera.gold_valley_zavod.Splash.hideKeyboard;
import static com.valmera.gold_valley_zavod.Splash.isOnline;
import static com.valmera.gold_valley_zavod.Splash.databaseHelper;
import static com.valmera.gold_valley_zavod.Splash.getBaseUrl;
import static com.valmera.gold_valley_zavod.Splash.encodeUrlParam;
import static com.valmera.gold_valley_zavod.q_r_l_c.gt_jvb;
import static com.valmera.gold_valley_zavod.q_r_l_c.in_doc2;
import static com.valmera.gold_valley_zavod.q_r_l_c.in_svl;
import static com.valmera.gold_valley_zavod.q_r_l_c.p_s;

public class Pech_yog_siqish extends AppCompatActivity {
    private SwipeBackController swipeBackController;
    /**
     * The activity itself. It serves as the context for every dialog, snackbar, database call and
     * task started from here, including those created inside the inner AsyncTask classes, which
     * read it through the outer instance.
     */
    Activity shu_context;
    /**
     * The pattern "#.###" keeps at most three fraction digits and drops trailing zeros, so
     * 12.34567 becomes "12.346" and 5.0 becomes "5". It formats with the default locale's symbols,
     * so the decimal separator can come out as a comma. That is why each formatted result is
     * passed through replace(",", ".") before it is shown or parsed again.
     */
    DecimalFormat formatter;

    ImageView btn_ortga, btn_bunker_clear;
    FButton btn_saqlash;
    TextView txt_shrup, txt_bunker_vaqti, txt_bunker_qoldiq, txt_bunker, txt_jami_hajmi, txt_operator, edt_shrup_soni, txt_bunker_tarasi, txt_bunker_brutto, txt_bunker_yangi, txt_bunker_tarasi_yangi, txt_brak_kilo;
    CardView btn_bunker_olish, btn_bunker_yangi;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3;
    LinearLayout btn_smena;
    CardView btn_operator;
    EditText edt_izox;
    /**
     * Points at the amount field of whichever keypad dialog was opened most recently. Both the
     * reject-weight dialog and the gross-weight dialog reassign it, and Toldirish always writes
     * into it. A digit handler therefore targets the dialog that is currently open, because only
     * one keypad dialog can be shown at a time.
     */
    TextView edt_raqam_miqdori;

    /**
     * Backs the grid adapter of the source-bunker picker. Bunker_olish clears it in onPreExecute
     * and refills it from its own olingan_list only when the fetch returns "ok", so a failed fetch
     * leaves it empty.
     */
    final ArrayList<Rezba_bunker_list> rezba_bunker_list = new ArrayList<>();
    /**
     * Plays the same role for the target-bunker picker shown by Bosh_bunker_olish: it is cleared
     * before each fetch and refilled only on "ok".
     */
    final ArrayList<Rezba_stanok_list> bosh_bunker_list = new ArrayList<>();
    /**
     * Screen state shared by every listener and task. bunker_id stays null until a row is picked
     * in the source-bunker grid; the save, clear and target-bunker buttons test only for null,
     * while the two weight dialogs also reject "". Picking a source bunker sets all four bunker
     * fields and shrup_id/shrup_nomi, and it copies the source values into the yangi_ fields.
     * user_id and user_fio are refreshed in every onResume and go into every server request.
     */
    String bunker_id = null,
            yangi_bunker_id = null,
            bunker_nomi = null,
            yangi_bunker_nomi = null,
            shrup_id = "",
            shrup_nomi = "",
            bunker_ostatka = "",
            bunker_tarasi = "",
            yangi_bunker_tarasi = "",
            tanlangan_operator_id = "",
            tanlangan_operator_fio = "",
            qaysi_smena = "",
            user_id = "",
            user_fio = "";


    /**
     * The swipe controller sees each touch before the view tree does. When processEvent returns
     * true the event is consumed there and no button, list or text field receives it, so a gesture
     * the controller claims cannot also trigger a click.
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
        setContentView(R.layout.activity_pech_yog_siqish);

        // The formatter is created before any listener that uses it can run. Both weight dialogs
        // and both picker tasks rely on it being non-null.
        formatter = new DecimalFormat("#.###");

        shu_context = this;
        // The controller is built here, after shu_context is set. dispatchTouchEvent calls it
        // unconditionally, so it has to exist before touch events arrive.
        swipeBackController = new SwipeBackController(shu_context);

        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
        txt_shrup = (TextView) findViewById(R.id.txt_shrup);
        txt_bunker_vaqti = (TextView) findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_qoldiq = (TextView) findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker = (TextView) findViewById(R.id.txt_bunker);
        btn_bunker_olish = (CardView) findViewById(R.id.btn_bunker_olish);
        txt_jami_hajmi = (TextView) findViewById(R.id.txt_jami_hajmi);
        txt_bunker_tarasi = (TextView) findViewById(R.id.txt_bunker_tarasi);
        txt_bunker_tarasi_yangi = (TextView) findViewById(R.id.txt_bunker_tarasi_yangi);
        edt_shrup_soni = (TextView) findViewById(R.id.edt_shrup_soni);
        txt_bunker_brutto = (TextView) findViewById(R.id.txt_bunker_brutto);
        txt_brak_kilo = (TextView) findViewById(R.id.txt_brak_kilo);
        btn_smena_1 = (LinearLayout) findViewById(R.id.btn_smena_1);
        btn_smena_2 = (LinearLayout) findViewById(R.id.btn_smena_2);
        btn_smena_3 = (LinearLayout) findViewById(R.id.btn_smena_3);
        edt_izox = (EditText) findViewById(R.id.edt_izox);
        // The listener consumes only the key-down of Enter and hides the keyboard, so Enter closes
        // the keyboard instead of being passed on. Every other key, and the key-up of Enter,
        // returns false and follows the normal path.
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard(shu_context);
                    return true;
                } else {
                    return false;
                }
            }
        });
        btn_smena = (LinearLayout) findViewById(R.id.btn_smena);
        btn_bunker_clear = (ImageView) findViewById(R.id.btn_bunker_clear);
        btn_bunker_yangi = (CardView) findViewById(R.id.btn_bunker_yangi);
        txt_bunker_yangi = (TextView) findViewById(R.id.txt_bunker_yangi);


        // Leaves the screen without saving; none of the chosen values are kept anywhere outside
        // this activity.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_operator = (CardView) findViewById(R.id.btn_operator);
        txt_operator = (TextView) findViewById(R.id.txt_operator);
        // Opens the operator picker. Its rows come from the local operator table, not from the
        // server. Picking a row fills tanlangan_operator_id and tanlangan_operator_fio. The save
        // button refuses to continue while the id is still "", and the fio appears in both
        // summaries.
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

                // Inside this listener, the local btn_ortga is the dialog's own close button and
                // hides the activity field of the same name.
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

                // Only operators whose liniya_id is the constant '5' are listed. The query has no
                // user input in it, so it is built by concatenation with the table name from
                // Splash.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '5'";
                // Mal_ulanish runs before the databaseHelper query and Mal_uzish after it. Any new local
                // query keeps that pair around it.
                Mal_ulanish(shu_context);
                @SuppressLint("Recycle") Cursor cursor = databaseHelper.getData(sql);
                // An empty or null cursor leaves the list empty, and the dialog still opens, just
                // with no rows. moveToFirst is called only after the count check, so the do/while
                // body never reads from an empty cursor.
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
                Mal_uzish();
                // The adapter was attached before the rows were added, so it is told to refresh
                // once the loop has filled its backing list.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Clicks on an empty adapter or at a negative position are ignored.
                        // Otherwise the row under the tap is read back through the adapter, so
                        // after a search filter the position maps to the filtered item, not to the
                        // unfiltered list.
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
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            hideKeyboard(shu_context);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // Filtering is skipped when the last typed character is a space, and the text is
                // trimmed before it is filtered. Typing "ab " keeps the "ab" filter until the next
                // non-space character arrives. Clearing the field filters with "".
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Checking s.length() == 0 first keeps substring(s.length() - 1) from
                        // running on empty text, where it would throw.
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

        // Opens the reject-weight keypad, but only after a source bunker is chosen. With no bunker
        // it vibrates for 50 ms when the device has a vibrator, shakes the bunker card and shows a
        // snackbar. Each feedback step sits in its own try, so a failed vibration still lets the
        // animation and message run.
        txt_brak_kilo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (bunker_id == null || bunker_id.equals("")) {
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation ani = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(ani);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    // The dialog's amount field becomes the target of Toldirish until another
                    // keypad dialog replaces it.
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
                    txt_oyna_nomi.setText("Брак шуруп (кг)");
                    // The dialog starts from the value already on screen, with spaces stripped and
                    // commas turned into dots, so reopening it edits the previous amount instead
                    // of starting blank.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(txt_brak_kilo.
                            getText().toString().replace(" ", "").replace(",", ".")));

                    // Each digit button appends its digit through Toldirish, which also replaces a
                    // lone "0". Tapping 1, 2, 5 on a fresh "0" gives "125".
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
                    // A decimal point is added only when the current text has none. "12" becomes
                    // "12.", and a second tap on the point changes nothing. The text is formatted
                    // again after the point is appended.
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s",
                                            edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                                }
                            } catch (Exception er) {
                                XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });
                    // Confirms the reject weight. An empty field counts as "0". If parsing fails,
                    // the error is logged and the weight stays 0, so a bad entry shows as "0"
                    // instead of leaving the dialog stuck. The value is not compared with any
                    // other amount before it is accepted.
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (soni_ra.equals("")) {
                                    soni_ra = "0";
                                }

                                double bbrak = 0;

                                try {
                                    bbrak = Double.parseDouble(soni_ra.replaceAll("\\s+", "").
                                            replace(" ", "").replace(",", "."));
                                } catch (Exception er) {
                                    XATOLIK_YOZISH(er, shu_context);
                                }
                                if (!bunker_tarasi.equals("")) {
                                    try {
                                        Double.parseDouble(bunker_tarasi.replace(" ", "").
                                                replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception er) {
                                        XATOLIK_YOZISH(er, shu_context);
                                    }
                                }
                                String shrup_so = edt_shrup_soni.getText().toString().replace(" ", "").replace(",", ".");
                                if (!shrup_so.equals("")) {
                                    try {
                                        Double.parseDouble(shrup_so.replace(" ", "").
                                                replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception er) {
                                        XATOLIK_YOZISH(er, shu_context);
                                    }
                                }

                                // The parsed number goes through the three-decimal formatter
                                // before it is shown. For example, "2.50" becomes 2.5 and is
                                // displayed as "2.5". The save button later sends this text as
                                // brak_kilo.
                                txt_brak_kilo.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(bbrak).
                                        replace(" ", "").replace(",", ".")));
                                dialog.dismiss();
                            } catch (Exception er) {
                                XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });
                    // Backspace works on the text with spaces removed and commas turned into dots,
                    // so formatting characters are never deleted on their own. With one character
                    // or none left it resets to "0". "12.5" becomes "12." and "7" becomes "0".
                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.
                                            substring(0, raqam.length() - 1)));
                                }
                            } catch (Exception er) {
                                XATOLIK_YOZISH(er, shu_context);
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

        // The three shift buttons act as one radio group. Each click gives the clicked button its
        // selected drawable, gives the other two their plain drawables, and stores "1", "2" or "3"
        // in qaysi_smena, which the save button requires to be non-empty.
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
        // Only builds the source-bunker task and passes it to Splash.Show_bunker_dialog; nothing
        // in this listener executes it. doInBackground reads strings[0], so whoever starts the
        // task must pass a non-null first argument.
        btn_bunker_olish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Pech_yog_siqish.Bunker_olish bunker_olish = new Pech_yog_siqish.Bunker_olish(shu_context);
                    Splash.Show_bunker_dialog(shu_context, bunker_olish);
                } catch (Exception er) {
                    XATOLIK_YOZISH(er, shu_context);
                }
            }
        });
        // Resets the target bunker back to the chosen source bunker, undoing a pick made in the
        // target-bunker grid. The new-bunker tara is copied from bunker_tarasi, so the
        // gross-weight dialog subtracts the source bunker's tara again. With no bunker chosen it
        // gives the same vibrate, shake and snackbar feedback as the other guarded buttons.
        btn_bunker_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bunker_id == null) {
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation ani = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(ani);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    txt_bunker_yangi.setText(bunker_nomi);
                    yangi_bunker_tarasi = bunker_tarasi;
                    txt_bunker_tarasi_yangi.setText(yangi_bunker_tarasi);
                    yangi_bunker_id = bunker_id;
                    yangi_bunker_nomi = bunker_nomi;
                }
            }
        });
        // The target-bunker list is fetched only after a source bunker exists, because the "0"
        // request of Bosh_bunker_olish sends the shrup_id that the source pick set. As with the
        // source picker, the task is only handed to Show_bunker_dialog here.
        btn_bunker_yangi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bunker_id == null) {
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation ani = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(ani);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    try {
                        Pech_yog_siqish.Bosh_bunker_olish bunker_olish = new Pech_yog_siqish.Bosh_bunker_olish(shu_context);
                        Show_bunker_dialog(shu_context, bunker_olish);
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                }
            }
        });
        // Opens the gross-weight keypad for the source bunker; it is guarded the same way as the
        // reject-weight dialog.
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
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation ani = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(ani);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос бункер танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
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
                    // btn_0 is final because the OK handler below anchors its snackbar on it. That
                    // puts the error message inside this dialog instead of on the activity behind
                    // it.
                    final Button btn_0 = (Button) dialog.findViewById(R.id.btn_nol);
                    Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                    Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                    Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);

                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Брутто (кг)");
                    // The dialog starts from the last accepted gross weight in edt_shrup_soni, not
                    // from the net weight shown in txt_jami_hajmi.
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(edt_shrup_soni.
                            getText().toString().replace(" ", "").replace(",", ".")));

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
                                // Here the point check runs after spaces and commas are
                                // normalised, so a comma already in the text also counts as a
                                // decimal separator and blocks a second one.
                                if (!edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".").contains(".")) {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s",
                                            edt_raqam_miqdori.getText().toString(), ".")));
                                }
                            } catch (Exception er) {
                                XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });
                    // Turns the typed gross weight into a net weight by subtracting the target
                    // bunker's tara, then checks it against the source bunker's remaining amount.
                    // If the tara or the gross value fails to parse, it stays 0 and the error is
                    // logged. With no tara set, the whole gross counts as net.
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String soni_ra = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                            double tara = 0, soni = 0;

                            if (!yangi_bunker_tarasi.equals("")) {
                                try {
                                    tara = Double.parseDouble(yangi_bunker_tarasi.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception er) {
                                    XATOLIK_YOZISH(er, shu_context);
                                }
                            }
                            if (!soni_ra.equals("")) {
                                try {
                                    soni = Double.parseDouble(soni_ra.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                } catch (Exception er) {
                                    XATOLIK_YOZISH(er, shu_context);
                                }
                            }

                            // An empty remaining amount is replaced by "0" in the field itself,
                            // not in a local copy. From then on any later check and the saved
                            // request see "0".
                            if (bunker_ostatka.equals("")) {
                                bunker_ostatka = "0";
                            }
                            double qoldiq = 0;

                            try {
                                qoldiq = Double.parseDouble(bunker_ostatka.replaceAll("\\s+", "").replace(" ", "").replace(",", "."));
                            } catch (Exception er) {
                                XATOLIK_YOZISH(er, shu_context);
                            }


                            // Example: tara 12 and remaining 80. A gross of 60 gives 48, which is
                            // accepted: edt_shrup_soni shows 60 and txt_jami_hajmi shows 48. A
                            // gross of 100 gives 88, which is above 80 and is rejected. A gross of
                            // 10 gives -2, which is rejected as not positive.
                            double jami = soni - tara;
                            try {
                                if (jami <= 0 || qoldiq < jami) {
                                    // The weight in the message is the raw double, so it reads
                                    // like "88.0" rather than going through the formatter. The
                                    // dialog stays open so the user can correct the value.
                                    Snackbar snackbar1 = Snackbar.make(btn_0, "Киритилган шуруп миқдори нотўғри!" + " Вазни = " + jami, Snackbar.LENGTH_SHORT);
                                    snackbar1.show();
                                } else {
                                    edt_shrup_soni.setText(Decimal_formatter.getDecimalFormattedString(soni_ra));
                                    // The net weight shown here is what the save button later
                                    // reads back and sends as the amount. The gross weight itself
                                    // is not sent.
                                    txt_jami_hajmi.setText(Decimal_formatter.getDecimalFormattedString(formatter.format(jami).replace(" ", "").replace(",", ".")));
                                    dialog.dismiss();
                                }
                            } catch (Exception er) {
                                XATOLIK_YOZISH(er, shu_context);
                            }
                        }
                    });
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
                                XATOLIK_YOZISH(er, shu_context);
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
        // Checks run in a fixed order and stop at the first failure: source bunker, then operator,
        // then weight, then shift. Only the failing control is shaken and only one snackbar
        // appears per tap. The reject weight and the note are never required.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount comes from the net-weight label, not from the gross field, so only a
                // value that passed the gross-weight dialog's checks reaches the save path.
                String shrup_soni = txt_jami_hajmi.getText().toString().trim();
                String brak_kilo = txt_brak_kilo.getText().toString().trim();
                if (bunker_id == null) {
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation ani = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_bunker_olish.startAnimation(ani);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (tanlangan_operator_id.equals("")) {
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation ani = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(ani);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (shrup_soni.matches("[0., ]*")) {
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation ani = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        edt_shrup_soni.startAnimation(ani);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос шруп миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                } else if (qaysi_smena.equals("")) {
                    try {
                        Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (v1.hasVibrator()) {
                            v1.vibrate(50);
                        }
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                    try {
                        Animation ani = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(ani);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                } else {
                    try {
                        // The same two literals are the default field values in Saqlash_jonat. The
                        // POST and the history row use the task's copies, while these copies go
                        // only to Saqlash_dialog2, so both places have to change together.
                        String jarayon = "Центрифуга";
                        String bolim = "Печ";
                        String izox = edt_izox.getText().toString();
                        // This plain-text summary is what the server receives as "malumot", what
                        // Doc_saqlandi gets and what the history row stores. Each %s takes the
                        // field's current value, so a name that was never set prints as "null".
                        String malumot = String.format("Бункер -> %s\n" +
                                        "Қолдиғи -> %s кг\n" +
                                        "Тараси -> %s кг\n" +
                                        "Шруп -> %s\n" +
                                        "Янги Бункер -> %s\n" +
                                        "Янги Бункер тараси -> %s\n" +
                                        "Вазни -> %s кг\n" +
                                        "Смена -> %s\n" +
                                        "Оператор -> %s\n" +
                                        "Изох -> %s",
                                bunker_nomi, bunker_ostatka, bunker_tarasi, shrup_nomi,
                                yangi_bunker_nomi, yangi_bunker_tarasi, shrup_soni, qaysi_smena, tanlangan_operator_fio, izox);

                        // This is the HTML form of the summary for the confirmation dialog. The
                        // arrows are written as &gt; so they are not read as markup.
                        String html_malumot = String.format("<pre><strong>Бункер -&gt;</strong> %s<br /><strong>Қолдиғи -&gt;</strong> %s кг<br /><strong>Шруп -&gt;</strong> %s<br /><strong>Янги Бункер -&gt;</strong> %s<br /><strong>Янги Бункер тараси -&gt;</strong> %s<br /><strong>Вазни -&gt;</strong> %s кг<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                                bunker_nomi, bunker_ostatka, shrup_nomi, yangi_bunker_nomi, yangi_bunker_tarasi, shrup_soni, qaysi_smena, tanlangan_operator_fio, izox);

                        // The task is given only the amount, shift, note, summary and reject
                        // weight. The ids, the remaining amount and the operator id are read from
                        // the activity fields when doInBackground runs. It is passed to
                        // Saqlash_dialog2 and not executed in this method.
                        Pech_yog_siqish.Saqlash_jonat saqlash_jonat = new Pech_yog_siqish.Saqlash_jonat(shu_context, shrup_soni, qaysi_smena, izox, malumot, brak_kilo);
                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, shu_context);
                    }
                }
            }
        });
    }

    /**
     * Appends one digit to the open keypad dialog's amount. A field holding exactly "0" is treated
     * as empty, so "0" plus "7" gives "7", "12" plus "3" gives "123", and "0." plus "5" gives
     * "0.5" because "0." is not "0". The result has spaces removed and commas turned into dots
     * before it is formatted and shown.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) {
                eski = "";
            }
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).
                    replace(" ", "").replace(",", ".")));
        } catch (Exception er) {
            XATOLIK_YOZISH(er, shu_context);
        }
    }


    /**
     * Fetches the bunkers that can be chosen as the target and shows them in a searchable grid. A
     * tap on a row replaces only the yangi_ fields, so the source bunker, its remaining amount and
     * shrup_id are left as they were.
     */
    private class Bosh_bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Rezba_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        /**
         * Keeps the polling loop in doInBackground running. Cancelling the progress dialog clears
         * it from the UI thread, and volatile makes that write visible to the background loop,
         * which stops at its next check.
         */
        volatile boolean tugadi = true;
        double jami_kilo = 0;

        Bosh_bunker_olish(Context context) {
            this.context = context;
        }

        /**
         * The shared list is emptied before the request starts. If the fetch fails, no rows from
         * an earlier fetch stay behind in the adapter list.
         */
        @Override
        protected void onPreExecute() {
            try {
                bosh_bunker_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
            }
        }

        /**
         * Each status text passed to publishProgress replaces the progress dialog's message on the
         * UI thread.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is read before the try, so calling execute with no arguments would throw
            // here instead of being logged.
            String mal = strings[0];
            try {
                String url;
                // strings[0] must not be null. "0" asks with request type 4_5 and the current
                // shrup_id as it stands. Any other value is passed through encodeUrlParam and sent with
                // type 4_5_1.
                if (mal.equals("0")) {
                    url = getBaseUrl() + in_svl + p_s + "?user_id=" + encodeUrlParam(user_id) + "&sorov_turi=4_5&sorov_izox=" + shrup_id;
                } else {
                    url = getBaseUrl() + in_svl + p_s + "?user_id=" + encodeUrlParam(user_id) + "&sorov_turi=4_5_1&sorov_izox=" + encodeUrlParam(mal);
                }
                String sorovId = "";
                try {
                    sorovId = downloadText(url);
                } catch (Exception er) {
                    XATOLIK_YOZISH(er, context);
                }

                // This is a two-step exchange. The first call must return a request id, and "",
                // "no_c", "no" or null mean it was refused. The id is then polled through the
                // gt_jvb address until a real answer comes, the user cancels, or isOnline reports
                // false.
                if (sorovId != null && !sorovId.equals("") && !sorovId.equals("no_c") && !sorovId.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String gt_url = "";
                        try {
                            gt_url = getBaseUrl() + gt_jvb + p_s + "?user_id=" + encodeUrlParam(user_id) + "&sorov_id=" + encodeUrlParam(sorovId);
                        } catch (Exception er) {
                            XATOLIK_YOZISH(er, context);
                        }
                        String sorovJavobi = "";
                        try {
                            sorovJavobi = downloadText(gt_url);
                        } catch (Exception er) {
                            XATOLIK_YOZISH(er, context);
                        }

                        // The answers "0" and "1" only update the progress text, and the loop
                        // polls again at once without waiting. The 500 ms pause happens only when
                        // the poll returns null, "no" or "no_c".
                        if (sorovJavobi != null && !sorovJavobi.equals("no") && !sorovJavobi.equals("no_c")) {
                            try {
                                if (sorovJavobi.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (sorovJavobi.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // Rows are separated by '^' and fields by '~'. Rows that are
                                    // "" or "0" are skipped, and a row needs at least three
                                    // fields: id, name and tara. Quotes in the name and tara
                                    // become backticks. "7~B3~12.5^8~B4~11" gives two rows. "ok"
                                    // is returned even when every row was skipped, which opens a
                                    // grid with no rows.
                                    List<String> v_list = Arrays.asList(sorovJavobi.split("\\^"));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    final List<String> javob = Arrays.asList(qiy.split("~"));
                                                    if (javob.size() > 2) {
                                                        String id = javob.get(0),
                                                                nomi = javob.get(1).replace("'", "`").replace("\"", "`"),
                                                                tarasi = javob.get(2).replace("'", "`").replace("\"", "`");
                                                        olingan_list.add(new Rezba_stanok_list(id, nomi, tarasi));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                XATOLIK_YOZISH(er, context);
                                            }
                                        }
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                }
                            } catch (Exception er) {
                                XATOLIK_YOZISH(er, context);
                            }
                        } else {
                            Thread.sleep(500);
                        }
                    }
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
            }
            // "no" covers a refused request id, a cancelled poll, an empty row list and any
            // exception caught above. onPostExecute shows the same server message for all of
            // these.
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
                XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {
                    bosh_bunker_list.clear();
                    // olingan_list is filled only on the background thread and is copied into the
                    // shared list here, on the UI thread, just before the adapter that reads it is
                    // created.
                    bosh_bunker_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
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

                    final Rezba_stanok_adapter adapter = new Rezba_stanok_adapter(shu_context, R.layout.item_bunker_bosh, bosh_bunker_list);
                    gridView.setAdapter(adapter);

                    TextView txt_jami_kilo = (TextView) dialog.findViewById(R.id.txt_jami_kilo);
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    Rezba_stanok_list list = (Rezba_stanok_list) adapter.getItem(position);
                                    txt_bunker_yangi.setText(list.getNomi());
                                    // The target tara is stored with spaces removed and commas
                                    // turned into dots, because the gross-weight dialog parses it
                                    // with Double.parseDouble.
                                    yangi_bunker_id = list.getId();
                                    yangi_bunker_nomi = list.getNomi();
                                    yangi_bunker_tarasi = list.getTara().replace(" ", "").replace(",", ".");
                                    txt_bunker_tarasi_yangi.setText(yangi_bunker_tarasi);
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
                                hideKeyboard(shu_context);
                                return true;
                            } else {
                                return false;
                            }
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
                    // These snackbars anchor on the activity's back button, since the picker
                    // dialog was never opened in the failure cases.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches the source bunkers with their remaining amount, tara, time and shrup. It totals the
     * remaining amounts for the grid header, and a row tap sets up every bunker field the rest of
     * the screen relies on.
     */
    private class Bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Rezba_bunker_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        /**
         * Running total of the remaining amounts of the accepted rows, shown in the picker header.
         */
        double jami_kilo = 0;

        Bunker_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                rezba_bunker_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            // As in the target-bunker task, a missing first argument throws outside the try.
            String mal = strings[0];
            try {
                String url;
                // "0" sends request type 4_1 with an empty sorov_izox. Any other value goes
                // through encodeUrlParam and is sent as type 4_1_1.
                if (mal.equals("0")) {
                    url = getBaseUrl() + in_svl + p_s + "?user_id=" + encodeUrlParam(user_id) + "&sorov_turi=4_1&sorov_izox=";
                } else {
                    url = getBaseUrl() + in_svl + p_s + "?user_id=" + encodeUrlParam(user_id) + "&sorov_turi=4_1_1&sorov_izox=" + encodeUrlParam(mal);
                }

                String sorovId = "";
                try {
                    sorovId = downloadText(url);
                } catch (Exception er) {
                    XATOLIK_YOZISH(er, context);
                }
                if (sorovId != null && !sorovId.equals("") && !sorovId.equals("no_c") && !sorovId.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    while (tugadi) {
                        if (!isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String gt_url = "";
                        try {
                            gt_url = getBaseUrl() + gt_jvb + p_s + "?user_id=" + encodeUrlParam(user_id) + "&sorov_id=" + encodeUrlParam(sorovId);
                        } catch (Exception er) {
                            XATOLIK_YOZISH(er, context);
                        }
                        String sorovJavobi = "";
                        try {
                            sorovJavobi = downloadText(gt_url);
                        } catch (Exception er) {
                            XATOLIK_YOZISH(er, context);
                        }

                        if (sorovJavobi != null && !sorovJavobi.equals("no") && !sorovJavobi.equals("no_c")) {
                            try {
                                if (sorovJavobi.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (sorovJavobi.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    final List<String> v_list = Arrays.asList(sorovJavobi.split("\\^"));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            try {
                                                String qiy = v_list.get(i);
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    final List<String> javob = Arrays.asList(qiy.split("~"));
                                                    // A row needs at least seven '~' fields: id, name,
                                                    // remaining, tara, time, shrup id and shrup name.
                                                    // Only the name has its quotes replaced. Rows with
                                                    // fewer fields are skipped without a message.
                                                    if (javob.size() > 6) {
                                                        String id = javob.get(0),
                                                                nomi = javob.get(1).replace("'", "`").replace("\"", "`"),
                                                                qoldiq = javob.get(2),
                                                                tarasi = javob.get(3),
                                                                vaqti = javob.get(4),
                                                                shrup_id = javob.get(5),
                                                                shrup_nomi = javob.get(6);
                                                        // An empty remaining amount is stored and summed as
                                                        // "0". Two rows with remaining "40" and "" give a
                                                        // header total of 40.
                                                        if (qoldiq.equals("")) {
                                                            qoldiq = "0";
                                                        }

                                                        try {
                                                            // If the remaining amount fails to parse, the error
                                                            // is logged and the row is left out of the total,
                                                            // but it is still added to the list below.
                                                            jami_kilo = jami_kilo + Double.parseDouble(qoldiq.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                                                        } catch (Exception er) {
                                                            XATOLIK_YOZISH(er, context);
                                                        }
                                                        olingan_list.add(new Rezba_bunker_list(id, nomi, qoldiq, tarasi, vaqti, shrup_id, shrup_nomi));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                XATOLIK_YOZISH(er, context);
                                            }
                                        }
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                }
                            } catch (Exception er) {
                                XATOLIK_YOZISH(er, context);
                            }
                        } else {
                            Thread.sleep(500);
                        }
                    }
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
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
                XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {
                    rezba_bunker_list.clear();
                    rezba_bunker_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
                    TextView txt_jami_kilo = (TextView) dialog.findViewById(R.id.txt_jami_kilo);
                    // The total goes through the three-decimal formatter, so 40.5 plus 12.25 shows
                    // as "52.75".
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Rezba_bunker_adapter adapter = new Rezba_bunker_adapter(shu_context, R.layout.item_bunker_bosh, rezba_bunker_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    Rezba_bunker_list list = (Rezba_bunker_list) adapter.getItem(position);

                                    txt_bunker.setText(list.getNomi());
                                    // Normalised copies, with empty values set to "0", are used
                                    // only for the arithmetic. The labels and fields below take
                                    // their text from the row again.
                                    String qoldiq = list.getQoldiq().replace(" ", "").replace(",", "."),
                                            tarasi = list.getTarasi().replace(" ", "").replace(",", ".");

                                    if (qoldiq.equals("")) {
                                        qoldiq = "0";
                                    }
                                    if (tarasi.equals("")) {
                                        tarasi = "0";
                                    }

                                    double tara = 0, qoldi = 0;

                                    try {
                                        qoldi = Double.parseDouble(qoldiq.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception er) {
                                        XATOLIK_YOZISH(er, shu_context);
                                    }
                                    try {
                                        tara = Double.parseDouble(tarasi.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                                    } catch (Exception er) {
                                        XATOLIK_YOZISH(er, shu_context);
                                    }

                                    txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ", "").replace(",", "."))));
                                    // Brutto is remaining plus tara. With remaining 40 and tara
                                    // 12, the label shows "52 ".
                                    txt_bunker_brutto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(formatter.format(qoldi + tara).replace(" ", "").replace(",", "."))));
                                    txt_bunker_vaqti.setText(list.getVaqti());
                                    txt_bunker_tarasi.setText(list.getTarasi().replace(" ", "").replace(",", "."));

                                    bunker_id = list.getId();
                                    bunker_nomi = list.getNomi();
                                    bunker_tarasi = list.getTarasi().replace(" ", "").replace(",", ".");
                                    // The remaining amount is kept as the server sent it, without
                                    // the comma replacement, and this raw text is what the
                                    // gross-weight check parses and what the save request sends.
                                    bunker_ostatka = list.getQoldiq();

                                    txt_shrup.setText(list.getShrup_nomi());
                                    // shrup_id set here is the value the target-bunker request
                                    // sends with its "0" variant.
                                    shrup_id = list.getShrup_id();
                                    shrup_nomi = list.getShrup_nomi();

                                    // Picking a source bunker always resets the target to the same
                                    // bunker, overwriting any earlier target pick. The target grid
                                    // therefore has to be used after this choice for its pick to
                                    // survive.
                                    txt_bunker_yangi.setText(bunker_nomi);
                                    yangi_bunker_tarasi = list.getTarasi().replace(" ", "").replace(",", ".");
                                    txt_bunker_tarasi_yangi.setText(yangi_bunker_tarasi);
                                    yangi_bunker_nomi = bunker_nomi;
                                    yangi_bunker_id = bunker_id;

                                    // The dialog is closed only after every field is set, so the
                                    // screen never shows a half-applied choice.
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
                                hideKeyboard(shu_context);
                                return true;
                            } else {
                                return false;
                            }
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
                XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Saves the record with a single POST and no polling. Any reply other than null, "", "no" or
     * "no_c" counts as success, and that reply becomes the time stored in the local history row.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        volatile boolean tugadi = true;
        String jarayon = "Центрифуга",
                bolim = "Печ",
                malumot = "",
                doc_vaqti = "",
                smena = "",
                shrup_kilosi = "",
                izox = "",
                brak_kilo = "";

        /**
         * Only these values are captured when the task is built. Everything else in the request
         * comes from the activity fields at run time.
         */
        Saqlash_jonat(Context c, String shrup_soni, String qaysi_smena, String edt_izox, String malumot, String brak_kilo) {
            this.context = c;
            this.shrup_kilosi = shrup_soni;
            this.smena = qaysi_smena;
            this.izox = edt_izox;
            this.malumot = malumot;
            this.brak_kilo = brak_kilo;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The flag is reset and set false by a cancel, but doInBackground never reads it,
                // so cancelling the progress dialog does not stop the POST.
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
                XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The record is "44_1^" followed by ten '|'-separated fields in this order: user,
                // bunker, remaining, shrup, target bunker, amount, shift, reject weight, operator
                // and note. Only the note has '|' replaced by a space, so "a|b" is sent as "a b"
                // and the field count stays ten.
                String sorov = "44_1^" + user_id + "|" + bunker_id + "|" + bunker_ostatka + "|" + shrup_id + "|" + yangi_bunker_id + "|" + shrup_kilosi + "|" + smena + "|" + brak_kilo + "|" + tanlangan_operator_id + "|" + izox.replace("|", " ");

                try {
                    String bosh_site = getBaseUrl() + in_doc2 + p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(bosh_site);
                    // The form is URL-encoded as UTF-8, so the Cyrillic section, process and
                    // summary values reach the server intact.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String sorovId;
                    try {
                        // BasicResponseHandler throws for HTTP status codes of 300 and above. That
                        // exception is caught below and turns into "no". The finally block shuts
                        // the connection manager down whether execute returns or throws.
                        sorovId = httpclient.execute(httppost, responseHandler);
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }
                    if (sorovId != null && !sorovId.equals("") && !sorovId.equals("no_c") && !sorovId.equals("no")) {
                        doc_vaqti = sorovId;
                        return "ok";
                    }
                } catch (Exception er) {
                    XATOLIK_YOZISH(er, context);
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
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
                XATOLIK_YOZISH(er, context);
            }
            try {
                if (result.equals("ok")) {
                    // On success the summary goes to Doc_saqlandi first, then the history row is
                    // written. A failed insert is logged inside its own try, so Mal_uzish still
                    // runs and the screen still closes.
                    Doc_saqlandi(malumot);

                    Mal_ulanish(context);
                    // Id is passed as NULL so the database assigns it. The six placeholders take
                    // the six values passed to tarix_qoshish, with doc_vaqti last, as the vaqti
                    // column.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception er) {
                        XATOLIK_YOZISH(er, context);
                    }
                    Mal_uzish();

                    // The toast uses the application context, so it does not depend on this
                    // activity, which finish() ends on the next line.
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
                XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Runs on first start and on every return to the screen. user_id and user_fio fall back to ""
     * when the preferences have no entry, and every server URL and the save request carry whatever
     * is loaded here. After that, a Splash.Check_update task is started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            new Splash.Check_update(shu_context).execute();
        } catch (Exception er) {
            XATOLIK_YOZISH(er, shu_context);
        }
    }
}
