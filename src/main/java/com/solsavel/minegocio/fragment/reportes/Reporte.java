/*
 * Fragment that lists report types in a grid and lets each one open only with unlimited access or
 * a stored report credit. When credits run out, Mensaje dialogs route the user to a rewarded ad or
 * an in-app purchase. The billing client is created in onCreate, connected through Reporte$1 and
 * ended in onDestroy. Purchase results come back to onPurchasesUpdated, which consumes completed
 * purchases. The shared fields billingUnavailable, productDetails and skipQuery, also used by the
 * helper classes, decide what startPurchase and queryPurchases do.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.SystemConfig;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import unnamed.MultiCallback;
import unnamed.ViewHelper;

public class Reporte extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, PurchasesUpdatedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * loadingDialog is shown by Reporte$5$1 during its ad wait; purchaseDialog is shown by
     * Reporte$2 during its retry wait.
     */
    public ProgressDialog loadingDialog;
    public ProgressDialog purchaseDialog;
    public TextView creditsText;
    public ViewGroup overlayLayout;

    /**
     * Created in onCreate and ended in onDestroy; Reporte$1 and startPurchase use it directly.
     */
    public BillingClient billingClient;
    /**
     * Set true by Reporte$1 when setup fails or the service disconnects; startPurchase then shows
     * a message instead of a billing flow.
     */
    public boolean billingUnavailable = false;

    /**
     * Normally true; startPurchase sets it false right after launching a flow, and the next
     * queryPurchases call skips once and sets it back to true.
     */
    public boolean skipQuery = true;
    /**
     * Null until the product details query fills it in; startPurchase needs it non-null to build
     * the flow parameters.
     */
    public ProductDetails productDetails = null;

    /**
     * Enabling pending one-time purchases lets unpaid purchases arrive as PENDING in
     * onPurchasesUpdated, where they get a message instead of being consumed.
     */
    public final void initBillingClient() {
        billingClient = BillingClient.newBuilder(getActivity())
                .setListener(this)
                .enablePendingPurchases( PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();

        // The connection is asynchronous, so the billing state is not ready when this returns;
        // Reporte$1 receives the outcome.
        billingClient.startConnection(new Reporte$1(this));
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Only the chart checkbox uses this listener; its state is stored under grafica_reporte in
        // the config preferences, and apply() writes it in the background.
        if (v.getId() == 2131296631) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
            editor.putBoolean("grafica_reporte", isChecked);
            editor.apply();
        }
    }

    /**
     * DatePicker and GregorianCalendar both count months from zero, so month 0 passes straight
     * through as January.
     */
    public static GregorianCalendar pickerToCalendar(DatePicker picker) {
        return new GregorianCalendar(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
    }

    /**
     * Called from onResume and by Reporte$1 after a successful connection.
     */
    public final void queryPurchases() {

        // A purchase flow was just launched: skip this one query
        if (!skipQuery){
            skipQuery = true;
            return;
        }

        Log.d("traza", "queryPurchases");
        // Asks for owned one-time (INAPP) purchases; the result arrives asynchronously in the
        // MultiCallback built with this fragment.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new MultiCallback(13, this)
        );
    }

    /**
     * Consuming a completed purchase lets the same one-time product be bought again; the outcome
     * goes to PurchaseConsumeListener along with the purchase.
     */
    public final void consumePurchase(Purchase purchase){

        SharedPreferences preferences = getActivity().getSharedPreferences("lib_arm64_v8a_runtime_cpu_log", Context.MODE_PRIVATE);
        // When this stored boolean is true, the method returns without consuming.
        if (preferences.getBoolean("arm64v8_v7_on", false)) {
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        billingClient.consumeAsync(consumeParams, new PurchaseConsumeListener(this, purchase));

    }

    /**
     * Each call adds three credits; for example, with 2 stored the new count is 5, which is saved
     * and then shown under the label.
     */
    public final void addReportCredits() {
        int credits = SystemConfig.getReportCount(getActivity()) + 3;
        SystemConfig.saveReportCount(getActivity(), credits);
        String creditsTxt = ViewHelper.concat3(getString(2131886938), "\n", String.valueOf(credits));
        creditsText.setText(creditsTxt);
        Toast.makeText(getActivity(), 2131887099, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs once per fragment instance, so the billing client is not rebuilt each time
        // the view is recreated.
        initBillingClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(2131493004, container, false);

        // The horizontal style starting at 0 lets Reporte$5$1 show stepped progress; it can't be
        // cancelled, so the wait can't be dismissed.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getString(2131886270));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadingDialog.setProgress(0);

        purchaseDialog = new ProgressDialog(getActivity());
        purchaseDialog.setCancelable(false);
        purchaseDialog.setCanceledOnTouchOutside(false);
        purchaseDialog.setMessage(getString(2131886731));

        creditsText = view.findViewById(2131297429);
        // The credit text is the label, a newline, and then the stored count.
        String creditsTxt = ViewHelper.concat3(getString(2131886938), "\n", String.valueOf(SystemConfig.getReportCount(getActivity())));
        creditsText.setText(creditsTxt);

        GridView gridView = view.findViewById(2131296890);

        AdapterMenuReportes adapterMenu = new AdapterMenuReportes();

        // Each entry pairs a title string, a background drawable and a fragment id that
        // onItemClick passes to Details; the grid shows them in this order.
        ArrayList<ItemReporteMenu> items = new ArrayList<>();
        adapterMenu.items = items;
        items.add(new ItemReporteMenu(2131886209, 2131230880, 50));
        items.add(new ItemReporteMenu(2131886230, 2131230880, 51));

        items.add(new ItemReporteMenu(2131886231, 2131230885, 52));
        items.add(new ItemReporteMenu(2131886206, 2131230885, 53));
        items.add(new ItemReporteMenu(2131886211, 2131230885, 54));
        items.add(new ItemReporteMenu(2131886212, 2131230885, 55));

        items.add(new ItemReporteMenu(2131886217, 2131230881, 68));
        items.add(new ItemReporteMenu(2131886218, 2131230881, 69));
        items.add(new ItemReporteMenu(2131886210, 2131230881, 56));
        items.add(new ItemReporteMenu(2131886215, 2131230881, 67));
        items.add(new ItemReporteMenu(2131886225, 2131230881, 58));
        items.add(new ItemReporteMenu(2131886226, 2131230881, 59));
        items.add(new ItemReporteMenu(2131886221, 2131230881, 72));
        items.add(new ItemReporteMenu(2131886227, 2131230881, 61));
        items.add(new ItemReporteMenu(2131886219, 2131230881, 70));
        items.add(new ItemReporteMenu(2131886220, 2131230881, 71));
        items.add(new ItemReporteMenu(2131886223, 2131230881, 74));
        items.add(new ItemReporteMenu(2131886224, 2131230881, 75));

        items.add(new ItemReporteMenu(2131886216, 2131230883, 57));
        items.add(new ItemReporteMenu(2131886229, 2131230883, 60));
        items.add(new ItemReporteMenu(2131886228, 2131230883, 62));
        items.add(new ItemReporteMenu(2131886214, 2131230883, 66));

        items.add(new ItemReporteMenu(2131886207, 2131230876, 63));
        items.add(new ItemReporteMenu(2131886213, 2131230876, 65));
        items.add(new ItemReporteMenu(2131886208, 2131230876, 64));
        items.add(new ItemReporteMenu(2131886222, 2131230876, 73));

        // Ejecutar adaptador
        gridView.setAdapter(adapterMenu);

        gridView.setOnItemClickListener(this);

        // The overlay stays visible unless unlimited access is set; Reporte$3 also hides it.
        overlayLayout = view.findViewById(2131296759);

        Button btnInfo = view.findViewById(2131296495);
        btnInfo.setOnClickListener(this);

        ActionBar actionBar = ((Main) getActivity()).getSupportActionBar();
        if (actionBar != null){
            actionBar.setTitle(2131887087);
        }

        // With unlimited access the overlay is hidden; otherwise a rewarded ad load starts early
        // if Main has none, so one may be ready when credits run out.
        if (SystemConfig.isUnlimitedAccess(getActivity())) {
            overlayLayout.setVisibility(View.GONE);
        } else {
            if (getActivity() instanceof Main){
                if (((Main) getActivity()).rewardedAd == null){
                    ((Main)getActivity()).loadRewardedAd();
                }
            }
        }

        CheckBox chbMostrarGrafica = view.findViewById(2131296631);
        // Restores the saved chart setting before the listener is attached.
        chbMostrarGrafica.setChecked(AppConfig.getGraficaReporte(getActivity()));
        chbMostrarGrafica.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemReporteMenu item = (ItemReporteMenu)parent.getAdapter().getItem(position);

        // Unlimited access opens the report directly and spends no credit.
        if (SystemConfig.isUnlimitedAccess(getActivity())) {
            Intent panel = new Intent(getActivity(), Details.class);

            panel.putExtra("fragment", item.fragmentId);
            panel.putExtra("titulo", item.titleRes);

            startActivity(panel);
            getActivity().overridePendingTransition(2130771996, 2130772018);

        } else {

            // One credit is spent before opening; for example, a count of 1 becomes 0, and the
            // next click goes to the no-credits message.
            if (SystemConfig.getReportCount(getActivity()) > 0){

                int credits = SystemConfig.getReportCount(getActivity()) - 1;
                if (credits >= 0){
                    SystemConfig.saveReportCount(getActivity(), credits);
                    String creditsTxt = ViewHelper.concat3(getString(2131886938), "\n", String.valueOf(credits));
                    creditsText.setText(creditsTxt);
                }

                Intent panel = new Intent(getActivity(), Details.class);

                panel.putExtra("fragment", item.fragmentId);
                panel.putExtra("titulo", item.titleRes);

                startActivity(panel);
                getActivity().overridePendingTransition(2130771996, 2130772018);

            } else{
                // With no credits left, the no-credits message is shown, and its callback
                // Reporte$4 opens the options dialog.
                Mensaje.showNoCredits(getActivity(), new Reporte$4(this));
            }

        }
    }

    @Override
    public void onClick(View view) {
        // The info button opens the same options dialog and handler as the no-credits path.
        if (view.getId() == 2131296495){
            Mensaje.showReportOptions(getActivity(), new Reporte$5(this));
        }
    }

    /**
     * Used by Reporte$2, Reporte$5 and this fragment. If billing is unavailable, it shows a
     * message with ReporteTaskLauncher mode 0. If product details haven't arrived, it shows a
     * message with mode 1. Otherwise it launches the billing flow for the single product.
     */
    public static void startPurchase(Reporte screenReporte) {
        Integer messageRes = 2131886492;
        if (screenReporte.billingUnavailable){
            Mensaje.showMessage(screenReporte.getActivity(), null, messageRes, new ReporteTaskLauncher(screenReporte, 0));
        } else if (screenReporte.productDetails == null) {
            Mensaje.showMessage(screenReporte.getActivity(), null, messageRes, new ReporteTaskLauncher(screenReporte, 1));
        } else {

            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>(1);

            productDetailsParamsList.add( BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(screenReporte.productDetails)
                    .build()
            );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow
            screenReporte.billingClient.launchBillingFlow(screenReporte.getActivity(), billingFlowParams);
            // The billing screen covers the activity, so onResume fires when it closes; that one
            // purchase query is skipped.
            screenReporte.skipQuery = false;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Purchases are rechecked each time the fragment returns to the foreground, except once
        // after a flow launch.
        queryPurchases();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // endConnection releases the billing service connection so it does not outlive the
        // fragment.
        if (billingClient != null){
            billingClient.endConnection();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d("traza", "onPurchasesUpdated");

        // Only an OK code with a non-null list is handled here. Each PURCHASED item is consumed,
        // and each PENDING item gets a message and is left alone.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    consumePurchase(purchase);
                }else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
                    Mensaje.showMessage(getActivity(), null, 2131886330, null);
                }
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

            Log.d("traza", "cacel compra");

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {

            Log.d("traza", "error compra -> tarjeta invalida");

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            // The product is still owned because an earlier purchase has not been consumed yet, so
            // the user is shown a message.
            Log.d("traza", "pendiente compra");
            Mensaje.showMessage(getActivity(), null, 2131886701, null);

        } else {
            // Handle any other error response codes.
            Log.d("traza", "error respuesta:" + billingResult.getResponseCode());
            // The numeric code is appended after the ":  er." text so the user can report it.
            Mensaje.showTextMessage(getActivity(), getString(2131886504) + ":  er." + billingResult.getResponseCode(), null);
        }
    }

    /**
     * Holds the resources for one grid cell and the fragment id sent to Details.
     */
    public class ItemReporteMenu{
        public final int titleRes;
        public final int backgroundRes;
        public final int fragmentId;
        public ItemReporteMenu(int titleRes, int background, int fragmentId){
            this.titleRes = titleRes;
            this.backgroundRes = background;
            this.fragmentId = fragmentId;
        }
    }

    public class AdapterMenuReportes extends BaseAdapter {

        /**
         * A raw list; getView casts every element to ItemReporteMenu, so only that type may be
         * added.
         */
        public ArrayList items;

        @Override
        public int getCount() {
            // A null list yields zero cells, so the grid shows nothing until items is set.
            return items != null? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Assumes items is set and the position is in range.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled cell is reused as is; the inflated layout's root must be a TextView
                // for the cast below.
                convertView = ViewHelper.inflateView(parent, 2131493098, parent, false);
            }

            TextView textView = (TextView)convertView;

            ItemReporteMenu item = (ItemReporteMenu)items.get(position);

            textView.setText(item.titleRes);
            textView.setBackgroundResource(item.backgroundRes);
            // Every cell gets the same top drawable; only the title and background change per
            // item.
            textView.setCompoundDrawablesWithIntrinsicBounds( 0, 2131230961, 0, 0);

            return convertView;
        }
    }

}
