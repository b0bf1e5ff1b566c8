/**
 * Resolves a locale code once and caches it: a forced-locale property is tried first, then the
 * platform locale, then an auto- suffix of the property, with 2 as the fallback. Codes hold a
 * language in the low 12 bits and a variant in the bits above, and results are narrowed to the
 * supported list.
 */
public final class LocaleResolver {
    public static short cachedLocale;
    public static short[] localeCodes;

    static {
        short[] codes = new short[6];
        // DE
        codes[0] = 9;
        // EN
        codes[1] = 11;
        // ES
        codes[2] = 12;
        // FR
        codes[3] = 14;
        // IT
        codes[4] = 19;
        // matchLocale searches only entries 0 to 4.
        codes[5] = 1;
        localeCodes = codes;
        cachedLocale = 0;
    }

    public static short getLocale() {
        // Zero means unresolved; any resolved value, including the fallback 2, is returned
        // directly on later calls.
        if (cachedLocale != 0) {
            return cachedLocale;
        }
        ByteString forced = new ByteString(FormState.readProperty(
                ByteUtil.toBytes("Force-Locale")));
        cachedLocale = parseLocale(ByteString.slice(0, -1, forced));
        // A forced menu value skips all matching.
        if (cachedLocale == 2) {
            return cachedLocale;
        }
        // The platform locale is consulted only when the forced value gave 1; an exception or a
        // null leaves the text NULL.
        if (cachedLocale == 1) {
            String locale = "NULL";
            try {
                locale = System.getProperty("microedition.locale");
            } catch (Exception ignored) {
            }
            if (locale == null) {
                locale = "NULL";
            }
            cachedLocale = parseLocale(ByteUtil.toBytes(locale));
        }
        cachedLocale = matchLocale(cachedLocale);
        // Still unmatched: a property starting with auto- is parsed from byte 5 on.
        if (cachedLocale == 1 && ByteString.matches(ByteUtil.toBytes("auto-"),
                ByteString.slice(0, 5, forced))) {
            cachedLocale = matchLocale(parseLocale(ByteString.slice(5, -1,
                    forced)));
        }
        if (cachedLocale == 1) {
            // MENU fallback
            cachedLocale = 2;
        }
        return cachedLocale;
    }

    private static short parseLocale(ByteString text) {
        // Fewer than two bytes before the terminator cannot name a language.
        if (ByteUtil.lengthOf(text.bytes) < 2) {
            return 1;
        }
        ByteString.normalize(text);
        byte[] separators = new byte[3];
        separators[0] = 32; // ' '
        separators[1] = 95; // '_'
        separators[2] = 45; // '-'
        // Removes the first occurrence of each separator, so en_gb becomes engb.
        for (int i = 0; i < 3; i++) {
            int index = ByteString.indexOf(separators[i], 0, text);
            if (index != -1) {
                ByteString.removeRange(index, 1, text);
            }
        }
        if (ByteString.matches(ByteUtil.toBytes("menu"), text)) {
            return 2;
        }
        if (ByteString.matches(ByteUtil.toBytes("deat"), text)) {
            return 4105;
        }
        if (ByteString.matches(ByteUtil.toBytes("dede"), text)) {
            return 8201;
        }
        if (ByteString.matches(ByteUtil.toBytes("enau"), text)) {
            return 4107;
        }
        if (ByteString.matches(ByteUtil.toBytes("enca"), text)) {
            return 8203;
        }
        if (ByteString.matches(ByteUtil.toBytes("engb"), text)) {
            return 12299;
        }
        if (ByteString.matches(ByteUtil.toBytes("enus"), text)) {
            return 16395;
        }
        if (ByteString.matches(ByteUtil.toBytes("esco"), text)) {
            return 4108;
        }
        if (ByteString.matches(ByteUtil.toBytes("eses"), text)) {
            return 8204;
        }
        // No full match: keeps only the first two bytes and tries the bare language.
        ByteString.setTo(ByteString.slice(0, 2, text), text);
        if (ByteString.matches(ByteUtil.toBytes("de"), text)) {
            return 9;
        }
        if (ByteString.matches(ByteUtil.toBytes("en"), text)) {
            return 11;
        }
        if (ByteString.matches(ByteUtil.toBytes("es"), text)) {
            return 12;
        }
        if (ByteString.matches(ByteUtil.toBytes("fr"), text)) {
            return 14;
        }
        if (ByteString.matches(ByteUtil.toBytes("it"), text)) {
            return 19;
        }
        return 1;
    }

    private static short matchLocale(short code) {
        short best = 1;
        // An exact entry wins; otherwise the last entry with the same low 12 bits does, so engb's
        // 12299 (0x300B) has low bits 11 and selects the EN entry.
        for (int i = 0; i < 5; i++) {
            if (code == localeCodes[i]) {
                return localeCodes[i];
            }
            if ((code & 0xFFF) == (localeCodes[i] & 0xFFF)) {
                best = localeCodes[i];
            }
        }
        return best;
    }
}
