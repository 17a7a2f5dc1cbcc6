/*
 * Holds two shared constants: a sender identifier and an integer request code.
 */
package es.sw.common.gcm;

public class GcmConstants {
    public static final String SENDER_ID = "YOUR_FCM_SENDER_ID";

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9922;
}
