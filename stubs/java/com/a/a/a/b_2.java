// Stand-in for the colour-picker library's dialog builder: offers a grid of `density` swatches
// stepping round the hue circle from the initial colour.
package com.a.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;
import com.a.a.c_2;
import com.a.a.e;

public class b_2 {
    private final Context context;
    private String title;
    private int initialColor;
    private int density = 1;
    private e onColorSelected;
    private String positiveText, negativeText;
    private a_2 positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    private b_2(Context context) { this.context = context; }

    public static b_2 a(Context context) { return new b_2(context); }

    public b_2 a(String title) { this.title = title; return this; }
    public b_2 a(int initialColor) { this.initialColor = initialColor; return this; }
    /**
     * The wheel type is ignored in this stub, so any type gives the same grid of swatches, whereas
     * the library's builder uses it to choose how its colour wheel is drawn.
     */
    public b_2 a(c_2.a_2 wheelType) { return this; }
    public b_2 b(int density) { this.density = Math.max(1, density); return this; }
    public b_2 a(e onColorSelected) { this.onColorSelected = onColorSelected; return this; }
    public b_2 a(String positiveText, a_2 listener) { this.positiveText = positiveText; positiveListener = listener; return this; }
    public b_2 a(String negativeText, DialogInterface.OnClickListener listener) { this.negativeText = negativeText; negativeListener = listener; return this; }

    public AlertDialog a() {
        Integer[] colors = new Integer[density];
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        if (hsv[1] < 0.2f) hsv[1] = 0.6f;
        if (hsv[2] < 0.2f) hsv[2] = 0.8f;
        colors[0] = initialColor;
        for (int i = 1; i < density; i++) {
            float[] c = {(hsv[0] + 360f * i / density) % 360f, hsv[1], hsv[2]};
            colors[i] = Color.HSVToColor(Color.alpha(initialColor), c);
        }
        int[] selected = {initialColor};
        float dp = context.getResources().getDisplayMetrics().density;
        int size = (int) (48 * dp), margin = (int) (6 * dp);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        View[] swatches = new View[density];
        for (int i = 0; i < density; i++) {
            int color = colors[i];
            View swatch = new View(context);
            swatches[i] = swatch;
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(lp);
            swatch.setOnClickListener(v -> {
                selected[0] = color;
                for (View s : swatches) mark(s, (Integer) s.getTag(), s == v, dp);
                if (onColorSelected != null) onColorSelected.a(color);
            });
            swatch.setTag(color);
            mark(swatch, color, i == 0, dp);
            grid.addView(swatch);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(grid);
        if (positiveText != null) builder.setPositiveButton(positiveText, (d, w) -> {
            if (positiveListener != null) positiveListener.a(d, selected[0], colors);
        });
        if (negativeText != null) builder.setNegativeButton(negativeText, negativeListener);
        return builder.create();
    }

    private static void mark(View swatch, int color, boolean selected, float dp) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setStroke((int) ((selected ? 4 : 1) * dp), selected ? Color.BLACK : Color.GRAY);
        swatch.setBackground(bg);
    }
}
