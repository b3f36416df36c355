/*
 * Fragment screen that exports the inventory as a web page. The export button opens the web-info
 * modal, whose result starts a chain: WebInfoHandler, ExportTask, product selection,
 * GenerateWebZipTask, then the save or share dialog. The help button opens a tutorial modal
 * answered by SelectOptionHandler. Those helper classes read the fragment's activity, modals and
 * progress dialog directly. These are set up in onAttach, onCreateView and onViewCreated, before
 * any click can arrive. Ctg, Itm and Und are the row shapes serialised into the page's JSON.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.ProductoByCategoriaMultipleModal;
import com.solsavel.minegocio.modal.TutorialVincularWebModal;
import com.solsavel.minegocio.modal.WebInfoExportarModal;

import unnamed.CollectionFactory;

public class VincularWeb extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach. Tasks and handlers read it, so it is null once the
     * fragment is detached.
     */
    public Activity activity;

    public WebInfoExportarModal webInfoModal;
    public ProductoByCategoriaMultipleModal productoModal;
    public TutorialVincularWebModal tutorialModal;
    /**
     * Created in onCreateView and made non-cancelable. ExportTask, GenerateWebZipTask and
     * SaveFileTask each show it before their work and dismiss it afterwards.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Any context that is not an Activity is passed on to
            // CollectionFactory.throwClassCastException.
            activity = (Activity) context;
        } catch (ClassCastException ex) {
            CollectionFactory.throwClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msj_generating_file));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.fragment_config_web_export, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.fcwExport).setOnClickListener(this);
        view.findViewById(R.id.fcwHelp).setOnClickListener(this);

        webInfoModal = new WebInfoExportarModal(activity);
        // Created once per view and reused. ExportTask fills it with fresh data on each export.
        productoModal = new ProductoByCategoriaMultipleModal(getActivity(), R.layout.template_producto);
        TutorialVincularWebModal modal = new TutorialVincularWebModal(activity, 0);
        // Both tutorial buttons use the modal itself as their click listener, so the modal decides
        // which option reaches SelectOptionHandler.
        View tutorialView = LayoutInflater.from(activity).inflate(R.layout.modal_tutorial_vincular_web, null, false);
        tutorialView.findViewById(R.id.btn_anroid).setOnClickListener(modal);
        tutorialView.findViewById(R.id.btn_windows).setOnClickListener(modal);
        modal.setView(tutorialView);
        tutorialModal = modal;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the host to Main, so a different host activity fails here. onCreate runs after
        // onAttach, which set activity.
        ActionBar actionBar = ((Main) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.l_tab_web);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fcwExport) {
            // A new handler is made on each click, so every export run carries its own set of
            // options.
            webInfoModal.showWithListener(new WebInfoHandler(this));

        } else if (view.getId() == R.id.fcwHelp) {
            tutorialModal.showWithListener(new SelectOptionHandler(this));
        }
    }

    // -- CLASE: Ctg (serialized with Gson: field names are the JSON keys)
    public static class Ctg {

        /**
         * Holds a category folio, 0 for products without a category, or -300 for keyless products.
         */
        private final long i;
        final String n;

        public Ctg(long i, String n) {
            this.i = i;
            this.n = n;
        }
    }

    // -- CLASE: Itm (serialized with Gson: field names are the JSON keys)
    public static class Itm {

        /**
         * Holds the product key or, for keyless products, the name plus a fixed suffix.
         */
        private final String i;
        /**
         * Matches the i value of one Ctg row.
         */
        private final long c;
        /**
         * Always 10 in GenerateWebZipTask, the id of the single Und row.
         */
        private final long u;
        private final String d;
        /**
         * Holds the price already formatted with the currency symbol; v holds the raw number.
         */
        private final String p;
        private final double v;
        /**
         * Holds the key again, or the no-stock label prefixed with '>' for keyless products.
         */
        private final String k;
        /**
         * Holds the image name, or the string "null" when no image was packed.
         */
        private final String l;
        /**
         * Set to 100 for keyless products and 200 for keyed ones.
         */
        private final int z;

        public Itm(String i, long c, long u, String d, String p, double v, String k, String l, int z) {
            this.i = i;
            this.c = c;
            this.u = u;
            this.d = d;
            this.p = p;
            this.v = v;
            this.k = k;
            this.l = l;
            this.z = z;
        }
    }

    // -- CLASE: Und (serialized with Gson: field names are the JSON keys)
    public static class Und {

        /**
         * Only one row is ever created, with id 10 and name "_".
         */
        private final long i;
        private final String n;

        public Und(long i, String n) {
            this.i = i;
            this.n = n;
        }
    }
}
