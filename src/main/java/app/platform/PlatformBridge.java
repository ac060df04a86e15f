package app.platform;

import javax.microedition.midlet.MIDlet;

/**
 * What the game asks of the phone: sending a text message and opening a web address.
 */
public abstract class PlatformBridge {
    protected MIDlet midlet;

    public final void attach(MIDlet midlet) {
        this.midlet = midlet;
    }

    public abstract void sendSms(String number, String text);

    /** Hands the address to the phone's browser; false when the phone refuses it. */
    public static boolean openUrl(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
