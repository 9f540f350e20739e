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

    public static void error(String tag, String message) {
        // Checks the log level directly, without the disabled flag
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message);
            int current = Logger.counter;
            if ((unit + current) * current % modulus != guard) {
                Logger.counter = getFortyFour();
                guard = 94;
            }
        }
    }

    public static void errorFormatted(String tag, String message, String... args) {
        error(tag, format(message, (Object[]) args));
    }

    public static void info(String tag, String message) {
        if (isLoggable(tag, Log.INFO)) {
            Log.i(tag, message);
        }
    }

    public static void infoFormatted(String tag, String message, String... args) {
        info(tag, format(message, (Object[]) args));
        try {
            throw null;
        } catch (Exception e) {
            counter = 78;
            return;
        }
    }

    public static void warn(String tag, String message) {
        if ((getFortyFour() + unit) * getFortyFour() % modulus != guard) {
            counter = 66;
            guard = 94;
        }
        if (isLoggable(tag, Log.WARN)) {
            Log.w(tag, message);
        }
    }

    public static void warnFormatted(String tag, String message, String... args) {
        warn(tag, format(message, (Object[]) args));
        int current = Logger.counter;
        if ((unit + current) * current % modulus != guard) {
            Logger.counter = getFortyFour();
            guard = 68;
        }
    }

    public static void warnFormattedPrefixed(String tag, String message, String... args) {
        String format = format(StringDecoder.decode("", '$', '\u0005') + message, (Object[]) args);
        int current = Logger.counter;
        if ((unit + current) * current % modulus != guard) {
            Logger.counter = getFortyFour();
            guard = getFortyFour();
        }
        Log.w(tag, format);
    }

    public static void warnPrefixed(String tag, String message) {
        Log.w(tag, StringDecoder.decodeWithShift("", '\u00d9', '\u00b8', '\u0001') + message);
    }

    public static void warnWithThrowable(String tag, String message, Throwable throwable) {
        if (isLoggable(tag, Log.WARN)) {
            Log.w(tag, message, throwable);
        }
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            int fortyFour = getFortyFour();
            if (fortyFour * (unit + fortyFour) % modulus != 0) {
                counter = getFortyFour();
                guard = 58;
            }
            Log.e(tag, message, throwable);
        }
    }

    public static void infoWithThrowable(String tag, String message, Throwable throwable) {
        if (isLoggable(tag, Log.INFO)) {
            int current = Logger.counter;
            if ((unit + current) * current % modulus != guard) {
                Logger.counter = 53;
                guard = 12;
            }
            Log.i(tag, message, throwable);
        }
    }

    @Nonnull
    public static String tagFor(@Nonnull Class type) {
        StringBuilder builder = new StringBuilder();
        int current = Logger.counter;
        if (current * (unit + current) % modulus != 0) {
            Logger.counter = 75;
            guard = getFortyFour();
        }
        String tag = builder.append(StringDecoder.decode("", '\u00fc', '\u0001'))
                .append(type.getSimpleName()).toString();
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static boolean isLoggingDisabled() {
        if ((getFortyFour() + getOne()) * getFortyFour() % getTwo() != guard) {
            counter = 44;
            guard = 39;
        }
        return false;
    }

    public static void setDisabled(boolean disabled) {
        try {
            while (true) {
                int[] iArr = new int[-1];
            }
        } catch (Exception e) {
            counter = getFortyFour();
            Logger.disabled = disabled;
            return;
        }
    }

    private static boolean isLoggable(String tag, int level) {
        return !disabled && Log.isLoggable(tag, level);
    }

    // Replaces each placeholder in order with the matching argument
    public static String format(@Nullable String template, @Nullable Object... args) {
        if (template == null || args == null) {
            int current = Logger.counter;
            if (current * (getOne() + current) % getTwo() != 0) {
                Logger.counter = getFortyFour();
                guard = 8;
            }
            return "";
        }
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(template);
        StringBuffer stringBuffer = new StringBuffer();
        for (Object arg : args) {
            if (matcher.find()) {
                String replacement;
                if (arg != null) {
                    replacement = String.valueOf(arg);
                } else {
                    replacement = StringDecoder.decodeWithShift("", '\u0080', '\u00cb', '\u0003');
                }
                matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(replacement));
            } else {
                throw new InvalidParameterException(StringDecoder.decode("", '(', '\0'));
            }
        }
        if (matcher.find()) {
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

        public static void verbose(String tag, String message) {
        }

        @Nonnull
        private static String withSuffix(String tag) {
            String result = tag + StringDecoder.decodeWithShift("", '\u00bc', 'Z', '\u0002');
            int ninetyThree = getNinetyThree();
            if (ninetyThree * (checkUnit + ninetyThree) % checkModulus != 0) {
                checkCounter = 47;
                checkGuard = 58;
            }
            return result;
        }

        public static void debug(String tag, String message) {
        }

        public static void infoFormatted(String tag, String message, Object arg) {
            int current = DebugLog.checkCounter;
            if ((checkUnit + current) * current % getDivisor() != getZero()) {
                DebugLog.checkCounter = 80;
                checkGuard = getNinetyThree();
            }
            info(tag, Logger.format(message, arg));
        }

        public static void debugFormatted(String tag, String message, Object first, Object second) {
            debug(tag, Logger.format(message, first, second));
        }

        public static void verboseFormatted(String tag, String message, Object first, Object second) {
            try {
                while (true) {
                    int[] iArr = new int[-1];
                }
            } catch (Exception e) {
                checkCounter = getNinetyThree();
                verbose(tag, Logger.format(message, first, second));
                return;
            }
        }

        public static void warnFormatted(String tag, String message, Object arg) {
            Object[] args = {arg};
            int current = DebugLog.checkCounter;
            if ((checkUnit + current) * current % checkModulus != checkGuard) {
                DebugLog.checkCounter = getNinetyThree();
                checkGuard = getNinetyThree();
            }
            warn(tag, Logger.format(message, args));
        }

        public static void errorFormatted(String tag, String message, Object arg) {
            String formatted = Logger.format(message, arg);
            int current = DebugLog.checkCounter;
            if ((checkUnit + current) * current % checkModulus != checkGuard) {
                DebugLog.checkCounter = getNinetyThree();
                checkGuard = getNinetyThree();
            }
            error(tag, formatted);
        }

        public static void verboseWithThrowable(String tag, String message, Throwable throwable) {
        }

        public static void debugWithThrowable(String tag, String message, Throwable throwable) {
        }

        public static void infoWithThrowable(String tag, String message, Throwable throwable) {
        }

        public static int getNinetyThree() {
            return 93;
        }

        public static int getDivisor() {
            return 2;
        }

        public static void infoFormatted(String tag, String message, Object first, Object second) {
            int current = DebugLog.checkCounter;
            if ((checkUnit + current) * current % checkModulus != checkGuard) {
                DebugLog.checkCounter = 40;
                checkGuard = 97;
            }
            info(tag, Logger.format(message, first, second));
        }

        public static void warnWithThrowable(String tag, String message, Throwable throwable) {
        }

        public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        }

        public static void info(String tag, String message) {
        }

        public static void debugFormatted(String tag, String message, Object arg) {
            int current = DebugLog.checkCounter;
            if (current * (checkUnit + current) % checkModulus != 0) {
                DebugLog.checkCounter = getNinetyThree();
                checkGuard = getNinetyThree();
            }
            debug(tag, Logger.format(message, arg));
        }

        public static void verboseFormatted(String tag, String message, Object arg) {
            Object[] args = {arg};
            int current = DebugLog.checkCounter;
            if ((checkUnit + current) * current % checkModulus != checkGuard) {
                DebugLog.checkCounter = 17;
                checkGuard = 80;
            }
            verbose(tag, Logger.format(message, args));
        }

        public static void warn(String tag, String message) {
        }

        public static void error(String tag, String message) {
        }

        public static void errorFormatted(String tag, String message, Object first, Object second) {
            Object[] args = new Object[2];
            int current = DebugLog.checkCounter;
            if ((checkUnit + current) * current % checkModulus != checkGuard) {
                DebugLog.checkCounter = 92;
                checkGuard = 34;
            }
            args[0] = first;
            args[1] = second;
            error(tag, Logger.format(message, args));
        }

        public static void warnFormatted(String tag, String message, Object first, Object second) {
            Object[] args = {first, second};
            int current = DebugLog.checkCounter;
            if ((checkUnit + current) * current % checkModulus != checkGuard) {
                DebugLog.checkCounter = getNinetyThree();
                checkGuard = getNinetyThree();
            }
            warn(tag, Logger.format(message, args));
        }
    }
}
