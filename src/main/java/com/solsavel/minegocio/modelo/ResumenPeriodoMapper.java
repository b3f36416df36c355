package com.solsavel.minegocio.modelo;

/**
 * ResumenVentasMapper over the rows of getResumenConTipo: rows marked 2 add the payments whose date "f"
 * falls between from and to (compared on the yyyy-MM-dd part) to extra.
 */
class ResumenPeriodoMapper extends ResumenVentasMapper {
    final String from;
    final String to;

    ResumenPeriodoMapper(String from, String to) {
        this.from = from;
        this.to = to;
    }

    @Override
    boolean enRango(String fechaPago) {
        String dia = fechaPago.length() > 10 ? fechaPago.substring(0, 10) : fechaPago;
        return from.compareTo(dia) <= 0 && dia.compareTo(to) <= 0;
    }
}
