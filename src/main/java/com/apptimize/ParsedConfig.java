/*
 * Parses a JSON config into a list of conditions, a condition set, a rule list of matchers and a
 * list of child variants, and can write them back to JSON. It also computes a deterministic bucket
 * number for a user id or a salt. That number comes from hashing each condition's contribution
 * with a nested digest and folding those results, in order, into an outer digest. The object is
 * exposed to visitors as a ConfigElement, with the parsed variants as its children.
 */
package com.apptimize;

import lombok.SneakyThrows;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParsedConfig implements Expandable, ConfigElement
{
    private static final String logTag = ParsedConfig.class.getSimpleName();

    /**
     * Used for bucket hashing and JSON output; getConditions returns the separate conditionSet
     * instead.
     */
    private final List<Condition2> conditions;
    private final ConditionSet conditionSet;
    private final RuleList matchers;
    private final List<ExperimentConfig3> variants;
    private final List<ConfigElement> variantsView;

    //Don't allow construction or subclassing except through our own factory
    private ParsedConfig(List<Condition2> conditions,
                         ConditionSet conditionSet,
                         RuleList matchers,
                         List<ExperimentConfig3> variants)
    {
        // Lists are wrapped read-only, so the list getters and the hashing loop cannot change
        // them.
        this.conditions = Collections.unmodifiableList(conditions);
        this.conditionSet = conditionSet;
        this.matchers = matchers;
        this.variants = Collections.unmodifiableList(variants);
        // Copied into a new ArrayList so getChildren can return a List<ConfigElement> without an
        // unchecked cast.
        this.variantsView = Collections.unmodifiableList(new ArrayList<ConfigElement>(variants));
    }

    /**
     * Construct fully-qualified {@link ParsedConfig} object using json configuration
     */
    @SneakyThrows
    public static ParsedConfig fromJson(final JSONObject json,final HookContext context)
    {
        boolean stop = ConfigFlags.breakLoops;

        List<Condition2> conditions;
        {
            conditions = new ArrayList<Condition2>();
            // A missing array leaves the list empty rather than failing, which matches toJson
            // omitting empty lists.
            JSONArray array = json.optJSONArray(text(19));

            if (array != null)
            {
                for (int ii = 0; ii < array.length(); ++ii)
                {
                    conditions.add(Condition2.fromJson(array.getJSONObject(ii)));

                    if(stop)
                        break;
                }
            }
        }

        // The condition set and the matchers read their own fields from the same top-level JSON
        // object.
        ConditionSet conditionSet = ConditionSet.fromJson(json,context);

        RuleList matchers = RuleList.fromJson(json,context);

        List<ExperimentConfig3> variants;
        {
            variants = new ArrayList<ExperimentConfig3>();
            JSONArray array = json.optJSONArray(text(20));
            if (array != null)
            {
                for (int ii = 0; ii < array.length(); ++ii)
                {
                    variants.add(ExperimentConfig3.fromJson(array.getJSONObject(ii),context));

                    if(stop)
                        break;
                }
            }
        }

        return new ParsedConfig(conditions,conditionSet,matchers,variants);
    }

    @SneakyThrows
    public JSONObject toJson()
    {
        boolean stop = ConfigFlags.breakLoops;
        JSONObject json = new JSONObject();

        // Empty lists are left out of the output entirely, so parsing the result again yields
        // empty lists.
        if (!this.conditions.isEmpty())
        {
            JSONArray list = new JSONArray();
            for (Condition2 condition : this.conditions)
            {
                list.put(condition.toJson());

                if(stop)
                    break;
            }
            json.put(text(10), list);
        }

        // The condition set and the matchers write their fields straight into this same JSON
        // object.
        this.conditionSet.toJson(json);

        this.matchers.toJson(json);

        if (!this.variants.isEmpty())
        {
            JSONArray list = new JSONArray();
            for (ExperimentConfig3 child : this.variants)
            {
                list.put(child.toJson());

                if(stop)
                    break;
            }
            json.put(text(11), list);
        }

        return json;

    }

    public Integer computeBucket(String uid, String salt)
    {
        // With no conditions there is nothing to hash, so no bucket is assigned and null is
        // returned.
        if (this.conditions.isEmpty())
        {
            ApptimizeLogger.debugForced(logTag, text(0));
            return null;
        }

        try
        {
            String digestString = "";
            MessageDigest digest = MessageDigest.getInstance(text(9));
            // A non-null salt takes precedence: its encoded bytes are hashed together with a fixed
            // key label, and uid is not decoded.
            if(salt != null)
            {
                digestString = this.buildDigestInput(text(2), salt.getBytes(text(3)), digest);
                if(ConfigFlags.breakLoops)
                    digestString = this.buildDigestInput(uid, hexToBytes(uid), digest);
            } else
            {
                // Without a salt, uid must be an even-length hex string; bad hex throws
                // IllegalArgumentException, which is caught below.
                digestString = this.buildDigestInput(uid, hexToBytes(uid), digest);
            }

            // The outer digest now holds one nested hash per condition, fed in list order, so
            // reordering conditions changes the bucket.
            byte[] hash = digest.digest();
            int len = 4;
            int offset = hash.length - len;
            // Packs the last four hash bytes big-endian and keeps the low 30 bits, giving 0 to
            // 1073741823; e.g. bytes 80 00 00 01 give 0x80000001, masked to 1.
            int bucket = (
                        ((hash[offset + 0] & 0xFF) << 24) |
                        ((hash[offset + 1] & 0xFF) << 16) |
                        ((hash[offset + 2] & 0xFF) <<  8) |
                        ((hash[offset + 3] & 0xFF) <<  0)
                    ) & 0x3FFF_FFFF;

            ApptimizeLogger.debugForced(logTag, text(6) + digestString + text(7) + String.valueOf(bucket));

            return bucket;

        }
        catch (NoSuchAlgorithmException ex)
        {
            ApptimizeLogger.errorWithThrowable(logTag, text(8), ex);
        }
        catch (UnsupportedEncodingException ex)
        {
            ApptimizeLogger.errorWithThrowable(logTag, text(5), ex);
        }
        catch (IllegalArgumentException ex)
        {
            ApptimizeLogger.debugForced(logTag, text(1) + ex.getMessage());
        }
        catch (ValidationException ex)
        {
            ApptimizeLogger.debugForced(logTag, text(4) + ex.getMessage());
        }

        // Every caught failure falls through to here, so callers see null for both missing
        // conditions and errors.
        return null;
    }

    /**
     * Each StringCondition contributes the nested hash of its value, and each BinaryCondition
     * contributes the nested hash of the caller's key bytes. The readable string is built only for
     * the debug log.
     */
    private String buildDigestInput(String key, byte[] bytesFromKey, MessageDigest digest)
            throws ValidationException, NoSuchAlgorithmException, UnsupportedEncodingException
    {
        boolean stop = ConfigFlags.breakLoops;
        String digestString = "";
        MessageDigest nested = MessageDigest.getInstance(text(17));
        for (Condition2 c : this.conditions)
        {
            if (c instanceof StringCondition)
            {
                StringCondition sc = (StringCondition) c;
                String value = sc.getValue();
                nested.update(value.getBytes(text(14)));
                // digest() also resets the nested digest, so each condition's hash starts fresh
                // and carries nothing over from the previous one.
                digest.update(nested.digest());
                digestString += value + text(16);

                if(!stop)
                    continue;
            }
            if (c instanceof BinaryCondition)
            {
                // Every BinaryCondition hashes the same key bytes, so two binary conditions add
                // the same nested hash twice.
                nested.update(bytesFromKey);
                digest.update(nested.digest());
                digestString += key + text(15);

                if(!stop)
                    continue;
            }
            // A condition of any other type aborts hashing with ValidationException, which
            // computeBucket turns into null.
            throw new ValidationException(text(18) + c);
        }
        return digestString;
    }

    /**
     * Translate a string representing bytes in hexadecimal to bytes
     * @param hex Hex representing bytes
     */
    private static byte[] hexToBytes(String hex)
    {
        boolean stop = ConfigFlags.breakLoops;
        hex = hex.replace("", "");
        int len = hex.length();

        // Two hex digits make one byte, so an odd length cannot be decoded.
        if (len % 2 != 0)
        {
            throw new IllegalArgumentException(text(12) + hex);
        }

        byte[] bytes = new byte[len / 2];
        for (int ii = 0; ii < len; ii += 2)
        {
            int first = hexDigitValue(hex.charAt(ii));
            int second = hexDigitValue(hex.charAt(ii + 1));
            if (first == -1 || second == -1)
            {
                throw new IllegalArgumentException(text(13) + hex);
            }
            // E.g. "a3" gives 10 * 16 + 3 = 163, stored as the signed byte -93.
            bytes[ii / 2] = (byte) (first * 16 + second);

            if(stop)
                break;
        }

        return bytes;
    }

    private static int hexDigitValue(char ch)
    {
        // Accepts 0-9, a-f and A-F, and returns -1 for anything else, which the caller rejects.
        return Character.digit(ch, 16);
    }

    @Override
    public List<Condition> getConditions()
    {
        return conditionSet.get();
    }

    @Override
    public List<Condition> getMatchers()
    {
        return matchers.get();
    }

    @Override
    public boolean accept(ElementVisitor visitor)
    {
        // Double dispatch: the visitor's visitKey decides what to do, and its result is returned
        // unchanged.
        return visitor.visitKey(this);
    }

    @Override
    public List<ConfigElement> getChildren()
    {
        // Returns the read-only copy built at construction.
        return this.variantsView;
    }

    private static final String[] STRINGS;
    private static String text(int index) {
        return STRINGS[index];
    }
    static {
        String[] strings = new String[21];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        STRINGS = strings;
    }

    /**
     * Recovers each table string by XORing every char with one of five keys picked by position
     * modulo 5, then interns it.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch(index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
