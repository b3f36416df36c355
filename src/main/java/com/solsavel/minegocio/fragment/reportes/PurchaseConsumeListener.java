/*
 * Runs once a purchase has been consumed and decides how it is granted. For order ids with the
 * given prefix, the purchase JSON is checked locally against an embedded RSA public key. If that
 * check passes, the unlock value is saved, the Reporte$3 step runs on the UI thread and the
 * purchase is registered with the server. Otherwise a loading dialog opens and the server is asked
 * to verify the order, and PurchaseRegisterListener handles its answer.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.ManagerNetwork;
import com.solsavel.minegocio.util.SystemConfig;
import com.solsavel.minegocio.util.ValidarInput;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public final class PurchaseConsumeListener implements ConsumeResponseListener {

    public final Purchase purchase;

    public final Reporte reporte;

    public PurchaseConsumeListener(Reporte reporte, Purchase purchase) {
        this.reporte = reporte;
        this.purchase = purchase;
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        Log.d("traza", "consumeAsync");

        // Both values are read once here for both server calls: a blank business name is sent as
        // "SN" and a null token as the text "null".
        String token = AppConfig.getTokenGcm(this.reporte.getActivity());
        String negocio = AppConfig.getNegocio(this.reporte.getActivity());
        boolean su = false;
        Purchase purchase = this.purchase;
        if(purchase.getOrderId().toUpperCase().startsWith("GPA.33")){
            String json = purchase.getOriginalJson();
            String signature = purchase.getSignature();
            try {
                // The key text is rebuilt by two character replacements, then Base64-decoded into
                // X.509 bytes for the RSA key factory.
                byte[] decode = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAl3Af5SiMSWioHS?dpmA+QvT7hXgSEyUTn/ipJNamkao3b&k7F?vfimsK0j&jYptwd1N0IcZGJyh+i6rmuOLhu1cl2mHp6?TmGY3F7CIyjY41Ju5O/?8?Rz&fun0mIoaTcZ5EhMFagHWodv5GjUSXi?ncivz0ogRDIkhPbJYdyjcqu/9BOI3MTo7FQWufM?l&bFfLa?vy5?lrwSXvW0&mAWC99ASXC?BBjBan?h9Er3TNQk+2&/q7P53u08L0u1W2AZbG/oQ&S&rcds1h?aKcSwwv6d6mNMogByFJHMS4IjgXZDDBC8bGhqmGgoJMX1KWUuV02NNKW59JqzEkzznVcwIDAQAB".replace("?", "e").replace("&", "x"), Base64.DEFAULT);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(decode));
                Signature s = Signature.getInstance("SHA1withRSA");
                s.initVerify(key);
                // The raw JSON is checked against the Base64 signature with SHA1withRSA; any
                // exception, such as a malformed key or signature, leaves su false, so control
                // falls through to server verification.
                s.update(json.getBytes());
                su = s.verify(Base64.decode(signature, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(su) {
                SystemConfig.saveSystemValues(this.reporte.getActivity(), "8f3e2d1cOb9a8f7e6d5c4b1adb7f90e1c2a34b589d0e1a2f");
                this.reporte.getActivity().runOnUiThread(new Reporte$3(this.reporte));
                ManagerNetwork.registerPurchase(this.reporte.getActivity(), purchase.getOrderId(),
                        ValidarInput.isBlank(negocio)?"SN":negocio, purchase.getPurchaseToken(), token==null?"null":token);
                // A passing local check returns here and skips the server verification below.
                return;
            }
        }
        // Reached when the prefix does not match or the signature check fails;
        // PurchaseRegisterListener dismisses this dialog whatever the server answers.
        this.reporte.loadingDialog.show();
        Log.d("traza",purchase.getOrderId());
        ManagerNetwork.verifyPurchase(this.reporte.getActivity(), purchase.getOrderId(),
                ValidarInput.isBlank(negocio)?"SN":negocio, token==null?"null":token, new
                        PurchaseRegisterListener(this.reporte, purchase, negocio, token));

    }
}
