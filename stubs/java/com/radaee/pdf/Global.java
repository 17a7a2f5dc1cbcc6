// Stand-in for the commercial native PDF renderer's com.radaee.pdf.Global, written for this app
// from its callers, not the library's code.
package com.radaee.pdf;

import android.content.Context;

public class Global {

    /** Nothing to load: this stand-in has no native library or resources. */
    public static void Init(Context context) {
    }

    /** This stand-in writes no temporary files, so there is nothing to remove. */
    public static void RemoveTmp() {
    }
}
