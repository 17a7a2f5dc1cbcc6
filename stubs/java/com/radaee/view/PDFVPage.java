// Stand-in for the commercial native PDF renderer's com.radaee.view.PDFVPage, written for this app
// from its callers, not the library's code. The app only names the type.
package com.radaee.view;

public class PDFVPage {
}
