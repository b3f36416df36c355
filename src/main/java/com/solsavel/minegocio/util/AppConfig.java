/*
 * Gives typed access to three SharedPreferences files: "config" for app settings, "info" for
 * business details and "notificacion_agenda" for a pending set. Each method opens the file in
 * private mode. It then reads one key with a fixed default or writes one key with apply(), which
 * updates memory at once and saves to disk in the background. The class holds no state of its own;
 * everything lives in the preference files. Those files are shared with other readers, such as
 * AccessRestrictedManager reading "accesoBiometric" and "password_access".
 */
package com.solsavel.minegocio.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import java.util.HashSet;

import unnamed.ViewHelper;

public class AppConfig {
	/** Details page that Main's toolbar tap asks for; Details has no case for it (no language page in the app). */
	public static final int FRAG_SHOW_IDIOMA = 16;

	public static void setFormaPagoDefault(Context context, long id){
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		preferences.edit().putLong("forma_pago_default", id).apply();
	}

	/**
	 * Returns 0 when no default payment method has been saved.
	 */
	public static long getFormaPagoDefault(Context context){
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return preferences.getLong("forma_pago_default", 0);
	}

	public static int getCamaraScanner(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return preferences.getInt("camara_scanner", 0);
	}

	/**
	 * Returns 1000 when no scanner type has been chosen, while the camera index above defaults to
	 * 0.
	 */
	public static int getTipoScanner(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return preferences.getInt("tipo_scanner", 1000);
	}

	/**
	 * Falls back to "$" when no currency symbol has been set.
	 */
	public static String getSimboloMoneda(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return preferences.getString("simbolo_moneda", "$");
	}

	public static void setOrderInventory(FragmentActivity fragmentActivity, int value) {
			fragmentActivity.getSharedPreferences("config", Context.MODE_PRIVATE)
					.edit()
					.putInt("order_inventory", value)
					.apply();
	}

	/**
	 * Reads the value written by setOrderInventory, or 1 before any write.
	 */
	public static int getOrderInventory(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getInt("order_inventory", 1);
	}

	/**
	 * Returns null when no password is stored; AccessRestrictedManager treats any non-null value
	 * as a configured password.
	 */
	public static String getPasswordAccess(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return preferences.getString("password_access", null);
	}

	/**
	 * Writes the same "accesoBiometric" key that
	 * AccessRestrictedManager.isBiometricAccessAvailable reads.
	 */
	public static void setAccesoBiometric(FragmentActivity fragmentActivity, boolean value) {
		ViewHelper.savePrefBoolean(Context.MODE_PRIVATE, fragmentActivity,
				"config", "accesoBiometric",
				value);
	}

	/**
	 * Returns false unless the discount access flag has been saved as true.
	 */
	public static boolean getAccessDescuento(FragmentActivity fragmentActivity) {
		return fragmentActivity.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getBoolean("access_descuento", false);
	}

	public static boolean getAddLogoTicker(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return preferences.getBoolean("add_logo_ticker", false);
	}

	public static boolean getCamaraScannerContinuo(FragmentActivity fragmentActivity) {
		SharedPreferences preferences = fragmentActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
		return preferences.getBoolean("camara_scanner_continuo", false);
	}

	public static void setFormatoPdfVentas(FragmentActivity fragmentActivity, int value) {
		SharedPreferences preferences = fragmentActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
		preferences.edit().putInt("formato_pdf_ventas", value).apply();
	}

	/**
	 * Reads what setFormatoPdfVentas stored, or 1 before any write.
	 */
	public static int getFormatoPdfVentas(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return preferences.getInt("formato_pdf_ventas", 1);
	}

	/**
	 * Unlike most setters here, this one takes a plain Context, so it can be called without an
	 * activity.
	 */
	public static void setTipoFileRecibo(Context context, int value) {
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		preferences.edit().putInt("tipo_file_recibo", value).apply();
	}

	/**
	 * Returns null when no backup location is stored, so callers must handle absence.
	 */
	public static String getUrlBackup(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString("url_backup", null);
	}

	/**
	 * Stored in the "info" file, not "config", alongside the business details.
	 */
	public static void setFechaBackup(FragmentActivity fragmentActivity, String value) {
		SharedPreferences preferences = fragmentActivity.getSharedPreferences("info", Context.MODE_PRIVATE);
		preferences.edit().putString("fecha_backup", value).apply();
	}

	/**
	 * Returns 2 by default, while the receipt design below defaults to 1.
	 */
	public static int getTipoFormato(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getInt("tipo_formato", 2);
	}

	public static int getDisenoRecibo(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getInt("diseno_recibo", 1);
	}

	/**
	 * This flag and the report-chart flag below default to true, unlike most flags here, which
	 * default to false.
	 */
	public static boolean getStatusRecibo(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getBoolean("status_recibo", true);
	}

	public static boolean getGraficaReporte(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getBoolean("grafica_reporte", true);
	}

	public static boolean getReciboQr(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getBoolean("recibo_qr", false);
	}

	public static boolean getLectorSalto(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getBoolean("lector_salto", false);
	}

	/**
	 * Returns null when unset, like the backup location.
	 */
	public static String getUrlDescarga(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString("url_descarga", null);
	}

	public static boolean getRecordatorioBackup(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getBoolean("recordatorio_backup", false);
	}

	/**
	 * Replaces the whole "pendientes" set in its own preferences file rather than merging with the
	 * stored set.
	 */
	public static void setPendientes(Context context, HashSet<String> value) {
		SharedPreferences preferences = context.getSharedPreferences("notificacion_agenda", Context.MODE_PRIVATE);
		preferences.edit().putStringSet("pendientes", value).apply();
	}

	public static void setNegocio(FragmentActivity fragmentActivity, String value) {
		SharedPreferences preferences = fragmentActivity.getSharedPreferences("info", Context.MODE_PRIVATE);
		preferences.edit().putString("negocio", value).apply();
	}

	/**
	 * The business getters in "info" return an empty string when unset, so callers get non-null
	 * text.
	 */
	public static String getNegocio(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		return preferences.getString("negocio", "");
	}

	public static void setTelefono(FragmentActivity fragmentActivity, String value) {
		SharedPreferences preferences = fragmentActivity.getSharedPreferences("info", Context.MODE_PRIVATE);
		preferences.edit().putString("telefono", value).apply();
	}

	public static String getTelefono(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		return preferences.getString("telefono", "");
	}

	public static void setContacto(FragmentActivity fragmentActivity, String value) {
		SharedPreferences preferences = fragmentActivity.getSharedPreferences("info", Context.MODE_PRIVATE);
		preferences.edit().putString("contacto", value).apply();
	}

	public static String getContacto(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		return preferences.getString("contacto", "");
	}

	public static void setCorreo(FragmentActivity fragmentActivity, String value) {
		SharedPreferences preferences = fragmentActivity.getSharedPreferences("info", Context.MODE_PRIVATE);
		preferences.edit().putString("correo", value).apply();
	}

	public static String getCorreo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		return preferences.getString("correo", "");
	}

	public static String getInfoAdicional(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		return preferences.getString("info_adicional", "");
	}

	public static void setInfoAdicional(FragmentActivity fragmentActivity, String value) {
		SharedPreferences preferences = fragmentActivity.getSharedPreferences("info", Context.MODE_PRIVATE);
		preferences.edit().putString("info_adicional", value).apply();
	}

	public static String getTextoFinal(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		return preferences.getString("texto_final", "");
	}

	public static boolean getUseInfoCliente(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getBoolean("use_info_cliente", false);
	}

	/**
	 * Delegates the boolean write to ViewHelper.savePrefBoolean, the same way setAccesoBiometric
	 * does.
	 */
	public static void setConfirmarClienteSinRegistro(FragmentActivity fragmentActivity, boolean value) {
		ViewHelper.savePrefBoolean(Context.MODE_PRIVATE, fragmentActivity,
				"config", "confirmar_cliente_sin_registro",
				value);
	}

	/**
	 * Returns null until a token has been saved.
	 */
	public static String getTokenGcm(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString("token_gcm", null);
	}

	/**
	 * Writes to "config" with apply(), so a read right after in the same process already sees the
	 * new value.
	 */
	public static void setAuxDetailUpdate(Context context, boolean value) {
		context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.edit()
				.putBoolean("aux_detail_update", value)
				.apply();
	}
}
