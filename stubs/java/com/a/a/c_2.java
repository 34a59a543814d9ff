// Stand-in for the colour-picker library's view class; only its wheel-type enum is used.
package com.a.a;

public class c_2 {
    /** Wheel type. */
    public enum a_2 { FLOWER }
}
