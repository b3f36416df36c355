package unnamed;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.ComponentDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.helper.widget.Carousel;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.motion.MaterialBackOrchestrator;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Throwables;
import com.google.firebase.installations.FirebaseInstallations;
import com.solsavel.minegocio.modal.RecordatorioPagoModal;

import java.util.concurrent.Callable;

/**
 * Runs one deferred action chosen by n. Each value of n expects o to be a specific type, and a
 * mismatch fails with ClassCastException only when run() is called.
 */
public final class DeferredAction implements Runnable {
    public final int n;
    public final Object o;

    public DeferredAction(int i, Object obj) {
        this.n = i;
        this.o = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Values 0 to 11 each cast o to a fixed type; any other value treats o as a Callable.
        switch (this.n) {
            case 0:
                Carousel carousel = (Carousel) this.o;
                MotionLayout motionLayout = carousel.F;
                // The duration is set before either transition starts, so both branches run with
                // S.
                motionLayout.setTransitionDuration(carousel.S);
                if (carousel.R_2 < carousel.E) {
                    motionLayout.C(carousel.K, carousel.S);
                    return;
                } else {
                    motionLayout.C(carousel.L, carousel.S);
                    return;
                }
            case 1:
                ((CarouselLayoutManager) this.o).a1();
                return;
            case 2:
                ComponentDialog.a((ComponentDialog) this.o);
                return;
            case 3:
                ((FirebaseInstallations) this.o).a(false);
                return;
            case 4:
                MaterialButton.a((MaterialButton) this.o);
                return;
            case 5:
                ((MaterialBackOrchestrator) this.o).a(true);
                return;
            case 6:
                ProcessLifecycleOwner processLifecycleOwner = (ProcessLifecycleOwner) this.o;
                LifecycleRegistry lifecycleRegistry = processLifecycleOwner.t;
                ProcessLifecycleOwner processLifecycleOwner2 = ProcessLifecycleOwner.w;
                // ON_PAUSE is dispatched only when p is zero, and q is set first. ON_STOP
                // additionally needs q, so within this path STOP never comes before PAUSE.
                if (processLifecycleOwner.p == 0) {
                    processLifecycleOwner.q = true;
                    lifecycleRegistry.f(Lifecycle.Event.ON_PAUSE);
                }
                if (processLifecycleOwner.o == 0 && processLifecycleOwner.q) {
                    lifecycleRegistry.f(Lifecycle.Event.ON_STOP);
                    processLifecycleOwner.r = true;
                    return;
                }
                return;
            case 7:
                RecordatorioPagoModal recordatorioPagoModal = (RecordatorioPagoModal) this.o;
                EditText editText = recordatorioPagoModal.messageEdit;
                editText.requestFocus();
                // The cursor goes to the end of the existing text, so typing appends to the
                // message.
                editText.setSelection(editText.getText().length());
                // The keyboard is requested only if the input method service is returned; flag 1
                // is InputMethodManager.SHOW_IMPLICIT.
                InputMethodManager inputMethodManager = (InputMethodManager) recordatorioPagoModal.getContext().getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, 1);
                    return;
                }
                return;
            case 8:
                ((EditText) this.o).requestFocus();
                return;
            case 9:
                ((TextInputLayout) this.o).s.requestLayout();
                return;
            case 10:
                ((Toolbar) this.o).invalidateMenu();
                return;
            case 11:
                WorkInitializer workInitializer = (WorkInitializer) this.o;
                workInitializer.d.runCriticalSection(new MultiCallback(18, workInitializer));
                return;
            // The Callable's result is discarded. Any exception from call() goes through
            // Throwables.a and then ThrowingFactory.rethrowAsRuntime.
            default:
                Callable callable = (Callable) this.o;
                try {
                    callable.call();
                    return;
                } catch (Exception e) {
                    Throwables.a(e);
                    ThrowingFactory.rethrowAsRuntime(e);
                    return;
                }
        }
    }
}
