/*
 * Stand-in for the phone's telephony layer and its modem (com.android.internal.telephony.Phone),
 * a device that the host here lacks. It takes the raw OEM RIL requests of the service mode
 * screens, keeps the modem's state and its radio log, and answers each request later on the
 * handler of its Message.
 */
package ril;

import android.os.AsyncResult;
import android.os.Message;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

public class Phone {

    private static final int ROWS = 11;
    private static final int ROW_SIZE = 2 + 32;
    private static final int MONITOR = 3;

    private int modeType;
    private int subType;
    private boolean ended;
    private final StringBuilder keys = new StringBuilder();
    private int queries;
    private int debugLog;
    private int ramdumpMode;
    private final StringBuilder radioLog = new StringBuilder();

    /**
     * This stub works out each answer at once and turns a RuntimeException into the reply's
     * exception. The real Phone instead hands the raw bytes to the radio interface layer and
     * relays the modem's answer.
     */
    public synchronized void invokeOemRilRequestRaw(byte[] data, Message response) {
        Object result = null;
        Throwable exception = null;
        for (int i = 0; i < data.length; i++) {
            radioLog.append(String.format(i == 0 ? "%02X" : " %02X", data[i]));
        }
        radioLog.append('\n');
        try {
            result = answer(data);
        } catch (RuntimeException e) {
            exception = e;
        }
        final Object r = result;
        final Throwable ex = exception;
        response.getTarget().post(() -> {
            AsyncResult.forMessage(response, r, ex);
            response.sendToTarget();
        });
    }

    private byte[] answer(byte[] data) {
        switch (data[0]) {
            case 0x01:
                return serviceMode(data);
            case 0x07:
                return dump(data);
            case 0x10:
                return null;
            case 17:
                // In this stub the number comes from the JVM system property unique.number, not
                // from a modem, and the answer is null when that property is unset.
                String number = System.getProperty("unique.number");
                return number == null ? null : number.getBytes(StandardCharsets.US_ASCII);
            default:
                throw new IllegalArgumentException("unknown request " + data[0]);
        }
    }

    private byte[] serviceMode(byte[] data) {
        switch (data[1]) {
            case 1: // enter, or query
                if (data[5] == 0) {
                    modeType = data[3];
                    subType = data[4];
                    ended = false;
                    keys.setLength(0);
                    queries = 0;
                } else {
                    queries++;
                }
                break;
            case 2: // end
                ended = true;
                break;
            case 3: // key, or query
                if (data[4] != 0) {
                    queries++;
                } else if (data[3] != '\\') {
                    keys.append((char) data[3]);
                } else if (keys.length() > 0) {
                    keys.setLength(keys.length() - 1);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown service mode message " + data[1]);
        }
        return screen();
    }

    private byte[] screen() {
        String[] rows = new String[ROWS];
        if (ended) {
            rows[0] = "End service mode";
        } else {
            rows[0] = String.format("MODE %02X SUB %02X", modeType, subType);
            if (modeType != MONITOR) {
                for (int i = 1; i <= 3; i++) {
                    rows[i] = "[" + i + "] KEY " + i;
                }
            }
            rows[4] = "KEYS " + keys;
            rows[5] = "QUERY " + queries;
        }
        byte[] buf = new byte[ROWS * ROW_SIZE];
        for (int i = 0; i < ROWS; i++) {
            if (rows[i] != null) {
                byte[] text = rows[i].getBytes(StandardCharsets.US_ASCII);
                int len = Math.min(text.length, ROW_SIZE - 2);
                buf[i * ROW_SIZE] = (byte) i;
                buf[i * ROW_SIZE + 1] = (byte) len;
                System.arraycopy(text, 0, buf, i * ROW_SIZE + 2, len);
            }
        }
        return buf;
    }

    private byte[] dump(byte[] data) {
        switch (data[1]) {
            case 0x06:
                return new byte[] {0x07, 0x06, 4, (byte) debugLog};
            case 0x07:
                debugLog = data[3];
                return null;
            case 0x0a:
                ramdumpMode = data[3];
                return null;
            case 0x0b:
                return new byte[] {0x07, 0x0b, 5, 5, (byte) ramdumpMode};
            case 0x01:
                return null;
            case 0x03: // the RIL dump: the radio log, named by the request's month, day, hour, minute
                String name = String.format("/data/dump_%d%02d%02d%02d%02d.log",
                        Calendar.getInstance().get(Calendar.YEAR), data[3], data[4], data[5], data[6]);
                try {
                    Files.write(Paths.get(name),
                            radioLog.toString().getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return null;
            default:
                throw new IllegalArgumentException("unknown dump request " + data[1]);
        }
    }
}
