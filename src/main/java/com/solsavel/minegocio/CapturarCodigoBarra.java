package com.solsavel.minegocio;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Actividad para escanear y reconocer un código de barra
 */
public class CapturarCodigoBarra extends CaptureActivity {

}
