/*
 * Implements ViewBinding with a getRoot that always returns null, supplying no view.
 */
package com.solsavel.minegocio.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ActivityMainBinding implements ViewBinding {
  @Override
  public View getRoot() {
    return null;
  }
}
