/*
 * Hooks for reporting read, delete and download actions on an edition. Each method returns at once
 * without using its argument, so calls such as the one in Navigator have no effect.
 */
package es.sw.quiosko20minutos.shared;

import es.sw.quiosko20minutos.model.Edition;

public class XitiHelper {

    private static String TAG = XitiHelper.class.getSimpleName();

    // Tracking is currently disabled
    public static void clickOnRead(Edition actual_ed){
        return;
    }

    public static void clickOnDelete(Edition actual_ed){
        return;
    }

    public static void clickOnDownload(Edition actual_ed){
        return;
    }
}
