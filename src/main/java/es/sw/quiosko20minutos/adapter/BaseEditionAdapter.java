package es.sw.quiosko20minutos.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.BaseAdapter;

import es.sw.quiosko20minutos.model.Edition;
import es.sw.quiosko20minutos.shared.JodaTimeUtils;

public abstract class BaseEditionAdapter extends BaseAdapter {

    private static final String TAG = "BaseEditionAdapter";

    /**
     * Builds a {@link String} visualizing {@link Edition} publishing date.
     *
     * @param context Context required for word translation.
     * @param edition Edition which date is needed.
     * @return date {@link String} as "day of week, dd.MM.yyyy", or an empty string if context is null.
     */
    protected String buildDate(Context context, Edition edition) {
        // A null context gives an empty label and skips the day-name lookup. The edition is never
        // read in that case, so a null edition does not fail here.
        if (context == null) {
            Log.e(TAG, "startPdfReader null context");
            return "";
        }

        String day = JodaTimeUtils.dayOfWeek(context, edition.getDayOfWeek());
        String date = edition.getDateInFormat(Edition.FORMAT_DDdotMMdotYYYY);

        return day + ", " + date;
    }

}
