/*
 * Declares a class with no fields or methods.
 */
package com.solsavel.minegocio.fragment.reportes.grafico;

public class PieChartController {
}
