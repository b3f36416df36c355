/*
 * Shows the battery optimization help text. When a PowerManager has been assigned, it also shows
 * helpContainer and opens the system battery optimization settings on click.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;

public class EventHelpModal extends AlertDialog implements View.OnClickListener {
    public ViewGroup helpContainer;
    public PowerManager powerManager;
    public TextView messageView;

    public EventHelpModal(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * helpContainer and messageView are public fields set by the owner and must be assigned before
     * this runs.
     */
    public final void showBatteryHelp() {
        if(powerManager != null)
            helpContainer.setVisibility(View.VISIBLE);
        else
            helpContainer.setVisibility(View.GONE);
        messageView.setText(R.string.evento_help_optimizacion_bateria);
        super.show();
    }

    @Override
    public final void onClick(View view) {
        // Dismisses first, then opens the settings screen only when powerManager is set, matching
        // when the container was shown.
        super.dismiss();
        if(powerManager != null) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            getContext().startActivity(intent);
        }
    }

}
