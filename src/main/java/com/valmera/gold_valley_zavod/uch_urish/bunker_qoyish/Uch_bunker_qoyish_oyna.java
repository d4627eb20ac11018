/*
 * Records a bunker discharge: the user picks a source bunker, a stanok, a receiving bunker, an
 * operator and a shift, then one record is posted to the server and a local history row is
 * written. Source bunkers, stanoks and receiving bunkers come from the server through three
 * AsyncTasks that share one pattern: a first GET returns a request id, and a loop polls for the
 * answer every 500 ms until a '^'-separated list of '~'-separated records arrives. onPostExecute
 * then shows a searchable picker, and a click on it writes the choice into this activity's fields.
 * Operators are read from the local table tb_operator instead. The picks depend on each other: the
 * receiving-bunker picker needs a source bunker and a stanok, because its query carries the
 * source's shrup_id. Saving is refused until source bunker, operator, stanok and shift are all
 * set, and Saqlash_jonat posts those shared fields as one '|'-joined string and finishes the
 * activity on success.
 */
package com.valmera.gold_valley_zavod.uch_urish.bunker_qoyish;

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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.valmera.gold_valley_zavod.shayba.stanok_boshat.Shayba_stanok_adapter;
import com.valmera.gold_valley_zavod.shayba.stanok_boshat.Shayba_stanok_list;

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
import static com.valmera.gold_valley_zavod.Splash.Shared_sozlama;
import static com.valmera.gold_valley_zavod.Splash.Show_bunker_dialog;
import static com.valmera.gold_valley_zavod.Splash.XATOLIK_YOZISH;
import static com.valmera.gold_valley_zavod.Splash.downloadText;
import static com.valmera.gold_valley_zavod.Splash.hideKeyboard;
import static com.valmera.gold_valley_zavod.Splash.isOnline;
import static com.valmera.gold_valley_zavod.Splash.databaseHelper;
import static com.valmera.gold_valley_zavod.Splash.tb_operator;
import static com.valmera.gold_valley_zavod.Splash.tb_tarixi;
import static com.valmera.gold_valley_zavod.Splash.getBaseUrl;
import static com.valmera.gold_valley_zavod.Splash.encodeUrlParam;
import static com.valmera.gold_valley_zavod.q_r_l_c.gt_jvb;
import static com.valmera.gold_valley_zavod.q_r_l_c.in_doc2;
import static com.valmera.gold_valley_zavod.q_r_l_c.in_svl;
import static com.valmera.gold_valley_zavod.q_r_l_c.p_s;

/**
 * Every pick is kept in plain String fields of this activity. The click handlers, the dialogs'
 * item listeners and the inner AsyncTasks all read and write these fields directly, so the value
 * sent on save is whatever the fields hold when Saqlash_jonat runs.
 */
public class Uch_bunker_qoyish_oyna extends AppCompatActivity{
    ImageView btn_ortga, btn_bunker_clear;
    FButton btn_saqlash;
    CardView btn_bunker_olish, btn_stanok, btn_bunker_yangi, btn_operator;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    TextView txt_shrup, txt_stanok, txt_bunker_vaqti, txt_bunker_tarasi, txt_bunker_qoldiq, txt_bunker_brutto,
    txt_bunker, txt_bunker_yangi, txt_operator;
    EditText edt_izox;
    /**
     * Backing list for the source-bunker picker. Bunker_olish clears it in onPreExecute and
     * refills it from its private olingan_list only when the result is "ok", so the adapter
     * created in onPostExecute sees the complete set.
     */
    final ArrayList<Uch_bunker_list> uch_bunker_list = new ArrayList<>();
    /**
     * Backing list for the stanok picker. Stanok_olish fills it the same way: it clears the list
     * at start and copies in the parsed records only on an "ok" result.
     */
    final ArrayList<Shayba_stanok_list> uchstanok_list = new ArrayList<>();
    /**
     * Backing list for the receiving-bunker picker. Bosh_bunker_olish clears it and refills it on
     * success; the Bunker_adapter in that task's dialog is bound to this list.
     */
    final ArrayList<Bunker_list> bosh_bunker_list = new ArrayList<>();
    /**
     * Stays null until a source bunker is clicked in Bunker_olish's dialog. The null test on it
     * gates the clear button, the receiving-bunker picker and the save button.
     */
    String bunker_id = null;
    /**
     * The yangi_* fields describe the receiving bunker. Picking a source bunker or pressing the
     * clear button copies the source bunker into them, and a pick in Bosh_bunker_olish's dialog
     * overwrites them.
     */
    String yangi_bunker_id = null;
    String bunker_nomi = null;
    String yangi_bunker_nomi = null;
    String yangi_bunker_tarasi = null;
    /**
     * These start empty and are copied from fields 5 and 6 of the clicked source-bunker record.
     * shrup_id goes unchanged into the receiving-bunker query and into the saved request string.
     */
    String shrup_id = "";
    String shrup_nomi = "";
    /**
     * Stays null until a row is clicked in Stanok_olish's dialog; both the receiving-bunker button
     * and the save button refuse to go on while it is null.
     */
    String stanok_id = null;
    String stanok_nomi = null;
    /**
     * Raw server text of the picked source bunker, kept unparsed, so it may contain spaces or a
     * comma. bunker_ostatka is sent as is inside the save string, and both values appear in the
     * plain-text summary.
     */
    String bunker_ostatka = "";
    String bunker_tarasi = "";
    /**
     * Stays "" until an operator row is clicked. The save handler tests it with equals(""), so
     * this field must never be set to null.
     */
    String tanlangan_operator_id = "";
    String tanlangan_operator_fio = "";
    /**
     * Set to "1", "2" or "3" by the three shift buttons. It stays "" until one of them is tapped,
     * and the save handler refuses to build the record while it is empty.
     */
    String qaysi_smena = "";
    /**
     * Reloaded in every onResume from the "id" and "fio" preference keys, defaulting to "".
     * user_id goes into every request URL and is the first field of the save string; user_fio is
     * posted as "fio" and written to history.
     */
    String user_id = "";
    String user_fio = "";
    /**
     * Holds this activity itself. It is used as the Context for dialogs, tasks, Mal_ulanish and
     * hideKeyboard.
     */
    Activity shu_context;
    private SwipeBackController swipeBackController;
    @Override
    public boolean dispatchTouchEvent(MotionEvent even) {
        // The swipe controller sees every touch first. When it returns true the event is consumed
        // here and never reaches the views, so a swipe gesture does not also press a button
        // underneath it.
        if (swipeBackController.processEvent(even)) {
            return true;
        }
        return super.dispatchTouchEvent(even);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only views and listeners are wired here. No query or request runs until a button is
        // tapped, and the user fields are filled later, in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uch_urish_bunker_qoyish_oyna);
        shu_context = this;
        swipeBackController = new SwipeBackController(this);
        btn_ortga = findViewById(R.id.btn_ortga);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        txt_shrup = findViewById(R.id.txt_shrup);
        txt_stanok = findViewById(R.id.txt_stanok);
        txt_bunker_vaqti = findViewById(R.id.txt_bunker_vaqti);
        txt_bunker_tarasi = findViewById(R.id.txt_bunker_tarasi);
        txt_bunker_qoldiq = findViewById(R.id.txt_bunker_qoldiq);
        txt_bunker_brutto = findViewById(R.id.txt_bunker_brutto);
        txt_bunker = findViewById(R.id.txt_bunker);
        btn_stanok = findViewById(R.id.btn_stanok);
        btn_bunker_olish = findViewById(R.id.btn_bunker_olish);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        edt_izox = findViewById(R.id.edt_izox);
        // On an Enter key-down the keyboard is hidden and true is returned. This consumes the key,
        // so Enter closes the keyboard instead of putting a line break into the note text.
        edt_izox.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                hideKeyboard(shu_context);
                return true;
            }
            return false;
        });
        btn_smena = findViewById(R.id.btn_smena);
        btn_bunker_clear = findViewById(R.id.btn_bunker_clear);
        btn_bunker_yangi = findViewById(R.id.btn_bunker_yangi);
        txt_bunker_yangi = findViewById(R.id.txt_bunker_yangi);
        btn_ortga.setOnClickListener(v->finish());
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        // Builds a fresh operator picker on each tap. The list is read synchronously from the
        // local database on the UI thread before the dialog is shown, and nothing is kept between
        // taps.
        btn_operator.setOnClickListener(view -> {
            final Dialog dialog = new Dialog(shu_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_royh);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
            ListView gridView = dialog.findViewById(R.id.listView);
            btn_ortga.setOnClickListener(v-> dialog.dismiss());
            final ArrayList<Press_royh_list> pressroyh_lists = new ArrayList<>();
            final Press_royh_adapter adapter = new Press_royh_adapter(shu_context, R.layout.item_royh, pressroyh_lists);
            gridView.setAdapter(adapter);
            // Only operators whose liniya_id is the fixed value '3' are listed; the id goes in
            // column 0 and the fio in column 1, matching the getString indexes below.
            String sql = "SELECT user_id, fio FROM " + tb_operator + " WHERE liniya_id = \'3\'";
            // Mal_ulanish is called before databaseHelper is used and Mal_uzish after the cursor
            // is closed. Saqlash_jonat.onPostExecute keeps the same pairing around its insert.
            Mal_ulanish(shu_context);
            final Cursor cursor = databaseHelper.getData(sql);
            // With a null cursor or zero rows the list stays empty and the dialog opens with no
            // entries. moveToFirst is needed before the do-while, because the first row is read
            // before moveToNext is ever called.
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                do {
                    String Id = cursor.getString(0);
                    String nomi = cursor.getString(1);
                    pressroyh_lists.add(new Press_royh_list(Id, nomi));
                }while (cursor.moveToNext());
            }
            if(cursor != null){cursor.close();}
            Mal_uzish();
            adapter.notifyDataSetChanged();
            gridView.setOnItemClickListener((parent, view1, position, id) -> {
                // getItem(position) is read from the adapter, not from pressroyh_lists, so after a
                // search the click maps to the filtered row that was actually shown. The chosen id
                // and fio are stored in separate fields, and the fio is also shown in
                // txt_operator.
                if(adapter.getCount() > 0 && position >= 0){
                    Press_royh_list list = (Press_royh_list) adapter.getItem(position);
                    txt_operator.setText(list.getNomi());
                    tanlangan_operator_id = list.getId();
                    tanlangan_operator_fio = list.getNomi();
                    dialog.dismiss();
                }
            });
            EditText edt_search = dialog.findViewById(R.id.edt_search);
            edt_search.setOnKeyListener((v, keyCode, event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard(shu_context);
                    return true;
                }
                return false;
            });
            edt_search.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The filter runs unless the text ends with a space. For example "Ali " is
                    // skipped, "Ali V" filters on "Ali V", and clearing the box to "" filters on
                    // "" and brings back the full list. The text is trimmed before it is passed
                    // on.
                    if(s.length() == 0 || !(s.toString().substring(s.length() -1).equals(" "))){
                        adapter.getFilter().filter(s.toString().trim());
                    }
                }
                public void afterTextChanged(Editable s) {}
            });
            dialog.show();
        });
        // The three shift buttons act as a radio group. Each tap sets the chosen button's
        // highlighted background, resets the other two, and stores the shift number as a string.
        btn_smena_1.setOnClickListener(v -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
            qaysi_smena = "1";
        });
        btn_smena_2.setOnClickListener(v -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
            qaysi_smena = "2";
        });
        btn_smena_3.setOnClickListener(v -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
            qaysi_smena = "3";
        });
        // The Bunker_olish task is created here but not started; it is handed to
        // Show_bunker_dialog together with the activity. Any exception in that hand-off is passed
        // to XATOLIK_YOZISH instead of being thrown.
        btn_bunker_olish.setOnClickListener(v->{
            try{
                Bunker_olish bunker_olish = new Bunker_olish(shu_context);
                Show_bunker_dialog(shu_context, bunker_olish);
            }catch (Exception e){
                XATOLIK_YOZISH(e, shu_context);
            }
        });
        // Copies the current source bunker back into the receiving-bunker fields. For example, if
        // source bunker "B-3" was picked and "B-7" was later chosen as the receiving bunker, this
        // sets the receiving bunker back to "B-3", with its id and tare.
        btn_bunker_clear.setOnClickListener(v -> {
            // Without a source bunker there is nothing to copy. The phone vibrates for 50 ms, the
            // source-bunker button shakes, a Snackbar is shown, and the handler returns without
            // touching any field.
            if(bunker_id == null){
                try{
                    Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if(v1.hasVibrator()){
                        v1.vibrate(50);
                    }
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
                try{
                    Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_bunker_olish.startAnimation(shake);
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
                return;
            }
            txt_bunker_yangi.setText(bunker_nomi);
            yangi_bunker_id = bunker_id;
            yangi_bunker_nomi = bunker_nomi;
            yangi_bunker_tarasi = bunker_tarasi;
        });
        // The receiving-bunker picker first checks the source bunker and then the stanok. Each
        // failed check vibrates, shakes the missing control and returns, so Bosh_bunker_olish is
        // only created once shrup_id has been filled by a source pick.
        btn_bunker_yangi.setOnClickListener(v->{
            if(bunker_id == null){
                try{
                    Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if(v1.hasVibrator()){
                        v1.vibrate(50);
                    }
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
                try{
                    Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_bunker_olish.startAnimation(shake);
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
                return;
            }
            if(stanok_id == null){
                try{
                    Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if(v1.hasVibrator()){
                        v1.vibrate(50);
                    }
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
                try{
                    Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_stanok.startAnimation(shake);
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
                return;
            }
            try{
                Bosh_bunker_olish bunker_olish = new Bosh_bunker_olish(shu_context);
                Show_bunker_dialog(shu_context, bunker_olish);
            }catch (Exception e){
                XATOLIK_YOZISH(e, shu_context);
            }
        });
        btn_stanok.setOnClickListener(view -> {
            try{
                Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                // On SDK 11 and later, plain execute() runs AsyncTasks one at a time on a serial
                // executor. The thread pool lets this stanok request run even while another task
                // of the app is still polling.
                if (Build.VERSION.SDK_INT >= 11){
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    stanok_olish.execute();
                }
            }catch (Exception e){
                XATOLIK_YOZISH(e, shu_context);
            }
        });
        // The checks run in a fixed order: source bunker, operator, stanok, shift. The first one
        // that fails vibrates, shakes its control, shows a Snackbar and stops, so only one problem
        // is reported per tap.
        btn_saqlash.setOnClickListener(v -> {
            if(bunker_id == null){
                try{
                    Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if(v1.hasVibrator()){
                        v1.vibrate(50);
                    }
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
                try{
                    Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_bunker_olish.startAnimation(shake);
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
                return;
            }
            if(tanlangan_operator_id.equals("")){
                try{
                    Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if(v1.hasVibrator()){
                        v1.vibrate(50);
                    }
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
                try{
                    Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_operator.startAnimation(shake);
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос оператор танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
                return;
            }
            if(stanok_id == null){
                try{
                    Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if(v1.hasVibrator()){
                        v1.vibrate(50);
                    }
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
                try{
                    Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_stanok.startAnimation(shake);
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос станок танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
                return;
            }
            if(qaysi_smena.equals("")){
                try{
                    Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if(v1.hasVibrator()){
                        v1.vibrate(50);
                    }
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
                try{
                    Animation shake = AnimationUtils.loadAnimation(shu_context, R.anim.shake_anim);
                    btn_smena.startAnimation(shake);
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Илтимос смена танланг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
            }else{
                try{
                    // These two labels and the summaries are only for Saqlash_dialog2.
                    // Saqlash_jonat keeps its own copies of the same jarayon and bolim text for
                    // the POST and the history row.
                    String jarayon = "Бункер тўкиш";
                    String bolim = "Уч уриш";
                    String izox = edt_izox.getText().toString().trim();
                    // This plain-text summary becomes Saqlash_jonat.malumot. It is posted as
                    // "malumot", passed to Doc_saqlandi and stored in history. The receiving
                    // bunker's remainder line is always the literal "0", while its tare comes from
                    // yangi_bunker_tarasi.
                    String malumot = String.format("Станок -> %s\n" +
                                    "Бункер -> %s\n" +
                                    "Қолдиғи -> %s кг\n" +
                                    "Тараси -> %s кг\n" +
                                    "Шруп -> %s\n" +
                                    "Шруп тушадиган бункер: %s\n" +
                                    "Қолдиғи -> %s кг\n" +
                                    "Тараси -> %s кг\n" +
                                    "Смена -> %s\n" +
                                    "Оператор -> %s\n" +
                                    "Изох -> %s",
                            stanok_nomi, bunker_nomi, bunker_ostatka, bunker_tarasi, shrup_nomi, yangi_bunker_nomi, "0", yangi_bunker_tarasi, qaysi_smena, tanlangan_operator_fio, izox);
                    // HTML summary handed to Saqlash_dialog2. It has no tare lines, and "->" is
                    // written as "-&gt;" so it stays valid markup.
                    String html_malumot = String.format("<pre>" +
                                    "<strong>Станок -&gt;</strong> %s<br />" +
                                    "<strong>Бункер -&gt;</strong> %s<br />" +
                                    "<strong>Қолдиғи -&gt;</strong> %s кг<br />" +
                                    "<strong>Шруп -&gt;</strong> %s<br />" +
                                    "<strong>Шруп тушадиган бункер -&gt;</strong> %s<br />" +
                                    "<strong>Смена -&gt;</strong> %s<br />" +
                                    "<strong>Оператор -&gt;</strong> %s<br />" +
                                    "<strong>Изох -&gt;</strong> %s" +
                                    "</pre>",
                            stanok_nomi, bunker_nomi, bunker_ostatka, shrup_nomi, yangi_bunker_nomi, qaysi_smena, tanlangan_operator_fio, izox);
                    // Only the trimmed note and the summary are fixed when the task is built. The
                    // ids, remainder and shift in the request string are read from the activity
                    // fields later, when doInBackground runs.
                    Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, malumot);
                    // The unstarted save task goes to Saqlash_dialog2 together with the user name,
                    // the labels and the HTML summary; this handler never calls execute on it.
                    Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
    }
    @Override
    protected void onResume() {
        // The user fields are refreshed on every resume rather than once in onCreate. onResume
        // always runs before the first tap, so the requests built by the tasks already have the
        // current user_id.
        super.onResume();
        try{
            SharedPreferences setting2 = getSharedPreferences(Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            // A new Check_update task is started on each resume, with this activity as its
            // context.
            new Splash.Check_update(shu_context).execute();
        }catch (Exception e){
            XATOLIK_YOZISH(e, shu_context);
        }
    }
    /**
     * Loads the stanok list from the server. The request is type 2_2 with an empty sorov_izox, and
     * each answer record must carry at least an id and a name separated by '~'.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        final ArrayList<Shayba_stanok_list> olingan_list = new ArrayList<>();
        /**
         * This flag keeps the polling loop going. The progress dialog's cancel listener sets it to
         * false, so cancelling ends the loop after the current pass, and doInBackground then
         * returns "no".
         */
        volatile boolean tugadi = true;
        Context context;
        Prog_dialog dialog2;
        Stanok_olish(Context context){
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            try{
                // The shared list is emptied before the request starts. It is refilled only in
                // onPostExecute on an "ok" result, so the picker is never built from a half-parsed
                // list.
                uchstanok_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(dialog1 -> tugadi = false);
                dialog2.show();
            }catch (Exception e){
                XATOLIK_YOZISH(e, context);
            }
        }
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Each publishProgress string replaces the text in the progress dialog; only values[0]
            // is used.
            dialog2.set_Text(values[0]);
        }
        @Override
        protected String doInBackground(String... strings) {
            try{
                // The first GET only queues the request. Its body is used as a request id for the
                // polling URL, and only user_id is passed through encodeUrlParam.
                String url = getBaseUrl() + in_svl + p_s + "?user_id=" + encodeUrlParam(user_id)+"&sorov_turi=2_2&sorov_izox=";
                String sorov_id = "";
                try{
                    sorov_id = downloadText(url);
                }catch (Exception e){
                    XATOLIK_YOZISH(e, context);
                }
                // A null, empty, "no" or "no_c" answer means the request was not queued. The task
                // returns "no" at once, and onPostExecute shows the server Snackbar.
                if(sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")){
                    return "no";
                }
                publishProgress("Маълумот жўнатилди...");
                // Poll the server until the queued request has been answered
                while(tugadi){
                    // The connection is checked on every pass. Losing it ends the loop with
                    // "inter", which onPostExecute reports with the internet Snackbar instead of
                    // the server one.
                    if(!isOnline(context)){
                        tugadi = false;
                        return "inter";
                    }
                    String url1 = "";
                    try{
                        url1 = getBaseUrl() + gt_jvb + p_s + "?user_id=" + encodeUrlParam(user_id)+"&sorov_id=" + encodeUrlParam(sorov_id);
                    }catch (Exception e){
                        XATOLIK_YOZISH(e, context);
                    }
                    String jsn = "";
                    try{
                        jsn = downloadText(url1);
                    }catch (Exception e){
                        XATOLIK_YOZISH(e, context);
                    }
                    // A failed download leaves jsn as "" and does not count as a retry, so it goes
                    // on to parsing. Only null, "no" or "no_c" makes the loop wait 500 ms before
                    // the next poll.
                    if(jsn == null || jsn.equals("no") || jsn.equals("no_c")){
                        Thread.sleep(500);
                    }else{
                        try{
                            // "0" and "1" are progress states. Each one updates the dialog text,
                            // and the loop polls again at once, with no 500 ms pause.
                            if(jsn.equals("0")){
                                publishProgress("Сервер қабул қиляпти...");
                            }else if(jsn.equals("1")){
                                publishProgress("Сервердан маълумот келмоқда...");
                            }else{
                                // Any other text is treated as the final answer. For example
                                // "12~Stanok A^15~Stanok B" splits into two records that give ids
                                // "12" and "15". Empty items and "0" items are skipped, and a
                                // record without a '~' is dropped.
                                List<String> vlist = Arrays.asList(jsn.split("\\^"));
                                if(vlist.size() > 0){
                                    for(int i=0;i<vlist.size();i++){
                                        String item = vlist.get(i);
                                        try{
                                            if(!item.equals("") && !item.equals("0")){
                                                List<String> javob = Arrays.asList(item.split("~"));
                                                if(javob.size() > 1){
                                                    String stanok_id = javob.get(0);
                                                    // Single and double quotes in a name are replaced
                                                    // with a backtick before it is stored in the list.
                                                    String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    olingan_list.add(new Shayba_stanok_list(stanok_id, stanok_nomi));
                                                }
                                            }
                                        }catch (Exception e){
                                            XATOLIK_YOZISH(e, context);
                                        }
                                    }
                                    // The task returns "ok" as soon as one answer has been split,
                                    // even if every record in it was skipped; in that case the
                                    // picker opens with no rows.
                                    return "ok";
                                }else{
                                    // Splitting a text made only of '^' characters gives zero
                                    // pieces. This ends the loop, and the method then returns
                                    // "no".
                                    tugadi = false;
                                }
                            }
                        }catch (Exception e){
                            XATOLIK_YOZISH(e, context);
                        }
                    }
                }
            }catch (Exception e){
                XATOLIK_YOZISH(e, context);
            }
            return "no";
        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try{
                if(dialog2 != null){dialog2.dismiss();}
                // The parsed records are copied into the shared list first, and the dialog's
                // Shayba_stanok_adapter is then bound to that shared list, so a search filters the
                // same data that was just loaded.
                if(s.equals("ok")){
                    uchstanok_list.clear();
                    uchstanok_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);
                    btn_ortga.setOnClickListener(v-> dialog.dismiss());
                    final Shayba_stanok_adapter adapter = new Shayba_stanok_adapter(context, R.layout.item_stanok_bosh, uchstanok_list);
                    gridView.setAdapter(adapter);
                    // The click reads the row through the adapter, so a filtered grid still yields
                    // the tapped stanok. Its id and name are stored for the receiving-bunker check
                    // and for the save string.
                    gridView.setOnItemClickListener((parent, view, position, id) -> {
                        if(adapter.getCount() > 0 && position >= 0){
                            Shayba_stanok_list list = (Shayba_stanok_list) adapter.getItem(position);
                            txt_stanok.setText(list.getNomi());
                            stanok_id = list.getId();
                            stanok_nomi = list.getNomi();
                            dialog.dismiss();
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener((v, keyCode, event) -> {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            hideKeyboard(context);
                            return true;
                        }
                        return false;
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if(s.length() == 0 || !(s.toString().substring(s.length() -1).equals(" "))){
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }
                        public void afterTextChanged(Editable s) {}
                    });
                    dialog.show();
                }else if(s.equals("inter")){
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }else{
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            }catch (Exception e){
                XATOLIK_YOZISH(e, context);
            }
        }
    }
    /**
     * Loads the source bunkers. Each answer record gives id, name, remainder, tare, a time text,
     * shrup_id and shrup_nomi, and the remainders are summed so the picker can show a total.
     */
    private class Bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Uch_bunker_list> olingan_list = new ArrayList<>();
        volatile boolean tugadi = true;
        Context context;
        Prog_dialog dialog2;
        /**
         * Running sum of the parsed remainders, built in doInBackground and shown in the header of
         * the picker in onPostExecute.
         */
        double jami_kilo = 0;
        Bunker_olish(Context context){
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            try{
                tugadi = true;
                uch_bunker_list.clear();
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(dialog1 -> tugadi = false);
                dialog2.show();
            }catch (Exception e){
                XATOLIK_YOZISH(e, context);
            }
        }
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }
        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is read outside any try, so the task must be executed with at least one
            // argument. "0" selects request type 2_1 with no filter; any other value is passed
            // through encodeUrlParam and sent as the filter with type 2_1_1.
            String izox = strings[0];
            String url;
            try{
                if(izox.equals("0")){
                    url = getBaseUrl() + in_svl + p_s + "?user_id=" + encodeUrlParam(user_id)+"&sorov_turi=2_1&sorov_izox=";
                }else{
                    url = getBaseUrl() + in_svl + p_s + "?user_id=" + encodeUrlParam(user_id)+"&sorov_turi=2_1_1&sorov_izox=" + encodeUrlParam(izox);
                }
            }catch (Exception e){
                XATOLIK_YOZISH(e, context);
                return "no";
            }
            // The request id is "" if the first download throws, so the check below then returns
            // "no" just as it does for an explicit "no" reply.
            String sorov_id = "";
            try{
                sorov_id = downloadText(url);
            }catch (Exception e){
                XATOLIK_YOZISH(e, context);
            }
            try{
                if(sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")){
                    return "no";
                }
                publishProgress("Маълумот жўнатилди...");
                // Poll the server until the queued request has been answered
                while(tugadi){
                    if(!isOnline(context)){
                        tugadi = false;
                        return "inter";
                    }
                    String url1 = "";
                    try{
                        url1 = getBaseUrl() + gt_jvb + p_s + "?user_id=" + encodeUrlParam(user_id)+"&sorov_id=" + encodeUrlParam(sorov_id);
                    }catch (Exception e){
                        XATOLIK_YOZISH(e, context);
                    }
                    String jsn = "";
                    try{
                        jsn = downloadText(url1);
                    }catch (Exception e){
                        XATOLIK_YOZISH(e, context);
                    }
                    if(jsn == null || jsn.equals("no") || jsn.equals("no_c")){
                        Thread.sleep(500);
                    }else{
                        try{
                            if(jsn.equals("0")){
                                publishProgress("Сервер қабул қиляпти...");
                            }else if(jsn.equals("1")){
                                publishProgress("Сервердан маълумот келмоқда...");
                            }else{
                                List<String> vlist = Arrays.asList(jsn.split("\\^"));
                                if(vlist.size() > 0){
                                    for(int i=0;i<vlist.size();i++){
                                        String item = vlist.get(i);
                                        try{
                                            if(!item.equals("") && !item.equals("0")){
                                                List<String> javob = Arrays.asList(item.split("~"));
                                                // Seven '~' fields are needed. For example
                                                // "4~B-4~120,5~35~08:10~9~Shrup X" gives id "4",
                                                // remainder "120,5", tare "35", shrup_id "9" and
                                                // shrup_nomi "Shrup X". A record with fewer fields
                                                // is skipped without any error being reported.
                                                if(javob.size() > 6){
                                                    String id = javob.get(0);
                                                    String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    String qoldiq = javob.get(2);
                                                    String tarasi = javob.get(3);
                                                    String vaqti = javob.get(4);
                                                    String shrup_id = javob.get(5);
                                                    String shrup_nomi = javob.get(6);
                                                    // An empty remainder becomes "0", both for the sum
                                                    // and for the value stored in the list.
                                                    if(qoldiq.equals("")){qoldiq = "0";}
                                                    try{
                                                        // Spaces are removed and the decimal comma is turned
                                                        // into a point before parsing, so "1 120,5" adds
                                                        // 1120.5. A text that still fails to parse is passed
                                                        // to XATOLIK_YOZISH, and the record is still added.
                                                        jami_kilo += Double.parseDouble(qoldiq.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                                                    }catch (Exception e) {
                                                        XATOLIK_YOZISH(e, context);
                                                    }
                                                    // The list keeps the remainder as the server sent
                                                    // it, for example "120,5". It is parsed again, and
                                                    // cleaned, when the row is clicked.
                                                    olingan_list.add(new Uch_bunker_list(id, nomi, qoldiq, tarasi, vaqti, shrup_id, shrup_nomi));
                                                }
                                            }
                                        }catch (Exception e){
                                            XATOLIK_YOZISH(e, context);
                                        }
                                    }
                                    return "ok";
                                }else{
                                    tugadi = false;
                                }
                            }
                        }catch (Exception e){
                            XATOLIK_YOZISH(e, context);
                        }
                    }
                }
            }catch (Exception e){
                XATOLIK_YOZISH(e, context);
            }
            return "no";
        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try{
                if(dialog2 != null){dialog2.dismiss();}
                if(s.equals("ok")){
                    uch_bunker_list.clear();
                    uch_bunker_list.addAll(olingan_list);
                    final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bunker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);
                    TextView txt_jami_kilo = dialog.findViewById(R.id.txt_jami_kilo);
                    // "#.###" prints at most three decimals and no grouping. It uses the default
                    // locale's decimal sign, which is why later results are passed through
                    // replace(",", ".").
                    DecimalFormat formatter = new DecimalFormat("#.###");
                    // Header example: remainders "120,5" and "1 000" give jami_kilo 1120.5, which
                    // formats as "1120.5" (or "1120,5") before it goes to Decimal_formatter.
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));
                    btn_ortga.setOnClickListener(v-> dialog.dismiss());
                    final Uch_bunker_adapter adapter = new Uch_bunker_adapter(context, R.layout.item_bunker_bosh, uch_bunker_list);
                    gridView.setAdapter(adapter);
                    // A click fills the source-bunker fields and the screen, and also resets the
                    // receiving bunker to this same bunker. So a receiving bunker picked earlier
                    // is dropped whenever a new source is chosen.
                    gridView.setOnItemClickListener((parent, view1, position, id) -> {
                        if(adapter.getCount() > 0 && position >= 0){
                            Uch_bunker_list list = (Uch_bunker_list) adapter.getItem(position);
                            txt_bunker.setText(list.getNomi());
                            // The raw texts are cleaned and empty ones become "0" so that
                            // parseDouble can read them. A parse failure leaves that value at 0
                            // and is passed to XATOLIK_YOZISH.
                            String qoldiq = list.getQoldiq().replace(" ", "").replace(",", ".");
                            String tarasi = list.getTarasi().replace(" ", "").replace(",", ".");
                            if(qoldiq.equals("")){qoldiq = "0";}
                            if(tarasi.equals("")){tarasi = "0";}
                            double qoldi = 0;
                            double tara = 0;
                            try{
                                qoldi = Double.parseDouble(qoldiq.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                            }catch (Exception e) {
                                XATOLIK_YOZISH(e, shu_context);
                            }
                            try{
                                tara = Double.parseDouble(tarasi.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
                            }catch (Exception e) {
                                XATOLIK_YOZISH(e, shu_context);
                            }
                            txt_bunker_qoldiq.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(list.getQoldiq().replace(" ", "").replace(",", "."))));
                            // The gross value is the remainder plus the tare. For example
                            // remainder "120,5" and tare "35" give 155.5, formatted as "155.5".
                            // The "%s " format leaves a trailing space on both text views.
                            txt_bunker_brutto.setText(String.format("%s ", Decimal_formatter.getDecimalFormattedString(formatter.format(qoldi + tara).replace(" ", "").replace(",", "."))));
                            txt_bunker_vaqti.setText(list.getVaqti());
                            txt_bunker_tarasi.setText(list.getTarasi());
                            bunker_id = list.getId();
                            bunker_nomi = list.getNomi();
                            // The raw, uncleaned texts are stored, so the save string carries the
                            // remainder exactly as the server sent it.
                            bunker_ostatka = list.getQoldiq();
                            bunker_tarasi = list.getTarasi();
                            txt_shrup.setText(list.getShrup_nomi());
                            shrup_id = list.getShrup_id();
                            shrup_nomi = list.getShrup_nomi();
                            txt_bunker_yangi.setText(bunker_nomi);
                            yangi_bunker_nomi = bunker_nomi;
                            yangi_bunker_tarasi = bunker_tarasi;
                            yangi_bunker_id = bunker_id;
                            dialog.dismiss();
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener((v, keyCode, event) -> {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            hideKeyboard(Uch_bunker_qoyish_oyna.this);
                            return true;
                        }
                        return false;
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if(s.length() == 0 || !(s.toString().substring(s.length() -1).equals(" "))){
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }
                        public void afterTextChanged(Editable s) {}
                    });
                    dialog.show();
                }else if(s.equals("inter")){
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }else{
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            }catch (Exception e){
                XATOLIK_YOZISH(e, context);
            }
        }
    }
    /**
     * Posts the finished record. doInBackground returns only "ok" or "no". On "ok" the summary
     * goes to Doc_saqlandi, a history row is inserted locally, and the activity closes.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        volatile boolean tugadi = true;
        Context context;
        Prog_dialog dialog2;
        String jarayon = "Бункер тўкиш";
        String bolim = "Уч уриш";
        String malumot = "";
        /**
         * Holds the server's reply to the POST. It is written into the vaqti column of the history
         * row.
         */
        String doc_vaqti = "";
        String izox = "";
        String smena = "";
        Saqlash_jonat(Context context, String izox, String malumot){
            this.context = context;
            this.izox = izox;
            this.malumot = malumot;
        }
        @Override
        protected void onPreExecute() {
            try{
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(dialog1 -> tugadi = false);
                dialog2.show();
            }catch (Exception e){
                XATOLIK_YOZISH(e, context);
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            try{
                // The fields are sent in a fixed order after the "22_1^" prefix. For example user
                // 5, stanok 12, bunker 7, remainder "130,5", shrup 3, receiving bunker 7, operator
                // 41, shift 2 and note "a|b" give "22_1^5|12|7|130,5|3|7|41|2|a b". Any '|' in the
                // note becomes a space so the field count stays the same.
                String sorov = "22_1^" + user_id + "|" +
                                stanok_id + "|" +
                                bunker_id + "|" +
                                bunker_ostatka + "|" +
                                shrup_id + "|" +
                                yangi_bunker_id + "|" +
                                tanlangan_operator_id + "|" +
                                qaysi_smena + "|" +
                                izox.replace("|", " ");
                try{
                    String url = getBaseUrl() + in_doc2 + p_s;
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("sorov", sorov));
                    nameValuePairs.add(new BasicNameValuePair("fio", user_fio));
                    nameValuePairs.add(new BasicNameValuePair("bolim", bolim));
                    nameValuePairs.add(new BasicNameValuePair("jarayon", jarayon));
                    nameValuePairs.add(new BasicNameValuePair("malumot", malumot));
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    // The fields are sent as a UTF-8 form body, so the Cyrillic labels and the
                    // summary reach the server intact.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String new_doc;
                    // The connection manager is shut down in finally, so the client is released
                    // even when execute throws.
                    try {
                        new_doc = httpclient.execute(httppost, responseHandler);
                    } finally {
                        httpclient.getConnectionManager().shutdown();
                    }
                    // Only a non-empty reply that is neither "no" nor "no_c" counts as saved.
                    // Every other outcome, including an exception, ends in "no" with no history
                    // row written.
                    if(new_doc != null && !new_doc.equals("") && !new_doc.equals("no_c") && !new_doc.equals("no")){
                        doc_vaqti = new_doc;
                        return "ok";
                    }
                }catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
            }catch (Exception e){
                XATOLIK_YOZISH(e, shu_context);
            }
            return "no";
        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try{
                if(dialog2 != null){dialog2.dismiss();}
                if(s.equals("ok")){
                    // Doc_saqlandi receives the plain-text summary, not the HTML one that was
                    // shown in the confirmation dialog.
                    Doc_saqlandi(malumot);
                    Mal_ulanish(context);
                    // The values are bound to placeholders, and Id is NULL so SQLite assigns it.
                    // The order user_id, fio, bolim, jarayon, malumot, vaqti must match the
                    // arguments of tarix_qoshish.
                    String sql = "INSERT INTO " + tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try{
                        databaseHelper.tarix_qoshish(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    }catch (Exception e){XATOLIK_YOZISH(e, shu_context);}
                    Mal_uzish();
                    // The Toast uses the application context because the activity is finished
                    // right after it.
                    Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                }else if(s.equals("inter")){
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }else{
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            }catch (Exception e){
                XATOLIK_YOZISH(e, context);
            }
        }
    }
    /**
     * Loads the bunkers that can receive the shrup of the chosen source bunker. The query carries
     * shrup_id, and each record needs five '~' fields: id, name, remainder, tare and time.
     */
    private class Bosh_bunker_olish extends AsyncTask<String, String, String> {
        final ArrayList<Bunker_list> olingan_list = new ArrayList<>();
        volatile boolean tugadi = true;
        Context context;
        Prog_dialog dialog2;
        double jami_kilo = 0;
        Bosh_bunker_olish(Context context){
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            try{
                bosh_bunker_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(dialog1 -> tugadi = false);
                dialog2.show();
            }catch (Exception e){
                XATOLIK_YOZISH(e, context);
            }
        }
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }
        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is read outside any try, so this task also has to be executed with at
            // least one argument; "0" selects type 2_4 and any other text selects the filtered
            // 2_4_1.
            String izox = strings[0];
            String url;
            try{
                if(izox.equals("0")){
                    // shrup_id is appended as it is, without encodeUrlParam, while the filter text does go
                    // through encodeUrlParam. In the filtered form the two are joined with '^'. shrup_id is
                    // "" until a source bunker has been picked.
                    url = getBaseUrl() + in_svl + p_s + "?user_id=" + encodeUrlParam(user_id)+"&sorov_turi=2_4&sorov_izox=" + shrup_id;
                }else{
                    url = getBaseUrl() + in_svl + p_s + "?user_id=" + encodeUrlParam(user_id)+"&sorov_turi=2_4_1&sorov_izox=" + shrup_id + "^" + encodeUrlParam(izox);
                }
            }catch (Exception e){
                XATOLIK_YOZISH(e, context);
                return "no";
            }
            String sorov_id = "";
            try{
                sorov_id = downloadText(url);
            }catch (Exception e){
                XATOLIK_YOZISH(e, context);
            }
            try{
                if(sorov_id == null || sorov_id.equals("") || sorov_id.equals("no_c") || sorov_id.equals("no")){
                    return "no";
                }
                publishProgress("Маълумот жўнатилди...");
                // Poll the server until the queued request has been answered
                while(tugadi){
                    if(!isOnline(context)){
                        tugadi = false;
                        return "inter";
                    }
                    String url1 = "";
                    try{
                        url1 = getBaseUrl() + gt_jvb + p_s + "?user_id=" + encodeUrlParam(user_id)+"&sorov_id=" + encodeUrlParam(sorov_id);
                    }catch (Exception e){
                        XATOLIK_YOZISH(e, context);
                    }
                    String jsn = "";
                    try{
                        jsn = downloadText(url1);
                    }catch (Exception e){
                        XATOLIK_YOZISH(e, context);
                    }
                    if(jsn == null || jsn.equals("no") || jsn.equals("no_c")){
                        Thread.sleep(500);
                    }else{
                        try{
                            if(jsn.equals("0")){
                                publishProgress("Сервер қабул қиляпти...");
                            }else if(jsn.equals("1")){
                                publishProgress("Сервердан маълумот келмоқда...");
                            }else{
                                List<String> vlist = Arrays.asList(jsn.split("\\^"));
                                if(vlist.size() > 0){
                                    for(int i=0;i<vlist.size();i++){
                                        String item = vlist.get(i);
                                        try{
                                            if(!item.equals("") && !item.equals("0")){
                                                List<String> javob = Arrays.asList(item.split("~"));
                                                // Five fields are enough here. For example
                                                // "8~B-8~0~40~09:00" gives id "8" and tare "40", and
                                                // an empty remainder is turned into "0" before it is
                                                // summed.
                                                if(javob.size() > 4){
                                                    String id = javob.get(0);
                                                    String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    String qoldiq = javob.get(2);
                                                    String tarasi = javob.get(3);
                                                    String vaqti = javob.get(4);
                                                    if(qoldiq.equals("")){qoldiq = "0";}
                                                    try{
                                                        jami_kilo += Double.parseDouble(qoldiq.replaceAll("\\s+", "").replace(",", ".").replace(" ", ""));
                                                    }catch (Exception e) {
                                                        XATOLIK_YOZISH(e, context);
                                                    }
                                                    // The shrup name is taken from the activity field,
                                                    // which means from the source bunker picked earlier,
                                                    // not from the answer; every record in this list
                                                    // gets the same name.
                                                    olingan_list.add(new Bunker_list(id, nomi, qoldiq, tarasi, vaqti, shrup_nomi));
                                                }
                                            }
                                        }catch (Exception e){
                                            XATOLIK_YOZISH(e, context);
                                        }
                                    }
                                    return "ok";
                                }else{
                                    tugadi = false;
                                }
                            }
                        }catch (Exception e){
                            XATOLIK_YOZISH(e, context);
                        }
                    }
                }
            }catch (Exception e){
                XATOLIK_YOZISH(e, context);
            }
            return "no";
        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try{
                if(dialog2 != null){dialog2.dismiss();}
                if(s.equals("ok")){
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
                    DecimalFormat formatter = new DecimalFormat("#.###");
                    TextView txt_jami_kilo = dialog.findViewById(R.id.txt_jami_kilo);
                    txt_jami_kilo.setText(String.format("Жами шруп: %s кг", Decimal_formatter.getDecimalFormattedString("" + formatter.format(jami_kilo))));
                    btn_ortga.setOnClickListener(v-> dialog.dismiss());
                    final Bunker_adapter adapter = new Bunker_adapter(context, R.layout.item_bunker_bosh, bosh_bunker_list);
                    gridView.setAdapter(adapter);
                    // A click changes only the receiving-bunker fields and the receiving-bunker
                    // text. The source bunker, its remainder and its shrup stay as they were.
                    gridView.setOnItemClickListener((parent, view1, position, id) -> {
                        if(adapter.getCount() > 0 && position >= 0){
                            Bunker_list list = (Bunker_list) adapter.getItem(position);
                            txt_bunker_yangi.setText(list.getNomi());
                            yangi_bunker_id = list.getId();
                            yangi_bunker_nomi = list.getNomi();
                            yangi_bunker_tarasi = list.getTarasi();
                            dialog.dismiss();
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener((v, keyCode, event) -> {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            hideKeyboard(context);
                            return true;
                        }
                        return false;
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if(s.length() == 0 || !(s.toString().substring(s.length() -1).equals(" "))){
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        }
                        public void afterTextChanged(Editable s) {}
                    });
                    dialog.show();
                }else if(s.equals("inter")){
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }else{
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            }catch (Exception e){
                XATOLIK_YOZISH(e, context);
            }
        }
    }
}
