/*
 * Orders MermaGroup rows by total, highest first, by negating Double.compare; equal totals compare
 * as 0.
 */
package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.modelo.MermaController;

import java.util.Comparator;

class MermaTotalComparator implements Comparator<MermaController.MermaGroup> {
	@Override
	public final int compare(MermaController.MermaGroup grupo1, MermaController.MermaGroup grupo2) {
		return (Double.compare(grupo1.total, grupo2.total) * -1);
	}
}
