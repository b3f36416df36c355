/*
 * Acts as a single host activity for many unrelated screens, chosen by the integer intent extra
 * "fragment". On first creation, onCreate adds the matching fragment to R.id.frame_layout and
 * copies the needed intent extras into that fragment's arguments. For some choices it first asks
 * AccessRestrictedManager for a gate fragment and shows that instead when one is returned. The
 * same integer then sets the toolbar title, whether the orientation lock is lifted, and whether
 * onPause tells the home-screen widget to reload. Ads are requested at the end of onCreate unless
 * SystemConfig reports unlimited access, and are released in onDestroy.
 */
package com.solsavel.minegocio;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.solsavel.minegocio.fragment.agenda.Notificaciones;
import com.solsavel.minegocio.fragment.cliente.DetalleCliente;
import com.solsavel.minegocio.fragment.configuracion.AccesoInventario;
import com.solsavel.minegocio.fragment.configuracion.AccesoRestringido;
import com.solsavel.minegocio.fragment.configuracion.InfoNegocio;
import com.solsavel.minegocio.fragment.cotizacion.AddCotizacion;
import com.solsavel.minegocio.fragment.cotizacion.ListCotizacion;
import com.solsavel.minegocio.fragment.cotizacion.OrdenCompraAdd;
import com.solsavel.minegocio.fragment.cotizacion.OrdenCompraList;
import com.solsavel.minegocio.fragment.cuenta_nominal.AddIngresoEgreso;
import com.solsavel.minegocio.fragment.empleado.EmpleadoDetalle;
import com.solsavel.minegocio.fragment.inventario.CrearProducto;
import com.solsavel.minegocio.fragment.inventario.DetalleProducto;
import com.solsavel.minegocio.fragment.inventario.HistorialCompras;
import com.solsavel.minegocio.fragment.inventario.MermaAdd;
import com.solsavel.minegocio.fragment.inventario.MermaDetail;
import com.solsavel.minegocio.fragment.inventario.MermaList;
import com.solsavel.minegocio.fragment.inventario.ProductosReserva;
import com.solsavel.minegocio.fragment.proveedor.DetailProveedor;
import com.solsavel.minegocio.fragment.reportes.ReporteABC;
import com.solsavel.minegocio.fragment.reportes.ReporteABCGrafico;
import com.solsavel.minegocio.fragment.reportes.ReporteCategoria;
import com.solsavel.minegocio.fragment.reportes.ReporteCliente;
import com.solsavel.minegocio.fragment.reportes.ReporteCompraDetalle;
import com.solsavel.minegocio.fragment.reportes.ReporteCompraPorPagar;
import com.solsavel.minegocio.fragment.reportes.ReporteCompras;
import com.solsavel.minegocio.fragment.reportes.ReporteCotizacion;
import com.solsavel.minegocio.fragment.reportes.ReporteDeHoy;
import com.solsavel.minegocio.fragment.reportes.ReporteDetalleProducto;
import com.solsavel.minegocio.fragment.reportes.ReporteDetalleProductoGrafico;
import com.solsavel.minegocio.fragment.reportes.ReporteEgresoExtraPorPagar;
import com.solsavel.minegocio.fragment.reportes.ReporteEmpleado;
import com.solsavel.minegocio.fragment.reportes.ReporteEtiqueta;
import com.solsavel.minegocio.fragment.reportes.ReporteFormaPago;
import com.solsavel.minegocio.fragment.reportes.ReporteGeneralVentas;
import com.solsavel.minegocio.fragment.reportes.ReporteGeneralVentasGrafico;
import com.solsavel.minegocio.fragment.reportes.ReporteInEgExtraDetalle;
import com.solsavel.minegocio.fragment.reportes.ReporteIngresoExtraPorCobrar;
import com.solsavel.minegocio.fragment.reportes.ReporteIngresosGastosExtras;
import com.solsavel.minegocio.fragment.reportes.ReporteInventario;
import com.solsavel.minegocio.fragment.reportes.ReporteMerma;
import com.solsavel.minegocio.fragment.reportes.ReporteOrdenCompra;
import com.solsavel.minegocio.fragment.reportes.ReportePorCobrar;
import com.solsavel.minegocio.fragment.reportes.ReportePorCobrarDetalle;
import com.solsavel.minegocio.fragment.reportes.ReportePorDia;
import com.solsavel.minegocio.fragment.reportes.ReportePorDiaGrafico;
import com.solsavel.minegocio.fragment.reportes.ReporteProductosPorDia;
import com.solsavel.minegocio.fragment.reportes.ReporteProveedor;
import com.solsavel.minegocio.fragment.reportes.ReporteServicios;
import com.solsavel.minegocio.fragment.reportes.ReporteTopClientes;
import com.solsavel.minegocio.fragment.reportes.ReporteTopProductos;
import com.solsavel.minegocio.fragment.reportes.ReporteTopProductosGrafico;
import com.solsavel.minegocio.fragment.reportes.ReporteTopProveedor;
import com.solsavel.minegocio.fragment.servicio.CrearServicio;
import com.solsavel.minegocio.fragment.servicio.DetalleServicio;
import com.solsavel.minegocio.fragment.tutorial.MenuTutorial;
import com.solsavel.minegocio.fragment.ventas.BuscarVenta;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.Empleado;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.modelo.Merma;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.util.AccessRestrictedManager;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.SystemConfig;
import com.solsavel.minegocio.widget.WidgetApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Details extends AppCompatActivity {
    /**
     * Holds the loaded interstitial. It is filled only by MyAdLoadCallback after a successful
     * load. It is set back to null when the ad is dismissed, when loadInterstitialAd decides not
     * to load, and in onDestroy.
     */
    public InterstitialAd interstitialAd;
    /**
     * Checked by loadInterstitialAd. Only choice 3 sets it to true, and it does so before
     * loadInterstitialAd runs at the end of onCreate. On a recreated activity the fragment switch
     * is skipped, so the flag stays false and no interstitial is requested.
     */
    public boolean showInterstitial = false;

    /**
     * Registered enabled at the end of onCreate. It reports RESULT_OK to the caller, disables
     * itself, and dispatches back again. With this callback disabled, the dispatcher falls through
     * to the default handling, which finishes the activity. Without setEnabled(false) the second
     * dispatch would land in this same callback again and recurse.
     */
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public final void handleOnBackPressed() {

            setResult(RESULT_OK);
            setEnabled(false);
            Details.this.getOnBackPressedDispatcher().onBackPressed();
            // Applied after the back dispatch so that the closing transition uses the animation
            // pair chosen in onCreate, or the pair restored from saved state.
            Details.this.overridePendingTransition(enterAnim, exitAnim);
        }
    };


    /**
     * Every choice handled in the onCreate switch sets enterAnim to 0 and exitAnim to
     * scale_down_anim. A "fragment" value with no case leaves both at 0 and adds no fragment. Both
     * values are saved in onSaveInstanceState and restored on recreation.
     */
    public int enterAnim;
    public int exitAnim;

    /**
     * Read in onPause. It is set by the second switch in onCreate, which runs whether or not there
     * is saved state. A recreated activity for the same choice therefore still refreshes the
     * widget.
     */
    public boolean refreshWidget = false;

    /**
     * Receives the result of InterstitialAd.load. It is static and reaches the activity only
     * through a WeakReference, so a load still in flight holds no strong reference to an activity
     * that has since closed.
     */
    public static class MyAdLoadCallback extends InterstitialAdLoadCallback {

        public final WeakReference<Details> activityRef;

        public MyAdLoadCallback(Details details) {
            activityRef = new WeakReference<>(details);
        }

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            Details details = activityRef.get();
            // If the activity is gone, finishing or destroyed by the time the ad arrives, the ad
            // is discarded and never stored. interstitialAd then keeps whatever value it already
            // had.
            if (details == null || details.isFinishing() || details.isDestroyed()) {
                return; // La actividad ya no está disponible
            }

            details.interstitialAd = interstitialAd;
            // The dismissal callback shares the same weak reference, so it too can outlive the
            // activity without holding it.
            interstitialAd.setFullScreenContentCallback(new MyFullScreenCallback(activityRef));
            Log.d("traza", "Ad Loaded");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // A failed load is only logged. No retry is made, and interstitialAd is left as it
            // was, which is null unless an earlier load succeeded.
            Log.d("traza", "Ad Failed to Load");
        }
    }

    /**
     * Clears Details.interstitialAd after the user closes the full-screen ad, so a shown ad is not
     * kept. No new load is started from here.
     */
    public static class MyFullScreenCallback extends FullScreenContentCallback {
        public final WeakReference<Details> activityRef;

        public MyFullScreenCallback(WeakReference<Details> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Details details = activityRef.get();
            if (details != null) {
                details.interstitialAd = null;
            }
        }
    }


    /**
     * Set asynchronously by NativeAdLoadedListener when a load from loadNativeAd finishes. Until
     * then it is null, so getNativeAd can return null right after onCreate.
     */
    public NativeAd nativeAd;


    /**
     * Does not load anything when unlimited access is reported; it only clears the field.
     * Otherwise it starts an asynchronous request. Success is delivered to NativeAdLoadedListener,
     * which writes nativeAd, and failure goes to NativeAdErrorListener, which only logs it.
     */
    public final void loadNativeAd() {
        if (SystemConfig.isUnlimitedAccess(this)) {
            Log.d("traza", "ilimitados");

            nativeAd = null;
            return;
        }

        AdLoader adLoader = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID")
                .forNativeAd(new NativeAdLoadedListener(this))
                .withAdListener(new NativeAdErrorListener())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Re-checks unlimited access on every call. If access became unlimited after an ad was loaded,
     * this destroys that ad, clears the field and returns null. Callers must handle null in both
     * that case and before loading completes.
     */
    public final NativeAd getNativeAd() {
        if (SystemConfig.isUnlimitedAccess(this)) {
            Log.d("traza", "ilimitados");
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = null;

        }
        return nativeAd;
    }

    /**
     * Skips the request, clearing the field, when access is unlimited or when the current screen
     * did not set showInterstitial. The load uses the application context, and its result reaches
     * this activity only through MyAdLoadCallback's weak reference.
     */
    public final void loadInterstitialAd() {
        if (SystemConfig.isUnlimitedAccess(this)||!showInterstitial) {
            Log.d("traza", "not intertitial");
            interstitialAd = null;
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new MyAdLoadCallback(this));
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details);


        // Locks to portrait when the portrait_only integer resource equals 1 or the
        // "orientacion_vertical" preference in "config" is true. The title switch below resets the
        // orientation to unspecified for choices 30, 32, 33 and 34, which undoes this lock for
        // those chart screens.
        if (getResources().getInteger(R.integer.portrait_only) == 1 || getSharedPreferences("config", MODE_PRIVATE).getBoolean("orientacion_vertical", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Defaults to 1, so an intent without this extra opens the add-product flow.
        int opcFragment = getIntent().getIntExtra("fragment", 1);
        // Fragments are added only on first creation. After recreation the fragment manager
        // restores the existing fragment, and adding again would stack a second copy in
        // frame_layout.
        if (savedInstanceState == null) {
            switch (opcFragment) {
                case 1:
                    // newAccesoRestringido receives a permission flag from the "config"
                    // preferences, an optional parcelable and a per-screen code; the codes used
                    // here are 2, 4, 12, 13 and 11. A null result means the real screen is added
                    // directly. Otherwise the returned gate fragment is added under the tag
                    // "AccesoRestringido" in place of the real screen.
                    AccesoRestringido newFragmentAdd = AccessRestrictedManager.newAccesoRestringido(this, getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("access_add_product", false), null, 2);
                    if (newFragmentAdd == null) {

                        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                        new CrearProducto(), "CrearProducto")
                                .commit();

                    } else {

                        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                        newFragmentAdd, "AccesoRestringido")
                                .commit();
                    }

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;
                    break;
                case 2:
                    // The gate receives the same "producto" extra that the detail screen would
                    // get.
                    AccesoRestringido detailProductFragment = AccessRestrictedManager.newAccesoRestringido(this, getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("access_change_product", false), getIntent().getParcelableExtra("producto"), 4);
                    if (detailProductFragment == null) {
                        // The product is read from the intent again and forwarded under the same
                        // key. If the extra is missing, null is stored in the arguments.
                        Producto producto = (Producto) getIntent().getParcelableExtra("producto");
                        Fragment fragment = new DetalleProducto();
                        Bundle args = new Bundle();
                        args.putParcelable("producto", producto);
                        fragment.setArguments(args);
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.frame_layout, fragment, "DetalleProducto")
                                .commit();
                    } else {
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.frame_layout, detailProductFragment, "AccesoRestringido")
                                .commit();
                    }

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                case 3:

                    AccesoRestringido newFragmentHistorial = AccessRestrictedManager.newAccesoRestringido(this, getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("access_historial_ventas", false), null, 12);
                    if (newFragmentHistorial == null) {
                        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                        new BuscarVenta(), "BuscarVenta")
                                .commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                        newFragmentHistorial, "AccesoRestringido")
                                .commit();
                    }

                    // This is the only choice that turns on the interstitial. It must be set
                    // before loadInterstitialAd runs at the end of onCreate.
                    showInterstitial = true;

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                case 4:

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new InfoNegocio(), "InfoNegocio")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;
                    break;
                case 5: {
                    // The string is forwarded unchanged and is null if the caller did not supply
                    // it.
                    String venta = getIntent().getStringExtra("venta");
                    Fragment fragment = new ReportePorCobrarDetalle();
                    Bundle args = new Bundle();
                    args.putString("venta", venta);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    fragment, "DetalleVentaCobrar")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                }
                case 6: {
                    // The parcelable is cast to CompraPedido. A parcelable of a different type
                    // under "compra" would throw ClassCastException here.
                    CompraPedido compra = (CompraPedido) getIntent().getParcelableExtra("compra");
                    Fragment fragment = new ReporteCompraDetalle();
                    Bundle args = new Bundle();
                    args.putParcelable("compra", compra);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    fragment, "ReporteCompraDetalle")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                }
                case 7:

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new MenuTutorial(), "MenuTutorial")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;
                    break;

                case 8:

                    // Chooses among three paths. If biometric access is available,
                    // AccesoInventario is added. If not, and no access password is set,
                    // AccesoInventario is added as well. Only when a password exists is an
                    // AccesoRestringido built by hand with code 1 and shown instead.
                    if (AccessRestrictedManager.isBiometricAccessAvailable(this)) {
                        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                        new AccesoInventario(), "AccesoInventario")
                                .commit();
                    } else {
                        if (AppConfig.getPasswordAccess(this) == null) {
                            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                            new AccesoInventario(), "AccesoInventario")
                                    .commit();
                        } else {
                            Fragment fragment = new AccesoRestringido();
                            Bundle args = new Bundle();
                            args.putInt("opc_acceso", 1);
                            // Stores an explicit null under "parcelable", so the key is present in
                            // the arguments but carries no object.
                            args.putParcelable("parcelable", null);
                            fragment.setArguments(args);

                            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                            fragment, "AccesoRestringido")
                                    .commit();
                        }

                    }
                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;
                    break;
                case 9:
                    AccesoRestringido newFragment = AccessRestrictedManager.newAccesoRestringido(this, getSharedPreferences("config", Context.MODE_PRIVATE)
                            .getBoolean("access_historial_compras", false), null, 13);

                    if (newFragment == null) {
                        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                        new HistorialCompras(), "HistorialCompras")
                                .commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                        newFragment, "AccesoRestringido")
                                .commit();
                    }

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                case 10: {
                    // Defaults to 1. The same extra is read again in the title switch, where 1
                    // selects the extra-income title and any other value selects the extra-expense
                    // title.
                    int tipoExtra = getIntent().getIntExtra("tipo", 1);
                    Fragment fragment = new AddIngresoEgreso();
                    Bundle args = new Bundle();
                    args.putInt("tipo", tipoExtra);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    fragment, "AddIngresoEgreso")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;


                    break;
                }

                // Choices 11 and 12 build the same fragment with the same argument. They differ
                // only in the toolbar title chosen later.
                case 11:
                case 12: {
                    InEgExtra inEgExtra = (InEgExtra) getIntent().getParcelableExtra("InEgExtra");
                    Fragment fragment = new ReporteInEgExtraDetalle();
                    Bundle args = new Bundle();
                    args.putParcelable("InEgExtra", inEgExtra);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    fragment, "ReporteInEgExtraDetalle")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                }

                // Added with no arguments, so the fragment receives no data from this intent.
                case 13:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ListCotizacion(), "ListCotizacion")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;


                    break;

                case 14:
                    // Choice 14 adds AddCotizacion without arguments, while choice 19 reuses the
                    // same fragment with a "cotizacion" id.
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new AddCotizacion(), "AddCotizacion")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;
                    break;


                case 15:

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ProductosReserva(), "ProductosReserva")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;


                case 17: {
                    Cliente cliente = (Cliente) getIntent().getParcelableExtra("cliente");
                    Fragment fragment = new DetalleCliente();
                    Bundle args = new Bundle();
                    args.putParcelable("cliente", cliente);
                    fragment.setArguments(args);


                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.frame_layout, fragment, "DetalleCliente")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                }

                case 18: {
                    Proveedor proveedor = (Proveedor) getIntent().getParcelableExtra("proveedor");
                    Fragment fragment = new DetailProveedor();
                    Bundle args = new Bundle();
                    args.putParcelable("proveedor", proveedor);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.frame_layout,
                                    fragment, "DetailProveedor")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                }

                case 19: {
                    // Defaults to 0 when the caller omits the id.
                    long cotizacion = getIntent().getLongExtra("cotizacion", 0);
                    Fragment fragment = new AddCotizacion();
                    Bundle args = new Bundle();
                    args.putLong("cotizacion", cotizacion);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    fragment, "AddCotizacion")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                }


                case 20:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new CrearServicio(), "CrearServicio")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                case 21: {
                    Servicio servicio = (Servicio) getIntent().getParcelableExtra("servicio");
                    Fragment fragment = new DetalleServicio();
                    Bundle args = new Bundle();
                    args.putParcelable("servicio", servicio);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.frame_layout,
                                    fragment, "DetalleServicio")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                }
                case 22:
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.frame_layout,
                                    new Notificaciones(), "Notificaciones")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 23:
                    AccesoRestringido fragmentTop = AccessRestrictedManager.newAccesoRestringido(this, getSharedPreferences("config", Context.MODE_PRIVATE)
                            .getBoolean("access_merma", false), null, 11);

                    if (fragmentTop == null) {
                        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                        new MermaList(), "MermaList")
                                .commit();
                    } else {

                        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                        fragmentTop, "AccesoRestringido")
                                .commit();
                    }

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;


                case 24:

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new MermaAdd(), "MermaAdd")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 25: {
                    Merma merma = (Merma) getIntent().getParcelableExtra("merma");
                    Fragment fragment = new MermaDetail();
                    Bundle args = new Bundle();
                    args.putParcelable("merma", merma);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    fragment, "MermaDetail")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                }



                case 26:
                    // The list screen is added with no arguments.
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new OrdenCompraList(), "OrdenCompraList")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 27: {
                    // Defaults to 0 when the caller omits the id.
                    long ordenCompra = getIntent().getLongExtra("orden_compra", 0);
                    Fragment fragment = new OrdenCompraAdd();
                    Bundle args = new Bundle();
                    args.putLong("orden_compra", ordenCompra);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    fragment, "OrdenCompraAdd")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                }

                case 28: {
                    // The employee parcelable is forwarded under the same key and is null if the
                    // extra is absent.
                    Empleado empleado = (Empleado) getIntent().getParcelableExtra("empleado");
                    Fragment fragment = new EmpleadoDetalle();
                    Bundle args = new Bundle();
                    args.putParcelable("empleado", empleado);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    fragment, "EmpleadoDetalle")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                }

                case 30: {
                    // Both date strings are forwarded unparsed. Either is null if missing.
                    String fechaInicial = getIntent().getStringExtra("fecha_inicial");
                    String fechaFinal = getIntent().getStringExtra("fecha_final");
                    Fragment fragment = new ReporteGeneralVentasGrafico();
                    Bundle args = new Bundle();
                    args.putString("fecha_inicial", fechaInicial);
                    args.putString("fecha_final", fechaFinal);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    fragment, "ReporteGeneralVentasGrafico")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                }

                case 31: {
                    // The four JSON strings are passed through as plain strings. Parsing, if any,
                    // happens in the fragment, and any of them may be null.
                    String jsonVentas = getIntent().getStringExtra("json_ventas");
                    String jsonCompras = getIntent().getStringExtra("json_compras");
                    String jsonIngresos = getIntent().getStringExtra("json_ingresos");
                    String jsonGastos = getIntent().getStringExtra("json_gastos");
                    Fragment fragment = new ReportePorDiaGrafico();
                    Bundle args = new Bundle();
                    args.putString("json_ventas", jsonVentas);
                    args.putString("json_compras", jsonCompras);
                    args.putString("json_ingresos", jsonIngresos);
                    args.putString("json_gastos", jsonGastos);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    fragment, "ReportePorDiaGrafico")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                }
                case 32: {
                    // getParcelableArrayListExtra returns null when the extra is missing. That
                    // null is then stored in the arguments unchanged.
                    ArrayList<Parcelable> items = getIntent().getParcelableArrayListExtra("items");
                    // The same literal key is used to read the intent and to write the arguments,
                    // so it must stay identical to the key used by the sender and by the fragment.
                    boolean isGanancia = getIntent().getBooleanExtra("is_ganacia", false);
                    Fragment fragment = new ReporteTopProductosGrafico();
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("items", items);
                    args.putBoolean("is_ganacia", isGanancia);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    fragment, "ReporteTopProductosGrafico")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                }
                case 33: {
                    // Carries the product together with the date range into the chart fragment,
                    // each under the same key it had in the intent.
                    Producto producto = (Producto) getIntent().getParcelableExtra("producto");
                    String fechaInicial = getIntent().getStringExtra("fecha_inicial");
                    String fechaFinal = getIntent().getStringExtra("fecha_final");
                    Fragment fragment = new ReporteDetalleProductoGrafico();
                    Bundle args = new Bundle();
                    args.putString("fecha_inicial", fechaInicial);
                    args.putString("fecha_final", fechaFinal);
                    args.putParcelable("producto", producto);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    fragment, "ReporteDetalleProductoGrafico")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;


                    break;
                }
                case 34: {
                    // Same pattern as choice 32 but without the boolean flag.
                    ArrayList<Parcelable> items = getIntent().getParcelableArrayListExtra("items");
                    Fragment fragment = new ReporteABCGrafico();
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("items", items);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    fragment, "ReporteABCGrafico")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                }


                // Choices 50 to 75 add report fragments with no arguments. Their titles come from
                // the "titulo" extra in the title switch.
                case 50:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteDeHoy(), "ReporteDeHoy")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                case 51:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteGeneralVentas(), "ReporteGeneralVentas")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                case 52:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReportePorCobrar(), "ReportePorCobrar")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                case 53:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteCompraPorPagar(), "ReporteCompraPorPagar")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                case 54:

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteIngresoExtraPorCobrar(), "ReporteIngresoExtraPorCobrar")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 55:

                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteEgresoExtraPorPagar(), "ReporteEgresoExtraPorPagar")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                case 56:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteProductosPorDia(), "ReporteProductosPorDia")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                case 57:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReportePorDia(), "ReportePorDia")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;
                case 58:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteTopProductos(), "ReporteTopProductos")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 59:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteDetalleProducto(), "ReporteDetalleProducto")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 60:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteABC(), "ReporteABC")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 61:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteInventario(), "ReporteInventario")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 62:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteCompras(), "ReporteCompras")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 63:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteCliente(), "ReporteCliente")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 64:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteProveedor(), "ReporteProveedor")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 65:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteTopClientes(), "ReporteTopClientes")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 66:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteIngresosGastosExtras(), "ReporteIngresosGastosExtras")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 67:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteServicios(), "ReporteServicios")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;


                case 68:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteFormaPago(), "ReporteFormaPago")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;


                case 69:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteMerma(), "ReporteMerma")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 70:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteEtiqueta(), "ReporteEtiqueta")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 71:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteEmpleado(), "ReporteEmpleado")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 72:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteCategoria(), "ReporteCategoria")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 73:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteTopProveedor(), "ReporteTopProveedor")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;

                case 74:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteCotizacion(), "ReporteCotizacion")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;


                case 75:
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,
                                    new ReporteOrdenCompra(), "ReporteOrdenCompra")
                            .commit();

                    enterAnim = 0;
                    exitAnim = R.anim.scale_down_anim;

                    break;


            }
        } else {
            // Restores the animation pair saved by onSaveInstanceState. It is needed because the
            // fragment switch, which normally sets them, is skipped on recreation.
            enterAnim = savedInstanceState.getInt("animStart");
            exitAnim = savedInstanceState.getInt("animEnd");
        }

        // The layout may lack a toolbar, so the toolbar is configured only when it is found.
        // Tapping it hides the soft keyboard, and its back icon is decoded from the ic_back
        // drawable.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setOnClickListener(new HideKeyboardClickListener(this));
            toolbar.setNavigationIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_back)));
        }
        // The toolbar, possibly null, becomes the support action bar. getSupportActionBar can then
        // be null, which is why the title is set only after a null check.
        getDelegate().setSupportActionBar(toolbar);


        // Stays empty for any choice the title switch does not handle.
        String title = "";


        ActionBar actionBar = getSupportActionBar();

        // Runs on every creation, including recreation, so the title and orientation overrides are
        // always applied.
        switch (opcFragment) {
            case 1:
                title = getString(R.string.add_product);
                break;
            case 2:
                title = getString(R.string.modify_product);
                break;
            case 3:

                title = getString(R.string.venta_hints);

                break;
            case 4:

                title = getString(R.string.manage_your_business_info);

                break;

            case 5:

                title = getString(R.string.detalle_de_por_cobrar);

                break;

            case 6:

                title = getString(R.string.compra_view);

                break;

            case 7:

                title = getString(R.string.tutorial);

                break;
            case 8:

                title = getString(R.string.inventario);

                break;
            case 9:
                title = getString(R.string.menu_item_historial_compras);
                break;
            case 10:

                // Reads the same "tipo" extra as the fragment switch with the same default. For
                // example, tipo 2 gives add_data formatted with egreso_extra.
                int tipo = getIntent().getIntExtra("tipo", 1);

                if (tipo == 1)

                    title = String.format(getString(R.string.add_data), getString(R.string.ingreso_extra));
                else
                    title = String.format(getString(R.string.add_data), getString(R.string.egreso_extra));

                break;

            case 11:

                title = getString(R.string.titulo_ingreso_por_cobrar);

                break;

            case 12:

                title = getString(R.string.titulo_egreso_por_pagar);

                break;


            case 13:
                title = getString(R.string.cotizacion);

                break;

            case 14:

                title = getString(R.string.add_cotizacion);

                break;

            case 15:
                title = getString(R.string.menu_item_productos_en_reserva);

                break;


            case 17:
                title = getString(R.string.details);

                break;
            case 18:
                title = getString(R.string.detail);

                break;

            case 19:
                title = getString(R.string.modify_cotizacion);

                break;

            case 20:
                title = getString(R.string.crear_servicio);

                break;

            case 21:
                title = getString(R.string.detalle_servicio);
                break;

            case 22:
                title = getString(R.string.reordenar_notificaciones);
                break;

            case 23:
                title = getString(R.string.merma);
                break;

            case 24:
                title = getString(R.string.add_merma);
                break;
            case 25:
                title = getString(R.string.detalle_merma);
                break;


            case 26:
            case 27:
                title = getString(R.string.add_orden_compra);
                break;

            case 28:
                title = getString(R.string.menu_item_empleados);
                break;

            case 30:
                title = getString(R.string.grafica_ventas);

                // Issued after the portrait check in onCreate, so this chart screen can rotate
                // even when configuration asks for portrait only.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                break;

            case 31:
                title = getString(R.string.grafica_por_dia);
                break;

            case 32:
                title = getString(R.string.top_productos_chart);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                break;
            case 33:
                title = getString(R.string.reporte_titulo);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                break;
            case 34:
                title = getString(R.string.reporte_titulo);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                break;

            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
                // The "titulo" extra must be a string resource id, with reporte_titulo as the
                // default. An id that is not a string resource makes getString throw
                // Resources.NotFoundException.
                title = getString(getIntent().getIntExtra("titulo", R.string.reporte_titulo));
                break;

            default:

                break;

        }


        if (actionBar != null) {
            actionBar.setTitle(title);

        }

        // Only the listed choices mark the widget for refresh. Every other value leaves
        // refreshWidget false, so onPause does nothing for it.
        switch (opcFragment) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 14:
            case 19:
            case 22:
            case 26:
            case 27:

                refreshWidget = true;
                break;


            case 10:
            case 11:
            case 12:

                refreshWidget = true;
                break;

        }


        // Ads are requested only after the fragment switch, because loadInterstitialAd depends on
        // showInterstitial having already been set there.
        loadNativeAd();
        loadInterstitialAd();


        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

    }


    /**
     * Destroys the native ad to release it. It also detaches the interstitial's full-screen
     * callback and drops the reference before the superclass teardown.
     */
    @Override
    public final void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
        super.onDestroy();
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            // The toolbar home button ends the screen the same way back does: it reports RESULT_OK
            // and applies the exit animation. It calls finish() directly instead of going through
            // the back dispatcher.
            case android.R.id.home:
                setResult(RESULT_OK);

                finish();

                // Called right after finish() so that the closing transition uses the stored pair.
                overridePendingTransition(enterAnim, exitAnim);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Keys "animStart" and "animEnd" must match the ones read in onCreate's restore branch.
        outState.putInt("animStart", enterAnim);
        outState.putInt("animEnd", exitAnim);

        super.onSaveInstanceState(outState);
    }


    @Override
    public final void onPause() {
        // Runs on every pause, including when another screen covers this one, not only on exit. It
        // notifies all placed WidgetApp instances that the data behind R.id.collection_fechas
        // changed, so they reload it.
        if (refreshWidget) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), WidgetApp.class)), R.id.collection_fechas);

        }
        super.onPause();
    }


}
