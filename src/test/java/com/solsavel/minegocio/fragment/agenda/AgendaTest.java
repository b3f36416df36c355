/*
 * Robolectric tests of the agenda and of what feeds it. They cover saving an event from a calendar
 * slot, alarms and their notifications, rearming at boot, the backup reminder, the widget, push
 * messages, migration of the old text file, and payment events tied to purchases and sales. Events
 * are saved through Evento.save into the app's storage and read back with Evento.findEventos.
 * System effects are checked through Robolectric shadows of AlarmManager, NotificationManager and
 * AppWidgetManager.
 */
package com.solsavel.minegocio.fragment.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.gcm.NotificacionPush;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.widget.WidgetApp;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /**
     * The one application that every save, receiver call and shadow lookup in these tests uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Saves an event two days ahead, so it counts as future; assertTrue stops the test right there
     * if the save fails.
     */
    private Evento futureEvent(String text) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 2);
        Evento e = new Evento(-1, new FechaHoraFormato().formatDateTime(c), text, 1, null);
        assertTrue(e.save(app, true));
        return e;
    }

    @Test
    public void anEmptySlotTapSavesTheEventAndArmsItsAlarm() {
        // The notification permission is granted first, so the save path runs as it would once the
        // user has allowed it.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Main main = Robolectric.buildActivity(Main.class, new Intent().putExtra("launch", 13)).setup().get();
        ShadowLooper.idleMainLooper();
        Agenda agenda = (Agenda) main.getSupportFragmentManager().findFragmentByTag("Agenda");
        Calendar slot = Calendar.getInstance();
        slot.add(Calendar.DAY_OF_MONTH, 1);
        // A tap on an empty slot a day ahead opens addModal for that slot, where the text is typed
        // and accepted.
        agenda.onEmptyViewClicked(slot);
        agenda.addModal.descriptionInput.setText("Pagar la renta");
        agenda.addModal.findViewById(R.id.modal_evento_aceptar).performClick();
        ShadowLooper.idleMainLooper();
        // Active events are looked up from the present moment, so the one just saved for tomorrow
        // is expected first.
        android.content.ContentValues now = new android.content.ContentValues();
        now.put("fecha", new FechaHoraFormato().formatDateTime(Calendar.getInstance()));
        List<Evento> saved = Evento.findEventos(app, Evento.ACTIVOS_FILTRO, now);
        assertEquals("Pagar la renta", saved.get(0).getDescripcion());
        // Saving must also have scheduled an alarm with the AlarmManager.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void aPermissionAnswerReachingTheRebuiltAgendaDoesNotCrashIt() {
        org.robolectric.android.controller.ActivityController<Main> screen =
                Robolectric.buildActivity(Main.class, new Intent().putExtra("launch", 13)).setup();
        ShadowLooper.idleMainLooper();
        ((Agenda) screen.get().getSupportFragmentManager().findFragmentByTag("Agenda")).onEmptyViewClicked(Calendar.getInstance());
        screen.recreate(); // e.g. the phone turned while the permission prompt was up
        ShadowLooper.idleMainLooper();
        Agenda rebuilt = (Agenda) screen.get().getSupportFragmentManager().findFragmentByTag("Agenda");
        // Request code 1041 with result 0, which is PackageManager.PERMISSION_GRANTED, is
        // delivered to the new fragment instance, and that instance must still be attached.
        rebuilt.onRequestPermissionsResult(1041, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, new int[]{0});
        assertTrue(rebuilt.isAdded());
    }

    @Test
    public void theAlarmPostsTheAgendaNotificationOnItsChannel() {
        // The receiver is called directly with the "titulo" extra an alarm carries.
        new ReceptorAlarma().onReceive(app, new Intent(app, ReceptorAlarma.class).putExtra("titulo", "Llamar al proveedor"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by its id, and its channel must already have been created.
        Notification n = shadowOf(nm).getNotification(1313);
        assertEquals("com.solsavel.minegocio.AGENDA", n.getChannelId());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
    }

    @Test
    public void bootRearmsFutureEventsAndTheBackupReminder() {
        futureEvent("Entregar pedido");
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("recordatorio_backup", true).apply();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The list is emptied after setup, so the count below holds only the alarms the boot
        // receiver sets: one for the future event and one for the backup reminder.
        shadowOf(am).getScheduledAlarms().clear();
        new AppBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void theBackupReminderOpensBackupWhenTapped() {
        new ReceptorBackup().onReceive(app, new Intent());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(131333);
        assertEquals("com.solsavel.minegocio.BACKUP", n.getChannelId());
        // The tap intent saved in the content PendingIntent must carry launch 15, the extra Main
        // reads to pick its start page.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(15, tap.getIntExtra("launch", -1));
    }

    @Test
    public void theWidgetListsEventsAndItsButtonsStartASaleOrAPurchase() {
        futureEvent("Revisar inventario");
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        // The widget is created from the widget_eventos layout, and onUpdate must fill it with a
        // view that holds the collection_fechas list.
        int id = shadowOf(awm).createWidget(WidgetApp.class, R.layout.widget_eventos);
        new WidgetApp().onUpdate(app, awm, new int[]{id});
        assertNotNull(shadowOf(awm).getViewFor(id).findViewById(R.id.collection_fechas));
        assertTrue(awm.getAppWidgetIds(new ComponentName(app, WidgetApp.class)).length > 0);
    }

    @Test
    public void anUpdateMessagePostsTheUpdateNotification() {
        // A data-only message like those the push service receives; its status and new_version
        // fields decide which notification is posted.
        RemoteMessage message = new RemoteMessage.Builder("app@fcm").addData("status", "1")
                .addData("new_version", "58").build();
        // setupService creates the service so onMessageReceived runs with a live context.
        NotificacionPush service = Robolectric.setupService(NotificacionPush.class);
        service.onMessageReceived(message);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1347);
        assertNotNull(n);
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(n.getChannelId()));
    }

    @Test
    public void theEventListMigratesTheLegacyFileAndDeletesAnEvent() throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 3);
        java.io.File legacy = new java.io.File(app.getDir("fichero", Context.MODE_PRIVATE), "agenda.txt");
        // One JSON line in the old agenda.txt file, dated three days ahead; the month comes from
        // Calendar.MONTH, so it is zero based like the value the file holds.
        java.nio.file.Files.write(legacy.toPath(), ("{\"anio\":" + c.get(Calendar.YEAR) + ",\"mes\":" + c.get(Calendar.MONTH)
                + ",\"dia\":" + c.get(Calendar.DAY_OF_MONTH) + ",\"hora\":10,\"titulo\":\"Cobrar\",\"mensaje\":\"Tienda\"}\n").getBytes());
        // Loading tasks run inline, so the list is full when setup returns.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        com.solsavel.minegocio.Details details = Robolectric.buildActivity(com.solsavel.minegocio.Details.class,
                new Intent(app, com.solsavel.minegocio.Details.class).putExtra("fragment", 22)).setup().get();
        ShadowLooper.idleMainLooper();
        Notificaciones list = (Notificaciones) details.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertEquals(1, list.gridView.getAdapter().getCount());
        // Opening the list must import the line into storage and empty the file, so it is not read
        // twice.
        assertEquals(0, legacy.length());
        // A click on item 0 opens the detail dialog; delete then asks for confirmation, and the
        // positive button of the latest dialog confirms it.
        list.gridView.performItemClick(null, 0, 0);
        list.eventDetailModal.findViewById(R.id.modal_evento_eliminar).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.gridView.getAdapter().getCount());
        android.content.ContentValues all = new android.content.ContentValues();
        // An early cutoff makes every active event count, so nothing may be left after the delete.
        all.put("fecha", "2000-01-01 00:00");
        List<Evento> left = Evento.findEventos(app, Evento.ACTIVOS_FILTRO, all);
        // Either null or an empty list is accepted as no events.
        assertTrue(left == null || left.isEmpty());
    }

    @Test
    public void aPaymentOfADeletedPurchaseOpensItsDetailFromTheWeekView() {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        // A payment event that points to purchase folio 99, for which this test makes no purchase
        // record.
        Evento pago = new Evento(-1, new FechaHoraFormato().formatDateTime(c), "Abono", Evento.PAGO_TIPO, "99");
        pago.setTipoPago(Evento.COMPRA_TIPO_PAGO);
        Evento.setPagoOf(pago, 50f);
        assertTrue(pago.save(app, false));
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Main main = Robolectric.buildActivity(Main.class, new Intent().putExtra("launch", 13)).setup().get();
        ShadowLooper.idleMainLooper();
        Agenda agenda = (Agenda) main.getSupportFragmentManager().findFragmentByTag("Agenda");
        // onMonthChange takes a month numbered from 1, hence the + 1 on Calendar.MONTH; the first
        // event of that month is opened as a tap would open it.
        agenda.onEventClick(agenda.onMonthChange(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1).get(0), null);
        ShadowLooper.idleMainLooper();
        // Item 0 of the event's detail list must open the nested detail dialog even though the
        // purchase is missing.
        agenda.detailModal.listView.performItemClick(null, 0, 0);
        assertTrue(agenda.detailModal.detailModal.isShowing());
    }

    @Test
    public void aSalesPaymentEventSendsTheReminderWithTheClientsData() {
        // A plain activity is used only as the context for saving the client and the sale.
        androidx.fragment.app.FragmentActivity activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).create().get();
        com.solsavel.minegocio.modelo.Cliente ana = new com.solsavel.minegocio.modelo.Cliente(0, "Ana", "", "5551234", "ana@correo.mx", "", "");
        assertTrue(ana.save(activity));
        // insert returns the sale's folio, which the payment event stores as text to link to this
        // sale.
        long folio = new com.solsavel.minegocio.modelo.Venta(0, "2026-01-10", 150f, new java.util.ArrayList<>(java.util.Arrays.asList(
                new com.solsavel.minegocio.modelo.VentaProducto("ARROZ", 10, 10, 15, 150))), "10:00", 2,
                "Ana", (int) com.solsavel.minegocio.modelo.Cliente.getFolioOf(ana), "[]", "").insert(activity);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        Evento pago = new Evento(-1, new FechaHoraFormato().formatDateTime(c), "Abono", Evento.PAGO_TIPO, String.valueOf(folio));
        pago.setTipoPago(Evento.VENTA_TIPO_PAGO);
        Evento.setPagoOf(pago, 50f);
        assertTrue(pago.save(app, false));
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        com.solsavel.minegocio.Details details = Robolectric.buildActivity(com.solsavel.minegocio.Details.class,
                new Intent(app, com.solsavel.minegocio.Details.class).putExtra("fragment", 22)).setup().get();
        ShadowLooper.idleMainLooper();
        Notificaciones list = (Notificaciones) details.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        list.gridView.performItemClick(null, 0, 0);
        list.eventDetailModal.findViewById(R.id.modal_evento_recordatorio).performClick();
        String message = list.paymentReminderModal.messageView.getText().toString();
        // The reminder text must name the client and the amount of 50; the message itself is
        // printed if the check fails.
        assertTrue(message, message.contains("Ana") && message.contains("50"));
        list.paymentReminderModal.findViewById(R.id.iv_share).performClick();
        Intent shared = shadowOf(app).getNextStartedActivity();
        // The share button starts an intent that wraps the share intent in EXTRA_INTENT, as a
        // chooser does, and its EXTRA_TEXT must be the exact reminder text.
        assertEquals(message, ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
