package com.apptimize;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>A filter output which encodes or decodes Base 64 as it writes to the
 * given {@link OutputStream}.</p>
 */
public class Base64OutputStream
extends FilterOutputStream {

    private boolean   encode;               // Encoding or decoding
    private int       bufferLength;         // Length in the buffer
    private byte[] buffer;               // Output buffer
    private int       bufferPos;            // Position in the buffer
    private boolean   breakLines;           // Break lines at 80 chars or less
    private int       lineLength;           // Length of the current written line
    private int       options;
    private byte[]    b4;                   // Scratch output buffer
    private byte[]    alphabet;
    private boolean   passThrough;          // Skip decoding and encoding
    private static final String[] messages;

    static {
        String[] decoded = new String[2];
        String[] decodedRef = decoded;
        int index = 0;
        String encoded = "";
        int previousState = -1;
        l1: while (true) {
            int state = previousState;
            char[] chars = encoded.toCharArray();
            int len = chars.length;
            int pos = 0;
            int end = len;
            char[] arr = chars;
            int needsDecode;
            if (len == 1) {
                needsDecode = 0;
            } else {
                needsDecode = 1;
            }
            while (true) {
                if (needsDecode == 0) {
                    char[] work = arr;
                    int offset = pos;
                    while (true) {
                        char ch = work[offset];
                        int mask;
                        switch (pos % 5) {
                            case 0:
                                mask = 105;
                                break;
                            case 1:
                                mask = 28;
                                break;
                            case 2:
                                mask = 91;
                                break;
                            case 3:
                                mask = 109;
                                break;
                            default:
                                mask = 121;
                                break;
                        }
                        work[offset] = (char) (ch ^ mask);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = arr;
                        offset = end;
                    }
                    needsDecode = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    String str = new String(arr).intern();
                    int offset = end;
                    switch (state) {
                        case 0:
                            decodedRef[index] = str;
                            messages = decoded;
                            break l1;
                        default:
                            decodedRef[index] = str;
                            decodedRef = decoded;
                            index = 1;
                            encoded = "";
                            previousState = 0;
                            continue l1;
                    }
                }
                needsDecode = 0;
            }
        }
    }

    /**
     * Constructs a {@link Base64OutputStream} that encodes or decodes according to the given options.
     * 
     * @param out
     *            the {@link OutputStream} to which data will be written.
     */
    public Base64OutputStream(OutputStream out, int options) {
        super(out);
        this.breakLines = (options & 8) != 0;
        this.encode = (options & 1) != 0;
        this.bufferLength = encode ? 3 : 4;
        this.buffer = new byte[bufferLength];
        this.bufferPos = 0;
        this.lineLength = 0;
        this.passThrough = false;
        this.b4 = new byte[4];
        this.options = options;
        this.alphabet = Base64Codec.alphabetFor(options);
    } // end constructor

    /**
     * Writes the byte to the output stream after converting to/from Base64
     * notation. When encoding, bytes are buffered three at a time before the output stream actually
     * gets a write() call. When decoding, bytes are buffered four at a time.
     * 
     * @param theByte
     *            the byte to write
     */
    @Override
    public void write(int theByte)
            throws IOException {
        boolean npcNext = NullCheckException.active;
        // Encoding suspended?
        if (passThrough) {
            this.out.write(theByte);
            return;
        } // end if: supsended

        // Encode?
        if (encode) {
            buffer[bufferPos++] = (byte) theByte;
            if (bufferPos < bufferLength) {
                return;
            }
            // Enough to encode.
            this.out.write(Base64Codec.encode3to4(b4, buffer, bufferLength, options));

            lineLength += 4;
            if (breakLines && lineLength >= 76) {
                this.out.write(10);
                lineLength = 0;
            } // end if: end of line

            bufferPos = 0;
            if (!npcNext) {
                return;
            }
        } // end if: encoding

        // Meaningful Base64 character? (-5 marks characters that are skipped)
        if (alphabet[theByte & 0x7f] > -5) {
            buffer[bufferPos++] = (byte) theByte;
            if (bufferPos < bufferLength) {
                return;
            }
            // Enough to output.
            int len = Base64Codec.decodeQuad(buffer, 0, b4, 0, options);
            out.write(b4, 0, len);
            bufferPos = 0;
            if (!npcNext) {
                return;
            }
        } // end if: meaningful base64 character
        if (alphabet[theByte & 0x7f] != -5) {
            throw new IOException(messages[0]);
        } // end if: not white space either
    } // end write

    /**
     * Calls {@link #write(int)} repeatedly until <var>len</var> bytes are written.
     * 
     * @param theBytes
     *            array from which to read bytes
     * @param off
     *            offset for array
     * @param len
     *            max number of bytes to read into array
     */
    @Override
    public void write(byte[] theBytes, int off, int len)
            throws IOException {
        boolean npcNext = NullCheckException.active;
        // Encoding suspended?
        if (passThrough) {
            this.out.write(theBytes, off, len);
            return;
        } // end if: supsended
        int i = 0;
        while (i < len) {
            write(theBytes[off + i]);
            i++;
            if (npcNext) {
                break;
            }
        } // end for: each byte written

    } // end write

    /**
     * Writes out any buffered bytes without closing the stream.
     * 
     * @throws IOException
     *             if there's an error.
     */
    public void finish()
            throws IOException {

        // Flush characters in buffer
        if (bufferPos > 0) {

            if (this.encode) {
                this.out.write(Base64Codec.encode3to4(b4, buffer, bufferPos, options));
                bufferPos = 0;
                if (!NullCheckException.active) {
                    return;
                }
            } // end if: encoding
            throw new IOException(messages[1]);
        } // end if: buffer partially full

    } // end finish

    /**
     * Flushes and closes the stream.
     */
    @Override
    public void close()
            throws IOException {
        // 1. Ensure that pending characters are written
        finish();

        // 2. Actually close the stream
        // Base class both flushes and closes.
        super.close();

        buffer = null;
        out = null;
    } // end close

} // end class Base64OutputStream
