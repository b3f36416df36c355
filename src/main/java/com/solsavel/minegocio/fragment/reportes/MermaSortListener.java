/*
 * Reorders the report's current rows in place when an option in the sort dialog is picked, then
 * refreshes the grid. Items 0, 1 and 2 select MermaNameComparator, MermaQuantityComparator and
 * MermaTotalComparator.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.content.DialogInterface;

import java.util.Collections;
import java.util.List;

class MermaSortListener implements DialogInterface.OnClickListener {
	public final ReporteMerma owner;

	public MermaSortListener(ReporteMerma owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int itemSeleccionado) {
		ReporteMerma owner = this.owner;
		List movimientos = owner.adapter.groups;

		// With nothing loaded or an empty list, there is nothing to sort or refresh.
		if (movimientos == null || movimientos.size() == 0) {
			return;
		}

		switch (itemSeleccionado) {
			case 0:
				Collections.sort(movimientos, new MermaNameComparator());
				break;
			case 1:
				Collections.sort(movimientos, new MermaQuantityComparator());
				break;
			case 2:
				Collections.sort(movimientos, new MermaTotalComparator());
				break;
		}
		owner.adapter.notifyDataSetChanged();
	}
}
