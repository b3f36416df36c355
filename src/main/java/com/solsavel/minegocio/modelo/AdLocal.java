package com.solsavel.minegocio.modelo;

/**
 * One locally stored ad ("ti", "re", "th" and "li" of the ads_json entry).
 */
public class AdLocal {
    public final String title;
    public final String subtitle;
    public final String image;
    public final String url;

    public AdLocal(String title, String subtitle, String image, String url) {
        this.title = title;
        this.subtitle = subtitle;
        this.image = image;
        this.url = url;
    }
}
