/*
 * Device and helper utilities: a screen-size check for tablets, a connectivity check, a bounded
 * random number and an MD5 hex digest. The digest matches SecurityUtil.md5 except for its failure
 * value. The methods share no state and can be called in any order.
 */
package es.sw.quiosko20minutos.shared;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Util {

    private static final String TAG = Util.class.getSimpleName();
    
    public static boolean isTablet(Context context) {
        // The screen-size bits of screenLayout are compared against the platform constants, so
        // large and xlarge screens count as tablets and small or normal ones do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE ||
               (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
               (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /*
        Method to verify on runtime if has connection.
     */
    public static boolean hasConnAvaliable(Context ctx){
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        return (!(netInfo == null || !netInfo.isConnected()));
    }

    public static int randInt(int min, int max) {
        // Returns 0 when the range is empty or invalid
        Random rand = new Random();
        int num=0;
        try{
            // max is exclusive: randInt(1, 5) calls nextInt(4) and returns 1 to 4, while
            // randInt(3, 3) calls nextInt(0), which throws and leaves 0.
            num=rand.nextInt((max - min)) + min;
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Gives the same lowercase 32-character hex digest as SecurityUtil.md5 and uses the default
     * charset for the input bytes.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            final int len = messageDigest.length;
            StringBuilder hexString = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++){
                hexString.append(Character.forDigit(
                        (messageDigest[i] & 0xF0) >> 4, 16));
                hexString.append(Character.forDigit(
                        messageDigest[i] & 0x0F, 16));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Unlike SecurityUtil.md5, failing to obtain MD5 returns null here, so callers need a null
        // check.
        return null;
    }
}
