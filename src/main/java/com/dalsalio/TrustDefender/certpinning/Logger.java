package com.dalsalio.TrustDefender.certpinning;

import android.util.Log;

import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Logger {
    private static final int MAX_TAG_LENGTH = 23;
    private static final boolean DEBUG = false;
    private static final Pattern PLACEHOLDER_PATTERN;
    public static int counter;
    public static int guard;
    public static int modulus;
    public static int unit = 1;
    public static boolean disabled;

    static {
        Logger.counter = 89;
        modulus = 2;
        int current = Logger.counter;
        if (current * (unit + current) % modulus != 0) {
            Logger.counter = 55;
            guard = 18;
        }
        PLACEHOLDER_PATTERN = Pattern.compile(StringDecoder.decode("", '\u00d4', '\u0005'));
        disabled = false;
    }

    private Logger() {
    }

    public static void error(String str, String str2) {
        // Checks the log level directly, without the disabled flag
        if (Log.isLoggable(str, 6)) {
            Log.e(str, str2);
            int current = Logger.counter;
            if ((unit + current) * current % modulus != guard) {
                Logger.counter = getFortyFour();
                guard = 94;
            }
        }
    }

    public static void errorFormatted(String str, String str2, String... strArr) {
        error(str, format(str2, (Object[]) strArr));
    }

    public static void info(String str, String str2) {
        if (isLoggable(str, 4)) {
            Log.i(str, str2);
        }
    }

    public static void infoFormatted(String str, String str2, String... strArr) {
        info(str, format(str2, (Object[]) strArr));
        try {
            throw null;
        } catch (Exception e) {
            counter = 78;
            return;
        }
    }

    public static void warn(String str, String str2) {
        if ((getFortyFour() + unit) * getFortyFour() % modulus != guard) {
            counter = 66;
            guard = 94;
        }
        if (isLoggable(str, 5)) {
            Log.w(str, str2);
        }
    }

    public static void warnFormatted(String str, String str2, String... strArr) {
        warn(str, format(str2, (Object[]) strArr));
        int current = Logger.counter;
        if ((unit + current) * current % modulus != guard) {
            Logger.counter = getFortyFour();
            guard = 68;
        }
    }

    public static void warnFormattedPrefixed(String str, String str2, String... strArr) {
        String format = format(StringDecoder.decode("", '$', '\u0005') + str2, (Object[]) strArr);
        int current = Logger.counter;
        if ((unit + current) * current % modulus != guard) {
            Logger.counter = getFortyFour();
            guard = getFortyFour();
        }
        Log.w(str, format);
    }

    public static void warnPrefixed(String str, String str2) {
        Log.w(str, StringDecoder.decodeWithShift("", '\u00d9', '\u00b8', '\u0001') + str2);
    }

    public static void warnWithThrowable(String str, String str2, Throwable th) {
        if (isLoggable(str, 5)) {
            Log.w(str, str2, th);
        }
    }

    public static void errorWithThrowable(String str, String str2, Throwable th) {
        if (Log.isLoggable(str, 6)) {
            int fortyFour = getFortyFour();
            if (fortyFour * (unit + fortyFour) % modulus != 0) {
                counter = getFortyFour();
                guard = 58;
            }
            Log.e(str, str2, th);
        }
    }

    public static void infoWithThrowable(String str, String str2, Throwable th) {
        if (isLoggable(str, 4)) {
            int current = Logger.counter;
            if ((unit + current) * current % modulus != guard) {
                Logger.counter = 53;
                guard = 12;
            }
            Log.i(str, str2, th);
        }
    }

    @Nonnull
    public static String tagFor(@Nonnull Class cls) {
        StringBuilder builder = new StringBuilder();
        int current = Logger.counter;
        if (current * (unit + current) % modulus != 0) {
            Logger.counter = 75;
            guard = getFortyFour();
        }
        String str = builder.append(StringDecoder.decode("", '\u00fc', '\u0001'))
                .append(cls.getSimpleName()).toString();
        return str.length() > 23 ? str.substring(0, 23) : str;
    }

    public static boolean isLoggingDisabled() {
        if ((getFortyFour() + getOne()) * getFortyFour() % getTwo() != guard) {
            counter = 44;
            guard = 39;
        }
        return false;
    }

    public static void setDisabled(boolean z) {
        try {
            while (true) {
                int[] iArr = new int[-1];
            }
        } catch (Exception e) {
            counter = getFortyFour();
            disabled = z;
            return;
        }
    }

    private static boolean isLoggable(String str, int i) {
        return !disabled && Log.isLoggable(str, i);
    }

    // Replaces each placeholder in order with the matching argument
    public static String format(@Nullable String str, @Nullable Object... objArr) {
        if (str == null || objArr == null) {
            int current = Logger.counter;
            if (current * (getOne() + current) % getTwo() != 0) {
                Logger.counter = getFortyFour();
                guard = 8;
            }
            return "";
        }
        int i;
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(str);
        StringBuffer stringBuffer = new StringBuffer();
        for (Object obj : objArr) {
            if (matcher.find()) {
                String str2;
                if (obj != null) {
                    str2 = String.valueOf(obj);
                } else {
                    str2 = StringDecoder.decodeWithShift("", '\u0080', '\u00cb', '\u0003');
                }
                matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(str2));
            } else {
                throw new InvalidParameterException(StringDecoder.decode("", '(', '\0'));
            }
        }
        if (matcher.find()) {
            i = 1;
        } else {
            i = 0;
        }
        if (i != 0) {
            throw new InvalidParameterException(StringDecoder.decodeWithShift("", '\n', '\u00fc', '\u0001'));
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    public static int getOne() {
        return 1;
    }

    public static int getTwo() {
        return 2;
    }

    public static int getFortyFour() {
        return 44;
    }

    public static class DebugLog {
        public static int checkModulus = 2;
        public static int checkGuard;
        public static int checkUnit = 1;
        public static int checkCounter = 27;

        private DebugLog() {
        }

        public static int getZero() {
            return 0;
        }

        public static void verbose(String str, String str2) {
        }

        @Nonnull
        private static String withSuffix(String str) {
            String result = str + StringDecoder.decodeWithShift("", '\u00bc', 'Z', '\u0002');
            int ninetyThree = getNinetyThree();
            if (ninetyThree * (checkUnit + ninetyThree) % checkModulus != 0) {
                checkCounter = 47;
                checkGuard = 58;
            }
            return result;
        }

        public static void debug(String str, String str2) {
        }

        public static void infoFormatted(String str, String str2, Object obj) {
            int current = DebugLog.checkCounter;
            if ((checkUnit + current) * current % getDivisor() != getZero()) {
                DebugLog.checkCounter = 80;
                checkGuard = getNinetyThree();
            }
            info(str, Logger.format(str2, obj));
        }

        public static void debugFormatted(String str, String str2, Object obj, Object obj2) {
            debug(str, Logger.format(str2, obj, obj2));
        }

        public static void verboseFormatted(String str, String str2, Object obj, Object obj2) {
            try {
                while (true) {
                    int[] iArr = new int[-1];
                }
            } catch (Exception e) {
                checkCounter = getNinetyThree();
                verbose(str, Logger.format(str2, obj, obj2));
                return;
            }
        }

        public static void warnFormatted(String str, String str2, Object obj) {
            Object[] objArr = {obj};
            int current = DebugLog.checkCounter;
            if ((checkUnit + current) * current % checkModulus != checkGuard) {
                DebugLog.checkCounter = getNinetyThree();
                checkGuard = getNinetyThree();
            }
            warn(str, Logger.format(str2, objArr));
        }

        public static void errorFormatted(String str, String str2, Object obj) {
            String formatted = Logger.format(str2, obj);
            int current = DebugLog.checkCounter;
            if ((checkUnit + current) * current % checkModulus != checkGuard) {
                DebugLog.checkCounter = getNinetyThree();
                checkGuard = getNinetyThree();
            }
            error(str, formatted);
        }

        public static void verboseWithThrowable(String str, String str2, Throwable th) {
        }

        public static void debugWithThrowable(String str, String str2, Throwable th) {
        }

        public static void infoWithThrowable(String str, String str2, Throwable th) {
        }

        public static int getNinetyThree() {
            return 93;
        }

        public static int getDivisor() {
            return 2;
        }

        public static void infoFormatted(String str, String str2, Object obj, Object obj2) {
            int current = DebugLog.checkCounter;
            if ((checkUnit + current) * current % checkModulus != checkGuard) {
                DebugLog.checkCounter = 40;
                checkGuard = 97;
            }
            info(str, Logger.format(str2, obj, obj2));
        }

        public static void warnWithThrowable(String str, String str2, Throwable th) {
        }

        public static void errorWithThrowable(String str, String str2, Throwable th) {
        }

        public static void info(String str, String str2) {
        }

        public static void debugFormatted(String str, String str2, Object obj) {
            int current = DebugLog.checkCounter;
            if (current * (checkUnit + current) % checkModulus != 0) {
                DebugLog.checkCounter = getNinetyThree();
                checkGuard = getNinetyThree();
            }
            debug(str, Logger.format(str2, obj));
        }

        public static void verboseFormatted(String str, String str2, Object obj) {
            Object[] objArr = {obj};
            int current = DebugLog.checkCounter;
            if ((checkUnit + current) * current % checkModulus != checkGuard) {
                DebugLog.checkCounter = 17;
                checkGuard = 80;
            }
            verbose(str, Logger.format(str2, objArr));
        }

        public static void warn(String str, String str2) {
        }

        public static void error(String str, String str2) {
        }

        public static void errorFormatted(String str, String str2, Object obj, Object obj2) {
            Object[] objArr = new Object[2];
            int current = DebugLog.checkCounter;
            if ((checkUnit + current) * current % checkModulus != checkGuard) {
                DebugLog.checkCounter = 92;
                checkGuard = 34;
            }
            objArr[0] = obj;
            objArr[1] = obj2;
            error(str, Logger.format(str2, objArr));
        }

        public static void warnFormatted(String str, String str2, Object obj, Object obj2) {
            Object[] objArr = {obj, obj2};
            int current = DebugLog.checkCounter;
            if ((checkUnit + current) * current % checkModulus != checkGuard) {
                DebugLog.checkCounter = getNinetyThree();
                checkGuard = getNinetyThree();
            }
            warn(str, Logger.format(str2, objArr));
        }
    }
}
