/*
 * Runs a three-step device activation screen: it shows a generated code, uploads that code with
 * device details and location, downloads a key issued for it, and checks the key against the code
 * before it stores the device identifier. On creation the code is put in edt_kod and the download
 * and save buttons are disabled. The upload button runs AsyncTaskrr, whose success sets activated
 * and enables download. The download button runs KeyDownloader, whose success fills edt_kalit and
 * enables save. The save button compares computeVerificationCode of key and code, writes dc_id to
 * shared preferences and opens Parol_oyna.
 */
package com.valmera.gold_valley_zavod.a;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.valmera.gold_valley_zavod.Parol_oyna;
import com.valmera.gold_valley_zavod.Prog_dialog;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.q_r_l_c;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import pub.devrel.easypermissions.EasyPermissions;

public class ActivationActivity extends AppCompatActivity {


    ImageView btn_download, btn_upload;
    Button btn_saqlash;
    TextView edt_kalit, txt_gen_boshi;
    EditText edt_kod;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Context shu_context;
    /**
     * Set by AsyncTaskrr once the server accepts the upload and cleared on any failed upload or
     * download; while true, the upload button only re-enables download instead of posting again.
     */
    boolean activated = false;

    /**
     * EasyPermissions.hasPermissions is true only when all nine entries are granted, so every
     * button and onResume treat a single missing permission as a reason to request the whole set
     * again.
     */
    private String[] galleryPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_SYNC_SETTINGS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Filled by getLastLocation as decimal text; until a location arrives both stay empty and are
     * sent to the server as empty fields.
     */
    String langitude = "", longitude = "";

    int id = 1;
    /**
     * Set in the upload listener from getDeviceId, sent as mac_id, and later saved under the "o_d"
     * preference when the key matches.
     */
    String dc_id = "";
    /**
     * Only onRequestPermissionsResult compares against this code; the EasyPermissions requests in
     * this class use 101, and getDeviceId uses 1.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    protected Location mLastLocation;
    private FusedLocationProviderClient mFusedLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_g_n_r_t_s_y_o_c);
        shu_context = this;

        btn_saqlash = (Button) findViewById(R.id.btn_saqlash);
        btn_download = (ImageView) findViewById(R.id.btn_download);
        btn_upload = (ImageView) findViewById(R.id.btn_upload);
        txt_gen_boshi = (TextView) findViewById(R.id.txt_gen_boshi);
        edt_kalit = (TextView) findViewById(R.id.edt_kalit);
        edt_kod = (EditText) findViewById(R.id.edt_kod);

        // Used only by getLastLocation, which onResume calls once all permissions are granted.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // bu get location
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                // Save requires all permissions, a connection, and non-empty code and key fields,
                // in that order; empty fields do nothing and show no message.
                if (EasyPermissions.hasPermissions(shu_context, galleryPermissions)) {
                    if (Splash.isOnline(shu_context)) {
                        String kalit1 = edt_kalit.getText().toString().trim();
                        String generatsiya1 = edt_kod.getText().toString().trim();
                        if (!kalit1.equals("") && !generatsiya1.equals("")) {
                            String verify_code_from_kalit = kalit1;
                            try {
                                // If the derivation throws, the raw text stays as the value to
                                // compare, so the check then needs key and code to be identical
                                // strings.
                                verify_code_from_kalit = computeVerificationCode((String) kalit1);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }

                            String verify_code_from_generatsiya = generatsiya1;
                            try {
                                verify_code_from_generatsiya = computeVerificationCode((String) generatsiya1);
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }

                            try {
                                // Both values depend only on the part after the fifth hyphen: a
                                // code ending in "-7" gives "917", so any key whose sixth part is
                                // also 7 matches, whatever its other parts hold.
                                if (verify_code_from_kalit.equals(verify_code_from_generatsiya)) {
                                    try {
                                        // Stores dc_id; the next activity starts only if this
                                        // reports success, otherwise the user sees a message and
                                        // stays here.
                                        boolean status = saveDeviceIdToPrefs();
                                        if (status) {
                                            try {
                                                Intent intent = new Intent(shu_context, Parol_oyna.class);
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, shu_context);
                                            }
                                            // Closes this screen after launching the next one so
                                            // that Back does not return to activation.
                                            finish();
                                        } else {
                                            Snackbar snackbar = Snackbar.make(btn_download, "Илтимос паролни киритинг!", Snackbar.LENGTH_SHORT);
                                            snackbar.show();

                                        }
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                } else {
                                    // A mismatched key is cleared so the user must download a new
                                    // one before saving again.
                                    edt_kalit.setText("");
                                    Snackbar snackbar = Snackbar.make(btn_download, "Илтимос паролни киритинг!", Snackbar.LENGTH_SHORT);
                                    snackbar.show();

                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    } else {
                        try {
                            Snackbar snackbar = Snackbar.make(btn_download, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                            snackbar.show();

                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    }
                } else {
                    // Asks again with the same rationale and code 101 used in onResume.
                    EasyPermissions.requestPermissions(shu_context, "Рухсат беринг", 101, galleryPermissions);
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }

            }
        });

        btn_upload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears any key from an earlier download, because a new upload can be followed by
                // a different key.
                edt_kalit.setText("");
                if (EasyPermissions.hasPermissions(shu_context, galleryPermissions)) {
                    String str_generatsiya = edt_kod.getText().toString();


                    try {
                        // After a successful upload the code is not posted again; pressing upload
                        // only re-enables the download button.
                        if (!activated) {
                            try {
                                // The identifier is read just before the upload so the same value
                                // is sent as mac_id and later saved to preferences.
                                dc_id = getDeviceId(shu_context);
                                // Unlike the download listener, the code is sent untrimmed here;
                                // an empty code field leads to the same connectivity message as
                                // being offline.
                                if (Splash.isOnline(shu_context) && !str_generatsiya.equals("")) {
                                    try {
                                        AsyncTaskrr runner = new AsyncTaskrr(ActivationActivity.this);
                                        runner.execute(str_generatsiya);
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, shu_context);
                                    }
                                } else {
                                    Snackbar snackbar = Snackbar.make(btn_download, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                                    snackbar.show();

                                }
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        } else {
                            btn_download.setEnabled(true);
                            try {
                                Snackbar snackbar = Snackbar.make(btn_download, "Маълумот юкланган!", Snackbar.LENGTH_SHORT);
                                snackbar.show();
                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    EasyPermissions.requestPermissions(shu_context, "Рухсат беринг", 101, galleryPermissions);
                }
            }
        });

        btn_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{

                // The code is trimmed before it is sent, so the key lookup uses the same text that
                // the save check reads.
                if (Splash.isOnline(shu_context)) {
                    try {
                        KeyDownloader runner = new KeyDownloader(ActivationActivity.this);
                        runner.execute(edt_kod.getText().toString().trim());
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                } else {
                    try {
                        Snackbar snackbar = Snackbar.make(btn_download, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    // With no connection the activity is closed, not only warned.
                    finish();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }

            }
        });

        try{
        // The buttons stay disabled until each earlier step succeeds: upload enables download, and
        // a downloaded key enables save.
        btn_download.setEnabled(false);
        btn_saqlash.setEnabled(false);
        // A new random code is made on each creation, so recreating the activity replaces any code
        // that was already uploaded.
        edt_kod.setText(generateActivationCode());
            }catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the permission dialog or settings either asks
        // again or fetches the location.
        if ((!EasyPermissions.hasPermissions(shu_context, galleryPermissions))) {
            EasyPermissions.requestPermissions(shu_context, "Рухсат беринг", 101, galleryPermissions);
        } else {
            getLastLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Check if user has interrupted the permissions request (received empty arrays)
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE && grantResults.length > 0) {
            // Only the first entry of grantResults decides between fetching the location and
            // showing the settings prompt.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation();
            } else {
                showSnackbar(R.string.textwarn, R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens the system details page for this package so that the user can
                        // grant the denied permissions there.
                        Uri uri = Uri.fromParts("package", "com.valmera.gold_valley_zavod", null);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        // LENGTH_INDEFINITE keeps the message on screen until the action is tapped or the bar is
        // dismissed.
        Snackbar.make(findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    private void getLastLocation() {
        // Either fine or coarse location is enough; with neither permission the method returns and
        // the coordinate fields keep their old values.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A failed task or a null last location, as on a device with no cached
                        // fix, leaves the coordinates unchanged.
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();
                            // Locale.ENGLISH with "%f" gives six decimals and a dot separator
                            // whatever the device locale, e.g. 41.311081.
                            langitude = String.format(Locale.ENGLISH, "%f", mLastLocation.getLatitude());
                            longitude = String.format(Locale.ENGLISH, "%f", mLastLocation.getLongitude());
                        }
                    }
                });
    }

    // Builds a code of six hyphen-separated parts; the last part is the current second
    @SuppressLint("HardwareIds")
    public String generateActivationCode() {
        Random randomGenerator = new Random();
        // Pattern "s" gives the current second as 0 to 59 without padding; 0 is replaced by "1" so
        // the multiplier f is never zero.
        SimpleDateFormat formatter = new SimpleDateFormat("s");
        Calendar calendar = Calendar.getInstance();
        String _farq = formatter.format(calendar.getTime());
        if (_farq.equals("") || _farq.equals("0")) {
            _farq = "1";
        }


        // nextInt(99) returns 0 to 98; a zero is replaced by a fixed value so each product with f
        // is positive.
        int Kattaroq_son = randomGenerator.nextInt(99);
        if (Kattaroq_son == 0) {
            Kattaroq_son = 13;
        }
        int Kichiroq_son = randomGenerator.nextInt(99);
        if (Kichiroq_son == 0) {
            Kichiroq_son = 23;
        }
        int f = 1;
        try {
            // The second text is always numeric here, so f is 1 to 59; the catch keeps f at 1 if
            // parsing ever fails.
            f = Integer.parseInt(_farq.trim().replace(" ", ""));
        } catch (NumberFormatException nFE) {
            Splash.XATOLIK_YOZISH(nFE, shu_context);
        }

        String r1 = generateRandomString(2);
        // k1 is the same 13 times f that computeVerificationCode rebuilds, e.g. second 7 gives 91.
        int k1 = 13 * f;

        String r2 = generateRandomString(2);
        Kattaroq_son = Kattaroq_son * f;
        Kichiroq_son = Kichiroq_son * f;


        // Second 7 with random values 5 and 8 gives a code such as "k3-35-91-56-@x-7"; the random
        // parts never hold a hyphen, so the second always follows the fifth hyphen.
        return r1 + "-" + Kattaroq_son + "-" + k1 + "-" + Kichiroq_son + "-" + r2 + "-" + _farq;
    }

    /**
     * Builds a 33-character alphabet (3 symbols, 22 letters, 8 digits) and draws ParolUzunligi
     * characters uniformly with repetition; a length of zero or less returns an empty string.
     */
    public String generateRandomString(int ParolUzunligi) {
        int i = 0;
        Boolean isUseSpecialCharStr = true;
        Boolean isUseEnglishCharStr = true;
        Boolean isUseNumberCharStr = true;
        char[] str = new char[0];
        char[] specialCharStr = new char[]{'!', '@', '$'};
        // The letters l, o, u and v and the digits 0 and 1 are absent, so they never appear in
        // generated text.
        char[] englishCharStr = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
        char[] numberCharStr = new char[]{'2', '3', '4', '5', '6', '7', '8', '9'};
        try {


            if (isUseSpecialCharStr) {
                try {
                    // str starts empty, so oldLength is 0 and the symbols fill the new array from
                    // its start.
                    int oldLength = str.length;
                    str = new char[(specialCharStr.length + oldLength)];
                    System.arraycopy(specialCharStr, 0, str, oldLength, specialCharStr.length);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
            if (isUseEnglishCharStr) {
                int oldLength = str.length;
                char[] temp1CharStr = str;
                try {
                    str = new char[(englishCharStr.length + oldLength)];
                    // Each later block copies the characters gathered so far to the front and
                    // appends its own set after them.
                    System.arraycopy(temp1CharStr, 0, str, 0, temp1CharStr.length);
                    System.arraycopy(englishCharStr, 0, str, oldLength, englishCharStr.length);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }

            if (isUseNumberCharStr) {
                int oldLength = str.length;
                char[] temp3CharStr = str;
                try {
                    str = new char[(numberCharStr.length + oldLength)];
                    System.arraycopy(temp3CharStr, 0, str, 0, temp3CharStr.length);
                    System.arraycopy(numberCharStr, 0, str, oldLength, numberCharStr.length);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }

        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }


        int maxNum = str.length;
        StringBuilder pwd = new StringBuilder();
        Random r = new Random();
        while (i < ParolUzunligi) {

            try {
                // nextInt(maxNum) is already in 0 to maxNum-1, so the bounds check always passes
                // and each pass adds exactly one character.
                int x = Math.abs(r.nextInt(maxNum));
                if (x >= 0 && x < str.length) {
                    pwd.append(str[x]);
                    i++;
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
        }
        return pwd.toString();
    }

    @SuppressLint("HardwareIds")
    public String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, so this call does not wait for the answer and
                // returns the random fallback at once.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                Random rand1 = new Random();
                int n1 = rand1.nextInt(500);
                deviceId = "" + n1;
                return deviceId;
            }
            try {
                // If only this call fails, deviceId stays empty rather than random; the random
                // fallback is used only when the outer block throws.
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }


        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, context);
            Random rand1 = new Random();
            int n1 = rand1.nextInt(500);
            deviceId = "" + n1;
        }

        return deviceId;
    }

    @SuppressLint("CommitPrefEdits")
    private boolean saveDeviceIdToPrefs() {
        try {
            preferences = shu_context.getSharedPreferences(q_r_l_c.s_h_p_i_m, MODE_PRIVATE);
            editor = preferences.edit();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }

        try {
            // dc_id comes from the upload listener, and save is enabled only after a download,
            // which itself stays disabled until an upload succeeds.
            putPreference("o_d", dc_id);
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
            return false;
        }

        return true;
    }

    /**
     * commit() writes the preferences synchronously on the calling thread, so the value is on disk
     * before the save listener starts the next activity.
     */
    public void putPreference(String key, String value) {
        try {
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Posts the generated code with device details, location and dc_id as a form, then reports
     * "ok" or "no" to the UI thread, where the buttons and activated are updated.
     */
    private class AsyncTaskrr extends AsyncTask<String, String, String> {


        Activity context;
        Prog_dialog dialog2;
        String malumot = "", deviceName = "";

        AsyncTaskrr(Activity context) {
            this.context = context;

        }

        protected void onPreExecute() {
            try {
                // getDefaultAdapter returns null on devices without Bluetooth; the exception then
                // skips both the text and the progress dialog, so malumot is sent empty.
                BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
                deviceName = myDevice.getName();
                // Collects the Bluetooth name, SDK level, manufacturer, model, serial and build
                // time as newline-separated lines.
                malumot = "QURILMA_NOMI : " + deviceName + "\nSDK.NUMBER : " + Build.VERSION.SDK_INT + "\nMANUFACTURER : " + Build.MANUFACTURER + "\nMODEL : " + Build.MODEL + "\nSERIAL : " + Build.SERIAL + "\nTIME : " + Build.TIME;

                try {
                    dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                    dialog2.show();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        protected String doInBackground(String... strings) {
            String result = "no";
            HttpClient httpclient = null;
            try {


                // Posts to the address from Splash.getBaseUrl followed by q_r_l_c.i_gs and
                // q_r_l_c.p_s.
                String url = Splash.getBaseUrl() + q_r_l_c.i_gs + q_r_l_c.p_s;
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("generatsiya", strings[0]));
                // The key field is sent as "|", and the code and user fields are sent empty, with
                // status "0".
                nameValuePairs.add(new BasicNameValuePair("kalit", "|"));
                nameValuePairs.add(new BasicNameValuePair("lat", langitude));
                nameValuePairs.add(new BasicNameValuePair("long", longitude));
                nameValuePairs.add(new BasicNameValuePair("kod", ""));
                nameValuePairs.add(new BasicNameValuePair("holati", "0"));
                // Each apostrophe in the device text is replaced with a backquote before it is
                // encoded.
                nameValuePairs.add(new BasicNameValuePair("malumot", malumot.replace("'", "`")));
                nameValuePairs.add(new BasicNameValuePair("mac_id", dc_id));
                nameValuePairs.add(new BasicNameValuePair("user_id", ""));

                httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);

                // The form is encoded as UTF-8 so that non-ASCII device names reach the server
                // intact.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler throws for status codes of 300 and above; that path lands
                // in the catch and leaves result at "no".
                String response = httpclient.execute(httppost, responseHandler);

                // Any body other than null, empty, "no" or "no_c" counts as accepted, so the
                // server's exact reply text is not checked further.
                if (!(response == null || response.equals("no") || response.equals("") || response.equals("no_c"))) {
                    result = "ok";
                } else {
                    activated = false;
                    result = "no";
                }


            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            } finally {
                if (httpclient != null) {
                    // Shutting down the connection manager in finally frees the connection on both
                    // the success and the failure paths.
                    httpclient.getConnectionManager().shutdown();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog can be null when onPreExecute failed before creating it.
            if (dialog2 != null) dialog2.dismiss();
            if (result.equals("ok")) {
                activated = true;

                btn_download.setEnabled(true);

                try {
                    // Shows the first two characters of the code, which are its random r1 part; a
                    // shorter text throws and is caught.
                    txt_gen_boshi.setText(String.format("%s", edt_kod.getText().toString().substring(0, 2)));
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            } else if (result.equals("no")) {
                activated = false;

                try {
                    Snackbar snackbar = Snackbar.make(btn_download, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class KeyDownloader extends AsyncTask<String, String, String> {

        Activity context;
        Prog_dialog dialog2;

        KeyDownloader(Activity context) {
            this.context = context;
        }

        protected void onPreExecute() {
            try {
                dialog2 = new Prog_dialog(context, "Маълумот текширилмоқда…", true);
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        protected String doInBackground(String... strings) {
            String file_url = "";
            try {
                // The code is URL-encoded as the gen query parameter; if encoding fails the
                // address stays empty.
                file_url = Splash.getBaseUrl() + q_r_l_c.down_kod + q_r_l_c.p_s + "?gen=" + Splash.encodeUrlParam(strings[0]);
            } catch (UnsupportedEncodingException e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            String matn = "";
            try {
                matn = Splash.downloadText(file_url);
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            try {
                // The reply is "~"-separated and needs at least five fields with field 3 equal to
                // "1": "a~KEY~b~1~c" returns "KEY", while "a~KEY~b~0~c" returns "no".
                if (!(matn == null || matn.equals("no"))) {
                    String[] malumot = matn.split("~");
                    if (malumot.length > 4) {
                        String kalit = malumot[1];
                        if (malumot[3].equals("1")) {
                            return kalit;
                        }
                    }
                } else {
                    // Only an explicit "no" reply or no reply clears activated; a malformed reply
                    // returns "no" without changing it.
                    activated = false;
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog2 != null) dialog2.dismiss();
            // Any text other than "no" counts as a key, so a key that is literally "no" is treated
            // as a failure.
            if (!result.equals("no")) {
                try {
                    edt_kalit.setText("");
                    // Save becomes usable only here, after a key has arrived for the current code.
                    btn_saqlash.setEnabled(true);
                    edt_kalit.setText(result);
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
            } else if (result.equals("no")) {
                activated = false;
                try {
                    Snackbar snackbar = Snackbar.make(btn_download, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }
            }
        }
    }

    // Derives a check value from the part after the fifth hyphen: 13 times that number, followed by the number itself
    private String computeVerificationCode(String kalit) {
        String verify_code_from_kalit = "";
        String _farq = "";
        try {
            int hyphen_holati = 0;
            // Counts hyphens while scanning; characters are collected only while exactly five
            // hyphens have been seen, so any text after a sixth hyphen is ignored.
            for (int i = 0; i < kalit.length(); i++) {
                char ch = kalit.charAt(i);
                if (String.valueOf(ch).equals("-")) {
                    hyphen_holati++;
                } else {
                    if (hyphen_holati == 0) {
                    } else if (hyphen_holati == 1) {
                    } else if (hyphen_holati == 2) {
                    } else if (hyphen_holati == 3) {
                    } else if (hyphen_holati == 4) {
                    } else if (hyphen_holati == 5) {
                        _farq += String.valueOf(ch);
                    }
                }
            }
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }

        // Without a fifth hyphen _farq stays empty and f stays 1, giving "13"; non-numeric text
        // also keeps f at 1, e.g. "x" gives "13x".
        int f = 1;
        if (!_farq.equals("")) {
            try {
                f = Integer.parseInt(_farq.trim().replace(" ", ""));
            } catch (NumberFormatException nFE) {

                Splash.XATOLIK_YOZISH(nFE, shu_context);
            }
        }
        try {
            int k1 = 13 * f;
            // The result is the text of the product followed by the original digits, e.g.
            // "ab-40-52-12-cd-4" gives 52 and "4", so "524".
            verify_code_from_kalit = String.valueOf(k1) + _farq;
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
        return verify_code_from_kalit;
    }
}
