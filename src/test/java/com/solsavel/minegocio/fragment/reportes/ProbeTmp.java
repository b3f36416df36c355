package com.solsavel.minegocio.fragment.reportes;

import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowPdfDocument.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.LEGACY)
public class ProbeTmp {
    static String day(int d) { Calendar c = Calendar.getInstance(); c.add(Calendar.DATE, d); return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()); }
    public static void seed() {
        SQLiteDatabase db = new BD_MiNegocio(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String t = day(0), y = day(-1);
        String[] sql = {
            "INSERT INTO forma_pago VALUES (1,'EFECTIVO')",
            "INSERT INTO categorias VALUES (1,'ABARROTES')",
            "INSERT INTO producto VALUES ('P1','ARROZ',10,10,15,2,'','[]',1)",
            "INSERT INTO producto VALUES ('P2','FRIJOL',20,5,8,2,'','[]',1)",
            "INSERT INTO cliente VALUES (1,'ANA','ANITA','555','a@b.c','CALLE 1','')",
            "INSERT INTO proveedor VALUES (1,'EMPRESA','PEDRO','777','','p@e.c','')",
            "INSERT INTO venta VALUES (1,'" + t + "',38,'10:00',1,'',0,'',''," + "1,'VIP')",
            "INSERT INTO venta_producto VALUES (1,'ARROZ',10,15,2,30,1)",
            "INSERT INTO venta_producto VALUES (1,'FRIJOL',5,8,1,8,1)",
            "INSERT INTO venta VALUES (2,'" + t + "',45,'11:00',2,'ANA',1,'[{\"f\":\"" + t + " 11:05:00\",\"p\":20}]','',1,'')",
            "INSERT INTO venta_producto VALUES (2,'ARROZ',10,15,3,45,1)",
            "INSERT INTO venta VALUES (3,'" + y + "',16,'09:00',1,'ANA',1,'','',1,'VIP')",
            "INSERT INTO venta_producto VALUES (3,'FRIJOL',5,8,2,16,1)",
            "INSERT INTO compra_pedido VALUES (1,'" + t + "',50,'12:00',1,'EMPRESA',1,'',1,'')",
            "INSERT INTO compra_producto VALUES (1,'ARROZ',10,15,5)",
            "INSERT INTO compra_pedido VALUES (2,'" + t + "',25,'13:00',2,'EMPRESA',1,'[{\"f\":\"" + t + " 13:05:00\",\"p\":10}]',1,'')",
            "INSERT INTO compra_producto VALUES (2,'FRIJOL',5,8,5)",
            "INSERT INTO cuenta_nominal VALUES (1,'" + t + "','14:00',1,'RENTA',100,'LOCAL',1,'[]',1)",
            "INSERT INTO cuenta_nominal VALUES (2,'" + t + "','15:00',2,'LUZ',30,'RECIBO',1,'[]',1)",
            "INSERT INTO cuenta_nominal VALUES (3,'" + t + "','16:00',1,'RENTA',60,'BODEGA',2,'[{\"f\":\"" + t + " 16:05:00\",\"p\":15}]',1)",
            "INSERT INTO cuenta_nominal VALUES (4,'" + t + "','17:00',2,'AGUA',40,'PIPA',2,'[{\"f\":\"" + t + " 17:05:00\",\"p\":5}]',1)",
            "INSERT INTO merma VALUES (1,'P1','ARROZ',2,10,'" + t + " 10:00','')",
            "INSERT INTO servicios VALUES ('CORTE',50,30,'','[]')",
            "INSERT INTO venta VALUES (4,'" + t + "',50,'18:00',1,'',0,'','',1,'')",
            "INSERT INTO venta_producto VALUES (4,'CORTE',30,50,1,50,2)",
            "INSERT INTO empleado VALUES (1,'LUIS','CAJA',100,'','','')",
            "INSERT INTO empleado_nomina VALUES (1,1,'" + t + "  09:30',100,1,'PAGO')",
            "INSERT INTO empleado_asistencia VALUES (1,1,'" + t + "',1,'')",
            "INSERT INTO cotizacion VALUES (1,'" + t + "','" + t + "',30,'ANA',1,'')",
            "INSERT INTO cotizacion_producto VALUES (1,'P1','ARROZ',10,15,2,30,1)",
            "INSERT INTO pedido VALUES (1,'" + t + "','" + day(1) + "',20,1,'EMPRESA','','[{\"k\":\"P2\",\"n\":\"FRIJOL\",\"c\":5,\"v\":8,\"a\":4}]')",
            "INSERT INTO compra VALUES ('" + t.replace('-', '/') + "/12/00',1,'P1','ARROZ',5,10,15,2,5,10,15,2)",
        };
        for (String s : sql) db.execSQL(s);
    }
    static void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + "=" : "").append(((TextView) v).getText().toString().replace('\n', '/')).append('|');
        if (v instanceof AdapterView && ((AdapterView) v).getAdapter() != null) sb.append("[AV n=").append(((AdapterView) v).getAdapter().getCount()).append("]");
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) sb.append("[RV n=").append(((RecyclerView) v).getAdapter().getItemCount()).append("]");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
    }
    static AdapterView findAV(View v) {
        if (v instanceof AdapterView && ((AdapterView) v).getAdapter() != null) return (AdapterView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { AdapterView a = findAV(((ViewGroup) v).getChildAt(i)); if (a != null) return a; }
        return null;
    }
    static android.widget.AutoCompleteTextView find(View v) {
        if (v instanceof android.widget.AutoCompleteTextView) return (android.widget.AutoCompleteTextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { android.widget.AutoCompleteTextView a = find(((ViewGroup) v).getChildAt(i)); if (a != null) return a; }
        return null;
    }
    @Test
    public void probe() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        seed();
        StringBuilder sb = new StringBuilder();
        String only = System.getProperty("probe");
        File docs = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        for (int n = 50; n <= 75; n++) {
            if (only != null && !only.isEmpty() && !(","+only+",").contains(","+n+",")) continue;
            sb.append("=== ").append(n).append(' ');
            try {
                Intent i = new Intent(RuntimeEnvironment.getApplication(), Details.class).putExtra("fragment", n).putExtra("titulo", 2131886209);
                Details d = Robolectric.buildActivity(Details.class, i).setup().get();
                ShadowLooper.idleMainLooper();
                android.widget.AutoCompleteTextView ac = find(d.findViewById(android.R.id.content));
                sb.append("AC=").append(ac == null ? null : ac.getAdapter() + " n=" + (ac.getAdapter() == null ? -1 : ac.getAdapter().getCount()) + " l=" + ac.getOnItemClickListener());
                if (ac != null && ac.getAdapter() != null && ac.getAdapter().getCount() > 0) {
                    ac.requestFocus(); ac.showDropDown(); ShadowLooper.idleMainLooper(); ac.setListSelection(0); ac.performCompletion(); ShadowLooper.idleMainLooper(); sb.append(" popup=" + ac.isPopupShowing() + " sel=" + ac.getListSelection());
                }
                dump(d.findViewById(android.R.id.content), sb);
                sb.append("\n");
                int before = docs.list() == null ? 0 : docs.list().length;
                boolean ok = shadowOf(d).clickMenuItem(n == 52 || n == 53 ? 120 : 200);
                ShadowLooper.idleMainLooper();
                Dialog dl = ShadowDialog.getLatestDialog();
                StringBuilder ds = new StringBuilder();
                if (dl != null && dl.isShowing()) dump(dl.getWindow().getDecorView(), ds);
                sb.append(" pdf-click=").append(ok).append(" files ").append(before).append("->").append(docs.list() == null ? 0 : docs.list().length).append(" dialog: ").append(ds.length() > 300 ? ds.substring(0, 300) : ds).append("\n");
                if (dl != null) dl.dismiss();
                Intent next = null;
                AdapterView av = findAV(d.findViewById(android.R.id.content));
                if (n >= 52 && n <= 55 && av != null && av.getAdapter().getCount() > 0) { av.performItemClick(av.getAdapter().getView(0, null, av), 0, 0); }
                if (n == 51) d.findViewById(com.solsavel.minegocio.R.id.imageview_export_detalles).performClick();
                if (n == 59) d.findViewById(com.solsavel.minegocio.R.id.fab).performClick();
                ShadowLooper.idleMainLooper();
                next = shadowOf(d).getNextStartedActivity();
                if (next != null) {
                    sb.append(" NEXT fragment=").append(next.getIntExtra("fragment", -1)).append(" extras=").append(next.getExtras().keySet()).append("\n");
                    Details d2 = Robolectric.buildActivity(Details.class, next).setup().get();
                    ShadowLooper.idleMainLooper();
                    dump(d2.findViewById(android.R.id.content), sb);
                    sb.append("\n");
                }
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                StackTraceElement at = null;
                for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.solsavel")) { at = e; break; }
                sb.append(" FAIL ").append(c).append(" at ").append(at).append("\n");
            }
        }
        System.out.println("PROBE\n" + sb);
    }
}
