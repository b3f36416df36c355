/*
 * Static one-line helpers for arithmetic, string building, view inflation and lookup, preference
 * access, and billing and encoder builder calls. Each applies its operation directly to its
 * arguments. The order of the arguments often differs from the order of the output, so each
 * signature needs checking at its call site.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingResult;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public abstract class ViewHelper {

    public static int scaleAndOffset(int d1, int d2, int d3, int d4){
        // The multiplication happens first, and integer division then truncates toward zero:
        // (7,3,2,1) gives 21/2+1 = 11. The product can overflow int before the division.
        return d1 * d2 / d3 + d4;
    }

    public static void setTextConcat(String d1, String d2, TextView view){
        view.setText(d1 + d2);
    }

    public static float lerp(float d1, float d2, float d3, float d4){
        // Computes (d1-d2)*d3+d4, e.g. (5,1,0.5f,2) gives 4.
        return (d1 - d2) * d3 + d4;
    }

    public static int sumInts(int d1, int d2, int d3, int d4){
        return d1 + d2 + d3 + d4;
    }

    public static View inflateView(ViewGroup view, int d1, ViewGroup vg, boolean b){
        // Inflates with the first group's context only. vg is the parent and b decides attachment;
        // when b is true, inflate returns vg instead of the new view.
        return LayoutInflater.from(view.getContext()).inflate(d1, vg, b);
    }

    public static View setTextAndFindView(String d1, String d2, TextView view, View v, int d4){
        view.setText(d1 + d2);
        // The lookup searches inside v, not inside the TextView that was just set.
        return v.findViewById(d4);
    }

    public static BillingResult buildBillingResult(int d1, String d2){
        BillingResult.Builder result = BillingResult.newBuilder();
        result.setResponseCode(d1);
        result.setDebugMessage(d2);
        return result.build();
    }

    public static FieldDescriptor buildField(AtProtobuf atProtobuf, FieldDescriptor.Builder builder){
        builder.withProperty(atProtobuf.build());
        return builder.build();
    }

    public static Object getFromEnd(int d1, ArrayList array){
        // d1 counts from the end, so 1 gives the last element. A d1 of 0 or above the size throws
        // IndexOutOfBoundsException.
        return array.get(array.size() - d1);
    }

    public static String appendIntAndString(int d1, String d2, StringBuilder builder){
        // The string goes in before the number: (7,"n=") appends n=7. The return value is the
        // builder's whole content, including anything it held before.
        builder.append(d2);
        builder.append(d1);
        return builder.toString();
    }

    public static String getTrimmedText(EditText editText){
        return editText.getText().toString().trim();
    }

    public static String concatIntPair(String d1, int d2, int d3, String d4){
        // The output order is d1, d2, d4, d3: ("x",1,2,"-") gives "x1-2".
        return new StringBuilder(d1).append(d2).append(d4).append(d3).toString();
    }

    /** ("folio=", 7) gives "folio=7". */
    public static String concatLong(long d1, String d2){
        return d2 + d1;
    }

    public static String concat2(String d1, String d2){
        return new StringBuilder(d1).append(d2).toString();
    }

    public static String concat3(String d1, String d2, String d3){
        return d1 + d2 + d3;
    }

    public static String concat4(String d1, String d2, String d3, String d4){
        return d1 + d2 + d3 + d4;
    }

    public static String concat5(String d1, String d2, String d3, String d4, String d5){
        return d1 + d2 + d3 + d4 + d5;
    }

    /**
     * Earlier builder content is kept, and the full contents are returned.
     */
    public static String appendAll(StringBuilder builder, String... parts){
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static StringBuilder newStringBuilder(String d1){
        return new StringBuilder().append(d1);
    }

    public static StringBuilder buildConcat3(String d1, String d2, String d3){
        return new StringBuilder(d1).append(d2).append(d3);
    }

    public static StringBuilder buildConcat5(String d1, String d2, String d3, String d4, String d5){
        return new StringBuilder(d1).append(d2).append(d3).append(d4).append(d5);
    }

    public static void savePrefBoolean(int d1, FragmentActivity activity, String s, String value, boolean b){
        // d1 is the preferences mode, and apply writes to disk asynchronously.
        activity.getSharedPreferences(s,d1).edit().putBoolean(value, b).apply();
    }

    public static boolean readPrefBoolean(Fragment accesoInventario, String s, int d1, String s2, boolean b) {
        // Needs the fragment to be attached, because getActivity is dereferenced directly.
        return accesoInventario.getActivity().getSharedPreferences(s, d1).getBoolean(s2, b);
    }

    public static void setConcat3(String s, String s2, String s3, TextView msgPresentacion) {
        msgPresentacion.setText(new StringBuilder(s).append(s2).append(s3).toString());
    }

    public static void appendThree(StringBuilder stringBuilder, String s, String s2, String s3) {
        stringBuilder.append(s);
        stringBuilder.append(s2);
        stringBuilder.append(s3);
    }

    public static void appendFour(StringBuilder sb, String s, String s2, String s3, String s4) {
        sb.append(s);
        sb.append(s2);
        sb.append(s3);
        sb.append(s4);
    }

    public static void formatDate(Calendar calendar, SimpleDateFormat myFormat, TextView fecha_inicio_dif) {
        // The calendar's instant is shown in the formatter's own time zone and pattern.
        fecha_inicio_dif.setText(myFormat.format(calendar.getTime()));
    }
}
