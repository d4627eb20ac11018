/*
 * An Android screen that records one shayba yog quyish entry. It collects a stanok, a yog item, an
 * operator, an amount, a smena and a free-text note, then submits them. Operators come from a
 * local database query, while the stanok and yog lists come from the server through the background
 * tasks Stanok_olish and Yog_olish. Each of those tasks sends a request, then polls for the answer
 * until data arrives, the device goes offline or the user cancels. The picker dialogs write the
 * chosen ids and names into activity fields. The save button checks those fields in a fixed order
 * and hands a Saqlash_jonat task to Splash.Saqlash_dialog2. On success, that task writes a local
 * history row and closes the screen.
 */
package com.valmera.gold_valley_zavod.shayba.yog_quyish;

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
import com.valmera.gold_valley_zavod.press.yog_quyish.Yog_stanok_adapter;
import com.valmera.gold_valley_zavod.press.yog_quyish.Yog_stanok_list;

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
 * The fields below are the state shared between the click handlers, the picker dialogs and the
 * three background tasks; the tasks are inner classes and read and write these fields directly.
 */
public class Shayba_yog_quyish extends AppCompatActivity {
    /**
     * btn_smena is only the container that shakes when no smena is chosen; the three numbered
     * layouts act as a radio group.
     */
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    CardView btn_operator, btn_stanok, btn_yoq_olish;
    /**
     * Every selection starts as the empty string, and the handlers treat "" as "not chosen yet";
     * the picker dialogs set the id/name pairs and the smena buttons set qaysi_smena.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "", qaysi_smena = "", tanlangan_yog_nomi = "", tanlangan_yog_id = "", stanok_id = "", stanok_nomi = "";
    /**
     * Always this activity; used as the Context for dialogs, tasks, database access and error
     * reporting, so it lives as long as the activity does.
     */
    Activity shu_context;
    ImageView btn_ortga;
    /**
     * edt_raqam_miqdori is not in the activity layout; it is reassigned each time the amount
     * keypad dialog opens, so Toldirish and the keypad buttons always act on the latest dialog.
     */
    TextView txt_operator, edt_raqam_miqdori, edt_yog_vazni, txt_stanok, txt_yog_nomi;
    FButton btn_saqlash;
    EditText edt_izox;
    /**
     * Backing list for the yog picker's Sim_adapter; replaced as a whole in
     * Yog_olish.onPostExecute on the UI thread, never touched from the background thread.
     */
    final ArrayList<Sim_list> yog_list = new ArrayList<>();
    /**
     * Backing list for the stanok picker's adapter; filled the same way by Stanok_olish.
     */
    final ArrayList<Yog_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Loaded from SharedPreferences in onResume, which Android runs before any click can reach
     * this screen; used in every server URL and in the save request.
     */
    String user_id = "", user_fio = "";
    private SwipeBackController swipeBackController;

    /**
     * Gives the swipe controller the first look at every touch on the screen; when it consumes an
     * event, no child view receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // swipeBackController is created in onCreate, so it is set before the first touch arrives
        // here.
        if (swipeBackController.processEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shayba_yog_quyish);

        //**** Функция для свайпа для возврата назад
        swipeBackController = new SwipeBackController(this);

        // Kept in a field so that the anonymous listeners and inner tasks can reach the activity
        // without qualifying this.
        shu_context = this;

        //*** Ташки срлар ***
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
        // Although held as a TextView, the amount is never typed directly; clicking it opens the
        // numeric keypad dialog set up further down.
        edt_yog_vazni = (TextView) findViewById(R.id.edt_yog_vazni);
        txt_yog_nomi = (TextView) findViewById(R.id.txt_yog_nomi);
        edt_izox = (EditText) findViewById(R.id.edt_izox);
        //---------------------------

        //**** Қолдаги клавиатурани яшириш ***
        edt_izox.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    Splash.hideKeyboard(shu_context);
                    return true;
                }
                return false;
            }
        });
        //---------------------------------------

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The operator picker reads its rows synchronously from the local database on the UI
        // thread, each time the button is tapped, so a fresh list is built for every dialog.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Same dialog setup as the other pickers: no title bar, a transparent window so
                // the layout draws its own frame, tapping outside does nothing, and Back still
                // cancels.
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // getWindow can return null for a dialog, and requireNonNull turns that into an
                // immediate exception instead of a failure later on.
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

                // The adapter is attached while the list is still empty; rows are added below and
                // the adapter is told afterwards.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);

                // Only operators whose liniya_id is '8' appear in this picker.
                String ruyhat = "SELECT user_id, fio FROM " + Splash.tb_operator + " WHERE liniya_id = '8'";

                // Splash.Mal_ulanish and Splash.Mal_uzish bracket the query; the cursor is read
                // fully and closed before Mal_uzish runs.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(ruyhat);
                // For zero rows the loop is skipped and the dialog opens with an empty list; with
                // rows, moveToFirst plus do/while reads each row exactly once.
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
                // Needed because the list was filled after setAdapter; without it the ListView may
                // show the stale empty state.
                adapter.notifyDataSetChanged();


                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Guards against a click arriving when the filtered adapter has no rows.
                        if (adapter.getCount() > 0 && position >= 0) {
                            Press_royh_list list = adapter.getItem(position);
                            txt_operator.setText(list.getNomi());
                            // The id is what the save request sends, and the fio is only used in
                            // the readable summary text.
                            tanlangan_operator_id = list.getId();
                            tanlangan_operator_fio = list.getNomi();

                            dialog.dismiss();
                        }
                    }
                });

                final EditText edt_search = dialog.findViewById(R.id.edt_search);
                //*** Клавиатурадан Enter босганини таниш ***
                //--------------------------------------------
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Enter in the search box only hides the keyboard; returning true stops it
                        // from reaching the field.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    }
                });
                //--------------------------------------------
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Re-filters only when the last character typed is not a space. For
                        // example, "ali " skips filtering, because the trimmed text "ali" was
                        // already filtered, while "ali b" filters on "ali b". Clearing the box
                        // passes "" to the filter.
                        String search = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                        if (!search.equals(" ")) {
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

        // The three smena buttons behave like radio buttons: each one paints itself with the
        // selected drawable, resets the other two and stores its own number.
        btn_smena_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);

                // The smena is kept as the string "1", "2" or "3" and goes unchanged into the save
                // request and the summary.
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


        // Loads the stanok list from the server each time the card is tapped; the chosen stanok
        // later gates the yog picker and the save.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    // From HONEYCOMB onward, executeOnExecutor with THREAD_POOL_EXECUTOR runs this
                    // task in parallel instead of queueing it behind other AsyncTasks such as the
                    // Check_update started in onResume.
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

        // The yog list depends on the chosen stanok, because Yog_olish puts stanok_id into its
        // request, so a stanok must be picked first.
        btn_yoq_olish.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // The empty-selection feedback used throughout is a 50 ms vibration, a shake of
                // the control that needs attention and a short Snackbar, followed by an early
                // return.
                if (stanok_id.equals("")) {
                    //****** Телефон виброни ишга тушириш
                    try {
                        // Each feedback step has its own try block, so a missing vibrator service
                        // or animation failure does not stop the other steps.
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    //------------------------------------------------------

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);
                        // btn_ortga is used as the Snackbar anchor here and in all later messages,
                        // since Snackbar only needs a view inside this screen's hierarchy.
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    return;
                }

                try {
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
        });

        // Opens an on-screen numeric keypad for the amount; it is only available after a yog item
        // has been chosen.
        edt_yog_vazni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // With no yog chosen, it is the yog card (btn_yoq_olish) that shakes.
                if (tanlangan_yog_id.equals("")) {
                    //****** Телефон виброни ишга тушириш
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    //------------------------------------------------------

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    return;
                }

                // The keypad is a fresh dialog each time, with the same window setup as the
                // pickers.
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);


                final ImageView btn_ortga = (ImageView) dialog.findViewById(R.id.btn_ortga);
                // Rebinds the shared field to this dialog's display, which Toldirish and the
                // buttons below then update.
                edt_raqam_miqdori = (TextView) dialog.findViewById(R.id.edt_miqdori);
                final Button btn_1 = (Button) dialog.findViewById(R.id.btn_bir);
                final Button btn_2 = (Button) dialog.findViewById(R.id.btn_ikki);
                final Button btn_3 = (Button) dialog.findViewById(R.id.btn_uch);
                final Button btn_4 = (Button) dialog.findViewById(R.id.btn_tort);
                final Button btn_5 = (Button) dialog.findViewById(R.id.btn_besh);
                final Button btn_6 = (Button) dialog.findViewById(R.id.btn_olti);
                final Button btn_7 = (Button) dialog.findViewById(R.id.btn_yetti);
                final Button btn_8 = (Button) dialog.findViewById(R.id.btn_sakkiz);
                final Button btn_9 = (Button) dialog.findViewById(R.id.btn_toqqiz);
                final Button btn_0 = (Button) dialog.findViewById(R.id.btn_nol);
                final Button btn_x = (Button) dialog.findViewById(R.id.btn_delete);
                final Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                final Button btn_nuqta = (Button) dialog.findViewById(R.id.btn_nuqta);
                final TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                txt_oyna_nomi.setText("Олинган ёғ вазни (литр)");

                // Seeds the keypad with the amount already shown, so reopening it continues from
                // the previous value instead of starting over.
                edt_raqam_miqdori.setText(edt_yog_vazni.getText().toString());


                // Each digit button appends its digit through Toldirish, which also handles the
                // leading "0" and reformatting.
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

                // Appends a decimal point only if the text has none yet, so a second press does
                // nothing.
                btn_nuqta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            if (!edt_raqam_miqdori.getText().toString().contains(".")) {
                                // Spaces are removed and commas turned into points before
                                // Decimal_formatter sees the text, so whatever grouping the
                                // display shows is stripped first.
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", edt_raqam_miqdori.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    }
                });

                // OK copies the keypad text back to the screen; dismissing with Back or the back
                // arrow leaves the previous amount unchanged.
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            edt_yog_vazni.setText(edt_raqam_miqdori.getText().toString());
                            dialog.dismiss();
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    }
                });
                // Deletes the last character, but never leaves the display empty.
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();

                            // A one-character value such as "7" becomes "0", and so does an empty
                            // one.
                            if (raqam.length() <= 1) {
                                edt_raqam_miqdori.setText("0");
                            } else {
                                // Otherwise the last character is dropped and the rest
                                // reformatted. For example, "1 250" becomes "1 25", then "125"
                                // once spaces are removed, and that is passed to
                                // Decimal_formatter.
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));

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
        });

        // The checks run in a fixed order (stanok, operator, yog, amount, smena), and only the
        // first failing one is reported, with its own control shaken.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stanok_id.equals("")) {
                    //****** Телефон виброни ишга тушириш
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    //------------------------------------------------------

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    return;
                }

                if (tanlangan_operator_id.equals("")) {
                    //****** Телефон виброни ишга тушириш
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    //------------------------------------------------------

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_operator.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    return;
                }

                if (tanlangan_yog_id.equals("")) {
                    //****** Телефон виброни ишга тушириш
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    //------------------------------------------------------

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос ёғ номи танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    return;
                }

                // The amount is sent exactly as displayed, including any formatting
                // Decimal_formatter applied.
                String miqdor = edt_yog_vazni.getText().toString();

                // An amount made only of zeros, points, commas and spaces counts as empty.
                if (miqdor.matches("[0., ]*")) {
                    //****** Телефон виброни ишга тушириш
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    //------------------------------------------------------

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        edt_yog_vazni.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос ёғ миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    return;
                }

                if (qaysi_smena.equals("")) {
                    //****** Телефон виброни ишга тушириш
                    try {
                        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v2.hasVibrator()) {
                            v2.vibrate(50);
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    //------------------------------------------------------

                    try {
                        Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_smena.startAnimation(shake);
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    return;
                }

                // These two labels match the defaults held by Saqlash_jonat, which sends its own
                // copies in the request.
                String jarayon = "Ёғ қуйиш";
                String bolim = "Шайба";

                // The note is trimmed and has apostrophes replaced by backticks; Saqlash_jonat
                // also replaces pipes when it builds the request.
                String izox = edt_izox.getText().toString().trim().replace("'", "`");
                // Plain-text summary; it is sent to the server as malumot and stored in the local
                // history row.
                String malumot = String.format("Станок -> %s\nЁғ -> %s\nМиқдори -> %s литр\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                        stanok_nomi, tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);
                // HTML version of the same summary, with the arrows escaped as -&gt; so they show
                // literally inside the pre block. It is used only for the confirmation via
                // Splash.Saqlash_dialog2.
                String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Ёғ -&gt;</strong> %s<br /><strong>Миқдори -&gt;</strong> %s литр<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                        stanok_nomi, tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);


                // The task captures the amount, note, smena and plain summary now. stanok_id,
                // tanlangan_yog_id, tanlangan_operator_id and user_id are read from the activity
                // later, when its background work runs.
                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, miqdor, izox, qaysi_smena, malumot);

                // The task is not started here; it is passed along with the section, user name,
                // process label and HTML summary to Splash.Saqlash_dialog2.
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
            }
        });
    }

    /**
     * Re-reading the user on every resume keeps user_id and user_fio current with the values in
     * SharedPreferences.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //******** Ишчининг иди ва фио сини олиш *****
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            // A missing key yields "", which is then sent as an empty user_id in the server URLs.
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // Check_update is started with plain execute(), so it uses the default AsyncTask
            // executor, unlike the list tasks above.
            new Splash.Check_update(shu_context).execute();

        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
        //------------------------------------------------------

    }

    /**
     * Appends one digit to the keypad display and reformats it. A lone "0" is treated as empty, so
     * pressing 7 on "0" gives "7" rather than "07", while "12" followed by 3 gives "123" before
     * formatting.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();

            if (eski.equals("0")) {
                eski = "";
            }

            // Spaces and commas are normalised exactly as in the point and delete handlers, so all
            // three produce input of the same shape for Decimal_formatter.
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }


    //*****************************************************************************
    //*** Стан олиш класси
    //*****************************************************************************
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Filled only on the background thread and copied into stanok_list in onPostExecute on the
         * UI thread, so the adapter's list is never modified off the main thread.
         */
        final ArrayList<Yog_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        /**
         * Loop flag for polling. Cancelling the progress dialog sets it to false on the UI thread,
         * and volatile makes that write visible to the background loop.
         */
        volatile boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clears the shared list before the new fetch starts, so a failed fetch leaves it
                // empty.
                stanok_list.clear();

                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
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

            // Shows the stage text sent by publishProgress inside the progress dialog.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // First request. sorov_turi=10_2 and sorov_izox=7 are fixed, and user_id is
                // URL-encoded by Splash.encodeUrlParam.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s +"?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=10_2&sorov_izox=7";

                String qiymat = "";
                try {
                    // A failed download is reported and leaves qiymat as "", which the check below
                    // treats as failure.
                    qiymat = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                // Polling only starts if the first reply is non-null, non-empty and neither "no_c"
                // nor "no"; any other reply goes straight to the final "no".
                if (qiymat != null && !qiymat.equals("") && !qiymat.equals("no_c") && !qiymat.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    //****** Тайёр бўлишини куттирамиз **********************
                    while (tugadi) {
                        // Losing connectivity stops polling at once and returns "inter", which
                        // onPostExecute turns into the connection message.
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }

                        String url2 = "";
                        try {
                            url2 = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(qiymat);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }

                        String qiymat2 = "";
                        try {
                            qiymat2 = Splash.downloadText(url2);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }

                        // A null, "no" or "no_c" reply means no answer yet, so the loop sleeps 500
                        // ms. Any other reply is handled here and followed by an immediate new
                        // pass, without sleeping.
                        if (qiymat2 != null && !qiymat2.equals("no") && !qiymat2.equals("no_c")) {
                            try {
                                // "0" and "1" are interim states that only update the progress
                                // text, and polling continues.
                                if (qiymat2.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (qiymat2.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // Any other reply is data: rows separated by "^", fields by
                                    // "~". For example, "5~A^7~B" yields two entries, (5, A) and
                                    // (7, B).
                                    List<String> v_list = Arrays.asList(qiymat2.split("\\^"));

                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);

                                            try {
                                                // Empty rows and rows equal to "0" are skipped.
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~"));

                                                    // A row needs at least an id and a name; extra
                                                    // fields are ignored, and a row with fewer fields is
                                                    // skipped.
                                                    if (javob.size() > 1) {
                                                        String stanok_id = javob.get(0);
                                                        // Single and double quotes in names become
                                                        // backticks.
                                                        String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");

                                                        olingan_list.add(new Yog_stanok_list(stanok_id, stanok_nomi));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }

                                        // Any data reply ends the task with "ok", even if no row
                                        // passed the checks. An empty reply splits into one empty
                                        // string, so it also ends here, with an empty list.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                }

                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // Жавоб келган бўлса кутмасдан қайта сўралади
                            continue;
                        }

                        // An interrupt during this sleep is caught by the outer catch, and the
                        // task returns "no".
                        Thread.sleep(500);
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            // Reached when the first request fails, when cancellation clears tugadi, or after an
            // exception.
            return "no";

        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is closed first, whatever the result.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }

                if (result.equals("ok")) {
                    // Replaces the shared list with this run's rows before building the picker on
                    // top of it.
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

                    // The adapter is built directly over stanok_list, so filtering and item
                    // lookups work on the rows just copied in.
                    final Yog_stanok_adapter adapter = new Yog_stanok_adapter(context, R.layout.item_stanok_band, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Yog_stanok_list list = adapter.getItem(position);

                                txt_stanok.setText(list.getNomi());
                                // Picking a different stanok clears the chosen yog, because the
                                // yog list was fetched for the previous stanok; picking the same
                                // stanok again keeps it.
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
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);

                    //*** Клавиатурадан Enter босганини таниш ***
                    //--------------------------------------------
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });
                    //--------------------------------------------
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Same trailing-space rule as the operator search: a trailing space
                            // skips filtering because the trimmed text was already applied.
                            String search = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                            if (!search.equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });


                    dialog.show();

                } else if (result.equals("inter")) {

                    // "inter" is returned only by the connectivity check in the polling loop.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();

                } else {

                    // Every result other than "ok" and "inter" is reported as a server connection
                    // problem.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    //*****************************************************************************
    //*** Ёғ олиш класси
    //*****************************************************************************
    private class Yog_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Context context;
        Prog_dialog dialog2;
        /**
         * Cleared by cancelling the progress dialog; volatile for the same cross-thread reason as
         * in Stanok_olish.
         */
        volatile boolean tugadi = true;

        Yog_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The shared yog list is emptied when the fetch starts, so a failed fetch leaves
                // no stale rows.
                yog_list.clear();

                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
                // sorov_turi=10_1, and sorov_izox is "1031^" followed by the current stanok_id,
                // which btn_yoq_olish guarantees is non-empty before this task starts.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s +"?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_turi=10_1&sorov_izox=1031^"+ stanok_id;

                String qiymat = "";
                try {
                    qiymat = Splash.downloadText(url);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                // Same acceptance rule for the first reply as in Stanok_olish; anything else skips
                // polling and ends with "no".
                if (qiymat != null && !qiymat.equals("") && !qiymat.equals("no_c") && !qiymat.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    //****** Тайёр бўлишини куттирамиз **********************
                    while (tugadi) {
                        // Losing connectivity ends polling with "inter".
                        if (!Splash.isOnline(context)) {
                            tugadi = false;
                            return "inter";
                        }

                        String url2 = "";
                        try {
                            url2 = Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(qiymat);
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, context);
                        }

                        String qiymat2 = "";
                        try {
                            qiymat2 = Splash.downloadText(url2);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }

                        // Null, "no" and "no_c" mean no answer yet, and the loop sleeps 500 ms.
                        // "0" and "1" only update the progress text, and any other reply is parsed
                        // as data.
                        if (qiymat2 != null && !qiymat2.equals("no") && !qiymat2.equals("no_c")) {
                            try {
                                if (qiymat2.equals("0")) {
                                    publishProgress("Сервер қабул қиляпти...");
                                } else if (qiymat2.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // Rows are split on "^" and fields on "~". For example,
                                    // "12~Oil~4.5" yields a Sim_list with id 12, name Oil and
                                    // qoldiq 4.5.
                                    List<String> v_list = Arrays.asList(qiymat2.split("\\^"));

                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);

                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~"));

                                                    // A row needs at least three fields after splitting.
                                                    // String.split drops trailing empty strings, so
                                                    // "12~Oil~" has only two fields and is skipped.
                                                    if (javob.size() > 2) {
                                                        String id = javob.get(0);
                                                        String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        String qoldiq = javob.get(2);

                                                        // An empty third field, possible only when more
                                                        // fields follow it, is stored as "0".
                                                        if (qoldiq.equals("")) {
                                                            qoldiq = "0";
                                                        }

                                                        olingan_list.add(new Sim_list(id, nomi, qoldiq));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }

                                        // Any data reply ends the task with "ok", even when every
                                        // row was skipped.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                }

                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // Жавоб келган бўлса кутмасдан қайта сўралади
                            continue;
                        }

                        Thread.sleep(500);
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            // Reached after a failed first request, cancellation or an exception.
            return "no";

        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }

                if (result.equals("ok")) {
                    // Only on success is the shared list replaced, on the UI thread, just before
                    // the picker is built over it.
                    yog_list.clear();
                    yog_list.addAll(olingan_list);

                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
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

                    final Sim_adapter adapter = new Sim_adapter(context, R.layout.item_sim, yog_list);
                    gridView.setAdapter(adapter);
                    // The adapter is new and already holds the filled list, so this call only
                    // confirms the data to the ListView.
                    adapter.notifyDataSetChanged();

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Sim_list list = adapter.getItem(position);

                                txt_yog_nomi.setText(list.getNomi());
                                // Setting tanlangan_yog_id unlocks the amount keypad and satisfies
                                // the yog check in the save handler.
                                tanlangan_yog_id = list.getId();
                                tanlangan_yog_nomi = list.getNomi();

                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);

                    //*** Клавиатурадан Enter босганини таниш ***
                    //--------------------------------------------
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });
                    //--------------------------------------------
                    edt_search.setInputType(InputType.TYPE_CLASS_TEXT);

                    TextView txt_oyna_nomi = (TextView) dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Ёғлар рўйхати");

                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // A trailing space skips filtering; other edits filter on the trimmed
                            // text.
                            String search = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
                            if (!search.equals(" ")) {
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

    //************************************************************************
    //*************************************** Сохранить класси ***************
    //************************************************************************
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        /**
         * Cleared if the progress dialog is cancelled, but doInBackground here sends a single
         * request and never reads it.
         */
        volatile boolean tugadi = true;
        String jarayon = "Ёғ қуйиш";
        String bolim = "Шайба";
        /**
         * doc_vaqti starts empty and is set from the server reply; it becomes the vaqti value of
         * the history row.
         */
        String malumot = "", doc_vaqti = "", miqdor = "", izox = "", smena = "";

        /**
         * Stores the values captured when save was tapped; the selected ids are read from the
         * activity when doInBackground runs.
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
                // Builds a single pipe-separated record, for example
                // "10_3^7|1031|u1|s5|y9|o3|12.5|2|note". Pipes in the note are replaced with
                // spaces, so the note cannot add extra fields.
                String sorov = "10_3^7|1031|" + user_id + "|" + stanok_id + "|" + tanlangan_yog_id + "|" +
                        tanlangan_operator_id + "|" + miqdor + "|" + smena + "|" + izox.replace("|", " ");

                try {
                    //********************** Сохранить на сервер ****************************
                    String myBaseUrl = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;

                    // Create a new HttpClient and Post Header
                    HttpClient httpclient = new DefaultHttpClient();
                    // The request body is form-encoded as UTF-8 and carries the record plus the
                    // user name, section, process label and plain summary.
                    HttpPost httppost = new HttpPost(myBaseUrl);

                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    // Execute HTTP Post Request
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response;
                    try {
                        // BasicResponseHandler returns the body as a String and throws for an
                        // error status; the finally block shuts down the connection manager even
                        // then, so each save releases its client.
                        response = httpclient.execute(httppost, responseHandler);
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }

                    // Any non-empty reply other than "no_c" or "no" counts as success, and the
                    // reply text is kept as doc_vaqti.
                    if (response != null && !response.equals("") && !response.equals("no_c") && !response.equals("no")) {

                        doc_vaqti = response;
                        return "ok";
                    }

                } catch (Exception e) {
                    // The nested catches only matter if reporting the exception itself throws;
                    // each level passes the new exception to Splash.XATOLIK_YOZISH.
                    try {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    } catch (Exception er2) {
                        try {
                            Splash.XATOLIK_YOZISH(er2, shu_context);
                        } catch (Exception er3) {
                            Splash.XATOLIK_YOZISH(er3, context);
                        }
                    }

                }


            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            // Every path that did not get an accepted reply ends with "no".
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is closed before any result handling, so it never stays open
                // after the task ends.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }

                if (result.equals("ok")) {
                    // Splash.Doc_saqlandi receives the plain summary, not the HTML version.
                    Splash.Doc_saqlandi(malumot);
                    //***************************************** Таблицага ёзиш *************************************
                    Splash.Mal_ulanish(context);

                    // Six ? placeholders for the six values passed to tarix_qoshish; Id is given
                    // as NULL.
                    final String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";

                    try {
                        // A failed history insert is reported but does not stop the success toast
                        // and finish() below, since the server already accepted the entry.
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    // Splash.Mal_uzish runs after the insert attempt whether or not it failed,
                    // matching the Mal_ulanish call above.
                    Splash.Mal_uzish();
                    //******************************************************************************************************

                    Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();

                    // Closing the screen on success is the only point where the activity ends by
                    // itself. On failure it stays open with every selection intact, so save can
                    // simply be tapped again.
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
