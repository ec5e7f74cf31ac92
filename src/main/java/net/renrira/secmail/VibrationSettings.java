/*
 * Holds notification alert options behind synchronized accessors and turns the pattern type and
 * repeat count into an array of millisecond timings. The readiness checks delegate to static
 * Secmail methods.
 */
package net.renrira.secmail;

public final class VibrationSettings {

    /**
     * Number of times a vibration is repeated.
     */
    private int repeatCount;

    /**
     * Pattern type of the vibration.
     */
    private int patternType = 0;

    /**
     * Vibration mode
     */
    private int vibrateMode = 0;

    /**
     * Ringtone
     */
    private String ringtone = null;

    private boolean vibrateEnabled = false;

    private boolean ledEnabled = false;

    private boolean flashEnabled = false;

    public synchronized void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public synchronized void setPatternType(int patternType) {
        this.patternType = patternType;
    }

    public synchronized int getRepeatCount() {
        return repeatCount;
    }

    public synchronized int getPatternType() {
        return patternType;
    }

    public synchronized boolean isSecmailReady() {
        return Secmail.isReady();
    }

    public synchronized boolean isSecmailActive() {
        return Secmail.isActive();
    }

    public synchronized boolean isLedEnabled() {
        return ledEnabled;
    }

    public synchronized void setLedEnabled(boolean ledEnabled) {
        this.ledEnabled = ledEnabled;
    }

    public synchronized void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }


    public synchronized int getVibrateMode() {
        return vibrateMode;
    }


    public synchronized void setVibrateMode(int vibrateMode) {
        this.vibrateMode = vibrateMode;
    }


    public synchronized String getRingtone() {
        return ringtone;
    }

    public synchronized void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public synchronized void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    /**
     * Construct the vibration pattern the phone should vibrate.
     */
    private static long[] buildVibratePattern(int vibratePatternIndex, int vibrateTimes) {
        long[] pattern;
        long[] pattern1 = new long[] {
             300L, 200L
        };
        long[] pattern2 = new long[] {
             100L, 200L
        };
        long[] pattern3 = new long[] {
             100L, 500L
        };
        long[] pattern4 = new long[] {
             200L, 200L
        };
        long[] pattern5 = new long[] {
             200L, 500L
        };
        long[] pattern6 = new long[] {
                500L, 500L
        };

        // Indices 1 to 5 choose pattern2 to pattern6; 0 and any other value fall back to pattern1.
        switch (vibratePatternIndex) {
        case 1:
            pattern = pattern2;
            break;
        case 2:
            pattern = pattern3;
            break;
        case 3:
            pattern = pattern4;
            break;
        case 4:
            pattern = pattern5;
            break;
        case 5:
            pattern = pattern6;
            break;
        case 0:
        default:
            pattern = pattern1;
            break;
        }

        // A zero count gives an empty array; a negative count makes the size negative and throws
        // NegativeArraySizeException.
        long[] result = new long[pattern.length * vibrateTimes];
        for (int i = 0; i < vibrateTimes; i++) {
            System.arraycopy(pattern, 0, result, pattern.length * i, pattern.length);
        }
        // Guards the zeroing so that an empty array is returned unchanged.
        if (result.length > 0) {
            result[0] = 0l;  // Do not wait before starting the vibration pattern.
        }
        return result;
    }

    public long[] getVibratePattern() {
        // Rebuilt on every call from the current pattern type and repeat count.
        return buildVibratePattern(patternType, repeatCount);
    }

}
