package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.text.StaticLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Steps shared by the PDF reports: page size, moving the cursor down, the business name and logo
 * views, and closing a page.
 */
public abstract class PdfHelper {

    /** Page number n of width x height points (595 x 842 is A4). */
    public static PdfDocument.PageInfo createPageInfo(int width, int height, int n) {
        return new PdfDocument.PageInfo.Builder(width, height, n).create();
    }

    /** The y of the next line below one drawn at y with this paint, plus gap. */
    public static float advanceY(Paint paint, float gap, int y) {
        return y + paint.getTextSize() + gap;
    }

    /** The y below a layout drawn at y, plus gap. */
    public static int advanceByLayout(StaticLayout layout, int gap, int y) {
        return y + layout.getHeight() + gap;
    }

    /** A label for text that may wrap; size is in the given TypedValue unit. */
    public static TextView createTextView(Context context, String text, int unit, float size, int color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(unit, size);
        textView.setTextColor(color);
        return textView;
    }

    public static View createImageView(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    /** Finishes the page and starts the file name the caller completes. */
    public static StringBuilder finishPage(PdfDocument document, PdfDocument.Page page) {
        document.finishPage(page);
        return new StringBuilder();
    }
}
