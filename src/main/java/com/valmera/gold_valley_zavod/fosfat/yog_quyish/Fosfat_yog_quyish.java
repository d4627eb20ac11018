/*
 * Records one oil-pouring entry: the user picks an operator from the local database, a stanok and
 * then a yog item from server lists, types an amount on an in-dialog keypad and picks a smena, and
 * the entry is then posted to the server. Every choice lives in a String field of the activity,
 * with "" meaning nothing is chosen yet. Stanok_olish fills stanok_list, and its dialog writes
 * stanok_id. Yog_olish sends that stanok_id to fetch yog_list, so a stanok must be chosen before
 * any yog. Saqlash_jonat reads the chosen ids from the activity's fields when it runs. Both list
 * tasks use the same protocol: one request returns a request id, then the task polls until the
 * answer arrives.
 */
package com.valmera.gold_valley_zavod.fosfat.yog_quyish;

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
import org.apache.http.protocol.HTTP;

/**
 * The save button reads every selection from this activity's fields. Picking a different stanok
 * clears the yog selection, because the yog list is fetched for one stanok_id.
 */
public class Fosfat_yog_quyish extends AppCompatActivity {

    /**
     * Besides closing the screen, btn_ortga is the anchor view for every Snackbar shown here,
     * including those posted from the async tasks.
     */
    ImageView btn_ortga;

    /**
     * btn_smena is never clicked here; it only receives the shake animation when the save button
     * finds no smena chosen. The three numbered buttons act as a radio group.
     */
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    /**
     * edt_yog_vazni is a TextView, not an editor: it is filled only by the keypad dialog's OK
     * button, and its text is the amount that is checked and sent on save.
     */
    TextView txt_operator, edt_yog_vazni, txt_stanok, txt_yog_nomi;
    /**
     * btn_yoq_olish opens the yog list and is shaken whenever no yog is chosen yet.
     */
    CardView btn_operator, btn_stanok, btn_yoq_olish;
    FButton btn_saqlash;
    /**
     * Free-text note; it is trimmed and has quotes and pipes replaced before it goes into the
     * request and the summary text.
     */
    EditText edt_izox;

    /**
     * Set in onCreate and used as the Context for dialogs, animations, database calls and the
     * tasks; it is this same activity.
     */
    Activity shu_context;
    /**
     * Created in onCreate; dispatchTouchEvent calls it for every touch, so it must exist before
     * any touch arrives.
     */
    private SwipeBackController swipeBackController;

    /**
     * Id and display name of the chosen operator; the id goes into the save request and the name
     * into the summary text.
     */
    String tanlangan_operator_id = "", tanlangan_operator_fio = "";
    /**
     * Holds "1", "2" or "3" once a smena button is pressed; "" blocks saving.
     */
    String qaysi_smena = "";
    /**
     * stanok_id is set by the stanok dialog and read by Yog_olish and Saqlash_jonat; the yog
     * fields are reset to "" whenever a different stanok is picked.
     */
    String tanlangan_yog_nomi = "", tanlangan_yog_id = "", stanok_id = "", stanok_nomi = "";
    /**
     * Points to the amount field of the keypad dialog that is open now; it is reassigned each time
     * that dialog opens, and Toldirish and the keypad buttons write to it.
     */
    TextView amountInput;

    /**
     * Backing list for the yog dialog's Sim_adapter; it is cleared when Yog_olish starts and
     * refilled only when the task returns "ok".
     */
    final ArrayList<Sim_list> yog_list = new ArrayList<>();
    /**
     * Backing list for the stanok dialog's adapter; it is cleared in onPreExecute and refilled on
     * the UI thread in onPostExecute.
     */
    final ArrayList<Yog_stanok_list> stanok_list = new ArrayList<>();

    /**
     * Reloaded from shared preferences on every onResume; user_id goes into every server request
     * and user_fio into the save POST and the history row.
     */
    String user_id = "", user_fio = "";

    /**
     * The swipe controller sees every touch first; when it reports the event as handled, the event
     * is consumed and no view in the window receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The layout must be set before any findViewById below, or every lookup would return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fosfat_yog_quyish);
        shu_context = Fosfat_yog_quyish.this;

        // Built before any listener is attached, so dispatchTouchEvent always has a controller to
        // call.
        swipeBackController = new SwipeBackController(this);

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

        // Enter on key-down only hides the keyboard, and returning true consumes the key so the
        // note field does not get a newline. Other keys return false and are handled normally.
        edt_izox.setOnKeyListener(new View.OnKeyListener(){
            public boolean onKey( View v, int keyCode, KeyEvent event ){
                if (( event.getAction() == KeyEvent.ACTION_DOWN ) && ( keyCode == KeyEvent.KEYCODE_ENTER )) {
                    Splash.hideKeyboard(shu_context);
                    return true;
                }
                return false;
            }
        });

        // The back arrow just finishes the activity; nothing entered here is kept.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The operator dialog is built synchronously from the local database, not the server, so
        // it needs no async task.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.requestWindowFeature(1);
                // A transparent window background lets the dialog layout's own background and
                // shape show through.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                // Back dismisses the dialog, but a touch outside it does not.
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
                // Backing list for this dialog only; it is rebuilt from the database each time the
                // operator card is tapped.
                final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
                final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
                gridView.setAdapter(adapter);
                // Only operators whose liniya_id column equals '7' are listed. The result columns
                // are read by index: 0 is user_id and 1 is fio.
                String sql = "SELECT user_id, fio FROM "+ Splash.tb_operator+" WHERE liniya_id = '7'";
                // Splash.Mal_ulanish is called before Splash.databaseHelper is used, and
                // Splash.Mal_uzish after the cursor is closed; the save path uses the same
                // pairing.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.databaseHelper.getData(sql);
                // A null or empty cursor skips the loop and leaves the list empty. The count check
                // matters because the do-while reads a row before calling moveToNext.
                if (cursor != null && cursor.getCount() > 0){
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);

                        String nomi = cursor.getString(1);

                        pressroyh_lists.add(new Press_royh_list(Id , nomi));
                    } while (cursor.moveToNext());
                }
                // The cursor is closed whether or not it had rows, before the database is
                // released.
                if (cursor != null) {
                    cursor.close();
                }
                Splash.Mal_uzish();
                // The adapter was attached while the list was still empty, so it must be told the
                // rows are now present.
                adapter.notifyDataSetChanged();
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // The item comes from the adapter rather than pressroyh_lists, so it is
                        // the row shown at the tapped position.
                        if (adapter.getCount() > 0 && position >= 0){
                            Press_royh_list list = (Press_royh_list) adapter.getItem(position);
                            txt_operator.setText(list.getNomi());
                            tanlangan_operator_id = list.getId();
                            // The name is stored apart from the TextView because it is later put
                            // into the summary texts.
                            tanlangan_operator_fio = list.getNomi();
                            dialog.dismiss();
                        }
                    }
                });
                // Enter in the search box hides the keyboard instead of reaching the field;
                // filtering happens as the text changes.
                EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener(){
                    public boolean onKey( View v, int keyCode, KeyEvent event ){
                        if (( event.getAction() == KeyEvent.ACTION_DOWN ) && ( keyCode == KeyEvent.KEYCODE_ENTER )) {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    }
                });
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // The filter runs when the text is empty or does not end in a space, using
                        // the trimmed text. For example, typing "ab " does not filter again, but
                        // "ab c" filters with "ab c".
                        if (charSequence.length() == 0 || !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                            adapter.getFilter().filter(charSequence.toString().trim());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                dialog.show();
            }
        });

        // Each smena button sets its own selected drawable and resets the other two, so only one
        // looks selected. It stores its number as the string qaysi_smena.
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

        // The stanok list comes from the server; Stanok_olish shows a progress dialog, then the
        // selection dialog, on the UI thread.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish sim_olish = new Stanok_olish(shu_context);
                    // On API 11 and later, plain execute() runs tasks one at a time, so this one
                    // could wait behind Splash.Check_update started in onResume. The thread pool
                    // lets it run in parallel.
                    if (Build.VERSION.SDK_INT >= 11) {
                        sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        sim_olish.execute();
                    }
                }catch (Exception e){
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        // The yog list is requested per stanok, because Yog_olish puts stanok_id into its request
        // URL, so a stanok must be chosen first.
        btn_yoq_olish.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // With no stanok chosen the task is not started. Instead the phone vibrates for 50
                // ms, the stanok card shakes and a Snackbar is shown.
                if (stanok_id.equals("")){
                    try{
                        // Vibration and animation are in separate try blocks, so if one fails the
                        // other still runs and the Snackbar still appears.
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()){
                            vibrator.vibrate(50);
                        }
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try{
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        Snackbar snackbar;
                        snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }else {
                    try {
                        // Started the same way as Stanok_olish, on the thread pool when the API
                        // level allows.
                        Yog_olish sim_olish = new Yog_olish(shu_context);
                        if (Build.VERSION.SDK_INT >= 11) {
                            sim_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            sim_olish.execute();
                        }
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }
            }
        });
        // The amount can only be edited once a yog is chosen; without one, the yog card shakes
        // instead of the keypad opening.
        edt_yog_vazni.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (tanlangan_yog_id.equals("")){
                    try{
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()){
                            vibrator.vibrate(50);
                        }
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try{
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_yoq_olish.startAnimation(animShake);
                        Snackbar snackbar;
                        snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }else {

                    // The keypad dialog is created anew on every tap; its buttons edit
                    // amountInput, and only OK copies the result back to edt_yog_vazni.
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(1);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    // Reassigning the field points Toldirish and the buttons below at this
                    // dialog's amount view.
                    amountInput = dialog.findViewById(R.id.edt_miqdori);

                    final Button btn_1 = dialog.findViewById(R.id.btn_bir);
                    final Button btn_2 = dialog.findViewById(R.id.btn_ikki);
                    final Button btn_3 = dialog.findViewById(R.id.btn_uch);
                    final Button btn_4 = dialog.findViewById(R.id.btn_tort);
                    final Button btn_5 = dialog.findViewById(R.id.btn_besh);
                    final Button btn_6 = dialog.findViewById(R.id.btn_olti);
                    final Button btn_7 = dialog.findViewById(R.id.btn_yetti);
                    final Button btn_8 = dialog.findViewById(R.id.btn_sakkiz);
                    final Button btn_9 = dialog.findViewById(R.id.btn_toqqiz);
                    final Button btn_0 = dialog.findViewById(R.id.btn_nol);
                    final Button btn_x = dialog.findViewById(R.id.btn_delete);
                    final Button btn_ok = dialog.findViewById(R.id.btn_ok);
                    Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Олинган ёғ вазни (литр)");
                    // The keypad starts from the current amount, so digits are appended to the
                    // value already shown.
                    amountInput.setText(edt_yog_vazni.getText().toString());

                    // Each digit button passes its single digit to Toldirish, which appends it and
                    // reformats the whole amount.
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
                    // A point is added only if the text has none yet, so a second press does
                    // nothing. For example, "12" becomes "12." before being passed to
                    // Decimal_formatter.
                    btn_nuqta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                if (!amountInput.getText().toString().contains(".")){
                                    // Spaces are removed and commas turned into points before
                                    // formatting, so separators from the last formatted text are
                                    // not fed back in.
                                    amountInput.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", amountInput.getText().toString(), ".").replace(" ", "").replace(",", ".")));
                                }
                            }catch (Exception e){
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    // OK copies the keypad text into edt_yog_vazni; closing with the back arrow
                    // leaves the previous amount unchanged.
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                edt_yog_vazni.setText(amountInput.getText().toString());
                                dialog.dismiss();
                            }catch (Exception e){
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    });
                    // Delete drops the last character and reformats what is left. Text of one
                    // character or less becomes "0", so "7" becomes "0" and "125" becomes "12".
                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String raqam = amountInput.getText().toString();
                                if (raqam.length() <= 1){
                                    amountInput.setText("0");
                                }else {
                                    // Spaces and commas are stripped after the cut, so cutting a
                                    // formatted "1 250" leaves "1 25", which is formatted again
                                    // from "125".
                                    amountInput.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                                }
                            }catch (Exception e){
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
        // Checks run in a fixed order: stanok, operator, yog, amount, smena. The first missing one
        // vibrates, shakes its own control and shows a Snackbar, and the rest are not checked.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stanok_id.equals("")){
                    try{
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()){
                            vibrator.vibrate(50);
                        }
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    try{
                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                        btn_stanok.startAnimation(animShake);
                        Snackbar snackbar;
                        snackbar = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                }else {
                    if (tanlangan_operator_id.equals("")){
                        try{
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator.hasVibrator()){
                                vibrator.vibrate(50);
                            }
                        }catch (Exception e){
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                        try{
                            Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                            btn_operator.startAnimation(animShake);
                            Snackbar snackbar;
                            snackbar = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        }catch (Exception e){
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    }else {
                        if (tanlangan_yog_id.equals("")){
                            try{
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                if (vibrator.hasVibrator()){
                                    vibrator.vibrate(50);
                                }
                            }catch (Exception e){
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                            try{
                                Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                btn_yoq_olish.startAnimation(animShake);
                                Snackbar snackbar;
                                snackbar = Snackbar.make(btn_ortga, "Илтимос ёғ номи танланг!", Snackbar.LENGTH_SHORT);
                                snackbar.show();
                            }catch (Exception e){
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }else {
                            // The raw displayed amount is sent and shown exactly as the keypad
                            // formatted it.
                            String miqdor = edt_yog_vazni.getText().toString();
                            // Text made only of zeros, points, commas and spaces counts as no amount.
                            // The value is whatever the keypad's OK button copied into edt_yog_vazni.
                            if (miqdor.matches("[0., ]*")){
                                try{
                                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    if (vibrator.hasVibrator()){
                                        vibrator.vibrate(50);
                                    }
                                }catch (Exception e){
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                                try{
                                    Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                    edt_yog_vazni.startAnimation(animShake);
                                    Snackbar snackbar;
                                    snackbar = Snackbar.make(btn_ortga, "Илтимос ёғ миқдорини киритинг!", Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                }catch (Exception e){
                                    Splash.XATOLIK_YOZISH(e, shu_context);
                                }
                            }else {
                                if (qaysi_smena.equals("")){
                                    try{
                                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                        if (vibrator.hasVibrator()){
                                            vibrator.vibrate(50);
                                        }
                                    }catch (Exception e){
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                    try{
                                        Animation animShake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                                        btn_smena.startAnimation(animShake);
                                        Snackbar snackbar;
                                        snackbar = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                                        snackbar.show();
                                    }catch (Exception e){
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                }else {

                                    // These two labels match the ones set inside Saqlash_jonat;
                                    // here they only go to Splash.Saqlash_dialog2.
                                    String jarayon = "Ёғ қуйиш";
                                    String bolim = "Фосфатизация";
                                    // The note is trimmed and single quotes become backticks
                                    // before it enters any text; pipes are handled later, in the
                                    // request builder.
                                    String izox = edt_izox.getText().toString().trim().replace("'", "`");
                                    // The plain-text summary is sent in the POST, passed to
                                    // Splash.Doc_saqlandi and stored in the local history row.
                                    String malumot = String.format("Станок -> %s\nЁғ -> %s\nМиқдори -> %s литр\nСмена -> %s\nОператор -> %s\nИзох -> %s", stanok_nomi, tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);
                                    // Same fields as malumot, but as HTML: "->" is written "-&gt;"
                                    // and lines are split with <br />.
                                    String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Ёғ -&gt;</strong> %s<br /><strong>Миқдори -&gt;</strong> %s литр<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>", stanok_nomi, tanlangan_yog_nomi, miqdor, qaysi_smena, tanlangan_operator_fio, izox);

                                    // Only the amount, note, smena and plain summary are passed
                                    // in. The stanok, yog and operator ids are read from the
                                    // activity's fields when doInBackground runs.
                                    Saqlash_jonat sq = new Saqlash_jonat(shu_context, miqdor, izox, qaysi_smena, malumot);
                                    // The task is handed to Splash.Saqlash_dialog2 along with the
                                    // HTML summary; this activity never calls execute on it
                                    // itself.
                                    Splash.Saqlash_dialog2(shu_context, sq, bolim, user_fio,jarayon, html_malumot);
                                }
                            }
                        }
                    }
                }
            }
        });



    }

    /**
     * The user is reloaded on every resume, so requests use the account saved in preferences at
     * that moment; a missing key gives "".
     */
    @Override
    protected void onResume() {
        super.onResume();
        try{
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // Started with serial execute(); the list tasks use the thread pool so they are not
            // queued behind it.
            Splash.Check_update cu = new Splash.Check_update(shu_context);
            cu.execute();
        }catch (Exception e){
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Fetches the stanok list in two steps. A first request returns a request id; the task then
     * polls a second URL with that id until the server sends rows, the user cancels, or the device
     * goes offline.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Rows gather here off the UI thread and are copied into stanok_list only in
         * onPostExecute, so the shared list is changed only on the UI thread.
         */
        final ArrayList<Yog_stanok_list> olingan_list = new ArrayList<>();
        Context context;
        /**
         * Written by the progress dialog's cancel listener on the UI thread and read by the
         * polling loop in the background; volatile makes the loop see the change.
         */
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        Stanok_olish(Context context){
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            try {
                // Clearing first means a failed or cancelled fetch leaves stanok_list empty, not
                // holding stale rows.
                stanok_list.clear();
                tugadi = true;
                // Cancelling this dialog sets tugadi to false, which ends the polling loop at its
                // next check.
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The progress texts published from doInBackground replace the dialog's message here,
            // on the UI thread.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            String sorov = "";
            try {
                // The sorov_turi and sorov_izox values are fixed for this list; only user_id is
                // encoded into the URL.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) +"&sorov_turi=10_2&sorov_izox=6";
                try {
                    sorov = Splash.downloadText(url);
                }catch (Exception e){
                    Splash.XATOLIK_YOZISH(e, context);
                }
                // Any answer other than null, "", "no_c" or "no" is treated as the request id and
                // sent back, encoded, as sorov_id in every poll.
                if (sorov != null && !sorov.equals("") && !sorov.equals("no_c") && !sorov.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    // Each pass checks connectivity first; going offline ends the loop with
                    // "inter" so the UI can show the network message.
                    while (tugadi) {
                        if (Splash.isOnline(context)) {
                            String q = "";
                            try {
                                q =  Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov);
                            }catch (Exception e){
                                Splash.XATOLIK_YOZISH(e, context);
                            }
                            String qur = "";
                            try {
                                qur = Splash.downloadText(q);
                            }catch (Exception er){
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // A null, "no" or "no_c" answer waits 500 ms and polls again. The
                            // answers "0" and "1" only update the progress text and poll again
                            // with no pause; anything else is parsed as the result.
                            if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    if (qur.equals("0")) {
                                        publishProgress("Сервер қабул қиляпти...");
                                    } else if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        // Rows are separated by "^" and fields by "~". For
                                        // example, "5~A^7~B" gives two rows, (5, "A") and (7,
                                        // "B"). Empty rows, rows equal to "0" and rows with fewer
                                        // than two fields are skipped.
                                        List<String> v_list = Arrays.asList(qur.split("\\^"));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~"));
                                                        if (javob.size() > 1) {
                                                            String stanok_id = javob.get(0);
                                                            // Single and double quotes in names become backticks
                                                            // before the name is shown or stored.
                                                            String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            olingan_list.add(new Yog_stanok_list(stanok_id, stanok_nomi));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Splash.XATOLIK_YOZISH(e, context);
                                                }
                                            }
                                            // Parsing any answer ends the task with "ok", even if
                                            // no row was usable; the dialog then opens with an
                                            // empty list.
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            } else {
                                // An interrupt during this sleep is caught by the outer catch, and
                                // the task ends with "no".
                                Thread.sleep(500);
                            }
                        } else {
                            tugadi = false;
                            return "inter";
                        }
                    }
                }
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached when the first request failed, the user cancelled, or an exception escaped;
            // onPostExecute shows the server message for it.
            return "no";
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed before the result is handled, whatever the result.
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
            }
            try{
                if (result.equals("ok")){
                    // stanok_list is replaced only on success and on the UI thread, then given
                    // straight to the new adapter.
                    stanok_list.clear();
                    stanok_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(1);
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
                    final Yog_stanok_adapter adapter = new Yog_stanok_adapter(shu_context, R.layout.item_stanok_band, stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                Yog_stanok_list list = (Yog_stanok_list) adapter.getItem(i);
                                txt_stanok.setText(list.getNomi());
                                // Choosing a different stanok clears the chosen yog and its label,
                                // since that yog came from the previous stanok's list; choosing
                                // the same stanok keeps it.
                                if (!list.getId().equals(stanok_id)) {
                                    tanlangan_yog_id = "";
                                    tanlangan_yog_nomi = "";
                                    txt_yog_nomi.setText("");
                                }
                                stanok_id = list.getId();
                                stanok_nomi = list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener(){
                        public boolean onKey( View v, int keyCode, KeyEvent event ){
                            if (( event.getAction() == KeyEvent.ACTION_DOWN ) && ( keyCode == KeyEvent.KEYCODE_ENTER )) {
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                            return false;
                        }
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Same rule as the operator search: no refilter while the last typed
                            // character is a space.
                            if (charSequence.length() == 0 || !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    dialog.show();
                }else if(result.equals("inter")){
                    Snackbar snackbar;
                    snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }else {
                    Snackbar snackbar;
                    snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }catch (Exception er){
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
    /**
     * Fetches the yog list for the current stanok_id with the same submit-then-poll protocol as
     * Stanok_olish. Each row carries a third field, which is kept as qoldiq.
     */
    private class Yog_olish extends AsyncTask<String, String, String> {
        final ArrayList<Sim_list> olingan_list = new ArrayList<>();
        Context context;
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        Yog_olish(Context context){
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // Cleared at the start, so a failed fetch leaves no rows from an earlier stanok.
                yog_list.clear();
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            }catch (Exception e){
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
            String sorov = "";
            try {
                // stanok_id is read from the activity when the task runs and added after "1031^"
                // in sorov_izox.
                String url = Splash.getBaseUrl() + q_r_l_c.in_svl + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) +"&sorov_turi=10_1&sorov_izox=1031^"+stanok_id;
                try {
                    sorov = Splash.downloadText(url);
                }catch (Exception e){
                    Splash.XATOLIK_YOZISH(e, context);
                }
                // As in Stanok_olish, a usable first answer becomes the sorov_id for polling.
                if (sorov != null && !sorov.equals("") && !sorov.equals("no_c") && !sorov.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (Splash.isOnline(context)) {
                            String q = "";
                            try {
                                q =  Splash.getBaseUrl() + q_r_l_c.gt_jvb + q_r_l_c.p_s + "?user_id=" + Splash.encodeUrlParam(user_id) + "&sorov_id=" + Splash.encodeUrlParam(sorov);
                            }catch (Exception e){
                                Splash.XATOLIK_YOZISH(e, context);
                            }
                            String qur = "";
                            try {
                                qur = Splash.downloadText(q);
                            }catch (Exception er){
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                            // The same polling rules apply: bad answers wait 500 ms, and "0" and
                            // "1" only update the progress text.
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
                                                        // Rows need at least three "~" parts. String.split
                                                        // drops trailing empty parts, so "12~A~" has only
                                                        // two and is skipped. An empty third part, as in
                                                        // "12~A~~x", is stored as "0".
                                                        if (javob.size() > 2) {
                                                            String id = javob.get(0);
                                                            String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            String qoldiq = javob.get(2);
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
                                            // Any parsed answer ends with "ok", even when every
                                            // row was skipped.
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
                            return "inter";
                        }
                    }
                }
            }catch (Exception e){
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
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
            }
            try{
                if (result.equals("ok")){
                    // yog_list is replaced on the UI thread just before the adapter is built over
                    // it.
                    yog_list.clear();
                    yog_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(1);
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
                    final Sim_adapter adapter = new Sim_adapter(shu_context, R.layout.item_sim, yog_list);
                    gridView.setAdapter(adapter);
                    // Called after setAdapter although the list was filled before the adapter was
                    // created.
                    adapter.notifyDataSetChanged();
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                Sim_list list = (Sim_list) adapter.getItem(i);
                                txt_yog_nomi.setText(list.getNomi());
                                // Only the id and name are kept; qoldiq is shown by the adapter
                                // but not stored in this activity.
                                tanlangan_yog_id = list.getId();
                                tanlangan_yog_nomi = list.getNomi();
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener(){
                        public boolean onKey( View v, int keyCode, KeyEvent event ){
                            if (( event.getAction() == KeyEvent.ACTION_DOWN ) && ( keyCode == KeyEvent.KEYCODE_ENTER )) {
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                            return false;
                        }
                    });
                    // Plain text input for the search box, set in code rather than taken from the
                    // layout.
                    edt_search.setInputType(InputType.TYPE_CLASS_TEXT);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Ёғлар рўйхати");
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // The search filter follows the same trailing-space rule as the other
                            // dialogs.
                            if (charSequence.length() == 0 || !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    dialog.show();
                }else if(result.equals("inter")){
                    Snackbar snackbar;
                    snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }else {
                    Snackbar snackbar;
                    snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }catch (Exception er){
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
    /**
     * Posts the entry in a single form POST with no polling. A usable response is kept as
     * doc_vaqti, and success writes a local history row and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        volatile boolean tugadi = true;
        Prog_dialog dialog2;
        /**
         * These labels are sent as form fields and written into the history row. They match the
         * values shown in the confirmation.
         */
        String jarayon = "Ёғ қуйиш";
        String bolim = "Фосфатизация";
        String malumot = "";
        /**
         * doc_vaqti stays "" until the server answers; its value becomes the vaqti column of the
         * history row.
         */
        String smena = "", doc_vaqti = "", miqdor = "", izox = "";
        Saqlash_jonat(Context context, String miqdor, String izox, String qaysi_smena, String malumot){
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
                // Cancelling this dialog sets tugadi, but doInBackground sends a single request
                // and does not read it.
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
            }

        }
        @Override
        protected String doInBackground(String... strings) {
            try{
                // Fields are joined with "|", so pipes in the note become spaces and cannot shift
                // the fields after it. For example, "a|b" is sent as "a b". The ids come from the
                // activity's current fields.
                String sorov_a = String.format("10_3^6|1031|%s|%s|%s|%s|%s|%s|%s", user_id, stanok_id, tanlangan_yog_id, tanlangan_operator_id, miqdor, smena, izox.replace("|", " "));

                String url = Splash.getBaseUrl() + q_r_l_c.in_doc2 + q_r_l_c.p_s;
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("sorov", sorov_a));
                nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);

                // The form is encoded as UTF-8 so the Cyrillic labels and summary reach the server
                // intact.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                // Execute HTTP Post Request
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String sorov;
                try {
                    // BasicResponseHandler throws for any HTTP status of 300 or above; the catch
                    // below turns that into "no".
                    sorov = httpclient.execute(httppost, responseHandler);
                } finally {
                    // The connection manager is shut down in finally, so its connections are
                    // released even when execute throws.
                    httpclient.getConnectionManager().shutdown();
                }
                // The same rejected answers as the GET requests ("", "no_c", "no") count as
                // failure; anything else is kept as doc_vaqti.
                if (sorov != null && !sorov.equals("") && !sorov.equals("no_c") && !sorov.equals("no")) {
                    doc_vaqti = sorov;
                    return "ok";
                } else {
                    return "no";
                }

            }catch (Exception e){
                // An error while reporting the error is itself reported, up to two levels deep;
                // the task still returns "no".
                try {
                    Splash.XATOLIK_YOZISH(e, context);
                }catch (Exception e1){
                    try {
                        Splash.XATOLIK_YOZISH(e1, context);
                    }catch (Exception er){
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                }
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
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
            }
            try{
                // On success the summary goes to Splash.Doc_saqlandi and a history row is
                // inserted, and then the activity finishes.
                if (result.equals("ok")){
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);
                    // Values are bound to the ? placeholders rather than joined into the SQL. Id
                    // is NULL so the database assigns it.
                    String sql1 = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // A failed history insert is only reported; the success toast and finish
                        // still follow, since the server has already accepted the entry.
                        Splash.databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql1);
                    }catch (Exception e){
                        Splash.XATOLIK_YOZISH(e, context);
                    }
                    Splash.Mal_uzish();

                    // The application context is used because the activity finishes right after
                    // the toast is shown.
                    Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                }else if(result.equals("inter")){
                    Snackbar snackbar;
                    snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }else {
                    Snackbar snackbar;
                    snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }catch (Exception er){
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
    /**
     * Appends one digit to the keypad amount and reformats the whole value. A lone "0" is dropped
     * first, so "0" plus "5" gives "5" rather than "05", while "12" plus "3" gives "123" before
     * formatting.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = amountInput.getText().toString();
            if (eski.equals("0")){
                eski = "";
            }
            // Spaces are removed and commas become points before formatting, so the previous
            // formatted text is reparsed from bare digits and a point.
            amountInput.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        }catch (Exception e){
            Splash.XATOLIK_YOZISH(e, Fosfat_yog_quyish.this);
        }
    }

}
