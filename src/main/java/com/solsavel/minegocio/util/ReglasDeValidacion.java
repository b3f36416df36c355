package com.solsavel.minegocio.util;

import android.text.InputType;
import android.widget.EditText;

import com.solsavel.minegocio.R;

/**
 * Rules for typed names and form fields. A field is valid when it is not blank and, for a number
 * field, holds a number, for a phone field, only digits, spaces and + - ( ) . characters.
 */
public class ReglasDeValidacion {

    /**
     * Trims, turns each run of blanks (tabs and line breaks too) into one space and drops the
     * quotes ' and " that would break the SQL, CSV and JSON the text is written to.
     */
    public static String normalizarTexto(String text) {
        return text.replaceAll("['\"]", "").replaceAll("\\s+", " ").trim();
    }

    /** Cleans the field's text in place with normalizarTexto. */
    public static void limpiarInput(EditText input) {
        input.setText(normalizarTexto(input.getText().toString()));
    }

    public static boolean esValido(EditText input) {
        return getMensajeError(input) == null;
    }

    /** The message telling why the field is invalid, or null when it is valid. */
    public static String getMensajeError(EditText input) {
        String text = input.getText().toString().trim();
        int type = input.getInputType() & InputType.TYPE_MASK_CLASS;
        int message;
        if (ValidarInput.isBlank(text)) {
            message = R.string.mensaje_campos_vacios;
        } else if (type == InputType.TYPE_CLASS_NUMBER && !ValidarInput.isFloat(text)) {
            message = R.string.mensaje_valor_invalido;
        } else if (type == InputType.TYPE_CLASS_PHONE && !text.matches("[\\d +\\-().]+")) {
            message = R.string.err_telefono;
        } else {
            return null;
        }
        return input.getContext().getString(message);
    }
}
