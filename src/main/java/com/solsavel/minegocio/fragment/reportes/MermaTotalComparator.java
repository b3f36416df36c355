package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.modelo.MermaController;

import java.util.Comparator;

class MermaTotalComparator implements Comparator<MermaController.MermaGroup> {
	@Override
	public final int compare(MermaController.MermaGroup m1, MermaController.MermaGroup m2) {
		// Total descending. Negating the comparison puts the largest first.
		return (Double.compare(m1.total, m2.total) * -1);
	}
}
