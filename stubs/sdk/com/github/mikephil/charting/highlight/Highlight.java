// Stand-in for MPAndroidChart 2.x: the highlighted point passed to a value-selected listener.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
