/*
 * Checks ReglasDeValidacion's text cleanup and its checks per field, on real EditText views under
 * Robolectric, so input types and string resources are available.
 */
package com.solsavel.minegocio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.solsavel.minegocio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReglasDeValidacionTest {

    @Test
    public void cleansTypedNamesInTextAndInFields() {
        // The text is trimmed, runs of spaces and tabs collapse to one space, and quotes and
        // newlines are removed.
        assertEquals("Juan Perez", ReglasDeValidacion.normalizarTexto("  Juan \t 'Perez\"\n "));
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(" Tienda   Sol ");
        // limpiarInput writes the cleaned text back into the field itself.
        ReglasDeValidacion.limpiarInput(field);
        assertEquals("Tienda Sol", field.getText().toString());
    }

    @Test
    public void fieldIsCheckedByItsInputType() {
        Context ctx = RuntimeEnvironment.getApplication();
        EditText field = new EditText(ctx);
        field.setText("  ");
        // Under the default input type, blank text gets the empty-fields message.
        assertEquals(ctx.getString(R.string.mensaje_campos_vacios), ReglasDeValidacion.getMensajeError(field));
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        field.setText("12.5");
        assertNull(ReglasDeValidacion.getMensajeError(field));
        field.setText("12a");
        // A decimal number field accepts 12.5 but rejects a trailing letter.
        assertEquals(ctx.getString(R.string.mensaje_valor_invalido), ReglasDeValidacion.getMensajeError(field));
        field.setInputType(InputType.TYPE_CLASS_PHONE);
        field.setText("+52 (55) 1234-5678");
        // A phone field accepts a plus sign, spaces, parentheses and hyphens, and letters give
        // err_telefono.
        assertEquals(true, ReglasDeValidacion.esValido(field));
        field.setText("55 12ab");
        assertEquals(ctx.getString(R.string.err_telefono), ReglasDeValidacion.getMensajeError(field));
    }
}
