/*
 * Full-screen editor for the products of a paid Venta. showVenta adds one
 * ViewItemProductoVentaSimple row per product and shows the original total. Rows report edits
 * through onChange, which recomputes the total, and removals through onDelete, which keeps at
 * least one row. The confirm button's tag records whether anything changed. Confirming with
 * changes collects every row's edit and reports the new total through updateListener, while
 * closing or cancelling reports null for both values.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.modelo.VentaProductoEdit;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.view.ViewItemProductoVentaSimple;

import java.util.ArrayList;
import java.util.List;

public class VentaPagadaEditarModal extends AlertDialog implements ViewItemProductoVentaSimple.OnChangeItemListener, View.OnClickListener, DialogInterface.OnCancelListener {

    public TextView totalText;
    public FormatoDecimal formatter;
    public ViewGroup itemsContainer;
    public ImageButton confirmButton;
    public VentaPagadaEditarModal(Context context, int themeResId) {
        super(context, themeResId);
    }
    public final void showVenta(Venta item, UpdateItemsTransaccion listener){
        // FALSE means no edits yet; onChange and onDelete set it to TRUE, and onClick reads it to
        // decide whether confirming needs to report anything.
        confirmButton.setTag(Boolean.FALSE);
        final ViewGroup VG = itemsContainer; VG.removeAllViews();
        updateListener = listener;
        totalText.setText(formatter.format.format(item.total));
        for(Object obj:item.productos){
            VG.addView(new ViewItemProductoVentaSimple(getContext(),(VentaProducto)obj,this));
        }
        super.show();
        // Applied after show(): the window is stretched to match the parent in both directions and
        // given the modalfull background color.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        if(getWindow()==null) return;
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getColor(R.color.modalfull)));
    }
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        itemsContainer.removeAllViews();
        // A back press or outside tap reports a null total and list, the same signal the close
        // button sends.
        updateListener.update(null,null);
    }

    @Override
    public final void onChange() {
        TextView totalText = this.totalText;
        final ViewGroup VG = itemsContainer;
        confirmButton.setTag(Boolean.TRUE);
        ViewItemProductoVentaSimple item;
        // Only visible rows are summed, since deleted rows are hidden rather than removed; visible
        // rows of 12.50 and 3.00 plus a hidden 5.00 give 15.50. A row whose subtotal is null makes
        // the total read ... until it becomes valid.
        float total = 0;
        for(int i = 0;i<VG.getChildCount();i++){
            item = (ViewItemProductoVentaSimple) VG.getChildAt(i);
            if(item.getVisibility()== View.VISIBLE){
                Float subTotal = item.getSubTotal();
                if(subTotal==null){
                    totalText.setText("...");
                    return;
                }
                total += subTotal;
            }
        }
        totalText.setText(formatter.format.format(total));
    }

    @Override
    public final void onDelete(ViewItemProductoVentaSimple simple) {
        final ViewGroup VG = itemsContainer;
        confirmButton.setTag(Boolean.TRUE);
        // Counting stops at two visible rows, which is all the check needs. With fewer, the
        // deletion is refused with the e019 toast, so the sale keeps at least one product.
        int active = 0;
        for(int i = 0;i<VG.getChildCount();i++) {
            if (VG.getChildAt(i).getVisibility() == View.VISIBLE) {
                active++;
                if(active>1)break;
            }
        }
        if(active<2){
            Toast.makeText(getContext(), R.string.e019, Toast.LENGTH_LONG).show();
            return;
        }
        // The row fades out first and is hidden only when the animation ends; only then is the
        // total recomputed without it.
        Animation animation = AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                simple.setVisibility(View.GONE);
                onChange();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        simple.startAnimation(animation);
    }
    public UpdateItemsTransaccion updateListener;
    public interface UpdateItemsTransaccion{
        void update(Float total, List<VentaProductoEdit> listaEdit);
    }

    @Override
    public final void onClick(View view) {
        if(view.getId() == R.id.btnCerrar){
            updateListener.update(null,null);
            itemsContainer.removeAllViews();
            super.dismiss();
        } else if (view.getId() == R.id.btnConfirmar) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // With no edits the dialog closes without calling updateListener.
            if(!(Boolean)view.getTag()){
                super.dismiss();
                return;
            }
            Mensaje.showConfirm(getContext(), null, R.string.s109, new Mensaje.TaskPostMsj() {
                @Override
                public void postMsj() {
                    final ViewGroup VG = itemsContainer;
                    List<VentaProductoEdit> listaEdit = new ArrayList<>();
                    VentaProductoEdit ebit;
                        // Every row, hidden ones included, contributes an edit. If any row returns
                        // null, the e001 toast shows and nothing is reported, leaving the dialog
                        // open.
                        for(int i = 0;i<VG.getChildCount();i++){
                            ebit = ((ViewItemProductoVentaSimple)VG.getChildAt(i)).getVentaProductoEdit();
                            if(ebit==null){
                                Toast.makeText(getContext(), getContext().getString(R.string.e001), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            listaEdit.add(ebit);
                        }
                    // The total sent back is parsed from the displayed text, so it is the figure
                    // last computed by onChange or set by showVenta.
                    updateListener.update(formatter.parse(totalText.getText().toString()),listaEdit);
                    VG.removeAllViews();
                    dismiss();
                }
            });
        }
    }
}
