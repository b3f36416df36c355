/*
 * Runs after the camera explanation message and asks the fragment to request the CAMERA permission
 * with request code 104. The fragment does not act on that code's result, so the user has to tap
 * capture again.
 */
package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.util.Mensaje;

class CameraPermissionCallback implements Mensaje.TaskPostMsj {
	public final DetalleProducto fragment;

	public CameraPermissionCallback(DetalleProducto fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void postMsj() {
		String[] strArr = new String[1];
		strArr[0] = "android.permission.CAMERA";
		fragment.requestPermissions(strArr, 104);
	}
}
