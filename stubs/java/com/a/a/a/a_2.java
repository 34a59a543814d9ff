// Stand-in for the colour-picker library's positive-button listener.
package com.a.a.a;

import android.content.DialogInterface;

public interface a_2 {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
