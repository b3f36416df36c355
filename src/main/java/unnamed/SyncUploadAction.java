package unnamed;

import android.content.ContentValues;

import com.solsavel.minegocio.fragment.inventario.Inventario;
import com.solsavel.minegocio.modal.SimpleTextoModal;
import com.solsavel.minegocio.util.ValidarInput;

/** @noinspection ALL*/
public final class SyncUploadAction implements SimpleTextoModal.OnDone {
    /**
     * As a text callback, first and second are Inventario and ContentValues. (Its other role, a
     * transport-runtime critical section, served library internals only and is not kept.)
     */
    public final int number;
    public final Object first;
    public final Object second;

    public SyncUploadAction(int number, Object first, Object second) {
        this.first = first;
        this.second = second;
        this.number = number;
    }

    @Override
    public void setOnDone(String texto) {
        Inventario frgMain = (Inventario)this.first;
        ContentValues valores = (ContentValues)this.second;
        // Blank text returns without touching the values or the fragment.
        if(ValidarInput.isBlank(texto))
            return;
        // The passed ContentValues is changed in place before applyFilter receives it.
        valores.put("opcion",number);
        valores.put("extra",texto);
        frgMain.applyFilter(valores);
    }
}
