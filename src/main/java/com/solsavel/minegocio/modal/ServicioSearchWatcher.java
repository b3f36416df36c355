/*
 * Forwards each change of the service search text to the filter of ServicioListModal's list
 * adapter, so the shown services narrow as the user types; the before and after callbacks do
 * nothing.
 */
package com.solsavel.minegocio.modal;

import android.text.Editable;
import android.text.TextWatcher;

class ServicioSearchWatcher implements TextWatcher {

    public final ServicioListModal owner;
    public ServicioSearchWatcher(final ServicioListModal owner){
        super();
        this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The adapter is read from the owner's list view on each change; the cast needs the
        // Adaptador that the owner's constructor installs.
        ServicioListModal.Adaptador adapter = (ServicioListModal.Adaptador) owner.listView.getAdapter();

        adapter.getFilter().filter(charSequence);
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
