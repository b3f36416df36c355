/*
 * Orders waste groups by name for the first option of MermaSortListener, which passes it to
 * Collections.sort on the adapter's list.
 */
package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.modelo.MermaController;

import java.util.Comparator;

class MermaNameComparator implements Comparator<MermaController.MermaGroup> {
	@Override
	public final int compare(MermaController.MermaGroup grupo1, MermaController.MermaGroup grupo2) {
		// Name ascending via String.compareTo, which is case-sensitive.
		return grupo1.nombre.compareTo(grupo2.nombre);
	}
}
