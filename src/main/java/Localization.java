/*
 * Loads localized strings into a static map, choosing the file from the device locale or a forced
 * language. Each path tried is the base path plus a suffix plus .lng, and getLocaleSuffix reports
 * the suffix that was tried last. Entries accumulate across calls, and getString returns null for
 * any key that was not loaded.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Localization {
    private static String extension = ".lng";
    private static Hashtable strings = new Hashtable();
    private static String basePath = null;
    private static String language = "en";
    private static String country = null;
    private static String localeSuffix;

    public static void load(String path, String fallbackLocale, String forcedLanguage) {
        String locale = System.getProperty("microedition.locale");
        basePath = path;
        country = null;
        // The locale is split at the first dash, or else at the first underscore: en-US gives
        // language en and country US, pt_BR gives pt and BR, and fr alone sets only the language.
        // Without a locale, the language keeps its previous value, which starts as en.
        if (forcedLanguage == null) {
            if (locale != null) {
                int separator;
                if ((separator = locale.indexOf('-')) == -1) {
                    separator = locale.indexOf('_');
                }
                if (separator != -1) {
                    language = locale.substring(0, separator);
                    int dash;
                    if ((dash = locale.substring(separator + 1).indexOf('-')) == -1) {
                        int underscore;
                        if ((underscore = (locale = locale.substring(separator + 1)).indexOf('_')) == -1) {
                            country = locale;
                        } else {
                            country = locale.substring(0, underscore);
                        }
                    } else {
                        country = locale.substring(separator + 1).substring(0, dash);
                    }
                } else {
                    language = locale;
                }
            }
        } else {
            language = forcedLanguage;
        }
        localeSuffix = null;
        if (country != null) {
            localeSuffix = new StringBuffer().append(language).append("_").append(country).toString();
        }
        // Try language_country first, then language alone, then the given fallback
        InputStream inputStream;
        if ((inputStream = ResourceLoader.openStream(new StringBuffer().append(path).append(localeSuffix).append(extension).toString())) == null) {
            localeSuffix = language;
            if ((inputStream = ResourceLoader.openStream(new StringBuffer().append(path).append(localeSuffix).append(extension).toString())) == null) {
                localeSuffix = fallbackLocale;
                inputStream = ResourceLoader.openStream(new StringBuffer().append(path).append(localeSuffix).append(extension).toString());
            }
        }
        // This entry is added on every load, whether or not a file was found.
        strings.put("-1", "Error");
        if (inputStream != null) {
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            // An IOException stops reading silently and keeps the entries already stored.
            try {
                dataInputStream.readByte();
                dataInputStream.readByte();
                dataInputStream.readByte();
                StringBuffer stringBuffer = new StringBuffer();
                while (LineReader.readLine(dataInputStream, stringBuffer) != -1) {
                    int tab;
                    // Each nonempty line is a key, a tab and a value; lines without a tab are
                    // skipped, and the value keeps everything after the first tab.
                    if (stringBuffer.toString().compareTo("") != 0 && (tab = stringBuffer.toString().indexOf('\t', 0)) != -1) {
                        String key = stringBuffer.toString().substring(0, tab);
                        String value = stringBuffer.toString().substring(tab + 1);
                        int i = key.length();
                        // Blank out every character of the key that is not a letter or digit
                        while (--i >= 0) {
                            char upper;
                            // For example, the key menu.start becomes menu start: the dot turns
                            // into a space and only the ends are trimmed, and letter case is kept.
                            if (!Character.isDigit(upper = Character.toUpperCase(key.charAt(i))) && (upper < 65 || upper > 90)) {
                                key = key.replace(key.charAt(i), ' ');
                            }
                        }
                        key = key.trim();
                        strings.put(key, value);
                    }
                }
                dataInputStream.close();
            } catch (IOException ioException) {}
        }
    }

    public static String getString(String key) {
        String value = null;
        if (strings != null) {
            value = (String)strings.get(key);
        }
        return value;
    }

    public static String getLocaleSuffix() {
        return localeSuffix;
    }
}
