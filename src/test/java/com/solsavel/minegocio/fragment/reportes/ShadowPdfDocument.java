package com.solsavel.minegocio.fragment.reportes;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no PdfDocument: each page draws on a canvas of its own (legacy graphics), writeTo writes a one-line PDF stub. */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long doc, int w, int h, int l, int t, int r, int b) {
        return new Canvas().getNativeCanvasWrapper();
    }

    @Implementation
    protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
        out.write("%PDF-1.4\n".getBytes());
    }
}
