/*
 * Runs the launch screen: it checks connectivity, fetches the init configuration from the API, and
 * applies it to stored ad unit ids, the server list and ad preloading. It then handles consent
 * before it opens Main. The init response is cached in the shared preferences under
 * last_api_response, and a failed request falls back to that cache. Opening Main needs several
 * flags set by separate async paths: the API result, a 5 second timer, the consent result, no
 * pending in-app update and no app-open ad on screen. Whichever path completes last calls to_main
 * and passes the gate. While an app-open ad or the update flow has the activity stopped, onStop
 * keeps the activity alive, and onResume or onActivityResult retries navigation.
 */
package com.dorvetia.piano.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.gson.Gson;
import com.dorvetia.piano.AtraApplication;
import com.dorvetia.piano.R;
import com.dorvetia.piano.api.Client;
import com.dorvetia.piano.api.models.Admob;
import com.dorvetia.piano.api.models.Ads;
import com.dorvetia.piano.api.models.Init;
import com.dorvetia.piano.api.models.ServersItem;
import com.dorvetia.piano.util.AngConfigManager;
import com.dorvetia.piano.util.MmkvManager;
import com.dorvetia.piano.viewmodel.MainViewModel;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SplashScreen extends AppCompatActivity {
    /**
     * first_motion plays first, and its end makes splash_loading visible. The retry buttons also
     * show splash_loading again.
     */
    LottieAnimationView splash_loading , first_motion;
    String TAG = "ATRA_DEBUG_SPLASH_SCREEN";
    boolean adOpenShowed;
    Application application;
    MainViewModel mainViewModel;
    /**
     * SELECTED_SERVER in mainStorage receives the key chosen in servers_init. Multi-process mode
     * lets the app's other processes open the same MMKV ids.
     */
    private MMKV mainStorage = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
    private MMKV settingsStorage = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE);
    /**
     * Application-wide preferences that hold last_api_response, ads_app_open and the admob_* unit
     * ids read elsewhere.
     */
    SharedPreferences pref;
    /**
     * to_main reads these flags together: api_checked, timer_ended and gdpr_check must all be
     * true, and temp_stop and updating must both be false.
     */
    boolean api_checked = false;
    boolean timer_ended = false;
    boolean temp_stop = false;
    boolean updating = false;
    boolean gdpr_check = false;
    int  TRY_COUNT = 0;
    AppUpdateManager appUpdateManager;
    /**
     * Seconds for the countdown that calls showAdOpen, one second before the 5000 ms timer in
     * timer_start sets timer_ended.
     */
    private static final long COUNTER_TIME = 4;
    /**
     * Shared helper holding the parsed init response (api_init), the selected_key preference, a
     * view model and the ad loaders used below.
     */
    Util utils = Util.getInstance(this);
    private SharedPreferences defaultSharedPreferences;
    private ConsentInformation consentInformation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        application = getApplication();
        adOpenShowed = false;
        setContentView(R.layout.activity_splash_screen);
        // isRunning() on this view model gives the VPN running state that showAdOpen and
        // beforeConnectLoadAdsInit consult.
        mainViewModel = new MainViewModel(application);
        mainViewModel.startListenBroadcast();
        pref = ((AtraApplication) application).defaultSharedPreferences;
        splash_loading = findViewById(R.id.splash_loading);
        first_motion = findViewById(R.id.first_motion);

        first_motion.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                splash_loading.setVisibility(View.VISIBLE);
                super.onAnimationEnd(animation);
            }
        });
        appUpdateManager = AppUpdateManagerFactory.create(SplashScreen.this);

        // pref_speed_enabled is forced to true on every creation, in the default preferences and
        // in the SETTING MMKV alike.
        defaultSharedPreferences.edit().putBoolean("pref_speed_enabled", true).apply();
        settingsStorage.encode("pref_speed_enabled", true);
    }

    @Override
    protected void onStart() {
        // Order matters: splash_check starts the async API request, timer_start starts the minimum
        // wait, and showAdOpen tries an ad using the cached config from a previous launch. onStart
        // runs again when the activity returns after being stopped by an ad or update, so this
        // sequence repeats then.
        splash_check();
        timer_start();
        showAdOpen();
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG,"onResume");
        // If an immediate update was already started, the flow is resumed and updating holds
        // navigation back. Request code 101 is the one onActivityResult handles.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                updating = true;
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            101);
                } catch (IntentSender.SendIntentException e) {
                    updating = false;
                    e.printStackTrace();
                }
            }else{
                updating = false;
            }

        });

        // temp_stop was set by showAdOpen when an ad took the screen. Coming back clears it so
        // to_main can pass. adOpenShowed keeps the nested showAdOpen call from showing a second
        // ad.
        if(temp_stop){
            temp_stop = false;
            to_main(false);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // The splash finishes whenever it leaves the foreground, unless an app-open ad or the update
        // flow caused the stop; then onResume or onActivityResult continues the flow.
        if(!temp_stop && !updating)
            finish();
        super.onStop();
    }

    private void splash_check(){

       // With no network no request is made. The dialog cannot be cancelled, and its retry button
       // reruns this whole check.
       if(utils.isNetworkConnected()){
           TRY_COUNT = 0;
           api_init();
       }else{
           if(!isFinishing())
           new MaterialAlertDialogBuilder(SplashScreen.this)
                   .setPositiveButton("reTry",(x,y)->{
                       splash_check();
                       splash_loading.setVisibility(View.VISIBLE);
                   })
                   .setTitle("Internet Error !")
                   .setCancelable(false)
                   .setMessage("Please check your internet connection and try again").show();
       }
    }
    private void api_init(){
        Log.d(TAG,"Api Init Request") ;
        Client.getApi(this).init().enqueue(new Callback<Init>() {
            @Override
            public void onResponse(Call<Init> call, Response<Init> response) {
                Log.d(TAG,"Api Init success " +response.isSuccessful());
                    if(response.isSuccessful()){
                        // A successful response with an empty server list blocks startup. The
                        // dialog shows the server-supplied no-server message, and its retry button
                        // starts over.
                        if(response.body().getServers().size() < 1) {
                            if(!isFinishing()) {
                                new MaterialAlertDialogBuilder(SplashScreen.this)
                                        .setPositiveButton("reTry", (r, y) -> {
                                            splash_check();
                                            splash_loading.setVisibility(View.VISIBLE);
                                        })
                                        .setMessage(response.body().getMessage().getNoServer()).show();
                            }
                        }else {
                            // api_checked is set before response_checker so that the to_main calls
                            // inside it can pass the gate.
                            api_checked = true;
                            utils.api_init = response.body();
                            response_checker(response.body());
                        }
                    }else{
                        // On an HTTP error the error body is parsed as an Error model; the dialog
                        // always offers Close App, and a retry button only when an update is
                        // required. A body that is not one is taken as a network failure.
                        com.dorvetia.piano.api.models.Error error = null;
                        try (ResponseBody body = response.errorBody()) {
                            error = new Gson().fromJson(body.charStream(),com.dorvetia.piano.api.models.Error.class);
                        } catch (Exception ignored) {}
                        // Calling onFailure directly sends an unparseable error body into the
                        // cached-response fallback below.
                        if (error == null) {onFailure(call, new IOException(response.message())); return;}

                            if(!isFinishing()) {
                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(SplashScreen.this)
                                                .setPositiveButton("Close App", (r, y) -> finish())
                                                .setMessage(error.getMessage());
                                if (error.isUpdateRequired()) {
                                    builder.setNeutralButton("reTry", (r, y) -> {
                                        splash_check();
                                        splash_loading.setVisibility(View.VISIBLE);
                                    });
                                    // The update check runs alongside the dialog. If it starts the
                                    // flow, updating holds off navigation.
                                    UpdateApp();
                                }
                                    builder.show();
                            }
                        }
            }

            @Override
            public void onFailure(Call<Init> call, Throwable t) {
                // With a cached response from an earlier run, startup proceeds offline as if that
                // response had just arrived. Only without one does the error dialog appear.
                String res = pref.getString("last_api_response","");
                if(!res.equals("")){
                    Init cached  = new Gson().fromJson(res,Init.class);
                    api_checked = true;
                    utils.api_init = cached ;
                    response_checker(cached);
                } else if(!isFinishing()) {
                        new MaterialAlertDialogBuilder(SplashScreen.this)
                                .setPositiveButton("reTry", (r, y) -> {
                                    splash_check();
                                    splash_loading.setVisibility(View.VISIBLE);
                                })
                                .setTitle("Server Error !")
                                .setMessage("We were unable to connect to the server! Please check your internet connection and try again").show();
                    }
            }
        });
    }
    private void response_checker(Init res) {
        // This runs before ads_init stores the new ads_app_open value, so it still reads the
        // previous run's setting and cache.
        showAdOpen();
        Gson gson = new Gson();
        // The response is cached before the init steps, so a later launch whose request fails can
        // replay exactly this configuration.
        pref.edit().putString("last_api_response",gson.toJson(res)).apply();
        Log.d(TAG,gson.toJson(res));
        token_init(res.getAdmob());
        ads_init(res.getAds());
        servers_init(res.getServers());
        // Ads are preloaded when ads_load is default or any connect or menu placement is active.
        // The switch-server placement alone does not trigger the preload here.
        if(res.getConfig().getAdsLoad().equals("default") || res.getAds().getConnectButton().equals("before_connect") || res.getAds().getConnectButton().equals("before_after_connect") || res.getAds().getMenuButton().equals("on")){
            beforeConnectLoadAdsInit(res.getAds());
        }
        // gdpr_checker sets gdpr_check, possibly asynchronously. The following to_main passes only
        // if consent is already settled and the timer has ended.
        gdpr_checker(res);
        to_main(false);
    }
    /**
     * Each active placement maps its configured type onto the three ad flags. The flags are ORed,
     * so every format named anywhere gets loaded, and each loader is called at most once.
     */
    private void beforeConnectLoadAdsInit(Ads ads) {
        boolean interstitial = false;
        boolean rewarded = false;
        boolean rewardedInterstitial = false;

        // The switch-server placement counts only while the VPN is running; a null running state
        // counts as not running.
        if(ads.getConnectButton().equals("before_connect") || ads.getConnectButton().equals("before_after_connect") || ads.getMenuButton().equals("on") || (ads.getSwitchServer().equals("on") && Boolean.TRUE.equals(mainViewModel.isRunning().getValue()))){
            // The before-connect type is used whenever any placement is active, even if only the
            // menu or switch-server placement triggered this block.
            String adType = ads.getBeforeConnect();
            if(adType.equals("interstitial"))interstitial=true;
            if(adType.equals("rewarded"))rewarded=true;
            if(adType.equals("rewarded_interstitial"))rewardedInterstitial=true;
            // For example, rewarded_preferred loads rewarded and rewarded-interstitial, and
            // preferred loads all three. If menu_button_type is interstitial and before_connect is
            // rewarded, both interstitial and rewarded are loaded.
            if(adType.equals("rewarded_preferred")){
                rewarded=true;
                rewardedInterstitial=true;
            }
            if(adType.equals("preferred")){
                interstitial=true;
                rewarded=true;
                rewardedInterstitial=true;
            }
        }
        if(ads.getMenuButton().equals("on")){
            String adType = ads.getMenuButtonType();
            if(adType.equals("interstitial"))interstitial=true;
            if(adType.equals("rewarded"))rewarded=true;
            if(adType.equals("rewarded_interstitial"))rewardedInterstitial=true;
            if(adType.equals("rewarded_preferred")){
                rewarded=true;
                rewardedInterstitial=true;
            }
            if(adType.equals("preferred")){
                interstitial=true;
                rewarded=true;
                rewardedInterstitial=true;
            }
        }
        if(ads.getSwitchServer().equals("on") && Boolean.TRUE.equals(mainViewModel.isRunning().getValue())){
            String adType = ads.getSwitchServerType();
            if(adType.equals("interstitial"))interstitial=true;
            if(adType.equals("rewarded"))rewarded=true;
            if(adType.equals("rewarded_interstitial"))rewardedInterstitial=true;
            if(adType.equals("rewarded_preferred")){
                rewarded=true;
                rewardedInterstitial=true;
            }
            if(adType.equals("preferred")){
                interstitial=true;
                rewarded=true;
                rewardedInterstitial=true;
            }
        }

        if(interstitial)utils.InterstitialAdInit();
        if(rewarded)utils.RewardedAdInit();
        if(rewardedInterstitial)utils.RewardedInterstitialAdInit();

    }

    /**
     * Rebuilds the stored server list from the response, restores the user's saved selection when
     * it still exists, then refreshes the list and pings every server.
     */
    private void servers_init(List<ServersItem> serversItems) {
        Map<Integer,String> nodeHead = new HashMap<>();
        // All stored servers are removed first, so servers dropped from the response disappear
        // from the list.
        MmkvManager.INSTANCE.removeAllServer();
        boolean serverMatch = false;
        String selected = utils.pref.getString("selected_key","");


        // Decode the node head list: entries "id::host" separated by "]-@", ids scaled by cc
        try{
            int cc = utils.api_init.getConfig().getCc();
            String nodeData = utils.decode(utils.api_init.getConfig().getTdl());
            String[] nodes = nodeData.split("]-@");
            for (String node:nodes) {
                String[] parts = node.split("::");
                // For example, with cc 3 the entry "300::a+/+b" maps id 100 to host "a.b".
                int id = Integer.parseInt(parts[0]) / cc;
                String headNode = parts[1].replace("+/+",".");
                nodeHead.put(id,headNode);
            }
        }catch (Exception x){

        }

        // Any exception while decoding leaves nodeHead with whatever entries were parsed so far. A
        // server without an entry is imported with a null head node.
        for(int i = 0; i < serversItems.size(); i++) {
            ServersItem server = serversItems.get(i);
            // Server ids must parse as integers, because that int is the key into nodeHead.
            int id = Integer.parseInt(server.getId());
            AngConfigManager.INSTANCE.importBatchConfig(server.getLink(utils),"",true,server,nodeHead.get(id));
        }

        List<String> keys = MmkvManager.INSTANCE.decodeServerList();

        // The loop matches the saved selected_key against each stored config's server id. It does
        // not break, so with duplicate ids the last match is kept.
        if(!selected.isEmpty() || !selected.equals("")){
            for (int i = 0 ; i < keys.size() ; i ++){
                if(MmkvManager.INSTANCE.decodeServerConfig(keys.get(i)).getServerid().equals(selected)){
                    mainStorage.encode("SELECTED_SERVER", keys.get(i));
                    serverMatch = true;
                }
                }
        }
        // With no match the first stored server is selected, and a stale selected_key is cleared
        // so the next launch does not search for it again.
        if(!serverMatch) mainStorage.encode("SELECTED_SERVER", keys.get(0));
        if(!serverMatch && (!selected.isEmpty() || !selected.equals("")))  utils.pref.edit().putString("selected_key","").apply();
        // The view model is told to reload from storage because the stored servers were just
        // replaced.
        utils.mainViewModel.reloadServerList();
        utils.mainViewModel.testAllRealPing();

    }

    private void ads_init(Ads ads) {
        // showAdOpen reads this on/off value on later calls.
        pref.edit().putString("ads_app_open",ads.getAppOpen()).apply();
    }
    private void token_init(Admob admob){
        // Ad unit ids are cached so other screens can read them without the init response. Each
        // put is applied on its own.
        pref.edit().putString("admob_app_id", admob.getAppId()).apply();
        pref.edit().putString("admob_app_open", admob.getAppOpen()).apply();
        pref.edit().putString("admob_banner", admob.getBanner()).apply();
        pref.edit().putString("admob_interstitial", admob.getInterstitial()).apply();
        pref.edit().putString("admob_native", admob.getJsonMemberNative()).apply();
        pref.edit().putString("admob_rewarded", admob.getRewarded()).apply();
        pref.edit().putString("admob_rewarded_interstitial", admob.getRewardedInterstitial()).apply();
        pref.edit().putString("admob_interstitial2", admob.getInterstitial2()).apply();
        pref.edit().putString("admob_rewarded2", admob.getRewarded2()).apply();
        pref.edit().putString("admob_rewarded_interstitial2", admob.getRewardedInterstitial2()).apply();
        ApplicationInfo applicationInfo;
        try {
            // The id is written into the metaData Bundle returned by the package manager. A
            // missing metaData bundle ends up in the NullPointerException branch.
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            metaData.putString("com.google.android.gms.ads.APPLICATION_ID", admob.getAppId());
            Log.d(TAG, "ReNamed Found: " + metaData.getString("com.google.android.gms.ads.APPLICATION_ID"));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        // Navigation still waits for gdpr_check, which is set later in response_checker.
        to_main(false);
    }

    private void gdpr_checker(Init api_init) {
        Log.d(TAG,"start Checking gdpr");
        if(api_init.getConfig().isGdprStatus()){
            // gdpr_check is cleared first so that to_main waits until the consent outcome below is
            // known.
            gdpr_check = false;
            Log.d(TAG,"server side gdpr is active");
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                            .build();
            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            // The consent form is loaded and shown only if the consent SDK reports that it is
            // required. Navigation continues inside the callback.
            consentInformation.requestConsentInfoUpdate(this, params, () -> {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
                        loadAndShowError -> {
                            if (loadAndShowError != null) {
                                Log.w(TAG, String.format("%s: %s",
                                        loadAndShowError.getErrorCode(),
                                        loadAndShowError.getMessage()));
                                Log.d(TAG,"error gdpr");
                            }
                            // Only when ads may be requested are the ads SDK started and the gate
                            // opened. Otherwise a non-cancellable dialog blocks startup.
                            if (consentInformation.canRequestAds()) {
                                Log.d(TAG,"gdpr can show ads");
                                gdpr_check = true;
                                utils.MobileAdsInit();
                                to_main(false);
                            }else{
                                new MaterialAlertDialogBuilder(SplashScreen.this)
                                        .setPositiveButton("reTry",(x,y)->{
                                            // Resetting the stored consent state lets the retry
                                            // show the form again before the whole check reruns.
                                            consentInformation.reset();
                                            splash_check();
                                            splash_loading.setVisibility(View.VISIBLE);
                                        })
                                        .setTitle("Cookie Error !")
                                        .setCancelable(false)
                                        .setMessage(api_init.getMessage().getGdpr()).show();
                            }
                        }

                );}, requestConsentError -> {
                    // A failed consent info request does not block startup: ads are initialised
                    // and navigation proceeds as if consent had passed.
                    gdpr_check = true;
                utils.MobileAdsInit();
                to_main(false);
                Log.d(TAG,"gdpr faild");
                Log.w(TAG, String.format("%s: %s",
                        requestConsentError.getErrorCode(),
                        requestConsentError.getMessage()));
            });
        }else{
            // With consent disabled on the server, the gate opens immediately.
            gdpr_check = true;
            Log.d(TAG,"server side gdpr deactive");
            utils.MobileAdsInit();
            to_main(false);
        }

    }

    /**
     * Navigation gate called from every async path. It proceeds only once all conditions hold,
     * whichever path arrives last. isTimer is true from the timer and ad-completion callbacks,
     * which skips the extra showAdOpen attempt.
     */
    private void to_main(boolean isTimer){
        Log.d(TAG,"to main api check " +api_checked);
        Log.d(TAG,"to main timer_ended check " + timer_ended);
        Log.d(TAG,"to main temp_stop check " +temp_stop);
        Log.d(TAG,"to main gdpr check " +gdpr_check);
        if(api_checked && timer_ended && !temp_stop && !updating && gdpr_check && !isFinishing()) {
            AtraApplication application = (AtraApplication) getApplication();
            if(!isTimer)showAdOpen();
            // If an app-open ad is on screen, Main is not started. The ad's completion listener
            // calls to_main(true) later.
            if(!application.isShowingAd){
                Intent i = new Intent(this, Main.class);
                // NEW_TASK with CLEAR_TOP starts Main, and finish() removes the splash from the
                // back stack.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }
    }

    private void timer_start(){
        createTimer(COUNTER_TIME);
        // Fires once after 5000 ms on the main thread. The subscription is not stored, so it is
        // not cancelled when the activity finishes.
        Observable.timer(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>(){
                    @Override
                    public void call(Long aLong)
                    {
                        timer_ended = true;
                        to_main(true);
                    }}
                );
    }

    private void createTimer(long seconds) {
        final CountDownTimer countDownTimer =
                new CountDownTimer(seconds * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    // Both branches make the same showAdOpen attempt once the countdown ends.
                    public void onFinish() {
                        if (!(getApplication() instanceof AtraApplication)) {
                            showAdOpen();
                            return;
                        }else {
                            showAdOpen();
                        }
                    }
                };
        countDownTimer.start();
    }

    private void showAdOpen() {
        // Any exception here, for example in parsing the cache, ends the attempt without an ad.
        try{
            // Only one app-open ad per activity instance, and only when ads_app_open is "on" and a
            // cached init response exists.
            if(adOpenShowed || !pref.getString("ads_app_open","off").equals("on"))return;
            String res = pref.getString("last_api_response","");
            if(res.equals(""))return;
            Init cached  = new Gson().fromJson(res,Init.class);
            Log.d(TAG,"load ads type " +cached.getConfig().getAdsLoad());
            Log.d(TAG,"connection type " +mainViewModel.isRunning().getValue());
            // Unless ads_load is default, the ad shows only if the VPN state is not FALSE. For
            // example, with ads_load "lazy" and isRunning() null, the ad is still attempted.
            if(!cached.getConfig().getAdsLoad().equals("default") && Boolean.FALSE.equals(mainViewModel.isRunning().getValue())){
                return;
            }
            ((AtraApplication)  application).showAdIfAvailable(this, new AtraApplication.OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {
                    to_main(true);
                }
            });

            // isShowingAd is checked right after the call. If it is true, temp_stop keeps onStop
            // from finishing the activity while the ad is in front.
            if(((AtraApplication)  application).isShowingAd){
                Log.d(TAG,"Stay For Ads ! Showing Ad");
                adOpenShowed = true;
                temp_stop = true;
            }
        }catch (Exception e){
        }

    }

    /**
     * Starts an immediate Play update when one is available and allowed. Every path that does not
     * start the flow clears updating and retries navigation.
     */
    public void UpdateApp(){

        try {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                // Only UPDATE_AVAILABLE with the IMMEDIATE type allowed starts the flow. Any other
                // availability lets startup continue.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                // Request the update.
                        updating = true;
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.IMMEDIATE,
                                    this,
                                    101);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            updating = false;
                            to_main(false);
                        }
                }
                else {
                    updating = false;
                    to_main(false);
                }
            }).addOnFailureListener(e -> {
                e.printStackTrace();
                updating = false;
                to_main(false);
            });
        }catch (Exception e){
            e.printStackTrace();
            updating = false;
            to_main(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code of both update flows. Whether the update succeeded or not,
        // updating is cleared and navigation is retried.
        if (requestCode == 101) {
            updating =false;
            if (resultCode == RESULT_OK) {
                to_main(false);
            }else{
                to_main(false);
            }
        }
    }
}
