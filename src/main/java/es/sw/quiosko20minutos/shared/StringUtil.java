/*
 * Reads a whole character stream into one string, line by line, using the platform default
 * charset; a null stream gives an empty string.
 */
package es.sw.quiosko20minutos.shared;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtil {

    private static final String TAG = "StringUtil";

    public static String fromInPutStreamToString(InputStream is){
        if (is == null) {
            Log.e(TAG,"fromInPutStreamToString - is is null");
            return "";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // readLine drops line terminators and nothing puts them back, so a stream holding "a",
            // a newline and "b" becomes "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // An IOException stops reading, and the text read so far is returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

}
