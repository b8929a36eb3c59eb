/*
 * Drives the home screen. On each resume it settles the selected municipality, from the server for
 * a logged-in user or from preferences otherwise, then fetches weather, notices, warnings, RSS
 * topics, badges and points in parallel. A background thread waits for them before each section is
 * filled on the UI thread. The six requests share a CountDownLatch of six, and each callback
 * writes one field and counts down, so the display methods use whatever arrived within 30 seconds.
 * App and web link tiles come from a server response or, offline, from JSON cached in preferences,
 * plus a local mimamori tile that switches the beacon service. Preferences carry language,
 * municipality, codes, cached forecast values and flags between screens and restarts.
 */
package jp.co.drasavik.community_app.android.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.android.util.DatabaseHelper;
import jp.android.util.NonScrollListView;
import jp.co.drasavik.community_app.android.R;
import jp.co.drasavik.community_app.android.adapters.OshiraseListAdapter;
import jp.co.drasavik.community_app.android.adapters.RssListAdapter;
import jp.co.drasavik.community_app.android.models.Prefs.Prefs;
import jp.co.drasavik.community_app.android.models.apis.RequestAppAndWebLink;
import jp.co.drasavik.community_app.android.models.apis.RequestAttributeLoginUser;
import jp.co.drasavik.community_app.android.models.apis.RequestBadgeData;
import jp.co.drasavik.community_app.android.models.apis.RequestOshiraseOfYoursBasedOnGroupCode;
import jp.co.drasavik.community_app.android.models.apis.RequestPointData;
import jp.co.drasavik.community_app.android.models.apis.RequestRssBasedOnGroupCode;
import jp.co.drasavik.community_app.android.models.apis.RequestWarningInfo;
import jp.co.drasavik.community_app.android.models.apis.RequestWeatherForecastData;
import jp.co.drasavik.community_app.android.models.apis.SaveDeviceInfo;
import jp.co.drasavik.community_app.android.models.apis.SavePushSettingInfo;
import jp.co.drasavik.community_app.android.models.data.AppWebLinkData;
import jp.co.drasavik.community_app.android.models.data.AppWebLinkInnerData;
import jp.co.drasavik.community_app.android.models.data.BadgeData;
import jp.co.drasavik.community_app.android.models.data.ForeCastData;
import jp.co.drasavik.community_app.android.models.data.OshiraseOfYoursListViewData;
import jp.co.drasavik.community_app.android.models.data.PointData;
import jp.co.drasavik.community_app.android.models.data.RssData;
import jp.co.drasavik.community_app.android.models.data.SQLiteMasterData;
import jp.co.drasavik.community_app.android.models.data.WarningCode;
import jp.co.drasavik.community_app.android.services.BeaconService;
import jp.co.drasavik.community_app.android.services.ForecastDataService;
import jp.co.drasavik.community_app.android.services.LocationService;
import jp.co.drasavik.community_app.android.util.AnalyticsApplication;
import jp.co.drasavik.community_app.android.util.LogUtil;
import jp.co.drasavik.community_app.android.util.Municipality;

/**
 * Relies on inherited helpers such as canUseNetwork, logOut, deleteCookie, stopBeaconService,
 * getScreenWidth and convertPxToDp, which this class calls but does not define.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Tag passed to LogUtil when the link grid logs each tile's package and class name.
     */
    private String TAG = HomeActivity.class.getSimpleName();

    /**
     * Request code for the location prompt raised at creation; onRequestPermissionsResult restarts
     * LocationService when this prompt comes back with either permission granted.
     */
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 100;
    /**
     * Request code for the prompt raised when the mimamori tile is switched on; it routes the
     * result to startBeaconService instead of the location service.
     */
    private final int MY_PERMISSIONS_REQUEST_LOCATION_BEACON = 1000;
    /**
     * HTTP status codes returned by RequestBadgeData that both count as an expired session, which
     * makes setErrorDialog log out and send the user to the login page.
     */
    private final int STATUS_CODE_EXPIRED_TOKEN = 403;
    private final int STATUS_CODE_AUTH_ERROR = 401;

    /**
     * Set to this activity in onCreate and used as the Context for request objects and preference
     * reads inside the anonymous classes below.
     */
    public Context mContext;
    /**
     * Assigned only when setRssList has at least one feed entry to show.
     */
    public NonScrollListView listView;

    /**
     * Written by the request callbacks started in getAPIData and read by the set methods after the
     * latch wait; null means that request had not delivered a value, or delivered null, when the
     * wait ended.
     */
    private ForeCastData mForecastData;
    private PointData mPointData;
    private ArrayList<BadgeData> mUnreadBadgeList;
    private ArrayList<WarningCode> mWarningCode;
    private List<OshiraseOfYoursListViewData> mOshiraseDataList;
    private List<RssData> mRssDataList;
    /**
     * Warning area code, copied from preferences in getAPIData or taken from the municipality
     * tables in changeCityMenuNumber and the municipality dialog.
     */
    private String mAreaCode;
    /**
     * Group code of the selected municipality; it goes into notice and settings URLs and decides
     * whether the RSS topics block is shown.
     */
    private String mGroupCode;
    /**
     * RSS feed address of the selected municipality; the municipality code paths save it to
     * preferences, and getAPIData reads it back from there rather than from this field.
     */
    private String mGroupRssLink;
    /**
     * Created anew by showProgressDialog on every resume, dismissed by the loading thread once its
     * wait ends, and dismissed again in onDestroy.
     */
    private ProgressDialog mProgressDialog;
    private List<AppWebLinkInnerData> mWebLinkDataList;
    private List<AppWebLinkInnerData> mAppLinkDataList;
    /**
     * Row currently being filled by setLinkButtonOfAppAndWeb; a new LinearLayout replaces it every
     * third tile and it is added to its container when the row closes or the list ends.
     */
    private LinearLayout mButtonAddLinearLayout;
    private LinearLayout mAppLinkLinearLayout;
    private LinearLayout mWebLinkLinearLayout;
    /**
     * Reset to false at the start of each getAPIData round and set only by the badge callback, so
     * one round's badge status alone picks the expired-session dialog.
     */
    private boolean isExpiredToken;
    private AppWebLinkData mAppWebLinkData;
    public boolean mimamoriFlag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only one-time setup happens here: action bar, button listeners, button label and the
        // background services; everything that depends on login or municipality is redone in
        // onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mContext = this;
        // ActionBar
        setActionBarTitle();
        //言語
        setLanguageDialog();
        //自治体
        setLocalGovernmentDialog();

        setTextSelectCityButton();

        // Started once per creation rather than per resume, so returning to the screen does not
        // restart the forecast service or repeat the location prompt.
        ForecastDataService.start(this);
        getLocationWithRequestPermitIfNeed();
    }


    @Override
    public void onResume() {
        // Order matters: the menu is rebuilt for the current login state, the municipality is
        // settled, loading starts, the progress dialog is shown, and device info is saved last.
        super.onResume();

        //メニュー
        setMenu();

        // Called with false on every resume, so the point layout stays hidden whether or not the
        // user is logged in.
        setViewPoint(false);
        Prefs prefs = new Prefs(getApplicationContext());
        boolean isLogin = prefs.getIsLogin();

        // Reports a Home screen view to the application's analytics on every resume.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        application.sendAnalytics(HomeActivity.this,"Home");

        // For a logged-in user the group code comes from the server; AsyncTask delivers
        // onPostExecute on the main thread after onResume returns, so loading in that branch
        // starts after showProgressDialog has already run.
        if (isLogin) {
            // 自治体リクエスト
            new RequestAttributeLoginUser(mContext) {
                @Override
                protected void onPostExecute(String groupCode) {
                    super.onPostExecute(groupCode);

                    //IDを取得する
                    mGroupCode = groupCode;
                    // The group code is saved and read back, so the rest of the screen uses the
                    // value exactly as preferences hold it.
                    prefs.setSelectCityGroupCode(mGroupCode);
                    mGroupCode = prefs.getSelectCityGroupCode();
                    // Saves the matching menu number, warning code and RSS link before getAPIData
                    // reads those from preferences.
                    changeCityMenuNumber(mGroupCode);
                    setVisibilityGoneOfShisoAndKasaiTopics();
                    setTextSelectCityNameInWhetherAndTopics();

                    // Data loading and the link tiles start only once the municipality is known,
                    // which is why they sit inside the callback instead of after it.
                    getAPIData();
                    setLinkOfAppAndWeb();
                }

            }.execute();
        } else {
            // Without login the municipality is the one last chosen in the municipality dialog, as
            // saved in preferences.
            mGroupCode = prefs.getSelectCityGroupCode();
            setVisibilityGoneOfShisoAndKasaiTopics();

            setTextSelectCityNameInWhetherAndTopics();
            getAPIData();
            //アプリ・Web連携
            setLinkOfAppAndWeb();
        }

        // Language and municipality buttons are hidden for a logged-in user, whose municipality is
        // dictated by the server.
        setViewLanguage(isLogin);
        // The loading thread reads mProgressDialog only when its wait ends and dismisses whatever
        // dialog the field holds then.
        showProgressDialog();

        // An intent flagged expired_token for a logged-out user goes straight to the login page;
        // screenTransition finishes this activity, and the extra is cleared on the intent.
        if (getIntent().getBooleanExtra("expired_token", false) && !new Prefs(getApplicationContext()).getIsLogin()) {
            screenTransition("https://portal.example/kakogawa_ap/auth/contents/");
            getIntent().putExtra("expired_token", false);
        }

        // Runs on every resume but starts no request unless one of the conditions in shouldSave or
        // shouldPushSettingSave holds.
        saveDeviceInfo();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the spinner does not outlive the activity's window.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Single action-bar item with id 0, shown as the menu icon; onOptionsItemSelected uses
        // that id to toggle the slide-in menu.
        MenuItem menuItem = menu.add(0, 0, 0, R.string.toMenu);
        menuItem.setIcon(R.drawable.icn_menu);
        //常に表示
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 0 toggles the menu; any other id finishes the activity.
        if (item.getItemId() == 0) {
            //メニュー表示/非表示
            menuDisplayOperation();

        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setActionBarTitle() {
        //アクションバー設定
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.drawable.logo);
    }

    /**
     * Runs on every resume so the visible entries match the current login state; each entry closes
     * the menu and then opens a page through screenTransition, which finishes this activity.
     */
    private void setMenu()  {
        // toumei is an overlay shown with the menu; tapping it hides both, which is how a tap
        // outside the menu closes it.
        ImageView toumei = (ImageView) findViewById(R.id.toumei);
        //メニュー表示：領域外タップで隠す
        toumei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinearLayout) findViewById(R.id.menu)).setVisibility(View.INVISIBLE);
                toumei.setVisibility(View.INVISIBLE);
            }
        });

        // The three static pages below are shown in both login states.
        TextView aboutKakogawa = (TextView) findViewById(R.id.menu_about_kakogawa);
        aboutKakogawa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuDisplayOperation();
                screenTransition("https://portal.example/kakogawa_ap/noauth/contents/proto/static_html.php?skin=aboutus&amp;?jisx401=99999");
            }
        });

        TextView termsOfService = (TextView) findViewById(R.id.menu_terms_of_service);
        termsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuDisplayOperation();
                screenTransition("https://portal.example/kakogawa_ap/noauth/contents/proto/static_html.php?skin=termsofservice&amp;?jisx401=99999");
            }
        });

        TextView personalInformation = (TextView) findViewById(R.id.menu_personal_information);
        personalInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuDisplayOperation();
                screenTransition("https://portal.example/kakogawa_ap/noauth/contents/proto/static_html.php?skin=privacypolicy&amp;?jisx401=99999");
            }
        });
        // Logged-out users see only the login entry; logged-in users see attribute information,
        // application settings and logout, and the login entry is hidden.
        Prefs prefs = new Prefs(getApplicationContext());
        if(!prefs.getIsLogin()) {
            TextView aboutLogin = (TextView) findViewById(R.id.menu_about_login);
            aboutLogin.setVisibility(View.VISIBLE);
            aboutLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    menuDisplayOperation();
                    screenTransition("https://portal.example/kakogawa_ap/auth/contents/");
                }
            });

            TextView attributeInformation = (TextView) findViewById(R.id.menu_attribute_information);
            attributeInformation.setVisibility(View.GONE);

            TextView applicationSetting = (TextView) findViewById(R.id.menu_application_setting);
            applicationSetting.setVisibility(View.GONE);

            TextView logout = (TextView) findViewById(R.id.menu_logout);
            logout.setVisibility(View.GONE);

        } else {
            TextView aboutLogin = (TextView) findViewById(R.id.menu_about_login);
            aboutLogin.setVisibility(View.GONE);

            TextView attributeInformation = (TextView) findViewById(R.id.menu_attribute_information);
            attributeInformation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    menuDisplayOperation();

                    // The URL takes mGroupCode as it is when the entry is tapped, so a
                    // municipality change from the server after setup is reflected.
                    screenTransition("https://portal.example/kakogawa_ap/auth/api/proto/notification_setting_view.php?jisx401=" + mGroupCode);
                }
            });

            TextView applicationSetting = (TextView) findViewById(R.id.menu_application_setting);
            applicationSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    menuDisplayOperation();

                    screenTransition("https://account.example/profile/input");
                }
            });

            TextView logout = (TextView) findViewById(R.id.menu_logout);
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    menuDisplayOperation();
                    // Local logout runs before the web logout page opens.
                    logOut();
                    screenTransition("https://portal.example/kakogawa_ap/noauth/contents/common/logout.php");
                }
            });
        }

        //ActionBarにメニュー色の適用
        getSupportActionBar().setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.color.colorPrimary));

    }

    /**
     * Opens WebviewActivity with the address in the urlStr extra and then finishes this activity,
     * so callers should not expect the home screen to remain after the call.
     */
    public void screenTransition(String url){

        Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
        intent.putExtra("urlStr",url);
        startActivity(intent);
        finish();
    }

    /**
     * The overlay's visibility is the one source of the open or closed state; menu and overlay are
     * switched together so they cannot drift apart.
     */
    private void menuDisplayOperation() {
        ImageView toumei = (ImageView) findViewById(R.id.toumei);
        LinearLayout menu = (LinearLayout) findViewById(R.id.menu);
        if (toumei.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.INVISIBLE);
            toumei.setVisibility(View.INVISIBLE);
        } else {
            menu.setVisibility(View.VISIBLE);
            toumei.setVisibility(View.VISIBLE);
        }
    }

    private void setViewPoint(boolean isLogin) {
        LinearLayout pointLayout = (LinearLayout) findViewById(R.id.point_layout);
        if (isLogin) {
            pointLayout.setVisibility(View.VISIBLE);
        } else {
            pointLayout.setVisibility(View.GONE);
        }
    }

    private void setViewLanguage(boolean isLogin) {
        // Both buttons share one visibility rule: hidden when logged in, shown otherwise.
        Button buttonLanguage = (Button) findViewById(R.id.button_language);
        Button buttonLocationGovernment = (Button) findViewById(R.id.button_local_government);

        if (isLogin) {
            buttonLanguage.setVisibility(View.GONE);
            buttonLocationGovernment.setVisibility(View.GONE);
        } else {
            buttonLanguage.setVisibility(View.VISIBLE);
            buttonLocationGovernment.setVisibility(View.VISIBLE);
        }
    }

    private void setLanguageDialog() {
        // The listener only opens the dialog; the choice is applied when its OK button is pressed.
        Button buttonLanguage = (Button) findViewById(R.id.button_language);
        buttonLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });
    }

    private void setLocalGovernmentDialog() {
        Button button = (Button) findViewById(R.id.button_local_government);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocalGovernmentDialog();
            }
        });
    }

    private void showProgressDialog() {
        // Any exception while building or showing the dialog is only logged, so loading goes on
        // without a spinner; the isFinishing check avoids showing a dialog on a closing activity.
        try {
            // A second resume replaces the dialog, which the loading threads dismiss, so the
            // earlier one goes first.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getText(R.string.loading_text));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                mProgressDialog.show();
            }

        } catch (Exception e) {
            Log.e("Error:", e.toString());
        }
    }

    // Bluetoothのon/offチェック
    private boolean checkBluetoothSetting(){
        boolean result=false;

        // Returns false both when the device has no Bluetooth adapter and when it is switched off;
        // only an enabled adapter gives true.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter==null) {
            return false;
        }


        if (bluetoothAdapter.isEnabled()) {
            result=true;
        }


        return result;
    }

    /**
     * A prompt is raised only when fine and coarse location are both denied; with either one
     * granted, or below Android 6, the service starts at once. A prompt answered later arrives in
     * onRequestPermissionsResult under the beacon request code.
     */
    private void startBeaconServiceOrRequestPermission() {
        // Android 6, API 23以上でパーミッシンの確認
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION_BEACON);
            }
            else {
                startBeaconService();
            }
        }else{
            startBeaconService();
        }
    }
    private void startBeaconService() {
        // stopBeaconService runs before startService, so each call goes through a stop and then a
        // start of BeaconService.
        stopBeaconService();
        Intent serviceIntent = new Intent(getApplicationContext(), BeaconService.class);
        startService(serviceIntent);
    }


    /**
     * A package counts as installed when the package manager can give a launch intent for it, so
     * an installed app without a launcher activity counts as missing.
     */
    public boolean checkAppInstalled(String packagename) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packagename);
        if (intent == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * true enables the view at full opacity; false only dims it to 0.7 without disabling it, so a
     * dimmed tile still takes clicks. The RelativeLayout tiles resolve to this View overload; the
     * ImageButton one is picked only for variables of that type.
     */
    public void setAppIcon(boolean check, View view) {
        if (check==true) {
            view.setEnabled(true);
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(0.7f);
        }
    }

    public void setAppIcon(boolean check, ImageButton ib) {
        if (check==true) {
            ib.setEnabled(true);
            ib.setAlpha(1.0f);
        } else {
            ib.setAlpha(0.7f);
        }
    }


    /**
     * Same permission rule as the beacon path: a prompt only when both location permissions are
     * denied; otherwise LocationService is stopped if active and started again.
     */
    private void getLocationWithRequestPermitIfNeed() {
        // Android 6, API 23以上でパーミッシンの確認
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                LocationService.stopServiceIfActive(HomeActivity.this);
                startService(new Intent(getApplicationContext(), LocationService.class));
            }
        } else {
            LocationService.stopServiceIfActive(HomeActivity.this);
            startService(new Intent(getApplicationContext(), LocationService.class));
        }
    }

    /**
     * Request code 1000 leads to the beacon service and 100 to the location service. The beacon
     * service needs the first result, ACCESS_FINE_LOCATION; either result starts the location one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION_BEACON: {
                // An empty result array starts nothing; only a granted first entry starts the
                // beacon service.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startBeaconService();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // The second entry is read only when the array has at least two, so a one-entry
                // result cannot index past its end.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    LocationService.stopServiceIfActive(HomeActivity.this);
                    startService(new Intent(getApplicationContext(), LocationService.class));
                }
                return;
            }
        }
    }

    /**
     * Starts six requests in parallel from a background thread and blocks that thread, not the UI,
     * on a latch of six; every callback or skip branch counts down exactly once. After the wait it
     * fills every section through runOnUiThread in a fixed order, error dialog first.
     */
    private void getAPIData() {
        // Reset here so a stale expired flag from an earlier round cannot trigger the logout
        // dialog.
        isExpiredToken = false;
        try {
            // The database is opened and handed to SQLiteMasterData before the requests start; a
            // failure is only logged and loading continues.
            DatabaseHelper hp = new DatabaseHelper(this);
            SQLiteMasterData.getInstance(hp.openDb());
        } catch (Exception e) {
            Log.d("DB", "DB OPEN\u5931\u6557");
        }

        // Six slots: weather, notices, warnings, RSS, badges and points. If the countDown calls
        // fall short the wait always runs its full 30 seconds; if they exceed six the wait ends
        // before the last result arrives.
        final CountDownLatch countDownLatch = new CountDownLatch(6);

        // A plain thread, so the 30-second wait never blocks the UI; the requests run on
        // AsyncTask's shared pool and their callbacks come back on the main thread.
        new Thread() {
            public void run() {
                try {
                    // 天気APIのレスポンスを取得
                    new RequestWeatherForecastData() {
                        @Override
                        protected void onPostExecute(ForeCastData foreCastData) {

                            mForecastData = foreCastData;
                            // Counting down after the field write means the waiting thread sees
                            // the value once await returns, since CountDownLatch orders writes
                            // before countDown ahead of the waiter's resumption.
                            countDownLatch.countDown();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://bc-weather.rcsc.co.jp/forcast/forcast_z.json?USERID=YOUR_USER_ID&CODE=6310");

                    // Without a usable network the notice request is not started, but its slot
                    // is still counted down, so the wait below does not run for 30 seconds.
                    if (canUseNetwork(mContext)) {
                        // The notice request uses mGroupCode as settled in onResume.
                        new RequestOshiraseOfYoursBasedOnGroupCode(mGroupCode, mContext) {
                            @Override
                            protected void onPostExecute(List<OshiraseOfYoursListViewData> oshiraseOfYoursDataDataList) {
                                mOshiraseDataList = oshiraseOfYoursDataDataList;
                                countDownLatch.countDown();
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        countDownLatch.countDown();
                    }
                    Prefs prefs = new Prefs(getApplicationContext());
                    // The warning request uses the code saved in preferences by
                    // changeCityMenuNumber or the municipality dialog, and mirrors it into
                    // mAreaCode.
                    mAreaCode = prefs.getCityWarningCode();
                    new RequestWarningInfo(mAreaCode){
                        @Override
                        protected void onPostExecute(ArrayList<WarningCode> result) {
                            mWarningCode = result;
                            countDownLatch.countDown();

                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getApplicationContext());

                    // 宍粟市・加西市はRSSを取得しない
                    if (prefs.getSelectCityGroupCode().equals(Municipality.SHISO.getGroupCode()) || prefs.getSelectCityGroupCode().equals(Municipality.KASAI.getGroupCode())) {
                        countDownLatch.countDown();
                    } else {
                        // The feed address comes from preferences, written by the municipality
                        // code paths before this round started.
                        mGroupRssLink = prefs.getGroupRssLink();
                        new RequestRssBasedOnGroupCode(mGroupRssLink, mContext) {
                            @Override
                            protected void onPostExecute(List<RssData> rssData) {
                                super.onPostExecute(rssData);

                                mRssDataList = rssData;
                                countDownLatch.countDown();
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    new RequestBadgeData() {
                        @Override
                        protected void onPostExecute(ArrayList<BadgeData> result) {
                            // Either 403 or 401 marks the session as expired; the badge list is
                            // stored in both cases.
                            if (getStatusCode() == STATUS_CODE_EXPIRED_TOKEN || getStatusCode() == STATUS_CODE_AUTH_ERROR) {
                                isExpiredToken = true;
                            }
                            mUnreadBadgeList = result;
                            countDownLatch.countDown();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getApplicationContext());


                    //ポイント
                    new RequestPointData() {
                        @Override
                        protected void onPostExecute(PointData result) {

                            // Point data is stored as returned; setPointData checks it for null
                            // and an empty access token.
                            mPointData = result;
                            countDownLatch.countDown();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getApplicationContext());

                    // Returns once all six have counted down or after 30 seconds, whichever comes
                    // first; callbacks that finish later still write their fields, but the
                    // sections are not redrawn with them.
                    countDownLatch.await(30, TimeUnit.SECONDS);
                    // Dismissed as soon as the wait is over, whether or not every result came in.
                    mProgressDialog.dismiss();

                    // Each set method posts its own Runnable to the UI thread, so they run in this
                    // order: the error dialog is queued before the sections fill and the settings
                    // redirect comes last.
                    setErrorDialog();
                    setOshiraseList();
                    setRssList();
                    setForecastData();
                    setWarningCode();
                    // false suppresses the point error dialog after loading.
                    setPointData(false);

                    // Posted last, so if it navigates away every section update has already been
                    // queued ahead of it.
                    transforApplicationSettingIfNeed();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Fetches the link lists online, appends the mimamori tile to the app list and lays out both
     * grids; a null response adds nothing, leaving the containers that setLinkOfAppAndWeb emptied.
     */
    private void requestAppWebLink() {
        new RequestAppAndWebLink(mContext) {
            @Override
            protected void onPostExecute(AppWebLinkData appWebLinkData) {
                super.onPostExecute(appWebLinkData);

                // Only a non-null response replaces the list fields.
                if (appWebLinkData != null) {
                    mAppWebLinkData = appWebLinkData;
                    mAppLinkDataList = mAppWebLinkData.getAppLinkDataList();
                    mWebLinkDataList = mAppWebLinkData.getWebLinkDataList();


                    //みまもりボタン
                    String mimamoriJson = "{\n" +
                            "\"link_url_android_packagename\":\"mimamori\",\n" +
                            "\"icon_100\":\"ic_mimamori_100\",\n" +
                            "\"icon_150\":\"ic_mimamori_150\",\n" +
                            "\"icon_200\":\"ic_mimamori_200\",\n" +
                            "\"icon_300\":\"ic_mimamori_300\",\n" +
                            "\"link_text_ja\":\"" + getString(R.string.mimamori_button) + "\"," +
                            "\"link_text_en\":\"" + getString(R.string.mimamori_button) + "\"," +
                            "\"link_text_zh_cn\":\"" + getString(R.string.mimamori_button) + "\"," +
                            "\"link_text_ko\":\"" + getString(R.string.mimamori_button) + "\"," +
                            "\"link_text_vi\":\"" + getString(R.string.mimamori_button) + "\"," +
                            "\"link_text_pt\":\"" + getString(R.string.mimamori_button) + "\"," +
                            "\"link_text_es\":\"" + getString(R.string.mimamori_button) + "\"}";
                    // The mimamori tile is built as JSON with the same keys as server entries, so
                    // setLinkButtonOfAppAndWeb handles it like any other tile; its icon values are
                    // drawable resource names resolved there by reflection, and every language
                    // slot gets the same mimamori_button text.
                    Gson gson = new Gson();
                    AppWebLinkInnerData appWebLinkInnerData = gson.fromJson(mimamoriJson, AppWebLinkInnerData.class);

                    // Appended after the server entries, so the mimamori tile is the last app
                    // tile.
                    mAppLinkDataList.add(appWebLinkInnerData);
                    // Both grids are laid out only here, after the response arrives.
                    setLinkButtonOfAppAndWeb(mAppLinkDataList, mAppLinkLinearLayout);
                    setLinkButtonOfAppAndWeb(mWebLinkDataList, mWebLinkLinearLayout);

                }
            }
        }.execute();
    }

    private void transforApplicationSettingIfNeed() {
        // Runs on the UI thread because it may call screenTransition, which starts an activity and
        // finishes this one.
        runOnUiThread(new Runnable() {
            public void run() {
                Prefs prefs = new Prefs(getApplicationContext());
                // When the stored BLE IMEI value equals the literal below, the user is sent to the
                // notification settings page built with the HIMEJI group code.
                if (prefs.getBleImei().equals("000000000000000")) {
                    screenTransition("https://portal.example/kakogawa_ap/auth/api/proto/notification_setting_view.php?jisx401=" + Municipality.HIMEJI.getGroupCode());
                }
            }
        });
    }

    /**
     * Fills the notice list on the UI thread according to its size: hidden block for none, full
     * list for one to three, and a collapsible list for more than three.
     */
    private void setOshiraseList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TextView textViewOshiraseTitle = (TextView) findViewById(R.id.oshirase_title_text);
                ImageButton listButton = (ImageButton) findViewById(R.id.button_list);
                TextView textViewForOpenCloseButton = (TextView) findViewById(R.id.button_list_text);
                TextView whiteViiew = (TextView) findViewById(R.id.white_view);
                TextView noDataText = (TextView) findViewById(R.id.oshirase_error_view);

                // A null list hides only the expand controls; the no-data text keeps its
                // visibility from the layout.
                if(mOshiraseDataList != null) {

                    noDataText.setVisibility(View.GONE);
                    int oshiraseSize = mOshiraseDataList.size();

                    // An empty list hides the whole notice block, title included.
                    if (oshiraseSize == 0) {
                        textViewOshiraseTitle.setVisibility(View.GONE);
                        textViewForOpenCloseButton.setVisibility(View.GONE);
                        listButton.setVisibility(View.GONE);
                        whiteViiew.setVisibility(View.GONE);

                    } else if (oshiraseSize > 3) {

                        // Example: with five notices the list starts with three and the open
                        // label; a tap shows all five with the close label, and another tap
                        // returns to three. The flag is set to false on every build so the
                        // collapsed state is always the start.
                        Prefs prefs = new Prefs(getApplicationContext());
                        prefs.setIsOshiraseFlag(false);
                        textViewForOpenCloseButton.setText(getResources().getString(R.string.oshirase_open));

                        // The first three references go into a separate list; the collapsed
                        // adapter and its click handler both index this list, so row positions and
                        // ids match.
                        final List<OshiraseOfYoursListViewData> threeList = new ArrayList<OshiraseOfYoursListViewData>();
                        for (int f = 0; f < 3; f++) {
                            threeList.add(mOshiraseDataList.get(f));
                        }

                        final NonScrollListView oshiraseList = (NonScrollListView) findViewById(R.id.oshirase_list);
                        final OshiraseListAdapter oshiraseListAdapter = new OshiraseListAdapter(HomeActivity.this, threeList);
                        oshiraseList.setAdapter(oshiraseListAdapter);
                        oshiraseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // The topic URL combines the current group code with the id of the
                                // tapped row.
                                String url = String.format("https://portal.example/kakogawa_ap/noauth/api/proto/cms_topic_view.php?jisx401=%s&tid=%s", mGroupCode, threeList.get(position).getmId());
                                screenTransition(url);
                            }
                        });

                        listButton.setImageResource(R.drawable.bar);
                        // findViewById on the button returns the button itself, since a view's
                        // lookup matches its own id first.
                        listButton.findViewById(R.id.button_list).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Flag On　＞　you tap open button
                                if (prefs.getIsOshiraseFlag()) {
                                    //clickFlag　＞　you tap close button
                                    prefs.setIsOshiraseFlag(false);
                                    // Collapsing rebuilds the adapter and the click handler
                                    // together so positions index the three-item list.
                                    OshiraseListAdapter oshiraseListAdapter = new OshiraseListAdapter(HomeActivity.this, threeList);
                                    oshiraseList.setAdapter(oshiraseListAdapter);
                                    oshiraseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            String url = String.format("https://portal.example/kakogawa_ap/noauth/api/proto/cms_topic_view.php?jisx401=%s&tid=%s", mGroupCode, threeList.get(position).getmId());
                                            screenTransition(url);
                                        }
                                    });

                                    textViewForOpenCloseButton.setText(getResources().getString(R.string.oshirase_open));
                                } else {
                                    // Expanding swaps in the full list; its click handler indexes
                                    // mOshiraseDataList, matching the new adapter.
                                    prefs.setIsOshiraseFlag(true);
                                    OshiraseListAdapter oshiraseListAdapter = new OshiraseListAdapter(HomeActivity.this, mOshiraseDataList);
                                    oshiraseList.setAdapter(oshiraseListAdapter);
                                    oshiraseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            String url = String.format("https://portal.example/kakogawa_ap/noauth/api/proto/cms_topic_view.php?jisx401=%s&tid=%s", mGroupCode, mOshiraseDataList.get(position).getmId());

                                            screenTransition(url);
                                        }
                                    });

                                    textViewForOpenCloseButton.setText(getResources().getString(R.string.oshirase_close));
                                }
                            }
                        });
                    } else {
                        // One to three notices: all are shown and the expand controls are hidden.
                        textViewForOpenCloseButton.setVisibility(View.GONE);
                        listButton.setVisibility(View.GONE);
                        whiteViiew.setVisibility(View.GONE);
                        final NonScrollListView oshiraseList = (NonScrollListView) findViewById(R.id.oshirase_list);
                        final OshiraseListAdapter oshiraseListAdapter = new OshiraseListAdapter(HomeActivity.this, mOshiraseDataList);
                        oshiraseList.setAdapter(oshiraseListAdapter);

                        oshiraseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String url = String.format("https://portal.example/kakogawa_ap/noauth/api/proto/cms_topic_view.php?jisx401=%s&tid=%s", mGroupCode, mOshiraseDataList.get(position).getmId());
                                screenTransition(url);
                            }
                        });
                    }
                } else {
                    textViewForOpenCloseButton.setVisibility(View.GONE);
                    listButton.setVisibility(View.GONE);
                    whiteViiew.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * A null list, from a skipped or late request, changes nothing, so the error text keeps the
     * visibility that setVisibilityGoneOfShisoAndKasaiTopics gave it.
     */
    private void setRssList() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TextView textViewForErrorMessage = (TextView) findViewById(R.id.rss_error_view);

                if(mRssDataList != null) {
                    if (mRssDataList.size() == 0) {
                        // An empty feed shows the error text, except for the two municipalities
                        // whose topics block is hidden anyway.
                        if (!mGroupCode.equals(Municipality.SHISO.getGroupCode()) && !mGroupCode.equals(Municipality.KASAI.getGroupCode())) {

                            textViewForErrorMessage.setVisibility(View.VISIBLE);
                        } else {
                            textViewForErrorMessage.setVisibility(View.GONE);
                        }

                    } else {
                        textViewForErrorMessage.setVisibility(View.GONE);

                        // The adapter and click handler are set together so a tapped position
                        // indexes the same list the rows came from.
                        listView = (NonScrollListView) findViewById(R.id.view_list);
                        RssListAdapter rssListAdapter = new RssListAdapter(HomeActivity.this, mRssDataList);
                        listView.setAdapter(rssListAdapter);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The entry's link opens outside the app through showWebPage.
                                String linkOfRss = mRssDataList.get(position).getmLinkOfRss();
                                showWebPage(linkOfRss);
                            }
                        });
                    }
                }
            }
        });
    }


    public void showWebPage(String rssLinkStr){

        // Null or empty links are ignored; any other string is parsed into a Uri and handed to
        // whatever activity answers ACTION_VIEW.
        if(rssLinkStr != null && !rssLinkStr.isEmpty()){
            Uri uri = Uri.parse(rssLinkStr);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }


    private void setErrorDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // At most one dialog is shown, and an expired session takes priority over a
                // connection error.
                if (isExpiredToken) {
                    if (!isFinishing()) {
                        new AlertDialog.Builder(HomeActivity.this)
                                .setTitle(null)
                                .setMessage(getResources().getString(R.string.expired_token_error))
                                .setPositiveButton(R.string.point_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Confirming opens the login page and finishes this
                                        // activity; the dialog cannot be cancelled, so this button
                                        // is the only way out.
                                        screenTransition("https://portal.example/kakogawa_ap/auth/contents/");
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                    // Cookie deletion and logout run at once, not on confirmation, so the session
                    // is cleared even when the activity is finishing and no dialog appears.
                    deleteCookie();
                    logOut();
                } else {
                    // Only missing warnings, forecast or badges report a connection error; missing
                    // notices, RSS or points do not.
                    if (mWarningCode == null || mForecastData == null || mUnreadBadgeList == null) {
                        if (!isFinishing()) {
                            new AlertDialog.Builder(HomeActivity.this)
                                    .setTitle(null)
                                    .setMessage(getResources().getString(R.string.connection_error))
                                    .setPositiveButton(R.string.point_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            }
        });
    }


    /**
     * Merges the API forecast into the values cached in preferences and shows the cached values,
     * so a missing field keeps showing its last good value.
     */
    private void setForecastData(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(mForecastData != null) {
                    // An empty announced date skips the merge and the display, leaving the weather
                    // views as they were.
                    if (!mForecastData.getAnnouncedDate().equals("")) {

                        Prefs prefs = new Prefs(getApplicationContext());

                        //current_dateを比較するための変数
                        SimpleDateFormat dateFormatDate = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
                        // Dates are compared as yyyy/MM/dd strings, so announcedDate matches only
                        // when the API sends it in that form.
                        String currentDate = dateFormatDate.format(mForecastData.getCurrentTime());

                        //API返答
                        String announcedDate = mForecastData.getAnnouncedDate();
                        String announcedTime = mForecastData.getAnnouncedTime();
                        String todayTemperatureHigh = mForecastData.getTodayTemperatureHigh();
                        String todayTemperatureLow = mForecastData.getTodayTemperatureLow();
                        String tomorrowTemperatureHigh = mForecastData.getTomorrowTemperatureHigh();
                        String tomorrowTemperatureLow = mForecastData.getTomorrowTemperatureLow();
                        String todayTelop = mForecastData.getTodayTelop();
                        String tomorrowTelop = mForecastData.getTomorrowTelop();

                        //前回APIに保存した時刻
                        boolean isAppDate = false;
                        String appCurrentTime = "";
                        // A stored time of zero means nothing was saved yet; isAppDate marks that
                        // first run, and appCurrentTime stays empty so it differs from any
                        // formatted date.
                        if (prefs.getCurrentTime() != 0) {
                            appCurrentTime = dateFormatDate.format(prefs.getCurrentTime());
                        } else {
                            isAppDate = true;
                        }

                        // Taken on a day change or on the first run. Example: values last saved on
                        // day D with the API now reporting day D+1 shift the cached tomorrow
                        // forecast into today and clear tomorrow.
                        if (!appCurrentTime.equals(currentDate)) {

                            // First run: a forecast announced today stores both days; an older
                            // announcement stores its tomorrow values as today and leaves tomorrow
                            // as preferences hold it.
                            if (isAppDate) {

                                if (currentDate.equals(announcedDate)) {

                                    // Values equal to -9000 or -9999 are never stored; the slot
                                    // keeps its previous value.
                                    if (!todayTelop.equals("-9000") && !todayTelop.equals("-9999")) {
                                        prefs.setTodayTelop(todayTelop);
                                    }
                                    if (!todayTemperatureHigh.equals("-9000") && !todayTemperatureHigh.equals("-9999")) {
                                        prefs.setTodayTemperatureHigh(todayTemperatureHigh);
                                    }
                                    if (!todayTemperatureLow.equals("-9000") && !todayTemperatureLow.equals("-9999")) {
                                        prefs.setTodayTemperatureLow(todayTemperatureLow);
                                    }
                                    if (!tomorrowTelop.equals("-9000") && !tomorrowTelop.equals("-9999")) {
                                        prefs.setTomorrowTelop(tomorrowTelop);
                                    }
                                    if (!tomorrowTemperatureHigh.equals("-9000") && !tomorrowTemperatureHigh.equals("-9999")) {
                                        prefs.setTomorrowTemperatureHigh(tomorrowTemperatureHigh);
                                    }
                                    if (!tomorrowTemperatureLow.equals("-9000") && !tomorrowTemperatureLow.equals("-9999")) {
                                        prefs.setTomorrowTemperatureLow(tomorrowTemperatureLow);
                                    }
                                } else {
                                    if (!tomorrowTelop.equals("-9000") && !tomorrowTelop.equals("-9999")) {
                                        prefs.setTodayTelop(tomorrowTelop);
                                    }
                                    if (!tomorrowTemperatureHigh.equals("-9000") && !tomorrowTemperatureHigh.equals("-9999")) {
                                        prefs.setTodayTemperatureHigh(tomorrowTemperatureHigh);
                                    }
                                    if (!tomorrowTemperatureLow.equals("-9000") && !tomorrowTemperatureLow.equals("-9999")) {
                                        prefs.setTodayTemperatureLow(tomorrowTemperatureLow);
                                    }
                                }

                            } else {

                                // Later day change: today takes the API's tomorrow values, falling
                                // back to the cached tomorrow values when the API gives -9000 or
                                // -9999.
                                if (!tomorrowTelop.equals("-9000") && !tomorrowTelop.equals("-9999")) {
                                    prefs.setTodayTelop(tomorrowTelop);
                                } else {
                                    prefs.setTodayTelop(prefs.getTomorrowTelop());
                                }
                                if (!tomorrowTemperatureHigh.equals("-9000") && !tomorrowTemperatureHigh.equals("-9999")) {
                                    prefs.setTodayTemperatureHigh(tomorrowTemperatureHigh);
                                } else {
                                    prefs.setTodayTemperatureHigh(prefs.getTomorrowTemperatureHigh());
                                }
                                if (!tomorrowTemperatureLow.equals("-9000") && !tomorrowTemperatureLow.equals("-9999")) {
                                    prefs.setTodayTemperatureLow(tomorrowTemperatureLow);
                                } else {
                                    prefs.setTodayTemperatureLow(prefs.getTomorrowTemperatureLow());
                                }
                                // Tomorrow is reset to an empty telop and --- temperatures until
                                // an announcement dated today fills it.
                                prefs.setTomorrowTelop("");
                                prefs.setTomorrowTemperatureHigh("---");
                                prefs.setTomorrowTemperatureLow("---");
                            }

                        } else {
                            // Same day as the last save: only an announcement dated today
                            // overwrites the cache; otherwise the cached values stay.
                            if (currentDate.equals(announcedDate)) {

                                if (!todayTelop.equals("-9000") && !todayTelop.equals("-9999")) {
                                    prefs.setTodayTelop(todayTelop);
                                }
                                if (!todayTemperatureHigh.equals("-9000") && !todayTemperatureHigh.equals("-9999")) {
                                    prefs.setTodayTemperatureHigh(todayTemperatureHigh);
                                }
                                if (!todayTemperatureLow.equals("-9000") && !todayTemperatureLow.equals("-9999")) {
                                    prefs.setTodayTemperatureLow(todayTemperatureLow);
                                }
                                if (!tomorrowTelop.equals("-9000") && !tomorrowTelop.equals("-9999")) {
                                    prefs.setTomorrowTelop(tomorrowTelop);
                                }
                                if (!tomorrowTemperatureHigh.equals("-9000") && !tomorrowTemperatureHigh.equals("-9999")) {
                                    prefs.setTomorrowTemperatureHigh(tomorrowTemperatureHigh);
                                }
                                if (!tomorrowTemperatureLow.equals("-9000") && !tomorrowTemperatureLow.equals("-9999")) {
                                    prefs.setTomorrowTemperatureLow(tomorrowTemperatureLow);
                                }
                            }
                        }
                        //今回の時刻を端末に保存
                        prefs.setCurrentTime(mForecastData.getCurrentTime());
                        // With the current time saved just above, the next call on the same day
                        // takes the same-day branch instead of shifting again.
                        prefs.setAnnouncedDate(announcedDate);
                        prefs.setAnnouncedTime(announcedTime);

                        TextView todayTemperatureHighView = (TextView) findViewById(R.id.today_max_temperature);
                        TextView todayTemperatureLowView = (TextView) findViewById(R.id.today_low_temperature);
                        TextView tomorrowTemperatureHighView = (TextView) findViewById(R.id.tomorrow_max_temperature);
                        TextView tomorrowTemperatureLowView = (TextView) findViewById(R.id.tomorrow_low_temperature);
                        ImageView todayTelopView = (ImageView) findViewById(R.id.today_telop);
                        ImageView tomorrowTelopView = (ImageView) findViewById(R.id.tomorrow_telop);

                        // The views read preferences, not the API fields, so skipped values show
                        // the last cached ones.
                        todayTemperatureHighView.setText(prefs.getTodayTemperatureHigh());
                        todayTemperatureLowView.setText(prefs.getTodayTemperatureLow());
                        tomorrowTemperatureHighView.setText(prefs.getTomorrowTemperatureHigh());
                        tomorrowTemperatureLowView.setText(prefs.getTomorrowTemperatureLow());
                        // An empty telop, as written on a day change, matches no code in
                        // getTelopIcon and so shows the toumei2 drawable.
                        todayTelopView.setImageDrawable(getTelopIcon(prefs.getTodayTelop()));
                        tomorrowTelopView.setImageDrawable(getTelopIcon(prefs.getTomorrowTelop()));

                    }
                }
            }
        });
    }


    private void setWarningCode(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TextView textViewWarningCode = (TextView) findViewById(R.id.warning);

                // A null list, from a failed or late request, shows the initial placeholder
                // instead of a no-warning message.
                if (mWarningCode == null) {
                    textViewWarningCode.setText(getString(R.string.initial_value));
                } else {

                    String specWarning = "";
                    String usualWarning = "";

                    // Types other than 3 and 2 are ignored. Example: entries (3, A), (2, B), (2,
                    // C) give special A and usual B,C, shown on two lines.
                    for (WarningCode code : mWarningCode) {
                        if (code.getType().equals("3")) {
                            specWarning += code.getName() + ",";
                        } else if (code.getType().equals("2")) {
                            usualWarning += code.getName() + ",";
                        }
                    }

                    //文字列の最後に「，」がついている場合
                    if (specWarning.endsWith(",")) {
                        // Drops the trailing comma the loop leaves; a string that never received a
                        // name stays empty.
                        specWarning = specWarning.substring(0, specWarning.length() - 1);
                    }
                    if (usualWarning.endsWith(",")) {
                        usualWarning = usualWarning.substring(0, usualWarning.length() - 1);
                    }


                    // Both kinds present: the special line, a newline, then the usual line; with
                    // neither, the no_alarm text is shown.
                    if (!TextUtils.isEmpty(specWarning) && !TextUtils.isEmpty(usualWarning)) {
                        String special = getString(R.string.special_warning_alarm, specWarning) + "\n";
                        String usual = getString(R.string.warning_alarm, usualWarning);
                        textViewWarningCode.setText(special + usual);

                    } else if (!TextUtils.isEmpty(specWarning)) {
                        String special = getString(R.string.special_warning_alarm, specWarning);
                        textViewWarningCode.setText(special);

                    } else if (!TextUtils.isEmpty(usualWarning)) {
                        String usual = getString(R.string.warning_alarm, usualWarning);
                        textViewWarningCode.setText(usual);

                    } else {
                        textViewWarningCode.setText(getString(R.string.no_alarm));
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread; the error dialog appears only when isInput is true, and getAPIData
     * passes false.
     */
    private void setPointData(final Boolean isInput) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TextView textViewPoint = (TextView) findViewById(R.id.point);

                // Points are shown only when point data arrived and its access token is non-empty;
                // otherwise the initial placeholder appears.
                if ((mPointData != null) && !mPointData.getAccessToken().equals("")) {

                    String point = String.valueOf(mPointData.getPoint());

                    // Example: a point value of 120 is shown as 120pt.
                    textViewPoint.setText(point + "pt");

                } else {

                    textViewPoint.setText(getString(R.string.initial_value));
                    if (isInput) {
                        showPointErrorDialog();
                    }

                }
            }
        });
    }

    /**
     * Posts to the UI thread itself, so it can be called from either thread.
     */
    private void showPointErrorDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                new AlertDialog.Builder(HomeActivity.this)
                        .setTitle(null)
                        .setMessage(getResources().getString(R.string.point_error_message))
                        .setPositiveButton(R.string.point_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Groups telop codes onto shared icons; any code not listed, including an empty string, keeps
     * the toumei2 default. telop must not be null, since a switch on a String dereferences it.
     */
    private Drawable getTelopIcon(String telop) {

        Drawable drawable = getResources().getDrawable(R.drawable.toumei2);

        switch (telop) {
            case "100":
            case "130":
            case "131":
                drawable = getResources().getDrawable(R.drawable.s_100);
                break;
            case "101":
            case "132":
                drawable = getResources().getDrawable(R.drawable.s_101);
                break;
            case "102":
            case "106":
            case "120":
            case "121":
                drawable = getResources().getDrawable(R.drawable.s_102);
                break;
            case "103":
            case "107":
                drawable = getResources().getDrawable(R.drawable.s_103);
                break;
            case "104":
            case "105":
            case "124":
            case "160":
            case "170":
                drawable = getResources().getDrawable(R.drawable.s_104);
                break;
            case "108":
            case "123":
            case "140":
                drawable = getResources().getDrawable(R.drawable.s_108);
                break;
            case "110":
            case "111":
                drawable = getResources().getDrawable(R.drawable.s_110);
                break;
            case "112":
            case "122":
                drawable = getResources().getDrawable(R.drawable.s_112);
                break;
            case "113":
            case "114":
            case "118":
            case "126":
            case "127":
            case "128":
            case "129":
                drawable = getResources().getDrawable(R.drawable.s_113);
                break;
            case "115":
            case "116":
            case "117":
            case "181":
                drawable = getResources().getDrawable(R.drawable.s_115);
                break;
            case "119":
            case "125":
                drawable = getResources().getDrawable(R.drawable.s_119);
                break;
            case "200":
            case "209":
            case "231":
                drawable = getResources().getDrawable(R.drawable.s_200);
                break;
            case "201":
            case "223":
                drawable = getResources().getDrawable(R.drawable.s_201);
                break;
            case "202":
            case "206":
            case "220":
            case "221":
                drawable = getResources().getDrawable(R.drawable.s_202);
                break;
            case "203":
            case "207":
                drawable = getResources().getDrawable(R.drawable.s_203);
                break;
            case "204":
            case "205":
            case "250":
            case "260":
            case "270":
                drawable = getResources().getDrawable(R.drawable.s_204);
                break;
            case "208":
            case "240":
                drawable = getResources().getDrawable(R.drawable.s_208);
                break;
            case "210":
            case "211":
                drawable = getResources().getDrawable(R.drawable.s_210);
                break;
            case "212":
            case "222":
                drawable = getResources().getDrawable(R.drawable.s_212);
                break;
            case "213":
            case "214":
            case "218":
            case "224":
            case "225":
            case "226":
            case "227":
                drawable = getResources().getDrawable(R.drawable.s_213);
                break;
            case "215":
            case "216":
            case "217":
            case "228":
            case "229":
            case "230":
            case "281":
                drawable = getResources().getDrawable(R.drawable.s_215);
                break;
            case "219":
                drawable = getResources().getDrawable(R.drawable.s_219);
                break;
            case "300":
            case "304":
            case "329":
                drawable = getResources().getDrawable(R.drawable.s_300);
                break;
            case "301":
                drawable = getResources().getDrawable(R.drawable.s_301);
                break;
            case "302":
                drawable = getResources().getDrawable(R.drawable.s_302);
                break;
            case "303":
            case "309":
            case "322":
                drawable = getResources().getDrawable(R.drawable.s_303);
                break;
            case "306":
            case "308":
            case "328":
                drawable = getResources().getDrawable(R.drawable.s_306);
                break;
            case "311":
            case "316":
            case "320":
            case "323":
            case "324":
            case "325":
                drawable = getResources().getDrawable(R.drawable.s_311);
                break;
            case "313":
            case "317":
            case "321":
                drawable = getResources().getDrawable(R.drawable.s_313);
                break;
            case "314":
            case "315":
            case "326":
            case "327":
                drawable = getResources().getDrawable(R.drawable.s_314);
                break;
            case "350":
                drawable = getResources().getDrawable(R.drawable.s_350);
                break;
            case "400":
            case "340":
            case "426":
            case "427":
                drawable = getResources().getDrawable(R.drawable.s_400);
                break;
            case "401":
                drawable = getResources().getDrawable(R.drawable.s_401);
                break;
            case "402":
                drawable = getResources().getDrawable(R.drawable.s_402);
                break;
            case "403":
                drawable = getResources().getDrawable(R.drawable.s_403);
                break;
            case "405":
            case "406":
            case "407":
            case "425":
                drawable = getResources().getDrawable(R.drawable.s_405);
                break;
            case "409":
                drawable = getResources().getDrawable(R.drawable.s_409);
                break;
            case "411":
            case "361":
            case "420":
                drawable = getResources().getDrawable(R.drawable.s_411);
                break;
            case "413":
            case "371":
            case "421":
                drawable = getResources().getDrawable(R.drawable.s_413);
                break;
            case "414":
            case "422":
            case "423":
            case "424":
                drawable = getResources().getDrawable(R.drawable.s_414);
                break;
            case "450":
                drawable = getResources().getDrawable(R.drawable.s_450);
                break;
        }

        return drawable;
    }

    private void showLanguageDialog() {
        // リスト項目
        final String[] items = getResources().getStringArray(R.array.language_names);
        // The stored language index preselects the row.
        int index = new Prefs(getApplicationContext()).getSelectLanguage();
        // 一つのアイテムを選択状態にする
        final List<Integer> selectedList = new ArrayList<Integer>();
        // A one-element list lets the click listener replace the pick, since a captured local
        // cannot be reassigned; OK reads element 0, so pressing OK without a tap keeps the stored
        // index.
        selectedList.add(index);

        // ダイアログ生成
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // タイトル
        dialog.setTitle(R.string.language_title);
        dialog.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedList.clear();
                selectedList.add(which);
            }
        });

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int i = selectedList.get(0);

                Prefs prefs = new Prefs(getApplicationContext());
                prefs.setSelectLanguage(i);
                String contentLanguage="";

                // Cases follow the row order of R.array.language_names, since which is the row
                // position; an index outside 0 to 6 saves an empty language code.
                switch (i){
                    case 0://日本語

                        contentLanguage="ja";
                        break;
                    case 1://英語
                        contentLanguage = "en";
                        break;
                    case 2://中国語
                        contentLanguage="zh";
                        break;
                    case 3://韓国語
                        contentLanguage="ko";
                        break;
                    case 4://ベトナム語
                        contentLanguage="vi";
                        break;
                    case 5://ポルトガル語
                        contentLanguage="pt";
                        break;
                    case 6://スペイン語
                        contentLanguage="es";
                        break;
                    default:
                        break;
                }
                // Both the index and the language code are saved; the index preselects the dialog
                // row and the code drives tile titles and headings.
                prefs.setContentLanguage(contentLanguage);

                // Restarts HomeActivity and finishes this one, so the whole screen is rebuilt
                // under the new language setting.
                Intent intent = new Intent(getApplication(), HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }


    private void showLocalGovernmentDialog() {
        // リスト項目
        final String[] items = getResources().getStringArray(R.array.local_government);

        // The saved menu number preselects the row; the same number indexes the headings in
        // setTextSelectCityNameInWhetherAndTopics.
        int index = new Prefs(getApplicationContext()).getCityMenuNumber();
        // 一つのアイテムを選択状態にする
        final List<Integer> selectedList = new ArrayList<Integer>();
        selectedList.add(index);

        // ダイアログ生成
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // タイトル
        dialog.setTitle(R.string.local_government_title);
        dialog.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedList.clear();
                // Only the last tapped row is kept; nothing is applied until OK.
                selectedList.add(which);
            }
        });

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                int number = selectedList.get(0);

                // Row numbers follow R.array.local_government, and changeCityMenuNumber maps group
                // codes to the same numbers, so the array order and both switches must change
                // together.
                switch (number) {
                    case 0:
                        mAreaCode = Municipality.HIMEJI.getWarningCode();
                        mGroupCode = Municipality.HIMEJI.getGroupCode();
                        mGroupRssLink = Municipality.HIMEJI.getRssUrl();
                        break;
                    case 1:
                        mAreaCode = Municipality.AIOI.getWarningCode();
                        mGroupCode = Municipality.AIOI.getGroupCode();
                        mGroupRssLink = Municipality.AIOI.getRssUrl();
                        break;
                    case 2:
                        mAreaCode = Municipality.KAKOGAWA.getWarningCode();
                        mGroupCode = Municipality.KAKOGAWA.getGroupCode();
                        mGroupRssLink = Municipality.KAKOGAWA.getRssUrl();
                        break;
                    case 3:
                        mAreaCode = Municipality.AKO.getWarningCode();
                        mGroupCode = Municipality.AKO.getGroupCode();
                        mGroupRssLink = Municipality.AKO.getRssUrl();
                        break;
                    case 4:
                        mAreaCode = Municipality.TAKASAGO.getWarningCode();
                        mGroupCode = Municipality.TAKASAGO.getGroupCode();
                        mGroupRssLink = Municipality.TAKASAGO.getRssUrl();
                        break;
                    case 5:
                        // KASAI and SHISO set no RSS link, so the previous one is saved;
                        // getAPIData never requests RSS for these two.
                        mAreaCode = Municipality.KASAI.getWarningCode();
                        mGroupCode = Municipality.KASAI.getGroupCode();
                        break;
                    case 6:
                        mAreaCode = Municipality.SHISO.getWarningCode();
                        mGroupCode = Municipality.SHISO.getGroupCode();
                        break;
                    case 7:
                        mAreaCode = Municipality.TATSUNO.getWarningCode();
                        mGroupCode = Municipality.TATSUNO.getGroupCode();
                        mGroupRssLink = Municipality.TATSUNO.getRssUrl();
                        break;
                    case 8:
                        mAreaCode = Municipality.INAMI.getWarningCode();
                        mGroupCode = Municipality.INAMI.getGroupCode();
                        mGroupRssLink = Municipality.INAMI.getRssUrl();
                        break;
                    case 9:
                        mAreaCode = Municipality.HARIMA.getWarningCode();
                        mGroupCode = Municipality.HARIMA.getGroupCode();
                        mGroupRssLink = Municipality.HARIMA.getRssUrl();
                        break;
                    case 10:
                        mAreaCode = Municipality.ICHIKAWA.getWarningCode();
                        mGroupCode = Municipality.ICHIKAWA.getGroupCode();
                        mGroupRssLink = Municipality.ICHIKAWA.getRssUrl();
                        break;
                    case 11:
                        mAreaCode = Municipality.FUKUSAKI.getWarningCode();
                        mGroupCode = Municipality.FUKUSAKI.getGroupCode();
                        mGroupRssLink = Municipality.FUKUSAKI.getRssUrl();
                        break;
                    case 12:
                        mAreaCode = Municipality.KAMIKAWA.getWarningCode();
                        mGroupCode = Municipality.KAMIKAWA.getGroupCode();
                        mGroupRssLink = Municipality.KAMIKAWA.getRssUrl();
                        break;
                    case 13:
                        mAreaCode = Municipality.TAISHI.getWarningCode();
                        mGroupCode = Municipality.TAISHI.getGroupCode();
                        mGroupRssLink = Municipality.TAISHI.getRssUrl();
                        break;
                    case 14:
                        mAreaCode = Municipality.KAMIGORI.getWarningCode();
                        mGroupCode = Municipality.KAMIGORI.getGroupCode();
                        mGroupRssLink = Municipality.KAMIGORI.getRssUrl();
                        break;
                    case 15:
                        mAreaCode = Municipality.SAYO.getWarningCode();
                        mGroupCode = Municipality.SAYO.getGroupCode();
                        mGroupRssLink = Municipality.SAYO.getRssUrl();
                        break;
                }

                // Everything getAPIData and the headings read on the next start is written before
                // the restart.
                Prefs prefs = new Prefs(getApplicationContext());
                prefs.setSelectCityMenuNumber(number);
                prefs.setCityWarningCode(mAreaCode);
                prefs.setSelectCityGroupCode(mGroupCode);
                prefs.setGroupRssLink(mGroupRssLink);

                // Restarting rebuilds the screen and reloads every section for the new
                // municipality.
                Intent intent = new Intent(getApplication(), HomeActivity.class);
                startActivity(intent);
                finish();
            }

        });
        dialog.show();
    }

    private void setTextSelectCityButton() {

        // 自治体選択ボタンのテキスト
        Button button = (Button) findViewById(R.id.button_local_government);

        Resources resource = getResources();
        CharSequence nameOfCity = resource.getText(R.string.local_government_title);

        // The label is the title text, a space and U+25BC, a down-pointing triangle.
        button.setText(String.format("%s" + " " + "\u25BC", nameOfCity));
    }



    /**
     * Both headings use the saved menu number as an index into R.array.local_government; a number
     * outside the array throws.
     */
    private void setTextSelectCityNameInWhetherAndTopics() {

        //天気とトピックスの見出しテキスト
        TextView weatherText = (TextView) findViewById(R.id.home_tv_whether);
        TextView topicsText = (TextView) findViewById(R.id.home_tv_topics_title);

        String[] items = getResources().getStringArray(R.array.local_government);
        Prefs prefs = new Prefs(getApplicationContext());


        int menuNumber= prefs.getCityMenuNumber();

        weatherText.setText(String.format("%s" + " " + "%s", items[menuNumber], getResources().getString(R.string.of_whether)));

        // In Japanese a name ending in 町 gets the town topics label; every other case uses the
        // city label.
        if (prefs.getContentLanguage().equals("ja")) {
            if(items[menuNumber].endsWith("町")){
                topicsText.setText(String.format("%s" + " " + "%s", items[menuNumber], getResources().getString(R.string.topics_town)));
            } else{
                topicsText.setText(String.format("%s" + " " + "%s", items[menuNumber], getResources().getString(R.string.topics_city)));
            }
        }else{
            topicsText.setText(String.format("%s" + " " + "%s", items[menuNumber], getResources().getString(R.string.topics_city)));

        }
    }

    private void saveDeviceInfo() {
        // A changed device token triggers a full device save followed by a push settings save;
        // otherwise the push settings may be saved on their own.
        if (shouldSave()) {
            SaveDeviceInfo.CallBack callback = new SaveDeviceInfo.CallBack() {
                @Override
                public void callBack(boolean isSuccess) {
                    super.callBack(isSuccess);
                    if (isSuccess) {
                        // 成功したらPush設定を保存
                        new SavePushSettingInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getApplicationContext());
                    }
                }
            };
            // Push settings are saved only from the success callback, so they are sent after the
            // device registration succeeds.
            new SaveDeviceInfo(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getApplicationContext());
        } else if (shouldPushSettingSave()) {
            new SavePushSettingInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getApplicationContext());
        }

    }

    private boolean shouldSave() {
        Prefs prefs = new Prefs(this);
        // True only when the device token is flagged as changed and both the access token and the
        // device token are non-empty.
        return prefs.getDeviceTokenIsChanged() && !prefs.getAccessToken().equals("") && !prefs.getDeviceToken().equals("");
    }

    private boolean shouldPushSettingSave() {
        Prefs prefs = new Prefs(this);
        // True when the push-setting flag is set and the stored access token is empty.
        return prefs.getPushSettingSaved() && prefs.getAccessToken().equals("");
    }

    private boolean shouldInvalidDevice() {
        Prefs prefs = new Prefs(this);
        return prefs.getDeviceIsInvalid();
    }

    /**
     * Lays the entries out three per row in linearLayout, each a tile with a transparent button,
     * an icon and a title in the content language. A null list adds nothing.
     */
    private void setLinkButtonOfAppAndWeb(final List<AppWebLinkInnerData> innerDataList, final LinearLayout linearLayout) {

        if (innerDataList != null) {
            // rowStart is the index that opens the next row, rowMiddle gets side margins and
            // rowEnd closes it. Example with seven tiles: rows open at 0 and 3 and close at 2 and
            // 5; index 6 opens a row whose end, 8, is never reached, so the filler after the loop
            // closes it.
            int rowStart = 0;
            int rowMiddle = 0;
            int rowEnd = 0;

            for (int i = 0; i < innerDataList.size(); i++) {

                final String appLinkPackage = innerDataList.get(i).getLink_url_android_packagename();
                final String applicationClassName = innerDataList.get(i).getLink_url_android_classname();
                final String webLinkLink = innerDataList.get(i).getLink_url();
                String appLinkIcon100 = innerDataList.get(i).getIcon_100();
                String appLinkIcon150 = innerDataList.get(i).getIcon_150();
                String appLinkIcon200 = innerDataList.get(i).getIcon_200();
                String appLinkIcon300 = innerDataList.get(i).getIcon_300();
                String appLinkTitleJapanese = innerDataList.get(i).getLink_text_ja();
                String appLinkTitleEnglish = innerDataList.get(i).getLink_text_en();
                String appLinkTitleSpain = innerDataList.get(i).getLink_text_es();
                String appLinkTitleKorea = innerDataList.get(i).getLink_text_ko();
                String appLinkTitlePortuguese = innerDataList.get(i).getLink_text_pt();
                String appLinkTitleVietnamese = innerDataList.get(i).getLink_text_vi();
                String appLinkTitleChinese = innerDataList.get(i).getLink_text_zh_cn();

                // 3個ごとに新しい行を作る
                if ((i == 0) || (i == rowStart)) {
                    mButtonAddLinearLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mButtonAddLinearLayout.setLayoutParams(params);
                    mButtonAddLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    // The next row opens three tiles later.
                    rowStart += 3;
                    rowMiddle = i + 1;
                    rowEnd = i + 2;
                }


                RelativeLayout relativeLayout = new RelativeLayout(this);
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.white));
                // Reference equality tells the app list from the web list, which works because
                // callers pass the fields themselves; only app tiles are faded when their package
                // is missing.
                if (innerDataList == mAppLinkDataList) {

                    if (!checkAppInstalled(appLinkPackage)) {
                        relativeLayout.setAlpha(0.5f);
                    }
                }
                // Tiles share the row width by weight 1 with a fixed 280 pixel height and a 30
                // pixel bottom margin; the middle tile adds 15 on each side.
                final LinearLayout.LayoutParams rlLayoutParam = new LinearLayout.LayoutParams(0, 280);
                rlLayoutParam.setMargins(0, 0, 0, 30);

                if (i == rowMiddle) {
                    rlLayoutParam.setMargins(15, 0, 15, 30);
                }
                rlLayoutParam.weight = 1;
                relativeLayout.setLayoutParams(rlLayoutParam);
                // The transparent button is the tile's click target.
                final Button button = new Button(this);
                button.setBackgroundColor(getResources().getColor(R.color.toumei));
                final RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                button.setLayoutParams(buttonParams);
                relativeLayout.addView(button);

                // Picks the icon size from the screen width: below 360 icon_100, from 360
                // icon_150, from 540 icon_200, and a width of 1 or of 720 or more icon_300.
                final int DeviceSize = getScreenWidth();
                // Example: a screen width of 400 falls in the second band and loads icon_150.
                String imageUrl = "";

                if ((1 < DeviceSize) && (DeviceSize < 360)) {
                    imageUrl = appLinkIcon100;

                } else if ((360 <= DeviceSize) && (DeviceSize < 540)) {
                    imageUrl = appLinkIcon150;

                } else if ((540 <= DeviceSize) && (DeviceSize < 720)) {
                    imageUrl = appLinkIcon200;

                } else {
                    imageUrl = appLinkIcon300;
                }

                ImageView imageView = new ImageView(this);
                // Both icon sides are 560 passed through convertPxToDp.
                final RelativeLayout.LayoutParams ivLayoutParam = new RelativeLayout.LayoutParams(convertPxToDp(HomeActivity.this, 560), convertPxToDp(HomeActivity.this, 560));
                ivLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ivLayoutParam.setMargins(0, 30, 0, 90);
                imageView.setLayoutParams(ivLayoutParam);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // For the mimamori tile imageUrl holds a drawable name; reflection on R.drawable
                // turns it into a resource id, and a missing name leaves the tile without an icon
                // because the exception is swallowed.
                if ("mimamori".equals(appLinkPackage)) {
                    try {

                        Field idField = R.drawable.class.getDeclaredField(imageUrl);
                        // getInt ignores its object argument for a static field such as an R
                        // constant.
                        int resourceId = idField.getInt(idField);
                        imageView.setImageResource(resourceId);
                        relativeLayout.addView(imageView);
                    } catch (Exception e) {
                    }

                } else {

                    // Other icons load from their address with Glide only when the network is
                    // usable; offline the image view is not added at all.
                    if (canUseNetwork(HomeActivity.this)) {
                        Glide.with(HomeActivity.this)
                                .load(imageUrl)
                                .into(imageView);
                        relativeLayout.addView(imageView);
                    }
                }

                TextView textView = new TextView(this);

                final Prefs prefs = new Prefs(this);
                // The title follows the content language; a language not listed leaves the text
                // empty.
                switch (prefs.getContentLanguage()) {
                    case "ja":   // 日本語
                        textView.setText(appLinkTitleJapanese);
                        break;
                    case "en":   // 英語
                        textView.setText(appLinkTitleEnglish);
                        break;
                    case "zh":   // 中国語
                        textView.setText(appLinkTitleChinese);
                        break;
                    case "ko":   // 韓国語
                        textView.setText(appLinkTitleKorea);
                        break;
                    case "vi":   // ベトナム語
                        textView.setText(appLinkTitleVietnamese);
                        break;
                    case "pt":   // ポルトガル語
                        textView.setText(appLinkTitlePortuguese);
                        break;
                    case "es":   // スペイン語
                        textView.setText(appLinkTitleSpain);
                        break;
                }

                RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                textView.setLayoutParams(textViewParams);
                textView.setTextSize(14);
                relativeLayout.addView(textView);

                // The tile joins the current row; the row reaches the container only at rowEnd or
                // after the loop.
                mButtonAddLinearLayout.addView(relativeLayout);

                if (i == rowEnd) {
                    linearLayout.addView(mButtonAddLinearLayout);
                }
                LogUtil.dString(TAG, "appLinkPackage=", appLinkPackage);
                LogUtil.dString(TAG, "applicationClassName=", applicationClassName);

                // The mimamori tile toggles the beacon service for logged-in users; other tiles
                // open an app or a web page.
                if ("mimamori".equals(appLinkPackage)) {
                    if (prefs.getIsLogin()) {

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The stored mimamori flag decides which confirmation appears:
                                // switching off stops the beacon service at once, switching on
                                // first checks Bluetooth.
                                if (prefs.getMimamoriFlag()) {
                                    // ON ⇒ OFF　確認ダイアログ

                                    new AlertDialog.Builder(HomeActivity.this)
                                            .setTitle(null)
                                            .setMessage(getResources().getString(R.string.msg_mimamori_off))
                                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    prefs.setMimamoriFlag(false);
                                                    setAppIcon(false, relativeLayout);
                                                    stopBeaconService();

                                                }
                                            })
                                            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            })
                                            .show();

                                } else {
                                    // OFF ⇒ ON　確認ダイアログ

                                    new AlertDialog.Builder(HomeActivity.this)
                                            .setTitle(null)
                                            .setMessage(getResources().getString(R.string.msg_mimamori_on))
                                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    // Ble状態確認
                                                    if (checkBluetoothSetting() == false) {
                                                        // With Bluetooth off or absent only the setting
                                                        // message appears, and the flag stays off.
                                                        new AlertDialog.Builder(HomeActivity.this)
                                                        .setTitle(null)
                                                        .setMessage(getResources().getString(R.string.msg_necessity_of_setting))
                                                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {

                                                            }
                                                        })
                                                        .show();
                                                    } else {

                                                        prefs.setMimamoriFlag(true);
                                                        setAppIcon(true, relativeLayout);
                                                        // Starts the beacon service directly, or after the
                                                        // location prompt if both location permissions are
                                                        // denied.
                                                        startBeaconServiceOrRequestPermission();
                                                    }
                                                }
                                            })
                                            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            })
                                            .show();
                                }
                            }
                        });

                        // On each build a stored on flag is cleared when Bluetooth is off, so the
                        // tile is not drawn as on without Bluetooth.
                        if ((checkBluetoothSetting() == false) && (prefs.getMimamoriFlag() == true)) {
                            prefs.setMimamoriFlag(false);
                        }
                        setAppIcon(prefs.getMimamoriFlag(), relativeLayout);
                    } else {
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new AlertDialog.Builder(HomeActivity.this)
                                        .setTitle(null)
                                        .setMessage(getResources().getString(R.string.msg_necessity_of_login))
                                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        })
                                        .show();
                            }
                        });

                        // Logged-out users get a dimmed mimamori tile that only shows the
                        // login-required message.
                        setAppIcon(false, relativeLayout);
                    }
                } else {

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // App tiles launch the given activity class of the package when it is
                            // installed, otherwise the store details page for the package; web
                            // tiles open their link.
                            if (innerDataList == mAppLinkDataList) { // for App
                                if (checkAppInstalled(appLinkPackage)) {

                                    Intent intent = new Intent();
                                    intent.setClassName(appLinkPackage, applicationClassName);

                                    // NEW_TASK with CLEAR_TOP starts the other app in its own task
                                    // and clears activities above the target if it is already
                                    // running there.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                } else {
                                    showWebPage("http://play.google.com/store/apps/details?id=" + appLinkPackage);

                                }
                            } else { // for Web
                                showWebPage(webLinkLink);
                            }
                        }
                    });

                }
            }

            // 最後の行の空き枠を埋める
            if ((innerDataList.size() % 3) != 0) {

                // The filler keeps the last tiles as wide as those of full rows: one leftover tile
                // gets a filler of weight 2 covering two slots, two leftovers get weight 1. The
                // row is added here because its rowEnd was never reached.
                RelativeLayout relativeLayout = new RelativeLayout(this);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, 0);
                params2.weight = 1;
                if ((innerDataList.size() % 3) == 1) {
                    params2.setMargins(15, 0, 0, 0);
                    params2.weight = 2;
                }
                relativeLayout.setLayoutParams(params2);

                mButtonAddLinearLayout.addView(relativeLayout);
                linearLayout.addView(mButtonAddLinearLayout);

            }

        }
    }

    /**
     * The offline path uses the JSON cached in preferences. The locally built mimamori tile is not
     * added on this path. Before any JSON is cached there are no tiles.
     */
    private void setAppAndWebLinkList() {
        String jsonString = new Prefs(mContext).getAppAndWebLink();
        Gson gson = new Gson();
        AppWebLinkData appWebLinkData = gson.fromJson(jsonString, AppWebLinkData.class);
        // A null parse result leaves both list fields holding their previous values.
        if (appWebLinkData != null) {
            mAppLinkDataList = appWebLinkData.getAppLinkDataList();
            mWebLinkDataList = appWebLinkData.getWebLinkDataList();
        }
    }


    private void setLinkOfAppAndWeb() {
        mAppLinkLinearLayout = (LinearLayout) findViewById(R.id.home_ll_app_link);
        mWebLinkLinearLayout = (LinearLayout) findViewById(R.id.home_ll_web_link);
        // Both containers are emptied first because this runs on every resume and would otherwise
        // add the tiles again.
        mAppLinkLinearLayout.removeAllViews();
        mWebLinkLinearLayout.removeAllViews();

        // Offline uses the cached JSON at once; online the request rebuilds both grids when its
        // response arrives.
        if (!canUseNetwork(mContext)) {
            setAppAndWebLinkList();
            setLinkButtonOfAppAndWeb(mAppLinkDataList, mAppLinkLinearLayout);
            setLinkButtonOfAppAndWeb(mWebLinkDataList, mWebLinkLinearLayout);

        } else {
            requestAppWebLink();
        }
    }

    /**
     * Maps a server group code to the menu number used by the municipality dialog and headings,
     * plus its warning code and RSS link, and saves all four. An unknown code saves number 0 and
     * the given group code while mAreaCode and mGroupRssLink keep their previous values.
     */
    private void changeCityMenuNumber(String groupCode) {
        int number = 0;
        switch (groupCode) {
            case "28201":
                mAreaCode = Municipality.HIMEJI.getWarningCode();
                mGroupRssLink = Municipality.HIMEJI.getRssUrl();
                number = 0;
                break;
            case "28208":
                mAreaCode = Municipality.AIOI.getWarningCode();
                mGroupRssLink = Municipality.AIOI.getRssUrl();
                number = 1;
                break;
            case "28210":
                mAreaCode = Municipality.KAKOGAWA.getWarningCode();
                mGroupRssLink = Municipality.KAKOGAWA.getRssUrl();
                number = 2;
                break;
            case "28212":
                mAreaCode = Municipality.AKO.getWarningCode();
                mGroupRssLink = Municipality.AKO.getRssUrl();
                number = 3;
                break;
            case "28216":
                mAreaCode = Municipality.TAKASAGO.getWarningCode();
                mGroupRssLink = Municipality.TAKASAGO.getRssUrl();
                number = 4;
                break;
            case "28220":
                // KASAI and SHISO carry no RSS link, matching the RSS skip in getAPIData.
                mAreaCode = Municipality.KASAI.getWarningCode();
                number = 5;
                break;
            case "28227":
                mAreaCode = Municipality.SHISO.getWarningCode();
                number = 6;
                break;
            case "28229":
                mAreaCode = Municipality.TATSUNO.getWarningCode();
                mGroupRssLink = Municipality.TATSUNO.getRssUrl();
                number = 7;
                break;
            case "28381":
                mAreaCode = Municipality.INAMI.getWarningCode();
                mGroupRssLink = Municipality.INAMI.getRssUrl();
                number = 8;
                break;
            case "28382":
                mAreaCode = Municipality.HARIMA.getWarningCode();
                mGroupRssLink = Municipality.HARIMA.getRssUrl();
                number = 9;
                break;
            case "28442":
                mAreaCode = Municipality.ICHIKAWA.getWarningCode();
                mGroupRssLink = Municipality.ICHIKAWA.getRssUrl();
                number = 10;
                break;
            case "28443":
                mAreaCode = Municipality.FUKUSAKI.getWarningCode();
                mGroupRssLink = Municipality.FUKUSAKI.getRssUrl();
                number = 11;
                break;
            case "28446":
                mAreaCode = Municipality.KAMIKAWA.getWarningCode();
                mGroupRssLink = Municipality.KAMIKAWA.getRssUrl();
                number = 12;
                break;
            case "28464":
                mAreaCode = Municipality.TAISHI.getWarningCode();
                mGroupRssLink = Municipality.TAISHI.getRssUrl();
                number = 13;
                break;
            case "28481":
                mAreaCode = Municipality.KAMIGORI.getWarningCode();
                mGroupRssLink = Municipality.KAMIGORI.getRssUrl();
                number = 14;
                break;
            case "28501":
                mAreaCode = Municipality.SAYO.getWarningCode();
                mGroupRssLink = Municipality.SAYO.getRssUrl();
                number = 15;
                break;

        }

        // The group code is saved as received, even when no case matched it.
        Prefs prefs = new Prefs(this);
        prefs.setSelectCityMenuNumber(number);
        prefs.setCityWarningCode(mAreaCode);
        prefs.setSelectCityGroupCode(groupCode);
        prefs.setGroupRssLink(mGroupRssLink);
    }

    private void setVisibilityGoneOfShisoAndKasaiTopics() {

        TextView topicsTitle = (TextView) findViewById(R.id.home_tv_topics_title);
        NonScrollListView rssList = (NonScrollListView) findViewById(R.id.view_list);
        TextView rssErrorText = (TextView) findViewById(R.id.rss_error_view);

        // Every other municipality gets the topics block shown again, error text included;
        // setRssList hides that text once a non-empty feed arrives.
        if (mGroupCode.equals(Municipality.SHISO.getGroupCode()) || mGroupCode.equals(Municipality.KASAI.getGroupCode())) {

            //市町トピックス部分消す
            topicsTitle.setVisibility(View.GONE);
            rssList.setVisibility(View.GONE);
            rssErrorText.setVisibility(View.GONE);
        } else {
            topicsTitle.setVisibility(View.VISIBLE);
            rssList.setVisibility(View.VISIBLE);
            rssErrorText.setVisibility(View.VISIBLE);
        }

    }

}
