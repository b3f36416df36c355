/*
 * Handles every button in a quotation's detail dialog, telling them apart by view id. It keeps the
 * quotation, the fragment, the dialog and the client found when the dialog was built. The client
 * is null when the quotation has no client folio or none was found, and the call, mail and
 * WhatsApp actions then do nothing. The share and charge buttons first ask for confirmation and
 * act through FinishWithFolioCallback or SaveQuotationCallback. Editing reopens Details under
 * request code 10, so its result flows back into ListCotizacion.onActivityResult.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Cotizacion;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.IntentComun;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

class QuotationActionListener implements View.OnClickListener {
    public final Cotizacion quotation;
    public final ListCotizacion fragment;
    public final AlertDialog dialog;
    public final Cliente client;

    public QuotationActionListener(ListCotizacion fragment, Cotizacion cotizacion, AlertDialog dialog, Cliente client) {
        this.fragment = fragment;
        this.quotation = cotizacion;
        this.dialog = dialog;
        this.client = client;
    }

    @Override
    public void onClick(View view) {
        // Kept separately because the PDF branch looks the client up again by this folio instead
        // of using client.
        int cliFolio = quotation.idCliente;
        switch (view.getId()) {
            case R.id.dialog_cotizacion_btn_call_phone:
                if (client != null) {
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + client.getTelefono()));
                        fragment.startActivity(intent);
                     } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.dialog_cotizacion_btn_pdf:
                try {
                    ReportePDF pdf = new ReportePDF(fragment.getActivity());
                    int saleFormat = AppConfig.getFormatoPdfVentas(fragment.getActivity());
                    // Format 2 builds the PDF with createQuotePdf, and any other value uses
                    // createQuotationPdf; both branches share it the same way.
                    if(saleFormat==2){
                        // When no client is found, the share dialog gets an empty email and phone.
                        Cliente clienteRegistro = Cliente.findByFolio(fragment.getActivity(), cliFolio);
                        pdf.showShareDialog(
                                pdf.createQuotePdf(quotation),
                                fragment.getString(R.string.letrero_remision),
                                clienteRegistro == null ? "" : clienteRegistro.getCorreo(),
                                clienteRegistro == null ? "" : clienteRegistro.getTelefono(),
                                quotation.toShareText(fragment.getActivity())
                        );
                    }
                    else {
                        Cliente clienteRegistro = Cliente.findByFolio(fragment.getActivity(), cliFolio);
                        pdf.showShareDialog(
                                pdf.createQuotationPdf(quotation),
                                fragment.getString(R.string.letrero_remision),
                                clienteRegistro == null ? "" : clienteRegistro.getCorreo(),
                                clienteRegistro == null ? "" : clienteRegistro.getTelefono(),
                                quotation.toShareText(fragment.getActivity())
                        );
                    }
                } catch (Exception e) {
                    Log.d("traza", "error pdf");
                    e.printStackTrace();
                    Mensaje.showTextMessage(fragment.getActivity(), fragment.getString(R.string.msj_error_createpdf), null);
                }
                break;
            case R.id.dialog_cotizacion_btn_share:
                // The callback runs only if the user confirms; it closes the activity and hands
                // back the folio.
                Mensaje.showConfirm(fragment.getActivity(), null, R.string.error_marcar_cotizacion_como_usado, new FinishWithFolioCallback(this));
                break;
            case R.id.dialog_cotizacion_btn_cobrar:
                // On confirmation, SaveQuotationCallback deletes this quotation and reloads the
                // list.
                Mensaje.showConfirm(fragment.getActivity(), null, R.string.msj_confirm_edit_cotizacion, new SaveQuotationCallback(this));
                break;
            case R.id.dialog_cotizacion_btn_cancel:
                dialog.dismiss();
                break;
            case R.id.dialog_cotizacion_btn_edit:
                dialog.dismiss();
                Intent editIntent = new Intent(fragment.getActivity(), Details.class);
                editIntent.putExtra("fragment", 19);
                editIntent.putExtra("cotizacion", quotation.folio);
                // Cleared so that a view recreated while the editor is open skips its reload;
                // onActivityResult sets it again and reloads.
                fragment.refreshPending = false;
                fragment.startActivityForResult(editIntent, 10, null);
                fragment.getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.no_cambio);
                break;
            case R.id.dialog_cotizacion_btn_mail:
                if (client != null) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setType("text/plain");
                    // Subject and body are empty, since Uri.encode of an empty string adds
                    // nothing, so only the recipient is filled in.
                    emailIntent.setData(Uri.parse("mailto:" + client.getCorreo() + "?subject=" + Uri.encode("") + "&body=" + Uri.encode("")));
                    fragment.startActivity(Intent.createChooser(emailIntent, "Send Email"));
                }
                break;
            case R.id.dialog_cotizacion_btn_whatsapp:
                if (client != null) {
                    IntentComun.openWhatsApp(fragment.getActivity(), client.getTelefono());
                }
                break;
            case R.id.dialog_cotizacion_btn_whatsapp_business:
                if (client != null) {
                    IntentComun.openWhatsAppBusiness(fragment.getActivity(), client.getTelefono());
                }
                break;
        }
    }
}
