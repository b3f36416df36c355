package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.modelo.MermaController;

import java.util.Comparator;

class MermaNameComparator implements Comparator<MermaController.MermaGroup> {
	@Override
	public final int compare(MermaController.MermaGroup m1, MermaController.MermaGroup m2) {
		// Name ascending via String.compareTo, which is case-sensitive.
		return m1.nombre.compareTo(m2.nombre);
	}
}
