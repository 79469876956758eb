// Stand-in for MPAndroidChart's Description (not served): kept, not drawn.
package com.github.mikephil.charting.components;

/**
 * Holds no text, unlike MPAndroidChart's Description.
 */
public class Description extends ComponentBase {
}
