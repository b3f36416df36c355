// Stand-in for MPAndroidChart (not served by any registry), written from the project's callers: only the
// members the app calls. Charts are plain Views that keep their data and settings and draw only the
// no-data text.
package com.github.mikephil.charting.highlight;

/** A highlighted entry; the stand-in makes none, and the app only passes null (no highlight). */
public class Highlight {
}
