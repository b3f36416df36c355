/*
 * Handles the delete and reminder actions for one event shown in the notifications fragment. A
 * delete request opens a confirmation through Mensaje.showConfirm. Once confirmed, postMsj deletes
 * the event and removes it from the grid adapter, or shows an error toast. A reminder request
 * opens the fragment's payment reminder modal with the event's contact details.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.NotificacionesAdapter;
import com.solsavel.minegocio.fragment.agenda.Notificaciones;
import com.solsavel.minegocio.modal.RecordatorioPagoModal;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.util.Mensaje;

public final class NotificationEventHandler implements com.solsavel.minegocio.modal.EventDetailModal.OnDelete, com.solsavel.minegocio.modal.EventDetailModal.OnRecordatorio, Mensaje.TaskPostMsj {
    public final Notificaciones fragment;
    public final Evento evento;
    public NotificationEventHandler(Notificaciones fragment, Evento evento) {
        this.fragment = fragment;
        this.evento = evento;
    }
    @Override
    public void postMsj() {
        Notificaciones fragment = this.fragment;
        Context ctx = fragment.getContext();
        Evento evento = this.evento;
        // The adapter list is changed only after the delete succeeds, so a failed delete leaves
        // the grid as it was.
        if (evento.delete(ctx)) {
            NotificacionesAdapter adapter = (NotificacionesAdapter) fragment.gridView.getAdapter();
            adapter.allEvents.remove(evento);
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(fragment.getContext(), R.string.error_inesperado, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setOnDelete() {
        Notificaciones fragment = this.fragment;
        // A new handler is built rather than passing this one; both hold the same fragment and
        // event.
        Mensaje.showConfirm(fragment.getContext(), null, R.string.delete, new NotificationEventHandler(fragment, evento));
    }

    @Override
    public void setOnRecordatorio() {
        Notificaciones fragment = this.fragment;
        RecordatorioPagoModal recordatorioPagoModal = fragment.paymentReminderModal;
        Activity activity = fragment.activity;
        Evento evento2 = this.evento;
        String nombre = evento2.getNombre();
        // A missing email or phone is passed as an empty string, while the name is passed exactly
        // as returned.
        String correo = evento2.getCorreo() == null ? "" : evento2.getCorreo();
        String tel = evento2.getTelefono() != null ? evento2.getTelefono() : "";
        recordatorioPagoModal.showReminder(activity, nombre, evento2, correo, tel);
    }
}
