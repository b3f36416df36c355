/*
 * Shows the product inventory in a grid and handles everything started from it: text search,
 * category and attribute filters, barcode or voice lookup, CSV import and export, PDF catalogs,
 * and opening product detail screens. On creation it builds its dialogs once, connects the buttons
 * to onClick, and starts RequestBD. RequestBD runs a periodic database cleanup, loads the sorted
 * products and fills the category modals in the background, then fills the grid on the UI thread.
 * The full loaded list is kept in listaProductos. Every filter rebuilds the adapter's items from
 * that list and records the active filter in the tag of txvCategoria, so a later reload can apply
 * it again. Heavier work (import, export, PDF) runs in HiloAlterno, which shares the single
 * progress dialog with RequestBD, and results from other screens return through onActivityResult,
 * keyed by request code.
 */
package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.cotizacion.ProductoNameComparator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solsavel.minegocio.CapturarCodigoBarra;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.adapter.AdapterListProductos;
import com.solsavel.minegocio.modal.AccesoModal;
import com.solsavel.minegocio.modal.CatalogoSelectModal;
import com.solsavel.minegocio.modal.CategoriaFiltroModal;
import com.solsavel.minegocio.modal.InventarioConfiguracionModal;
import com.solsavel.minegocio.modal.PrecioMasivoModal;
import com.solsavel.minegocio.modal.ProductoByCategoriaMultipleModal;
import com.solsavel.minegocio.modal.SimpleTextoModal;
import com.solsavel.minegocio.modal.UnidadListModal;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.Compra;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.modelo.Unidad;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.template.NativeTemplateStyle;
import com.solsavel.minegocio.template.TemplateView;
import com.solsavel.minegocio.util.AccessRestrictedManager;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.BarcodeGoManager;
import com.solsavel.minegocio.util.LimpiarRecursos;
import com.solsavel.minegocio.util.ManagerCSV;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.util.ValidarInput;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import unnamed.InventarioDismissListener;
import unnamed.MultiCallback;
import unnamed.ViewHelper;

/**
 * Acts as the item click listener, text watcher and click listener itself, so the grid, the search
 * box and every button route back into this instance. The fields are public so that helper
 * listener classes and the static methods that receive the fragment as a parameter can reach them.
 */
public class Inventario extends Fragment implements AdapterView.OnItemClickListener, TextWatcher, View.OnClickListener {

    public GridView gridProductos;
    public EditText edtBuscar;
    public TextView txvEmpty;
    /**
     * Holds only the load started in onCreateView; later reloads create new RequestBD instances
     * that are not stored here, so onDestroy can cancel only this one.
     */
    public RequestBD requestBD;
    /**
     * One dialog shared by both background task types: each task shows it in onPreExecute and
     * dismisses it in onPostExecute.
     */
    public ProgressDialog progressDialog;
    /**
     * Full product list from the last load, or null when the load returned nothing; filters read
     * from it and pass new filtered lists to the adapter instead of changing it.
     */
    public List listaProductos;
    public CategoriaFiltroModal categoriaFiltroModal;
    /**
     * Besides showing the active filter, its tag stores that filter: null for all products, a
     * Categoria, or the ContentValues given to applyFilter.
     */
    public TextView txvCategoria;
    public ProductoByCategoriaMultipleModal productoByCategoriaModal;
    public AlertDialog filtroDialog;
    public SimpleTextoModal simpleTextoModal;
    public UnidadListModal unidadListModal;
    public HorizontalScrollView scrollFiltro;
    public CatalogoSelectModal catalogoSelectModal;
    public InventarioConfiguracionModal configuracionModal;
    public PrecioMasivoModal precioMasivoModal;
    public AccesoModal accesoModal;

    /*** Metodos para interfaces ***/
    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count,
                                  int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // Runs on every keystroke and on every programmatic setText or clear of edtBuscar, passing
        // the whole current text to the adapter's own filter.
        AdapterListProductos listAdapter = (AdapterListProductos) gridProductos.getAdapter();
        listAdapter.getFilter().filter(sequence);
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    //Metodo de respuesta cuando se toca un producto de la lista, abre activity con detalles del producto
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The product is taken from the adapter at the clicked position, so it is the one shown
        // there after filtering; request code 5 makes onActivityResult reload and then apply the
        // current filter again.
        Intent intent = new Intent(getActivity(), Details.class);
        intent.putExtra("fragment", 2);
        intent.putExtra("producto", (Producto) parent.getAdapter().getItem(position));
        startActivityForResult(intent, 5);
        getActivity().overridePendingTransition(R.anim.abrir_detalle_entrada, R.anim.abrir_detalle_salida);
    }

    /*** Metodos del ciclo de vida del fragment ***/

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dialogs and modals are built once here and reused while the fragment lives; the load
        // task starts last, after every view that its onPostExecute touches has been looked up.
        View view = inflater.inflate(R.layout.fragment_inventario, container, false);
        // Neither the back key nor an outside touch closes it, so the user waits until a task
        // dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.procesando));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        categoriaFiltroModal = new CategoriaFiltroModal(getActivity());
        //Modal de seleccion de datos para el catalogo
        FragmentActivity activity = getActivity();
        // The modal reads the chosen catalog options through these checkbox and radio references,
        // so each one is assigned before setView; the same modal object also handles the generate
        // and cancel clicks.
        CatalogoSelectModal catalogoModal = new CatalogoSelectModal(activity, 0);
        View catalogoView = LayoutInflater.from(activity).inflate(R.layout.modal_catalogo_seleccion, null, false);
        catalogoModal.cbNombre = (CheckBox) catalogoView.findViewById(R.id.cb_catalogo_nombre);
        catalogoModal.cbClave = (CheckBox) catalogoView.findViewById(R.id.cb_catalogo_clave);
        catalogoModal.cbVenta = (CheckBox) catalogoView.findViewById(R.id.cb_catalogo_venta);
        catalogoModal.cbCompra = (CheckBox) catalogoView.findViewById(R.id.cb_catalogo_compra);
        catalogoModal.cbCantidad = (CheckBox) catalogoView.findViewById(R.id.cb_catalogo_cantidad);
        catalogoModal.cbFoto = (CheckBox) catalogoView.findViewById(R.id.cb_catalogo_foto);
        catalogoModal.cbInfo = (CheckBox) catalogoView.findViewById(R.id.cb_catalogo_info);
        catalogoModal.cbExistencia = (CheckBox) catalogoView.findViewById(R.id.cb_catalogo_existencia);
        catalogoModal.cbPrecioMayoreo = (CheckBox) catalogoView.findViewById(R.id.cb_catalogo_precio_mayoreo);
        catalogoModal.rgFormato = (RadioGroup) catalogoView.findViewById(R.id.rg_catalogo_formato);
        catalogoView.findViewById(R.id.btn_catalogo_generar).setOnClickListener(catalogoModal);
        catalogoView.findViewById(R.id.btn_catalogo_cancelar).setOnClickListener(catalogoModal);
        catalogoModal.setView(catalogoView);
        catalogoSelectModal = catalogoModal;
        //Modal de configuracion del inventario
        FragmentActivity activity1 = getActivity();
        InventarioConfiguracionModal configModal = new InventarioConfiguracionModal(activity1, 0);
        View configView = LayoutInflater.from(activity1).inflate(R.layout.modal_configuracion_inventario, null, false);
        configView.findViewById(R.id.formapagoTexto).setOnClickListener(configModal);
        configView.findViewById(R.id.clientesImagenes).setOnClickListener(configModal);
        configView.findViewById(R.id.formapagoImagenes).setOnClickListener(configModal);
        configView.findViewById(R.id.clientesTexto).setOnClickListener(configModal);
        RadioGroup rgOrden = (RadioGroup) configView.findViewById(R.id.rg_orden_inventario);
        // Preselects the radio button that matches the saved inventory order: the values 1 to 4
        // map to the four buttons in turn, and any other value leaves none checked.
        int orden = AppConfig.getOrderInventory(configModal.getContext());
        if (orden == 1) {
            rgOrden.check(R.id.preciosVenta);
        } else if (orden == 2) {
            rgOrden.check(R.id.listasTexto);
        } else if (orden == 3) {
            rgOrden.check(R.id.listasImagenes);
        } else if (orden == 4) {
            rgOrden.check(R.id.tiposExistencia);
        }
        configView.findViewById(R.id.preciosVenta).setOnClickListener(configModal);
        configView.findViewById(R.id.listasTexto).setOnClickListener(configModal);
        configView.findViewById(R.id.listasImagenes).setOnClickListener(configModal);
        configView.findViewById(R.id.tiposExistencia).setOnClickListener(configModal);
        configModal.setView(configView);
        configuracionModal = configModal;
        // Rows show prices; the grouped products are supplied later by RequestBD's background work
        // through setProductos.
        productoByCategoriaModal = new ProductoByCategoriaMultipleModal(getActivity(), R.layout.list_item_producto_precio);
        productoByCategoriaModal.priceVisible = true;
        precioMasivoModal = new PrecioMasivoModal(getActivity());
        accesoModal = new AccesoModal(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The three entries (all, description text, unit) are in the same order as the opcion
        // values 0, 1 and 2 that applyFilter handles; InventarioDialogListener in mode 2 receives
        // the picked index.
        builder.setItems(new String[]{getString(R.string.todos), getString(R.string.informacion), getString(R.string.unidad)}, new InventarioDialogListener(this, 2));
        filtroDialog = builder.create();
        simpleTextoModal = new SimpleTextoModal(getActivity());
        unidadListModal = new UnidadListModal(getActivity());
        gridProductos = (GridView) view.findViewById(R.id.grid_productos);
        edtBuscar = (EditText) view.findViewById(R.id.edt_buscar);
        txvEmpty = (TextView) view.findViewById(R.id.txt_inventario_vacio);
        edtBuscar.addTextChangedListener(this);
        //Inicializando GridView
        AdapterListProductos listAdapter
                = new AdapterListProductos(requireActivity(), AppConfig.getTipoFormato(getActivity()));
        gridProductos.setAdapter(listAdapter);
        gridProductos.setTextFilterEnabled(true);
        gridProductos.setOnItemClickListener(this);
        //Etiqueta de filtro por categoria
        txvCategoria = (TextView) view.findViewById(R.id.select_categoria);
        //relacion de listeners con botones onClick
        view.findViewById(R.id.btn_scan).setOnClickListener(this);
        view.findViewById(R.id.btn_filtro_categoria).setOnClickListener(this);
        view.findViewById(R.id.btn_limpiar_busqueda).setOnClickListener(this);
        view.findViewById(R.id.btn_agregar_producto).setOnClickListener(this);
        view.findViewById(R.id.btn_productos_reserva).setOnClickListener(this);
        view.findViewById(R.id.btn_filtro_inventario).setOnClickListener(this);
        view.findViewById(R.id.btn_merma).setOnClickListener(this);
        view.findViewById(R.id.btn_catalogo).setOnClickListener(this);
        view.findViewById(R.id.btn_opciones_inventario).setOnClickListener(this);
        view.findViewById(R.id.btn_config_inventario).setOnClickListener(this);
        //Identif de scrollview de la lista de categorias
        scrollFiltro = (HorizontalScrollView) view.findViewById(R.id.scroll_filtro);
        ImageButton imgbtn = (ImageButton) view.findViewById(R.id.btn_scroll_derecha);
        // The right-scroll button is used only on layouts whose portrait_only resource is 1;
        // elsewhere it is hidden and gets no listener.
        if (getResources().getInteger(R.integer.portrait_only) == 1) {
            imgbtn.setOnClickListener(this);
            imgbtn.setVisibility(View.VISIBLE);
        } else {
            imgbtn.setVisibility(View.GONE);
        }
        ActionBar actionBar = ((Main) getActivity()).getSupportActionBar();
        // The title is set only when Main provides an action bar.
        if (actionBar != null)
            actionBar.setTitle(R.string.inventario_titulo);
        //comienza ejecucion de thread basica para cargar lista de productos
        requestBD = new RequestBD();
        // Uses the no-argument constructor, so after this first load the filter is reset to all
        // products.
        requestBD.execute();
        return view;
    }

    @Override
    public final void onDestroy() {
        // A showing progress dialog is taken to mean the initial load may still be running. In
        // that case the task is cancelled and the dialog is dismissed so it does not stay open
        // after the fragment is destroyed.
        if (requestBD != null && progressDialog.isShowing()) {
            requestBD.cancel(true);
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
    //Metodo de respuesta a acciones de botones
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_scan:
                // Scanner type 2000 selects the BarcodeGoManager path, with a callback back into
                // this fragment; any other value uses the ZXing capture activity, whose result
                // arrives in onActivityResult under IntentIntegrator.REQUEST_CODE.
                if (AppConfig.getTipoScanner(getActivity()) == 2000) {
                    BarcodeGoManager.startBarcodeScan(getActivity(), new MultiCallback(8, this));
                } else {
                    try {
                        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(Inventario.this);
                        integrator.setCaptureActivity(CapturarCodigoBarra.class);
                        integrator.setOrientationLocked(false);
                        // Camera and orientation come from saved settings, and any exception while
                        // starting the scan only shows a toast.
                        integrator.setCameraId(AppConfig.getCamaraScanner(getActivity()));
                        integrator.initiateScan();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), R.string.message_toast_not_search_scan_code, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.btn_limpiar_busqueda:
                // Clearing fires onTextChanged with empty text, which resets the adapter's text
                // filter.
                edtBuscar.getText().clear();
                break;
            case R.id.btn_agregar_producto:
                Intent intent = new Intent(getActivity(), Details.class);
                intent.putExtra("fragment", 1);
                // Request code 4 makes onActivityResult reload from scratch and drop any active
                // filter.
                startActivityForResult(intent, 4, null);
                getActivity().overridePendingTransition(R.anim.abrir_detalle_entrada, R.anim.abrir_detalle_salida);
                break;
            case R.id.btn_filtro_categoria://abre dialog con lista de categorias
                // The chosen category comes back through CategoriaFilterListener, which can call
                // filterByCategoria with this fragment.
                categoriaFiltroModal.openFilter(new CategoriaFilterListener(this));
                break;
            case R.id.btn_filtro_inventario:
                filtroDialog.show();
                break;
            case R.id.btn_productos_reserva:
                Intent reservaIntent = new Intent(getActivity(), Details.class);
                reservaIntent.putExtra("fragment", 15);
                // Started without a result, so returning from the reserve screen does not reload
                // the list.
                startActivity(reservaIntent);
                getActivity().overridePendingTransition(R.anim.abrir_detalle_entrada, R.anim.abrir_detalle_salida);
                break;
            case R.id.btn_merma:
                Intent mermaIntent = new Intent(getActivity(), Details.class);
                mermaIntent.putExtra("fragment", 23);
                // Shares request code 4 with adding a product, so a finished shrinkage entry also
                // triggers a full reload that resets the filter.
                startActivityForResult(mermaIntent, 4, null);
                getActivity().overridePendingTransition(R.anim.abrir_detalle_entrada, R.anim.abrir_detalle_salida);
                break;
            case R.id.btn_catalogo:
                catalogoSelectModal.openSelect(new CatalogoReportListener(this));
                break;
            case R.id.btn_opciones_inventario:
                AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                ad.setTitle(R.string.opciones_inventario);
                // ExportImportChoiceListener receives the picked index, so export must stay at
                // index 0 and import at index 1.
                ad.setItems(new String[]{getString(R.string.exportar_csv), getString(R.string.importar_csv)}, new ExportImportChoiceListener(this));
                ad.create().show();
                break;
            case R.id.btn_config_inventario:
                // The config modal is guarded only when AccessRestrictedManager decides that the
                // stored access_configuracion_inventario flag (default false) requires it; in that
                // case ConfigAccessListener continues after access is granted.
                if(AccessRestrictedManager.needsAccess(getActivity(),getActivity().getSharedPreferences("config",Context.MODE_PRIVATE).getBoolean("access_configuracion_inventario",false))){
                    accesoModal.requestAccess(getActivity(), new ConfigAccessListener(this));
                }else{
                    configuracionModal.showFor(new InventarioOptionListener(this, 0));
                }
                break;
            case R.id.btn_scroll_derecha:
                // Jumps the category strip to its right end in one step.
                scrollFiltro.fullScroll(View.FOCUS_RIGHT);
                break;
        }
    }

    //Metodo de respuesta al regreso de otros activity, recargan datos.
    @SuppressWarnings("unchecked")
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK results are handled; cancelled screens leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {//Code_detail_producto recarga nuevamente productos
                edtBuscar.getText().clear();
                Log.d("traza","CODE_DETAIL_PRODUCT");
                // RequestBD(0) sets conCategoria, so after the reload the filter stored in the
                // txvCategoria tag is applied again instead of being reset.
                new RequestBD(0).execute();
            } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
                IntentResult scanResult = null;
                try {
                    // A parse failure shows a toast and leaves scanResult null, so nothing is
                    // searched.
                    scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.error_leer_resultado, Toast.LENGTH_SHORT).show();
                }
                if (scanResult != null) {
                    String content = scanResult.getContents();
                    if (content != null) {
                        // The code is trimmed and upper-cased before filling the search box, where
                        // setText fires onTextChanged and filters the grid; for example " abc123 "
                        // becomes "ABC123".
                        String UPC = content.toUpperCase().trim();
                        edtBuscar.setText(UPC);
                    }
                }
            } else if (requestCode == 4) {//Code_add_producto recarga nuevamente productos
                edtBuscar.getText().clear();
                // The no-argument RequestBD ends by showing all products, dropping any previous
                // filter.
                new RequestBD().execute();
            } else if (requestCode == 3) {
                ArrayList<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (result != null && result.size() > 0) {
                    // Only the first recognition result is used, which the recognizer ranks as its
                    // best match.
                    String word = result.get(0);
                    edtBuscar.requestFocus();
                    edtBuscar.setText(word.toUpperCase());
                }
            } else if (requestCode == 3333) {
                // The picked file URI becomes the only parameter of HiloAlterno in import mode 1.
                new HiloAlterno(1).execute(intent.getData());
            } else if (requestCode == 20) {
                Uri data = intent.getData();
                // InvFileTask receives this fragment, its own mode 20 and the returned URI.
                new InvFileTask(this, 20, data).execute();
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. When it is granted, request codes 1, 2 and 4
        // continue with the order dialog, the grouping dialog or the catalog selection; when it is
        // denied, the same message shows whatever the code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                showOrderDialog();
            } else if (requestCode == 2) {
                showGroupDialog();
            } else if (requestCode == 4) {
                catalogoSelectModal.openSelect(new CatalogoReportGrantedListener(this));
            }
        } else {
            Mensaje.showMessage(getActivity(), null, R.string.permiso_denegado, null);
        }
    }

    public final void showPdfOptions(File file) {
        // Builds a one-off dialog for a generated PDF; both the open and share buttons use one
        // PdfOpenShareListener bound to the file.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialodView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pdf_generado, null, false);
        builder.setView(dialodView);
        final Dialog dialog = builder.create();
        // The native ad fills the template only when the host is Main and already holds a loaded
        // ad; otherwise the layout's default visibility stays as it is.
        if (getActivity() != null && getActivity() instanceof Main) {
            NativeAd nativeAd = ((Main) getActivity()).getNativeAd();
            if (nativeAd != null) {
                NativeTemplateStyle.Builder styleBuilder = new NativeTemplateStyle.Builder();
                TemplateView template = (TemplateView) dialodView.findViewById(R.id.cashboxdetailexport_nativetemplate_id);
                template.setVisibility(View.VISIBLE);
                template.setStyles(styleBuilder.styles);
                template.setNativeAd(nativeAd);
                dialodView.findViewById(R.id.cashbook_templateview_placeholderid).setVisibility(View.GONE);
            }
        }
        View.OnClickListener listener = new PdfOpenShareListener(this, file);
        dialodView.findViewById(R.id.btn_open).setOnClickListener(listener);
        dialodView.findViewById(R.id.btn_compartir_pdf).setOnClickListener(listener);
        TextView textView = (TextView) dialodView.findViewById(R.id.cashboxdetailexport_descripid);
        textView.setText(getString(R.string.archivo_guardado_en) + "\n" + file.toString());
        // Dismiss mode 1 marks this as the PDF dialog for InventarioDismissListener;
        // showFileDialog uses mode 0.
        dialog.setOnDismissListener(new InventarioDismissListener(this, 1));
        dialog.show();
    }

    /**
     * Static so that listener classes can apply a category through the fragment they hold. The
     * search box is cleared first so that leftover text does not filter the new item set.
     */
    public static void filterByCategoria(Inventario inventario, Categoria categoria) {
        inventario.edtBuscar.getText().clear();
        // A null category means all products: the full list is restored, the label shows the
        // upper-cased "all" text and the tag is cleared.
        if(categoria==null) {
            ((AdapterListProductos) inventario.gridProductos.getAdapter()).updateItems(inventario.listaProductos);
            inventario.txvCategoria.setText(inventario.getString(R.string.todos).toUpperCase());
            inventario.txvCategoria.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_blue, 0, 0, 0);
            inventario.txvCategoria.setTag(null);
            inventario.edtBuscar.setText("");
        } else {
            List<Producto> products = new ArrayList<>();
            // When nothing has loaded yet, the adapter simply receives an empty list.
            if (inventario.listaProductos != null)
                for (Producto p : (List<Producto>) inventario.listaProductos) {
                    // A product matches when its category folio equals the chosen one, and folio 0
                    // also collects products with no category; for example, picking folio 7 keeps
                    // only folio-7 products, while picking folio 0 keeps products without a
                    // category as well as any whose category folio is 0.
                    if (p.getCategoria() != null && p.getCategoria().getFolio() == categoria.getFolio()) {
                        products.add(p);
                    } else if (p.getCategoria() == null && categoria.getFolio() == 0) {
                        products.add(p);
                    }
                }
            ((AdapterListProductos) inventario.gridProductos.getAdapter()).updateItems(products);
            // Replaces the argument with the equal object from the modal's own category list,
            // found by indexOf and therefore by equals, so the label name and the stored tag come
            // from that list.
            List<Categoria> categorias = inventario.categoriaFiltroModal.categorias;
            if (categorias != null) {
                int index = categorias.indexOf(categoria);
                if (index != -1) {
                    categoria = categorias.get(index);
                }
            }
            inventario.txvCategoria.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_categoria, 0, 0, 0);
            ViewHelper.setConcat3(inventario.getString(R.string.categoria), ":  ", categoria.getNombre(), inventario.txvCategoria);
            inventario.txvCategoria.setTag(categoria);
            // Setting empty text fires onTextChanged again, so the adapter's filter runs over the
            // new items.
            inventario.edtBuscar.setText("");
        }
    }
    public final void applyFilter(ContentValues filter){
        // Does nothing until a list has loaded. The filter must hold an integer opcion and, for
        // options 1 and 2, a string extra.
        if(listaProductos!=null) {
            txvCategoria.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_blue, 0, 0, 0);
            // Option 0 restores all products. Any opcion other than 0, 1 or 2 changes only the
            // icon and leaves the items and the tag as they were.
            int option=filter.getAsInteger("opcion");
            if(option==0){
                ((AdapterListProductos) gridProductos.getAdapter()).updateItems(listaProductos);
                txvCategoria.setTag(null);
                edtBuscar.setText("");
                txvCategoria.setText(getString(R.string.todos).toUpperCase());
            }else if(option==1){
                // Case-insensitive substring match on the description, ignoring surrounding spaces
                // in the search text; products without a description never match. For example, "
                // Rojo " becomes "rojo" and matches "Color ROJO intenso".
                String extra=filter.getAsString("extra").toLowerCase().trim();
                List<Producto> products=new ArrayList<>();
                for(Producto p:(List<Producto>)listaProductos){
                    if(p.getDescripcion()!=null&&p.getDescripcion().toLowerCase().contains(extra))
                    products.add(p);
                }
                ((AdapterListProductos) gridProductos.getAdapter()).updateItems(products);
                // Storing the ContentValues as the tag lets a reload that keeps the filter call
                // applyFilter again with the same values.
                txvCategoria.setTag(filter);
                ViewHelper.setConcat3(getString(R.string.filtro),": ",getString(R.string.informacion),txvCategoria);
            }else if(option==2){
                // The added trailing space turns this into a whole-word prefix test on the name:
                // "Kg" becomes "kg ", which matches "KG Arroz" but not "Kgx Arroz" or a name that
                // is just "kg". Names are not null-checked here.
                String extra=filter.getAsString("extra").toLowerCase().trim()+" ";
                List<Producto> products=new ArrayList<>();
                for(Producto p:(List<Producto>)listaProductos){
                    if(p.getNombre().toLowerCase().startsWith(extra))
                        products.add(p);
                }
                ((AdapterListProductos) gridProductos.getAdapter()).updateItems(products);
                txvCategoria.setTag(filter);
                ViewHelper.setConcat3(getString(R.string.filtro),": ",getString(R.string.unidad),txvCategoria);
            }
        }
    }

    /**
     * Metodo para generar reporte pdf de productos.
     */
    public static void generateReport(Inventario inventario, ContentValues values){
        List<Producto> list=((AdapterListProductos)inventario.gridProductos.getAdapter()).allItems;//Todos los productos que actualmente se muestran.
        // A null list means nothing has loaded and is reported with a toast; an empty but non-null
        // list still goes on to the report.
        if(list==null){
            Toast.makeText(inventario.getActivity(),R.string.sin_productos,Toast.LENGTH_LONG).show();
            return;
        }
        // With options, the catalog is built by CatalogoProductosTask. Without them, HiloAlterno
        // mode 4 gets the list plus a null second parameter, which its doInBackground turns into a
        // plain product report.
        if(values!=null){
            new CatalogoProductosTask(inventario, values).execute();
        }else{
            inventario.new HiloAlterno(4).execute(list,values);
        }
    }

    public static void showFileDialog(Inventario inventario, final File file) {
        // Works like showPdfOptions, with three differences: it hides the export banner when Main
        // has no ad, it shows the store-to-directory button, and its listener also receives the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(inventario.getActivity());
        View dialodView = LayoutInflater.from(inventario.getActivity()).inflate(R.layout.cash_box_export_file, null, false);
        builder.setView(dialodView);
        final AlertDialog dialog = builder.create();
        if (inventario.getActivity() != null && inventario.getActivity() instanceof Main) {
            NativeAd nativeAd = ((Main) inventario.getActivity()).getNativeAd();
            if (nativeAd != null) {
                NativeTemplateStyle.Builder styleBuilder = new NativeTemplateStyle.Builder();
                TemplateView template = (TemplateView) dialodView.findViewById(R.id.cashboxdetailexport_nativetemplate_id);
                template.setVisibility(View.VISIBLE);
                template.setStyles(styleBuilder.styles);
                template.setNativeAd(nativeAd);
                dialodView.findViewById(R.id.cashbook_templateview_placeholderid).setVisibility(View.GONE);
            } else {
                dialodView.findViewById(R.id.cutexportbanner).setVisibility(View.GONE);
            }
        }
        View.OnClickListener listener = new SaveShareFileListener(inventario, dialog, file);
        ImageButton imageButton = (ImageButton) dialodView.findViewById(R.id.cashboxdetailexport_storetodirid);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(listener);
        dialodView.findViewById(R.id.cashboxdetailexport_sharefileid).setOnClickListener(listener);
        TextView textView = (TextView) dialodView.findViewById(R.id.cashboxdetailexport_descripid);
        textView.setText(inventario.getString(R.string.archivo_guardado_en) + "\n" + file.toString());
        // Dismiss mode 0 marks this as the exported-file dialog, as opposed to mode 1 for the PDF
        // dialog.
        dialog.setOnDismissListener(new InventarioDismissListener(inventario, 0));
        dialog.show();
    }

    //Hilo alterno principal para importar, exportar y generar reportes de PDF que son operaciones mas pesadas.
    public class HiloAlterno extends AsyncTask<Object, Void, Object> {

        /**
         * Selects both the work in doInBackground and the handling in onPostExecute: 1 imports
         * CSV, 2 exports CSV, 4 builds a PDF and 5 loads products; any other value does nothing
         * and yields null.
         */
        public final int tipo;

        public HiloAlterno(int tipo) {
            this.tipo = tipo;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final Object doInBackground(Object... params) {
            switch (tipo) {
                case 1://Importacion de productos desde csv
                    try {
                        // The URI is used when one was passed, otherwise the import is called with
                        // null; any exception becomes a null result, which onPostExecute reports
                        // as a failure.
                        if (params != null && params.length > 0) {
                            return (new ManagerCSV(getActivity())).importInventarioCsv((Uri) params[0]);
                        } else {
                            return (new ManagerCSV(getActivity())).importInventarioCsv(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                case 2://Exportacion de productos a csv
                    // params[0] must be the product list. When the unit list cannot be read, the
                    // export is skipped and null is returned, which shows the export error.
                    List<Producto> productos = (List<Producto>) params[0];
                    List<Unidad> unidades = Unidad.listar(getActivity(), false);
                    if (unidades != null) {
                        return (new ManagerCSV(getActivity())).exportProductosCsv(productos, unidades);
                    } else {
                        return null;
                    }
                case 4://Reporte PDF de productos
                    // A single parameter, or a null second one, produces the plain product report;
                    // errors are shown through runOnUiThread because this code runs on a
                    // background thread.
                    if (params.length < 2) {
                        try {
                            File file = (new ReportePDF(getActivity())).generateProductReport((List<Producto>) params[0]);
                            return file;
                        } catch (Exception e) {
                            e.printStackTrace();
                            getActivity().runOnUiThread(() -> Mensaje.showTextMessage(getActivity(), getString(R.string.error_generar_pdf), null));
                            return null;
                        }
                    } else {
                        Object extra=params[1];
                        if(extra==null){
                            try {
                                File file = (new ReportePDF(getActivity())).generateProductReport((List<Producto>) params[0]);
                                return file;
                            } catch (Exception e) {
                                e.printStackTrace();
                                getActivity().runOnUiThread(() -> Mensaje.showTextMessage(getActivity(), getString(R.string.error_generar_pdf), null));
                                return null;
                            }
                        }
                        // A ContentValues second parameter means that params[0] holds products
                        // grouped by category, and the booleans from clave through isGrid choose
                        // the catalog's columns and its grid or list layout.
                        if(extra instanceof ContentValues) {
                            try {
                                List<ProductoByCategoria> categorias = (List<ProductoByCategoria>) params[0];
                                ContentValues extras = (ContentValues) extra;
                                //Marca las categorias que tienen al menos un producto seleccionado
                                for(ProductoByCategoria pc:categorias){
                                    // Each category tag is reset to FALSE first so marks from an
                                    // earlier report do not remain; it becomes TRUE at the first
                                    // product whose tag is TRUE. For example, products tagged
                                    // null, FALSE and TRUE leave the category marked TRUE.
                                    pc.categoria.setTag(Boolean.FALSE);
                                    List<Producto> list=pc.productos;
                                    for(Producto p:list){
                                        if(p.tag!=null&&(Boolean)p.tag){
                                            pc.categoria.setTag(Boolean.TRUE);
                                            break;
                                        }
                                    }
                                }
                                File file = (new ReportePDF(getActivity())).buildProductReport(categorias,extras.getAsBoolean("clave"),extras.getAsBoolean("venta"),extras.getAsBoolean("compra"),extras.getAsBoolean("cantidad"),extras.getAsBoolean("foto"),extras.getAsBoolean("info"),extras.getAsBoolean("existencia"),extras.getAsBoolean("precioMayoreo"),extras.getAsBoolean("isGrid"));
                                return file;
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("traza","cath:"+e.toString());
                                return null;
                            }
                        }
                    }
                    //Con otro tipo de extra continua con la carga de productos
                case 5://Carga de productos
                    // Same sorted query that RequestBD runs, using the saved inventory order.
                    return Producto.listSorted(getActivity(), AppConfig.getOrderInventory(getActivity()), false);
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void onPostExecute(Object result) {
            // The shared dialog is dismissed before any result handling, on failure as well as on
            // success.
            progressDialog.dismiss();
            switch (tipo) {
                case 5:
                    List<Producto> lista = (List<Producto>) result;
                    View empty = txvEmpty;
                    // A null list shows the empty-inventory text and hides the grid; the tag is
                    // reset so a later reload does not reapply an older filter.
                    if (lista != null) {
                        empty.setVisibility(View.GONE);
                        gridProductos.setVisibility(View.VISIBLE);
                    } else {
                        empty.setVisibility(View.VISIBLE);
                        gridProductos.setVisibility(View.GONE);
                    }
                    ((AdapterListProductos) gridProductos.getAdapter()).updateItems(lista);
                    listaProductos = lista;
                    txvCategoria.setText(R.string.todos);
                    txvCategoria.setTag(null);
                    break;
                case 4:
                    // A null result means the failure was already shown or logged in
                    // doInBackground, so nothing more is shown here.
                    if (result != null) {
                        showPdfOptions((File) result);
                    }
                    break;
                case 1://Termina importacion y notifica cantidad de productos insertados al catalogo
                    if (result != null) {
                        // The text of the import result is appended to the not-imported message,
                        // and empty text means every row went in; in both cases the inventory is
                        // then reloaded, and that reload resets the filter.
                        String insertados = result.toString();
                        if (!insertados.equals(""))
                            Mensaje.showTextMessage(getActivity(), getString(R.string.productos_no_importados) + result.toString(), null);
                        else
                            Mensaje.showTextMessage(getActivity(), getString(R.string.importacion_completa), null);
                        new RequestBD().execute();
                    } else
                        Mensaje.showTextMessage(getActivity(), getString(R.string.error_generar_pdf), null);
                    break;
                case 2://Termina de exportar productos a csv y muestra acciones para archivo.
                    if (result != null) {
                        // Offers the saved CSV to be stored elsewhere or shared.
                        showFileDialog(Inventario.this, (File) result);
                    } else {
                        Mensaje.showTextMessage(getActivity(), getString(R.string.error_exportar_csv), null);
                    }
                    break;
            }
        }

        @Override
        public final void onPreExecute() {
            // Shows the shared dialog before the background work starts.
            progressDialog.show();
        }
    }

    //Thread principal de carga de productos en la lista de inventario
    public class RequestBD extends AsyncTask<Void, Void, Object> {
        /**
         * Runs the weekly cleanup and the product load off the UI thread. It then fills the grid,
         * applies the filter again or resets it, may show the news dialog and may start an
         * automatic backup.
         */
        public static final int CONSULTA_POR_DEFECTO = 0;

        //Indica si se vuelve a aplicar el filtro actual al terminar la carga
        public final boolean conCategoria;

        public RequestBD() {
            // The no-argument form always ends by showing all products.
            this.conCategoria = false;
        }

        /**
         * Any int argument selects the behavior that applies the filter again; the value itself is
         * not kept.
         */
        public RequestBD(int tipoAccion) {
            this.conCategoria = true;
        }

        @Override
        public final Object doInBackground(Void[] params) {
            Calendar bdLimpiarCal;
            SimpleDateFormat sdfff = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US);
            // The next cleanup time is stored as year-month-day-hour-minute and split on '-' into
            // five integers; the month is reduced by one because Calendar months start at 0.
            String fechaLimpiarBd = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("fechaClean", "2016-05-08-15-00");
            String[] temp = fechaLimpiarBd.split("-");
            bdLimpiarCal = new GregorianCalendar(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]) - 1, Integer.parseInt(temp[2]), Integer.parseInt(temp[3]), Integer.parseInt(temp[4]));
            Calendar currentCal = Calendar.getInstance();
            Log.d("traza", "fechaClean:" + sdfff.format(bdLimpiarCal.getTime()));
            // Once that time has passed, the next run is set to seven days from now and saved
            // before cleaning, so even a failed cleanup waits a week before running again.
            if (bdLimpiarCal.before(currentCal)) {
                currentCal.add(Calendar.DAY_OF_MONTH, 7);
                String fecha = sdfff.format(currentCal.getTime());
                getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("fechaClean", fecha).apply();
                FragmentActivity activity = getActivity();
                try {
                    LimpiarRecursos.deleteOldDocuments(activity);
                    //Elimina registros con mas de 13 meses de antiguedad
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    Calendar ventasCal = Calendar.getInstance();
                    ventasCal.add(Calendar.MONTH, -13);
                    Venta.deleteBefore(activity, sdf.format(ventasCal.getTime()));
                    Calendar comprasCal = Calendar.getInstance();
                    comprasCal.add(Calendar.MONTH, -13);
                    CompraPedido.deleteBefore(activity, sdf.format(comprasCal.getTime()));
                    Compra.deleteOld(activity);
                    // The cuenta_nominal rows are deleted when dated on or before the cut-off,
                    // except those with status 2; the merma rows are deleted on date alone.
                    String whereCuenta = "fecha<='" + sdf.format(comprasCal.getTime()) + "' AND status<>2";
                    new BD_MiNegocio(activity).deleteRows("cuenta_nominal", whereCuenta);
                    String whereMerma = "fecha<='" + sdf.format(comprasCal.getTime()) + "'";
                    new BD_MiNegocio(activity).deleteRows("merma", whereMerma);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("traza", "limpieza completa");
            }
            List<Producto> data = null;
            // Loads with the saved order and also fills the category filter modal and the grouped
            // product modal, all on this background thread, before returning the list.
            data = Producto.listSorted(getActivity(), AppConfig.getOrderInventory(getActivity()), false);
            categoriaFiltroModal.loadCategorias(data);
            List<ProductoByCategoria> separados = ProductoByCategoria.listarPorCategoria(getActivity());
            if (separados != null) {
                for (ProductoByCategoria pc : separados) {
                    // Products inside each category group are sorted with ProductoNameComparator
                    // mode 6 before the grouped modal receives them.
                    Collections.sort(pc.productos, new ProductoNameComparator(6));
                }
            }
            productoByCategoriaModal.setProductos(separados);
            return data;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void onPostExecute(Object object) {
            List<Producto> data = (List<Producto>) object;
            // The news dialog appears only when this task's progress dialog was still showing and
            // the update_novedades_41 preference is true (default true); the user must press
            // accept, which NovedadesSeenListener handles.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                SharedPreferences preferences = getActivity().getSharedPreferences("novedades", Context.MODE_PRIVATE);
                if (preferences.getBoolean("update_novedades_41", true)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.novedades);
                    builder.setMessage(getString(R.string.novedades_mensaje));
                    builder.setPositiveButton(R.string.aceptar, new NovedadesSeenListener(Inventario.this));
                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
            // gridProductos is null only before onCreateView assigns it; otherwise the loaded list
            // is stored and a filter is applied.
            if (gridProductos != null) {
                View empty = txvEmpty;
                if (data != null) {
                    empty.setVisibility(View.GONE);
                    gridProductos.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.VISIBLE);
                    gridProductos.setVisibility(View.GONE);
                }
                listaProductos = data;
                // When conCategoria is true, whatever the txvCategoria tag holds is applied again
                // (null or a Categoria through filterByCategoria, ContentValues through
                // applyFilter); when it is false, the view always resets to all products.
                if(conCategoria){
                    Object filterData=txvCategoria.getTag();
                    if(filterData==null||filterData instanceof Categoria){
                        filterByCategoria(Inventario.this,(Categoria)filterData);
                    }else if(filterData instanceof ContentValues){
                        applyFilter((ContentValues) filterData);
                    }
                }else{
                    filterByCategoria(Inventario.this,null);
                }
                // An automatic backup is considered only when a backup address is configured and
                // not blank.
                String remote=AppConfig.getUrlBackup(getActivity());
                if(remote!=null&&!ValidarInput.isBlank(remote)) {
                    String lastTime = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE).getString("fecha_backup", null);
                    Calendar calendar = Calendar.getInstance();
                    // The fields are fixed-width and ordered from most significant, so string
                    // order matches time order. This lets compareTo work as a date test: a last
                    // backup more than a day old sorts before dayBefore, and that comparison holds
                    // only when fecha_backup uses this same pattern.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.US);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    String dayBefore =sdf.format(calendar.getTime());
                    if (lastTime == null || dayBefore.compareTo(lastTime) > 0) {//Si el ultimo respaldo tiene mas de un dia.
                        // The same formatter is handed to AutoBackupTask.
                        new AutoBackupTask(Inventario.this, sdf).execute();
                    }
                }
            }
        }

        @Override
        public final void onPreExecute() {
            // Shows the shared dialog before the cleanup and load start.
            progressDialog.show();
        }
    }

    /** Opciones del dialogo de importar/exportar (ExportImportChoiceListener) */
    public final void ejecutarPrimeraOpcion() {
        showGroupDialog();
    }

    public final void ejecutarSegundaOpcion() {
        showOrderDialog();
    }

    /**
     * Each option is a resource string array shown through ExportOptionsAdapter;
     * InventarioDialogListener mode 1 receives the picked index, so the order category, none, unit
     * must match what that listener expects.
     */
    public final void showGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayList<String[]> options = new ArrayList<>(3);
        options.add(getResources().getStringArray(R.array.inventario_agrupar_categoria));
        options.add(getResources().getStringArray(R.array.inventario_agrupar_ninguno));
        options.add(getResources().getStringArray(R.array.inventario_agrupar_unidad));
        builder.setTitle(R.string.agrupar_por);
        ListAdapter adapter = new ExportOptionsAdapter(options);
        DialogInterface.OnClickListener listener = new InventarioDialogListener(this, 1);
        builder.setAdapter(adapter,listener);
        builder.show();
    }
    public final void showOrderDialog() {
        // Options are sort by name and sort by stock, shown through ImportOptionsAdapter; the
        // picked index goes to InventarioDialogListener in mode 0.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayList<String[]> options = new ArrayList<>(3);
        options.add(getResources().getStringArray(R.array.inventario_ordenar_nombre));
        options.add(getResources().getStringArray(R.array.inventario_ordenar_existencia));
        builder.setTitle(R.string.ordenar_por);
        ListAdapter adapter = new ImportOptionsAdapter(options);
        DialogInterface.OnClickListener listener = new InventarioDialogListener(this, 0);
        builder.setAdapter(adapter, listener);
        builder.show();
    }

}
