/*
 * Places restricted screens behind either a stored password or a biometric or device-credential
 * check. needsAccess tells whether a restriction applies, and newAccesoRestringido builds the
 * AccesoRestringido fragment with the chosen access type. showBiometricPrompt runs the system
 * prompt and calls back on success. Both entry points rely on the same test: a password in
 * AppConfig, or biometric availability as computed here.
 */
package com.solsavel.minegocio.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.configuracion.AccesoRestringido;

public class AccessRestrictedManager {

	public static boolean isBiometricAccessAvailable(Context context) {
		boolean isAvailable = context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getBoolean("accesoBiometric", false);
		// The user flag in the "config" preferences is checked first, so BiometricManager is only
		// queried when the flag is set. Both the flag and the device check must pass.
		return isAvailable && BiometricManager.from(context)
				.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG
						| BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS;
	}

	/**
	 * Implemented by callers; it is invoked only after a successful authentication, never on error
	 * or cancel.
	 */
	public interface SuccesAccessBiometric{
		void succesAccesBiometricListener();
	}

	public static void showBiometricPrompt(FragmentActivity fragmentActivity, Context context, SuccesAccessBiometric successAccessBiometric) {
		BiometricPrompt.PromptInfo promptInfo =	new BiometricPrompt.PromptInfo.Builder()
				.setTitle(context.getString(R.string.acceso_restringido_biometric))
				.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG
						| BiometricManager.Authenticators.DEVICE_CREDENTIAL)
				.build();

		// The main executor makes both callbacks run on the main thread, where the message and the
		// listener are delivered.
		BiometricPrompt biometricPrompt = new BiometricPrompt(fragmentActivity, ContextCompat.getMainExecutor(context),
				new BiometricPrompt.AuthenticationCallback() {
					@Override
					public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
						// 10: canceled by the user, no message
						if(!ValidarInput.isBlank(errString.toString()) && errorCode != 10) {
							// The message reads as the localized error label, then the system
							// text, with the error code in parentheses.
							String message = String.format("%s: %s(%s)",
									context.getString(R.string.acceso_restringido_error_auth),
									errString, errorCode);
							Mensaje.showTextMessage(context, message, null);
						}
					}

					@Override
					public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
						successAccessBiometric.succesAccesBiometricListener();
					}

			});

		// Shows the prompt and returns at once; the outcome arrives later through the callback
		// above.
		biometricPrompt.authenticate(promptInfo);
	}

	public static boolean needsAccess(FragmentActivity fragmentActivity, boolean isAccesoRestringido) {
		String password = AppConfig.getPasswordAccess(fragmentActivity);
		boolean biometric = isBiometricAccessAvailable(fragmentActivity);
		// For example, no password, biometrics available and a restricted screen gives true. If
		// the screen is not restricted, the result is false whatever is configured.
		return (password != null || biometric) && isAccesoRestringido;
	}

	@Nullable
	public static AccesoRestringido newAccesoRestringido(Context context, boolean isAccesoRestringido, Parcelable parcelable,
														 int opcAcceso) {
		if (isAccesoRestringido) {
			boolean biometric = isBiometricAccessAvailable(context);
			String password = AppConfig.getPasswordAccess(context);
			// This is the same condition as needsAccess. When neither method is configured, or the
			// screen is not restricted, the method returns null.
			if (password != null || biometric) {
				// 200: biometric access, 100: password access
				int tipo = biometric ? 200 : 100;
				AccesoRestringido accesoRestringido = new AccesoRestringido();
				Bundle bundle = new Bundle();
				// The arguments carry the caller's option code, the chosen access type and the
				// given parcelable under fixed keys.
				bundle.putInt("opc_acceso", opcAcceso);
				bundle.putInt("tipo", tipo);
				bundle.putParcelable("parcelable", parcelable);
				accesoRestringido.setArguments(bundle);
				return accesoRestringido;
			}
		}
		return null;
	}
}
