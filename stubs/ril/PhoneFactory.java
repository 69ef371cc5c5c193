/*
 * Stand-in for the phone's telephony layer (com.android.internal.telephony.PhoneFactory), which the
 * host here lacks: it hands out the one Phone, the stand-in for the modem.
 */
package ril;

public class PhoneFactory {

    private static Phone sPhone;

    public static synchronized Phone getDefaultPhone() {
        // Created on first call here; Android's throws until makeDefaultPhones runs.
        if (sPhone == null) {
            sPhone = new Phone();
        }
        return sPhone;
    }
}
