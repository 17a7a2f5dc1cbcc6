package es.sw.quiosko20minutos.volley;

import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.grupo20minutos.quiosco.R;

import es.sw.quiosko20minutos.shared.MProvider;

/**
 * Logs Volley errors and turns them into the text shown to the user.
 */
public class VLog {

    public static void e(String tag, VolleyError error) {
        Log.e(tag, "VolleyError: " + error, error);
    }

    /**
     * A network or timeout error reads as no connection; any other error as the generic web
     * service error. Never null.
     */
    public static String message(VolleyError error) {
        if (error instanceof NetworkError || error instanceof TimeoutError)
            return MProvider.getContext().getString(R.string.text_no_net);

        return MProvider.getContext().getString(R.string.text_webservice_generic_error);
    }
}
