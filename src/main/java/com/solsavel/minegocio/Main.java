/*
 * Main activity of the app: a navigation drawer swaps screens into the container
 * R.id.lay_mobiliario, and each screen is added under a tag so that picking a screen already shown
 * does nothing. Most drawer screens first ask AccessRestrictedManager.newAccesoRestringido; a
 * non-null answer is shown under the tag "AccesoRestringido" instead of the requested screen.
 * onCreate builds the toolbar, drawer and header, picks the first screen from the "launch" or
 * "launch_init" intent extras, starts the ad-consent request, and checks the backup reminder dates
 * kept in the "config" and "info" preferences. Ad objects are filled in later by load callbacks
 * and read through the public fields or getNativeAd. onNewIntent handles re-entry from the backup
 * notification, and onPause refreshes the home-screen widget.
 */
package com.solsavel.minegocio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solsavel.minegocio.fragment.agenda.Agenda;
import com.solsavel.minegocio.fragment.cliente.Clientes;
import com.solsavel.minegocio.fragment.configuracion.Backup;
import com.solsavel.minegocio.fragment.configuracion.Configuracion;
import com.solsavel.minegocio.fragment.configuracion.InfoNegocioEdit;
import com.solsavel.minegocio.fragment.configuracion.VincularWeb;
import com.solsavel.minegocio.fragment.cuenta_nominal.CuentaNominal;
import com.solsavel.minegocio.fragment.empleado.EmpleadoList;
import com.solsavel.minegocio.fragment.inventario.Compras;
import com.solsavel.minegocio.fragment.inventario.Inventario;
import com.solsavel.minegocio.fragment.proveedor.ListProveedor;
import com.solsavel.minegocio.fragment.reportes.Reporte;
import com.solsavel.minegocio.fragment.servicio.ListServicio;
import com.solsavel.minegocio.fragment.ventas.AgregarVenta;
import com.solsavel.minegocio.modal.AcercaAppModal;
import com.solsavel.minegocio.util.AccessRestrictedManager;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.SystemConfig;
import com.solsavel.minegocio.util.ToolsImage;
import com.solsavel.minegocio.util.ValidarInput;
import com.solsavel.minegocio.widget.WidgetApp;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdInitListener;
import unnamed.ConsentCallback;
import unnamed.ConsentFormListener;
import unnamed.NotificationHelper2;

/**
 * Registered as the drawer's item listener in onCreate, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
public class Main extends AppCompatActivity implements NavigationView
        .OnNavigationItemSelectedListener {

    /**
     * Built at the end of onCreate and shown by the action_version menu item; it stays null if
     * onCreate returns early.
     */
    public AcercaAppModal acercaAppModal;
    public static final int ZERO_VALUE = 0;
    /**
     * Assigned in onCreate; backPressedCallback checks it for null because that field is created
     * before onCreate runs.
     */
    public DrawerLayout drawerLayout;
    /**
     * getAndSet(true) in initMobileAds lets MobileAds.initialize run at most once for this
     * activity instance, however many times initMobileAds is called.
     */
    public final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Set only when the user lacks unlimited access, so it remains null otherwise.
     */
    public ConsentInformation consentInformation;
    /**
     * Filled by the load callback in loadRewardedAd and cleared on failure, so readers must
     * null-check it.
     */
    public RewardedAd rewardedAd;
    /**
     * Filled asynchronously by loadNativeAd; read through getNativeAd, which clears it again for
     * users with unlimited access.
     */
    public NativeAd nativeAd;
    /**
     * Set by the callback in loadRewardedInterstitialAd on success and reset to null on failure.
     */
    public RewardedInterstitialAd rewardedInterstitialAd;

    /**
     * Requests one native ad unless the user has unlimited access, in which case any held ad is
     * dropped and nothing is requested. The result arrives later, so getNativeAd returns null
     * until onNativeAdLoaded has run.
     */
    public final void loadNativeAd() {
        if(SystemConfig.isUnlimitedAccess(this)){
            nativeAd = null;
            return;
        }

        // The ad reaches this activity only through onNativeAdLoaded; both AdListener callbacks
        // are empty, so a failed load leaves nativeAd holding the previous ad or null.
        AdLoader adLoader = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000001")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    // OnLoadedListener implementation.
                    @Override
                    public void onNativeAdLoaded(NativeAd nAd) {
                        // Each successful load replaces the held reference with the newest ad.
                        nativeAd = nAd;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                    }

                    @Override
                    public void onAdLoaded() {

                    }
                })
                .build();
        // loadAd returns at once; the request runs in the background and reports through the
        // listeners above.
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Checks unlimited access again on every call, so an ad loaded before the user gained that
     * access is dropped and null is returned.
     */
    public final NativeAd getNativeAd() {
        if(SystemConfig.isUnlimitedAccess(this)){
            Log.d("traza", "natAd");
            nativeAd = null;
        }
        return nativeAd;
    }

    /**
     * Skipped entirely for unlimited-access users; otherwise starts the ads SDK with an
     * AdInitListener bound to this activity.
     */
    public final void initMobileAds() {
        if(SystemConfig.isUnlimitedAccess(this)){
            return;
        }
        // Initialize the Google Mobile Ads SDK if it has not been called before.
        if (!isMobileAdsInitializeCalled.getAndSet(true)) {
            MobileAds.initialize(this, new AdInitListener(this));
        }
    }

    /**
     * Starts an asynchronous rewarded-interstitial load; the outcome is stored only in
     * rewardedInterstitialAd, so callers must check that field for null before showing it.
     */
    public final void loadRewardedInterstitialAd() {
        if(SystemConfig.isUnlimitedAccess(this)){
            Log.d("traza", "interRewAd");
            nativeAd = null;
        }

        // Load an ad.
        RewardedInterstitialAd.load(
                this,
                "ca-app-pub-0000000000000000/0000000002",
                new AdRequest.Builder().build(),
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                        // Kept until replaced by a later load or cleared by a failed one.
                        rewardedInterstitialAd = ad;
                        Log.d("traza", "Ad was loaded.");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        rewardedInterstitialAd = null;
                        Log.d("traza", "Ad failed to load.");
                    }
                }
        );
    }

    /**
     * Loads a rewarded ad using the unit id from the ad_unit_id_cinta string resource; success
     * stores it, failure sets the field back to null.
     */
    public final void loadRewardedAd() {
        RewardedAd.load(this, getString(R.string.ad_unit_id_cinta),
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rad) {
                        rewardedAd = rad;
                    }
                });
    }

    /**
     * Refreshes the business name in the action bar and the drawer header logo; onActivityResult
     * calls it when request 6 returns RESULT_OK.
     */
    public final void updateHeader(){
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            String nombreNegocio = AppConfig.getNegocio(Main.this);
            // A blank stored business name falls back to the app_name string, so the title is
            // never empty.
            if (ValidarInput.isBlank(nombreNegocio)) {
                actionBar.setTitle(getString(R.string.app_name));
            } else {
                actionBar.setTitle(nombreNegocio);
            }
        }
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {

            // loadImage gives null when no logo was saved; in that case the header falls back to
            // R.drawable.logo_front, unlike onCreate, which leaves the layout's own image in
            // place.
            Bitmap logotipo = ToolsImage.loadImage(Main.this, "logo", "logo");
            if (logotipo!=null && (ImageView) navigationView.getHeaderView(0).findViewById(R.id.texto_logo)!=null) {
                ((ImageView) navigationView.getHeaderView(0).findViewById(R.id.texto_logo))
                        .setImageBitmap(logotipo);
            }else{
                if((ImageView) navigationView.getHeaderView(0).findViewById(R.id.texto_logo)!=null){
                    ((ImageView) navigationView.getHeaderView(0).findViewById(R.id.texto_logo))
                            .setImageResource(R.drawable.logo_front);
                }
            }
        }
    }

    /**
     * Opens the reports screen from outside the drawer, checking the matching drawer item first
     * and applying the same access rule as the nav_reporte case.
     */
    public final void showReporteFragment(){
        NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
        nav.setCheckedItem(R.id.nav_reporte);

        // If a fragment tagged "Reporte" is already present, nothing happens.
        if(getSupportFragmentManager().findFragmentByTag("Reporte")==null) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            // Passes the stored "access_reportes" flag (false when never set) and code 8; a null
            // result means the screen may open, anything else is the fragment to show instead.
            Fragment requestedPage = AccessRestrictedManager.newAccesoRestringido(Main.this,
                    Main.this.getSharedPreferences(
                            "config", Context.MODE_PRIVATE
                    ).getBoolean("access_reportes", false),
                    null, 8);

            if (requestedPage == null) {
                // No back-stack entry is recorded, so Back does not return to the screen this one
                // replaces.
                ft.disallowAddToBackStack();

                requestedPage = new Reporte();

                ft.replace(R.id.lay_mobiliario, requestedPage, "Reporte");

                ft.commit();
            } else {
                ft.disallowAddToBackStack();
                ft.replace(R.id.lay_mobiliario, requestedPage,
                        "AccesoRestringido");
                ft.commit();
            }

        }
    }

    /**
     * Only request code 6 with RESULT_OK triggers an action (a header refresh); every other result
     * goes to the superclass alone.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if(requestCode==6){
                updateHeader();
            }
        }
    }

    /**
     * Order matters here: the early finish check runs before setContentView, the layout must exist
     * before the toolbar and drawer are wired, and the first fragment is added only on a fresh
     * start.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launcher sends MAIN/LAUNCHER to a task that already has other activities above
        // the root, this extra copy finishes immediately and returns, so the existing task is kept
        // as it was.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                Log.d("traza", "Main Activity is not the root. Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }

        // Portrait is forced when the orientation_definition integer resource equals 1 or the
        // "orientacion_vertical" preference is true; otherwise the system orientation applies.
        if(this.getResources().getInteger(R.integer.orientation_definition)==1 ||
                this.getSharedPreferences("config", Context.MODE_PRIVATE)
                        .getBoolean("orientacion_vertical", false) ) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar!=null) {
            // Tapping the toolbar opens Details with the FRAG_SHOW_IDIOMA screen, using the same
            // enter and exit animations as the other Details launches.
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Main.this, Details.class);
                    intent.putExtra("fragment", AppConfig.FRAG_SHOW_IDIOMA);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fragment_show_details_enter,
                            R.anim.fragment_show_details_exit);
                }
            });

            // The title is replaced only when a non-blank business name is stored; otherwise the
            // toolbar keeps its default title.
            if(!ValidarInput.isBlank(AppConfig.getNegocio(Main.this))){
                toolbar.setTitle(AppConfig.getNegocio(Main.this));
            }
            toolbar.setSubtitleTextColor(getColor(R.color.gray_A1));
        }
        // Must follow the toolbar setup above and precede the drawer toggle, which takes this
        // toolbar for its icon.
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle links the toolbar's drawer icon to the drawer; syncState after
        // addDrawerListener makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
        };
        drawerLayout.addDrawerListener(toggle);

        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);

            // Only a saved logo replaces the header image here; with no saved logo the layout's
            // image stays.
            Bitmap logotipo = ToolsImage.loadImage(Main.this, "logo", "logo");
            if (logotipo!=null && (ImageView) navigationView.getHeaderView(0).findViewById(R.id.texto_logo)!=null) {
                ((ImageView) navigationView.getHeaderView(0).findViewById(R.id.texto_logo))
                        .setImageBitmap(logotipo);
            }

            // The "anuncio_web" preference holds a JSON string. The banner shows only when that
            // text contains the substring "ok" anywhere; this is a text search, not a check of a
            // JSON field.
            String json_anuncio = Main.this.getSharedPreferences(
                    "config", Context.MODE_PRIVATE
            ).getString("anuncio_web", null);

            TextView tv_anuncio_web = (TextView) navigationView.getHeaderView(0)
                    .findViewById(R.id.tv_anuncio_web);

            if(tv_anuncio_web!=null) {
                if(json_anuncio!=null && json_anuncio.contains("ok")) {
                    try {
                        // "t1" and "lk" are read with getString and so are required; "t2" is
                        // optional. Because the view is made visible before "t1" is read, a
                        // missing "t1" leaves a visible banner with its default text and no click
                        // handler, while invalid JSON leaves the view as it was.
                        final JSONObject obj = new JSONObject(json_anuncio);
                        tv_anuncio_web.setVisibility(View.VISIBLE);
                        tv_anuncio_web.setText(obj.getString("t1"));
                        final String inicio_label = obj.optString("t2");
                        final String link = obj.getString("lk");
                        tv_anuncio_web.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click opens the "lk" value with ACTION_VIEW, so whatever app
                                // handles that URI scheme receives it.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(link));
                                Main.this.startActivity(browserIntent);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // INVISIBLE rather than GONE keeps the banner's space in the header layout.
                    tv_anuncio_web.setVisibility(View.INVISIBLE);
                }
            }

        }

        // Runs only on a fresh start; after recreation the fragment manager restores the previous
        // screens, and adding one here would stack a duplicate.
        if (savedInstanceState == null) {
            try{

                try {
                    // The messaging token request is fire-and-forget: success is only logged and
                    // any thrown exception is swallowed, so startup continues either way.
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(@NonNull Task<String> task) {
                                    if(task.isSuccessful()){
                                        Log.d("traza", "token received");
                                    }
                            }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

                Log.d("traza", "savedInstanceState");
                // Starting screen by extra: "launch" 13 opens Agenda, "launch" 15 opens Backup,
                // "launch_init" 2000 opens AgregarVenta, "launch_init" 3000 opens Compras, and
                // anything else (including no extras, which read as -1) opens Inventario.
                if(getIntent().getIntExtra("launch", -1)==13) {
                    NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
                    nav.setCheckedItem(R.id.nav_agenda);

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    ft.replace(R.id.lay_mobiliario, new Agenda(), "Agenda");

                    ft.commit();
                }else if(getIntent().getIntExtra("launch", -1)==15){
                    NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
                    nav.setCheckedItem(R.id.nav_backup);

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    ft.disallowAddToBackStack();

                    Fragment newBackup = new Backup();
                    Bundle args = new Bundle();
                    // The "backup" = true argument is the same bundle the reminder dialog and
                    // onNewIntent build when they open Backup from a reminder.
                    args.putBoolean("backup", true);
                    newBackup.setArguments(args);
                    ft.replace(R.id.lay_mobiliario, newBackup,
                            "Backup");

                    ft.commit();
                }else if(getIntent().getIntExtra("launch_init", -1) == 2000){
                    Log.d("traza", "ventas launch");

                    NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
                    nav.setCheckedItem(R.id.nav_ventas);

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    ft.disallowAddToBackStack();

                    ft.replace(R.id.lay_mobiliario, new AgregarVenta(),
                            "AgregarVenta");

                    ft.commit();
                }else if(getIntent().getIntExtra("launch_init", -1) == 3000){
                    NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
                    nav.setCheckedItem(R.id.nav_add_purchase);

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    ft.disallowAddToBackStack();

                    ft.replace(R.id.lay_mobiliario, new Compras(),
                            "Compras");

                    ft.commit();
                }else {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    // add is used instead of replace because the container is still empty on a
                    // fresh start.
                    ft.add(R.id.lay_mobiliario, new Inventario(), "Inventario");
                    ft.commit();
                }

            }catch (Exception e){
                // Any exception thrown while choosing the first screen ends the activity rather
                // than leaving it with no content.
                finish();
            }
        }else{
            Log.d("traza", "savedInstanceState 2");
        }

        // Consent is requested only for users without unlimited access. requestConsentInfoUpdate
        // answers later through ConsentCallback, while canRequestAds is read right away from
        // consent stored earlier, so returning users can start the ads SDK without waiting.
        if (!SystemConfig.isUnlimitedAccess(this)) {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    new ConsentCallback(this, 0),
                    formError -> Log.d("traza", "error consentimiento")
            );
            if (consentInformation.canRequestAds()) {
                initMobileAds();
            }
        }
        // The about dialog is built once here; the dialog object itself listens to the close
        // button, and the version name falls back to an empty string when the package lookup
        // fails.
        AcercaAppModal modal = new AcercaAppModal(this, 0);
        View acercaView = LayoutInflater.from(this).inflate(R.layout.modal_acerca_app, null, false);
        TextView tvVersion = (TextView) acercaView.findViewById(R.id.tv_version);
        acercaView.findViewById(R.id.btn_cerrar).setOnClickListener(modal);
        try {
            tvVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            tvVersion.setText("");
        }
        modal.setView(acercaView);
        acercaAppModal = modal;

        // The backup reminder stamp is kept as formatted text in "last_recordatorio_backup". On
        // the first launch it is set to now, so the first reminder can appear no sooner than seven
        // days later.
        FechaHoraFormato fechaHoraFormato = new FechaHoraFormato();
        String lastRecordatorio = this.getSharedPreferences(
                "config", Context.MODE_PRIVATE
        ).getString("last_recordatorio_backup", null);
        Calendar c = Calendar.getInstance();
        if(lastRecordatorio==null){
            lastRecordatorio = fechaHoraFormato.formatDateTime(c);
            this.getSharedPreferences(
                    "config", Context.MODE_PRIVATE
            ).edit().putString("last_recordatorio_backup", lastRecordatorio).apply();
        }
        Log.d("traza", "lastRecordatorio:"+lastRecordatorio);

        // c becomes now minus seven days. Both values are compared as text, so the test matches
        // time order only while the stored format sorts that way. Example: a stamp saved eight
        // days ago is earlier than the seven-days-back value, compareTo is positive and the
        // reminder shows; a stamp saved six days ago is later, so nothing shows.
        c.add(Calendar.DAY_OF_MONTH, -7);
        String showRecordatorio = fechaHoraFormato.dateTimeFormat.format(c.getTime());
        Log.d("traza", "showRecordatorio:"+showRecordatorio);

        // The reminder logic runs only when no backup URL is stored (null or blank); with a URL
        // set it just logs "backup local".
        if(AppConfig.getUrlBackup(Main.this)==null
                || ValidarInput.isBlank(AppConfig.getUrlBackup(Main.this))
        ){
            if(showRecordatorio.compareTo(lastRecordatorio)>0){
                // The stamp is reset to now before the dialog appears, so the next reminder waits
                // another seven days whatever the user answers.
                lastRecordatorio = fechaHoraFormato.formatDateTime(Calendar.getInstance());
                this.getSharedPreferences("config", Context.MODE_PRIVATE)
                        .edit().putString("last_recordatorio_backup", lastRecordatorio)
                        .apply();

                Mensaje.confirmacion(Main.this, R.string.recordatorio, R.string.backup_obligatorio,
                        new ConfirmacionDialogCallback() {
                    @Override
                    public void ejecutar(boolean op) {
                        // Confirming opens Backup with the "backup" argument; this path does not
                        // check for an existing "Backup" fragment first.
                        if(op==true){
                            //ir a backup
                            NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
                            nav.setCheckedItem(R.id.nav_backup);

                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                            Fragment newBackup = new Backup();
                            Bundle args = new Bundle();
                            args.putBoolean("backup", true);
                            newBackup.setArguments(args);
                            ft.replace(R.id.lay_mobiliario, newBackup,
                                    "Backup");

                            ft.commit();
                        }
                        }
                    });
            }else{
                // Reached when the weekly reminder is not due: the last backup time is read from
                // the "info" preferences and parsed only when the backup-reminder setting is on.
                String lastFechaBackup = this.getSharedPreferences(
                        "info",
                        Context.MODE_PRIVATE
                ).getString("fecha_backup", null );

                Date fechaDateBackup = (AppConfig.getRecordatorioBackup(Main.this) &&
                        lastFechaBackup!=null) ?
                        fechaHoraFormato.parseDateTime(lastFechaBackup) : null;
                if(AppConfig.getRecordatorioBackup(Main.this) &&
                        fechaDateBackup!=null){

                    // cal becomes the last backup time plus one day, and the notification is
                    // posted once that moment is not after now. Example: a backup 30 hours ago
                    // gives a time six hours in the past, so it notifies; a backup 10 hours ago
                    // gives a time 14 hours ahead, so it does not.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(fechaDateBackup);
                    cal.add(Calendar.DAY_OF_MONTH, 1);

                    // Also skipped when this launch came from the backup notification itself
                    // ("launch" 15), so opening it does not immediately post it again.
                    if(AppConfig.getRecordatorioBackup(Main.this) &&
                            !(getIntent()!=null && getIntent().getIntExtra("launch", -1)==15)
                            && cal.after(Calendar.getInstance())==false){
                        String nombreNegocio = AppConfig.getNegocio(Main.this);
                        // A null or empty business name falls back to app_name for the
                        // notification title.
                        if(nombreNegocio==null || nombreNegocio.isEmpty()){
                            nombreNegocio = getString(R.string.app_name);
                        }

                        String message = getString(R.string.recordatorio_backup_msg);
                        //enviar notificacion
                        NotificationManager mNotificationManager = (android.app.NotificationManager)
                                getSystemService(Context.NOTIFICATION_SERVICE);

                        if (mNotificationManager != null){

                            // The tap relaunches Main with "launch" 15. CLEAR_TOP with SINGLE_TOP
                            // lets an existing Main receive onNewIntent instead of a new copy
                            // being stacked, and UPDATE_CURRENT with request code 0 refreshes the
                            // extras of any earlier matching PendingIntent.
                            Intent notifyIntent =
                                new Intent(Main.this, Main.class);
                            notifyIntent.putExtra("launch", 15);
                            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            PendingIntent pendingIntent; // Declare pending intent
                            pendingIntent = PendingIntent.getActivity(Main.this,0,
                                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT
                                        | PendingIntent.FLAG_IMMUTABLE);

                            // The builder below posts to this channel id; channels exist only on
                            // Android O and later, so the channel is created there and older
                            // versions skip it.
                            String id = "com.solsavel.minegocio.BACKUP";

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build
                                    .VERSION_CODES.O) {

                                final NotificationChannel notificationChannel = NotificationHelper2
                                        .createBackupChannel();

                                NotificationHelper2.makeLockscreenPublic(notificationChannel);
                                mNotificationManager.createNotificationChannel(notificationChannel);
                            }

                            Uri defaultSound = RingtoneManager.getDefaultUri(
                                    RingtoneManager.TYPE_NOTIFICATION);

                            // The large icon uses the saved business logo, or
                            // R.drawable.logo_green when none is saved.
                            Bitmap logoBitmap = ToolsImage.loadImage(Main.this, "logo", "logo");

                            if (logoBitmap == null) {
                                logoBitmap = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.logo_green);
                            }

                            NotificationCompat.Builder noti = new NotificationCompat.Builder(
                                    Main.this, id)
                                    .setSmallIcon(R.drawable.ic_stat_date)
                                    .setLargeIcon(logoBitmap)
                                    .setContentTitle(nombreNegocio)
                                    .setAutoCancel(true)
                                    .setContentText(message)
                                    .setSound(defaultSound)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setContentIntent(pendingIntent);

                            // A fixed notification id means each new backup reminder replaces the
                            // previous one instead of adding another.
                            mNotificationManager.notify(131333,
                                    noti.build());
                        }
                    }
                }
            }
        }else{
            Log.d("traza", "backup local");
        }

        new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... voids) {
                return true;
            }
        }.execute();

        // Registering with this activity as the lifecycle owner ties the callback to the
        // activity's lifecycle, so it is dropped when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

    }

    /**
     * Enabled from the start, so it handles every Back press: an open drawer is closed first;
     * otherwise the app_exit confirmation appears, and a yes answer finishes the whole task's
     * activities on Lollipop and later, or only this one before that.
     */
    public final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    return;
                }
            }
            Mensaje.confirmacion(Main.this, null,
                    R.string.app_exit, new ConfirmacionDialogCallback() {
                @Override
                public void ejecutar(boolean op) {
                    if (op == true) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAffinity();
                        } else {
                            finish();
                        }
                    }
                }
            });
        }
    };

    /**
     * The rate item is removed once "puntuacion" is true; the rating flow calls
     * invalidateOptionsMenu, which runs this again and hides the item.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        if(this.getSharedPreferences("config", Context.MODE_PRIVATE)
                .getBoolean("puntuacion", false)==true){
            menu.removeItem(R.id.action_puntuar);
        }

        return true;
    }

    /**
     * Drawers are closed first. Items that leave this screen (tutorial, feedback, privacy notice,
     * consent form) return false so the drawer does not mark them checked; fragment items fall
     * through to return true.
     */
    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Handle navigation view item clicks here.
        drawerLayout.closeDrawers();

        if (item.getItemId() == R.id.nav_tutorial) {
            // When the idioma string resource equals "in", the tutorial opens externally with
            // ACTION_VIEW; every other language shows Details screen 7 inside the app.
            if(this.getString(R.string.idioma).equals("in")) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://video.example/tutorial"));
                startActivity(i);
                return false;
            }else {
                Intent intent = new Intent(Main.this, Details.class);
                intent.putExtra("fragment", 7);
                startActivity(intent);
                overridePendingTransition(R.anim.fragment_show_details_enter,
                        R.anim.fragment_show_details_exit);
                return false;
            }
        } else if (item.getItemId() == R.id.nav_feedback) {
            // Builds a mailto URI whose subject is the encoded app name and whose body is empty,
            // shown through a chooser with an empty title.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            intent.setData(Uri.parse("mailto:" + "soporte@mail.example" + "?subject="
                    + Uri.encode(getString(R.string.app_name)) + "&body=" + Uri.encode("")));

            startActivity(Intent.createChooser(intent, ""));
            return false;
        } else if (item.getItemId() == R.id.nav_aviso) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://privacy.example/aviso-privacidad.html"));
            // The privacy page opens only if some installed app can handle the VIEW intent;
            // otherwise the tap does nothing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent,
                        getString(R.string.avisos_privacidad)));
            }
            return false;
        }else if(item.getItemId()==R.id.nav_form){
            // Opens the consent SDK's privacy options form so the user can change the choice made
            // earlier.
            ConsentFormListener consentFormListener = new ConsentFormListener(Main.this, 0);
            UserMessagingPlatform.showPrivacyOptionsForm(this, consentFormListener);
            return false;
        }else{
            // Each case adds its screen only when its tag is absent. Gated screens read a boolean
            // "config" flag and pass a code: CuentaNominal access_nominal 7, Clientes
            // access_clientes 10, Reporte access_reportes 8, AgregarVenta access_ventas 5,
            // Configuracion access_config 16, ListProveedor access_proveedor 9, Backup
            // access_backup 15, EmpleadoList access_empleado 14, ListServicio access_servicios 6,
            // Compras access_add_purchase 3. Agenda, InfoNegocioEdit, Inventario and VincularWeb
            // open without that check.
            switch (item.getItemId()){
                case R.id.nav_cuenta_nominal: {
                    if (getSupportFragmentManager().findFragmentByTag("CuentaNominal") == null) {


                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                        Fragment requestedPage = AccessRestrictedManager.newAccesoRestringido(Main.this,
                                getSharedPreferences(
                                        "config", Context.MODE_PRIVATE
                                ).getBoolean("access_nominal", false),
                                null, 7);

                        // A null result allows the screen; otherwise the returned fragment goes in
                        // under "AccesoRestringido". Since the requested tag is then absent,
                        // choosing the item again runs the access check again.
                        if (requestedPage == null) {
                            ft.disallowAddToBackStack();

                            requestedPage = new CuentaNominal();

                            ft.replace(R.id.lay_mobiliario, requestedPage, "CuentaNominal");

                            ft.commit();
                        } else {
                            ft.disallowAddToBackStack();
                            ft.replace(R.id.lay_mobiliario, requestedPage,
                                    "AccesoRestringido");
                            ft.commit();
                        }
                    }
                    break;
                }
                // Opens without an access check.
                case R.id.nav_agenda: {
                    if (getSupportFragmentManager().findFragmentByTag("Agenda") == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                        ft.disallowAddToBackStack();

                        ft.replace(R.id.lay_mobiliario, new Agenda(), "Agenda");

                        ft.commit();
                    }
                    break;
                }
                case R.id.nav_cliente: {
                    if (getSupportFragmentManager().findFragmentByTag("Clientes") == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment requestedPage = AccessRestrictedManager.newAccesoRestringido(Main.this,
                                getSharedPreferences(
                                        "config", Context.MODE_PRIVATE
                                ).getBoolean("access_clientes", false),
                                null, 10);
                        if (requestedPage == null) {
                            ft.disallowAddToBackStack();

                            requestedPage = new Clientes();

                            ft.replace(R.id.lay_mobiliario, requestedPage, "Clientes");

                            ft.commit();
                        } else {
                            ft.disallowAddToBackStack();
                            ft.replace(R.id.lay_mobiliario, requestedPage,
                                    "AccesoRestringido");
                            ft.commit();
                        }
                    }
                    break;
                }
                case R.id.nav_reporte: {
                    if (getSupportFragmentManager().findFragmentByTag("Reporte") == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                        Fragment requestedPage = AccessRestrictedManager.newAccesoRestringido(Main.this,
                                getSharedPreferences(
                                        "config", Context.MODE_PRIVATE
                                ).getBoolean("access_reportes", false),
                                null, 8);

                        if (requestedPage == null) {
                            ft.disallowAddToBackStack();

                            requestedPage = new Reporte();

                            ft.replace(R.id.lay_mobiliario, requestedPage, "Reporte");

                            ft.commit();
                        } else {
                            ft.disallowAddToBackStack();
                            ft.replace(R.id.lay_mobiliario, requestedPage,
                                    "AccesoRestringido");
                            ft.commit();
                        }
                    }
                    break;
                }
                case R.id.nav_ventas: {
                    if (getSupportFragmentManager().findFragmentByTag("AgregarVenta") == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment requestedPage = AccessRestrictedManager.newAccesoRestringido(Main.this,
                                getSharedPreferences(
                                        "config", Context.MODE_PRIVATE
                                ).getBoolean("access_ventas", false),
                                null, 5);
                        if (requestedPage == null) {
                            ft.disallowAddToBackStack();

                            requestedPage = new AgregarVenta();

                            ft.replace(R.id.lay_mobiliario, requestedPage, "AgregarVenta");

                            ft.commit();
                        } else {
                            ft.disallowAddToBackStack();
                            ft.replace(R.id.lay_mobiliario, requestedPage,
                                    "AccesoRestringido");
                            ft.commit();
                        }
                    }
                    break;
                }
                case R.id.nav_configuracion: {
                    if (getSupportFragmentManager().findFragmentByTag("Configuracion") == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment requestedPage = AccessRestrictedManager.newAccesoRestringido(Main.this,
                                getSharedPreferences(
                                        "config", Context.MODE_PRIVATE
                                ).getBoolean("access_config", false),
                                null, 16);
                        if (requestedPage == null) {

                            ft.disallowAddToBackStack();

                            requestedPage = new Configuracion();

                            ft.replace(R.id.lay_mobiliario, requestedPage,
                                    "Configuracion");

                            ft.commit();
                        } else {
                            ft.disallowAddToBackStack();
                            ft.replace(R.id.lay_mobiliario, requestedPage,
                                    "AccesoRestringido");
                            ft.commit();
                        }
                    }
                    break;
                }
                // Opens without an access check; the business-info editor replaces whatever screen
                // is current.
                case R.id.nav_info_negocio: {
                    if (getSupportFragmentManager().findFragmentByTag("InfoNegocioEdit") == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                        ft.disallowAddToBackStack();

                        ft.replace(R.id.lay_mobiliario, new InfoNegocioEdit(),
                                "InfoNegocioEdit");

                        ft.commit();
                    }
                    break;
                }
                case R.id.nav_proveedor: {
                    if (getSupportFragmentManager().findFragmentByTag("ListProveedor") == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment requestedPage = AccessRestrictedManager.newAccesoRestringido(Main.this,
                                getSharedPreferences(
                                        "config", Context.MODE_PRIVATE
                                ).getBoolean("access_proveedor", false),
                                null, 9);
                        if (requestedPage == null) {
                            ft.disallowAddToBackStack();

                            requestedPage = new ListProveedor();

                            ft.replace(R.id.lay_mobiliario, requestedPage, "ListProveedor");

                            ft.commit();
                        } else {
                            ft.disallowAddToBackStack();
                            ft.replace(R.id.lay_mobiliario, requestedPage,
                                    "AccesoRestringido");
                            ft.commit();
                        }
                    }
                    break;
                }
                // Opens without an access check; this is also the default screen on a fresh start.
                case R.id.nav_inventario: {
                    if (getSupportFragmentManager().findFragmentByTag("Inventario") == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                        ft.disallowAddToBackStack();

                        ft.replace(R.id.lay_mobiliario, new Inventario(), "Inventario");

                        ft.commit();
                    }
                    break;
                }
                // Opens without an access check.
                case R.id.nav_vincular: {
                    if (getSupportFragmentManager().findFragmentByTag("VincularWeb") == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                        ft.disallowAddToBackStack();
                        ft.replace(R.id.lay_mobiliario, new VincularWeb(),
                                "VincularWeb");
                        ft.commit();
                    }
                    break;
                }
                case R.id.nav_backup: {
                    if (getSupportFragmentManager().findFragmentByTag("Backup") == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment requestedPage = AccessRestrictedManager.newAccesoRestringido(Main.this,
                                getSharedPreferences(
                                        "config", Context.MODE_PRIVATE
                                ).getBoolean("access_backup", false),
                                null, 15);
                        if (requestedPage == null) {
                            ft.disallowAddToBackStack();

                            // Opened from the drawer, Backup gets no "backup" argument, unlike the
                            // reminder paths, which set it to true.
                            requestedPage = new Backup();

                            ft.replace(R.id.lay_mobiliario, requestedPage, "Backup");

                            ft.commit();
                        } else {
                            ft.disallowAddToBackStack();
                            ft.replace(R.id.lay_mobiliario, requestedPage,
                                    "AccesoRestringido");
                            ft.commit();
                        }
                    }
                    break;
                }
                case R.id.nav_empleado: {
                    if (getSupportFragmentManager().findFragmentByTag("EmpleadoList") == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment requestedPage = AccessRestrictedManager.newAccesoRestringido(Main.this,
                                getSharedPreferences(
                                        "config", Context.MODE_PRIVATE
                                ).getBoolean("access_empleado", false),
                                null, 14);
                        if (requestedPage == null) {
                            ft.disallowAddToBackStack();

                            requestedPage = new EmpleadoList();

                            ft.replace(R.id.lay_mobiliario, requestedPage, "EmpleadoList");

                            ft.commit();
                        } else {
                            ft.disallowAddToBackStack();
                            ft.replace(R.id.lay_mobiliario, requestedPage,
                                    "AccesoRestringido");
                            ft.commit();
                        }
                    }
                    break;
                }
                case R.id.nav_service: {
                    if (getSupportFragmentManager().findFragmentByTag("ListServicio") == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment requestedPage = AccessRestrictedManager.newAccesoRestringido(Main.this,
                                getSharedPreferences(
                                        "config", Context.MODE_PRIVATE
                                ).getBoolean("access_servicios", false),
                                null, 6);
                        if (requestedPage == null) {
                            ft.disallowAddToBackStack();

                            requestedPage = new ListServicio();

                            ft.replace(R.id.lay_mobiliario, requestedPage, "ListServicio");

                            ft.commit();
                        } else {
                            ft.disallowAddToBackStack();
                            ft.replace(R.id.lay_mobiliario, requestedPage,
                                    "AccesoRestringido");
                            ft.commit();
                        }
                    }
                    break;
                }
                case R.id.nav_add_purchase: {
                    if (getSupportFragmentManager().findFragmentByTag("Compras") == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment requestedPage = AccessRestrictedManager
                                .newAccesoRestringido(
                                        Main.this,
                                        this.getSharedPreferences(
                                                "config",
                                                Context.MODE_PRIVATE
                                        ).getBoolean("access_add_purchase", false),
                                        null, 3);
                        if (requestedPage == null) {

                            ft.disallowAddToBackStack();

                            requestedPage = new Compras();

                            ft.replace(R.id.lay_mobiliario, requestedPage, "Compras");

                            ft.commit();
                        } else {
                            ft.disallowAddToBackStack();
                            ft.replace(R.id.lay_mobiliario, requestedPage,
                                    "AccesoRestringido");
                            ft.commit();
                        }
                    }
                    break;
                }
            }
        }
        // Logs how many fragments the manager holds after the change.
        Log.d("traza","Num:"+getSupportFragmentManager().getFragments().size());
        return true;
    }

    /**
     * setIntent makes later getIntent calls see this intent. "launch" 13 opens Agenda if it is
     * absent; "launch" 15 opens Backup with the "backup" argument, or, if a "Backup" fragment
     * already exists, calls its startBackup directly. "launch_init" 2000 and 3000 are only logged
     * here and do not change the screen.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d("traza", "onNewIntent");
        if (intent.getIntExtra("launch", -1) == 13) {

            Log.d("traza", "onNewIntent agenda");

            NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
            nav.setCheckedItem(R.id.nav_agenda);

            if(getSupportFragmentManager().findFragmentByTag("Agenda")==null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                ft.disallowAddToBackStack();

                ft.replace(R.id.lay_mobiliario, new Agenda(), "Agenda");

                ft.commit();
            }
        } else if(intent.getIntExtra("launch", -1)==15){
            NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
            nav.setCheckedItem(R.id.nav_backup);

            // The cast holds because the "Backup" tag is only ever given to Backup instances in
            // this class.
            Backup bkpF = (Backup) getSupportFragmentManager()
                    .findFragmentByTag("Backup");

            if(bkpF==null){
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                ft.disallowAddToBackStack();

                Fragment newBackup = new Backup();
                Bundle args = new Bundle();
                args.putBoolean("backup", true);
                newBackup.setArguments(args);
                ft.replace(R.id.lay_mobiliario, newBackup,
                        "Backup");

                ft.commit();
            }else {
                bkpF.startBackup();
            }
        }else if(intent.getIntExtra("launch_init", -1) == 2000){
            Log.d("traza", "onNewIntent ventas");
        }else if(intent.getIntExtra("launch_init", -1) == 3000){
            Log.d("traza", "onNewIntent compras");
        }
    }

    /**
     * Always returns true, so the superclass never handles these menu items.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_puntuar:{
                Mensaje.confirmacion(Main.this, null, R.string.puntuar_app, new ConfirmacionDialogCallback() {
                    @Override
                    public void ejecutar(boolean op) {
                        if(op==true){
                            // The flag is saved before the store opens, so the rate item
                            // disappears even if no store app can take the intent.
                            Main.this.getSharedPreferences("config",
                                    Context.MODE_PRIVATE)
                                    .edit().putBoolean("puntuacion", true)
                                    .apply();
                            Main.this.invalidateOptionsMenu();
                            // Opens the app's store page only if an app can resolve the market
                            // URI; otherwise only the flag and menu change.
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse(
                                    "market://details?id=" + Main.this.getPackageName()));

                            if (marketIntent.resolveActivity(
                                    Main.this.getPackageManager()) != null) {
                                startActivity(marketIntent);
                            }

                        }
                    }
                });
                break;
            }
            case R.id.action_contacto_nosotros:{

                // Shares the app's store link as plain text through a chooser; any exception from
                // starting it is caught and printed.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.solsavel.minegocio");
                intent.setType("text/plain");
                try {

                    startActivity(Intent.createChooser(intent, getString(R.string.a_que_app)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case R.id.action_tabla_html:{
                Intent intent = new Intent(Main.this, Details.class);
                // Details screen 22, opened with the same animations as the other Details
                // launches.
                intent.putExtra("fragment", 22);
                startActivity(intent);
                overridePendingTransition(R.anim.fragment_show_details_enter,
                        R.anim.fragment_show_details_exit);
                break;
            }
            case R.id.action_version:{
                // Uses the dialog built in onCreate.
                acercaAppModal.show();
                break;
            }
        }
        return true;
    }

    /**
     * Before pausing, every placed WidgetApp instance is told that its R.id.collection_fechas list
     * changed, using the application context, so the home-screen widget shows data edited in this
     * session.
     */
    @Override
    public final void onPause() {
        Context context = Main.this.getApplication();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.notifyAppWidgetViewDataChanged(
                appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetApp.class)),
                R.id.collection_fechas);
        super.onPause();
    }
}
