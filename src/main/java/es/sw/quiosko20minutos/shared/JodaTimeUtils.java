/*
 * Turns a Joda-Time day-of-week number into the localized day name from the array_week_days string
 * resource. That resource is read as listing the days from Monday at index 0 to Sunday at index 6.
 */
package es.sw.quiosko20minutos.shared;

import android.content.Context;

import com.grupo20minutos.quiosco.R;

import org.joda.time.DateTimeConstants;

public class JodaTimeUtils {

    public static String dayOfWeek(Context ctx, int day){
        String strDay= "";
        // A null context gives an empty string, because the resources cannot be reached.
        if(ctx== null){
            return strDay;
        }
        // Joda numbers the days from MONDAY = 1 to SUNDAY = 7, so each case reads index day - 1,
        // e.g. WEDNESDAY (3) reads index 2. Any other value matches no case and returns the empty
        // string.
        switch(day){
            case DateTimeConstants.MONDAY:
                strDay=ctx.getResources().getStringArray(R.array.array_week_days)[0];
                break;
            case DateTimeConstants.TUESDAY:
                strDay=ctx.getResources().getStringArray(R.array.array_week_days)[1];
                break;
            case DateTimeConstants.WEDNESDAY:
                strDay=ctx.getResources().getStringArray(R.array.array_week_days)[2];
                break;
            case DateTimeConstants.THURSDAY:
                strDay=ctx.getResources().getStringArray(R.array.array_week_days)[3];
                break;
            case DateTimeConstants.FRIDAY:
                strDay=ctx.getResources().getStringArray(R.array.array_week_days)[4];
                break;
            case DateTimeConstants.SATURDAY:
                strDay=ctx.getResources().getStringArray(R.array.array_week_days)[5];
                break;
            case DateTimeConstants.SUNDAY:
                strDay=ctx.getResources().getStringArray(R.array.array_week_days)[6];
                break;
        }
        return strDay;
    }
}
