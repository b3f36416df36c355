/*
 * Copies the request's search code into the product autocomplete field of its sale screen; both
 * values are read when run() executes, not at construction.
 */
package com.solsavel.minegocio.fragment.ventas;

class ProductNameUpdater implements Runnable {

    private final AgregarVenta.RequestProductBD requestProductBD;

    public ProductNameUpdater(AgregarVenta.RequestProductBD requestProductBD) {
        this.requestProductBD = requestProductBD;
    }

    @Override
    public void run() {
        AgregarVenta.RequestProductBD runReq = requestProductBD;
        runReq.agregarVenta.autoCompleteProducto.setText(runReq.codigoBusqueda);
    }
}
