package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.modelo.MermaController;

import java.util.Comparator;

class MermaQuantityComparator implements Comparator<MermaController.MermaGroup> {
	@Override
	public final int compare(MermaController.MermaGroup m1, MermaController.MermaGroup m2) {
		// Quantity descending. Negating the comparison puts the largest first.
		return (Double.compare(m1.cantidad, m2.cantidad) * -1);
	}
}
