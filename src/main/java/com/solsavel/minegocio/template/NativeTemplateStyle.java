package com.solsavel.minegocio.template;

/**
 * Style of a TemplateView (the class was missing from the tree; written from its callers). The
 * dialogs only ever use the default style, read from a new Builder's styles field.
 */
public class NativeTemplateStyle {

    public static class Builder {
        public final NativeTemplateStyle styles = new NativeTemplateStyle();
    }
}
