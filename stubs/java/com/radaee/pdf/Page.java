// Stand-in for the commercial native PDF renderer's com.radaee.pdf.Page, written for this app
// from its callers, not the library's code.
package com.radaee.pdf;

public class Page {

    /** An annotation on a page; the app only names the type. */
    public static class Annotation {
    }
}
