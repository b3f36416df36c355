package unnamed;

import android.content.ContentValues;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.solsavel.minegocio.fragment.inventario.Inventario;
import com.solsavel.minegocio.modal.SimpleTextoModal;
import com.solsavel.minegocio.util.ValidarInput;

/** @noinspection ALL*/
public final class SyncUploadAction implements SimpleTextoModal.OnDone,
        SynchronizationGuard.CriticalSection {
    /**
     * Serves two roles with different casts. As a critical section, first and second are Uploader
     * and TransportContext. As a text callback, they are Inventario and ContentValues.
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
    public Object execute() {
        Uploader uploader = (Uploader)this.first;
        TransportContext transportContext = (TransportContext)this.second;
        // Schedules with number + 1, e.g. 2 schedules 3.
        uploader.d.schedule(transportContext, number + 1);
        return null;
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
