/*
 * Handles results from a sale screen's barcode scanner, access check and message dialog, all
 * acting on one AgregarVenta. A scanned code is upper-cased, trimmed and matched against product
 * keys. A match adds the product to the sale, and a miss shows a not-registered message. When
 * variable pricing is on, both a successful scan and the message's follow-up callback start
 * another scan, using new callbacks with actions 1 and 4. The access result either opens settings
 * or applies a discount, depending on action.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.configuracion.Configuracion;
import com.solsavel.minegocio.fragment.ventas.AgregarVenta;
import com.solsavel.minegocio.modal.AccesoModal;
import com.solsavel.minegocio.modal.LectorModal;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.util.BarcodeGoManager;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

import java.util.List;

public final class SalesCallback implements LectorModal.OnResultScanner, BarcodeGoManager.BarcodeResult, AccesoModal.SetValidarAcceso, Mensaje.TaskPostMsj {

    /**
     * Read only by onValidarAcceso: 2 opens settings and any other value applies the discount. The
     * scan and message methods ignore it.
     */
    public final int action;

    public final AgregarVenta venta;

    public SalesCallback(AgregarVenta agregarVenta,int i) {
    this.action=i;
    this.venta=agregarVenta;
}

@Override
public void onBarcodeResult(String s){
  // Keys are compared exactly, so a product key containing lower-case letters never matches a
  // scanned code.
  String str=s.toUpperCase().trim();
  AgregarVenta agregarVenta;
  AgregarVenta agregarVenta2;
  agregarVenta=this.venta;
  List<Producto> list=agregarVenta.adapterProductos.listaItems;
  
  // A null product list is treated like no match and shows the not-registered message.
  if(list!=null){
    
      for(Producto producto:list){
        // The first key match ends the search, so only one product is added per scan.
        if(producto.getKey().equals(str)){
          // The empty-state panel is hidden once an item exists.
          agregarVenta.panelVacio.setVisibility(View.GONE);
          agregarVenta.autoCompleteProducto.getText().clear();
          ViewItemProductoVenta item=new ViewItemProductoVenta(agregarVenta.getActivity(),producto);
          agregarVenta.addProductoItem(item,null);
          agregarVenta2=this.venta;
          Toast.makeText(agregarVenta2.getActivity(),ViewHelper.concat5("+ ",producto.getNombre(),"(",producto.getKey(),")"),0).show();
          if(agregarVenta.usarPrecioVariable){
          BarcodeGoManager.startBarcodeScan(agregarVenta.getActivity(),new SalesCallback(agregarVenta,1));
          }
          return;
        }
      }
  }
  
  Mensaje.showMessage(agregarVenta.getActivity(),null,R.string.producto_no_registrado,new SalesCallback(agregarVenta,4));
}

@Override
public void onValidarAcceso(boolean acceso){
  switch(this.action){
    case 2:
      // The hosting activity must be Main, since it is cast to reach the drawer.
      if(acceso){
        ((NavigationView)((Main)this.venta.getActivity()).findViewById(R.id.nav_view)).setCheckedItem(R.id.nav_configuracion);
        FragmentTransaction transaction=this.venta.getActivity().getSupportFragmentManager().beginTransaction();
        // The settings screen replaces the sale in lay_mobiliario without a back stack entry, and
        // it receives is_back set to true.
        transaction.disallowAddToBackStack();
        Fragment configuracion=new Configuracion();
        Bundle bundle=new Bundle();
        bundle.putBoolean("is_back", true);
        configuracion.setArguments(bundle);
        transaction.replace(R.id.lay_mobiliario,configuracion,"Configuracion");
        transaction.commit();
        return;
      }
      else Toast.makeText(this.venta.getActivity(), R.string.acceso_denegado, Toast.LENGTH_SHORT).show();
      return;
      
    default:
      if(acceso){
        this.venta.aplicarDescuento();
      }
      else Toast.makeText(this.venta.getActivity(),R.string.acceso_denegado,0).show();
      return;
  }
}

@Override
public void postMsj(){
  AgregarVenta agregarVenta=this.venta;
  if(agregarVenta.usarPrecioVariable){
      
    BarcodeGoManager.startBarcodeScan(agregarVenta.getActivity(),new SalesCallback(agregarVenta,1));
    
  }
}

@Override
public boolean resultScanListener(String str){
  // Blank input returns false before any lookup and leaves the reader status untouched.
  if(ValidarInput.isBlank(str)) return false;
  String codigo=str.toUpperCase().trim();
  AgregarVenta agregarVenta=this.venta;
  List<Producto> list=agregarVenta.adapterProductos.listaItems;
  if(list!=null){
    for(Producto producto:list){
        if(producto.getKey().equals(codigo)){
          agregarVenta.panelVacio.setVisibility(View.GONE);
          agregarVenta.autoCompleteProducto.getText().clear();
          ViewItemProductoVenta item=new ViewItemProductoVenta(agregarVenta.getActivity(),producto);
          agregarVenta.addProductoItem(item,null);
          // A match adds the product without a toast or a new scan, unlike onBarcodeResult.
          return true;
        }
    }
  }
  // The reader shows the code as it was received, before upper-casing and trimming.
  agregarVenta.lectorModal.setStatus(str,true);
  return false;
}

}
