// Stand-in for the colour-picker library's colour listener (obfuscated name kept for the app's callers).
package com.a.a;

public interface e {
    /** Called when a colour is picked. */
    void a(int color);
}
