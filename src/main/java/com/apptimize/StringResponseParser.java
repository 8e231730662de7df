/*
 * Response parser that reads the whole stream into memory and decodes it as text using a fixed
 * charset name. The path field is also set to a fixed value at construction.
 */
package com.apptimize;

import java.io.InputStream;

class StringResponseParser extends ResponseParser<String> {
    final HttpConnector outer;
    private static final String[] names = {
            decode(""), decode("")
    };

    public StringResponseParser(HttpConnector outer, String url, String name) {
        super(outer);
        this.outer = outer;
        this.url = url;
        this.name = name;
        this.path = StringResponseParser.names[0];
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public String parse(InputStream stream) {
        try {
            // Decoding by charset name can throw the checked UnsupportedEncodingException, and
            // readFully may throw too. Any Throwable is rethrown unchanged through sneakyThrow.
            return new String(StreamUtils.readFully(stream), StringResponseParser.names[1]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves as it is. The
        // RuntimeException return type only lets callers write throw, so the compiler sees the
        // method end.
        throw (T) thrown;
    }
}
