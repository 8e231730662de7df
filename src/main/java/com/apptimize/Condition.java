/*
 * Parses JSON targeting rules into a tree of Condition objects and evaluates that tree against a
 * Context2 runtime context. In parse, the operator picks a ConditionType through typeByOperator,
 * and that type decides how the operand is read: nested conditions, a list, a string set, or a
 * single scalar. evaluate dispatches on the same type and returns three-valued results, where null
 * means unknown, unsupported or failed, and compound operators combine those results. toJson and
 * the targeted variants write conditions back to JSON. getKeys walks property leaves, fills their
 * URL templates from the context's extras and appends a version parameter.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds a category, an optional source attribute that yields the runtime value, an
 * operator and a parsed operand; the constructor sets these fields and no shown code reassigns
 * them. Because equals and hashCode are not overridden, sets of conditions compare them by
 * identity.
 */
public class Condition {
	// Strings are stored XOR-encoded and decoded once when the class loads.
	private static final String[] STRINGS = new String[83];

	static {
		for (int index = 0; index < STRINGS.length; index++) {
			STRINGS[index] = decode("");
		}
	}

	/**
	 * Passed as the tag to every log call in the class.
	 */
	final static String TAG = Condition.class.getSimpleName();

	/**
	 * Operators absent from this map make typeOf return INVALID, which evaluate answers with null.
	 */
	private static final Map<Operator, ConditionType> typeByOperator = new HashMap<Operator, ConditionType>();

	static {
		typeByOperator.put(Operator.EQUALS, ConditionType.VALUE);
		typeByOperator.put(Operator.NOT_EQUALS, ConditionType.VALUE);
		typeByOperator.put(Operator.MATCHES, ConditionType.VALUE);
		typeByOperator.put(Operator.NOT_MATCHES, ConditionType.VALUE);
		typeByOperator.put(Operator.GREATER, ConditionType.VALUE);
		typeByOperator.put(Operator.GREATER_OR_EQUAL, ConditionType.VALUE);
		typeByOperator.put(Operator.LESS, ConditionType.VALUE);
		typeByOperator.put(Operator.LESS_OR_EQUAL, ConditionType.VALUE);
		typeByOperator.put(Operator.IS_TRUE, ConditionType.VALUE);

		typeByOperator.put(Operator.IN, ConditionType.LIST);
		typeByOperator.put(Operator.NOT_IN, ConditionType.LIST);

		typeByOperator.put(Operator.INTERSECTS, ConditionType.SET);

		typeByOperator.put(Operator.AND, ConditionType.COMPOUND);
		typeByOperator.put(Operator.OR, ConditionType.COMPOUND);
		typeByOperator.put(Operator.NOT, ConditionType.COMPOUND);
		// These two are compound because they wrap exactly one subcondition and test whether its
		// result is null.
		typeByOperator.put(Operator.IS_NULL, ConditionType.COMPOUND);
		typeByOperator.put(Operator.IS_NOT_NULL, ConditionType.COMPOUND);

		// Property operators are evaluated by evaluateLiteral against the context's
		// PropertyLookup, not through the condition's source.
		typeByOperator.put(Operator.PROPERTY_NULL, ConditionType.PROPERTY);
		typeByOperator.put(Operator.PROPERTY_NOT_NULL, ConditionType.PROPERTY);
		typeByOperator.put(Operator.PROPERTY_PRESENT, ConditionType.PROPERTY);
		typeByOperator.put(Operator.PROPERTY_ABSENT, ConditionType.PROPERTY);
		typeByOperator.put(Operator.KNOWN_OPERATOR, ConditionType.PROPERTY);
		typeByOperator.put(Operator.UNKNOWN_OPERATOR, ConditionType.PROPERTY);
	}

	/**
	 * versionCompare runs this pattern over both version strings, and each match must be text
	 * Integer.parseInt accepts; otherwise the NumberFormatException is caught in compareStrings.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile(decode(""));

	private ConditionType type;
	private Attribute source;
	private Operator operator;
	private Object value;
	private HookContext context;

	private Condition(ConditionType type, Attribute source, Operator operator,
			Object value, HookContext context) {
		this.type = type;
		this.source = source;
		this.operator = operator;
		this.value = value;
		this.context = context;
	}

	/**
	 * XORs each character with one of five fixed keys chosen by its index modulo 5, so the key
	 * sequence repeats every five characters, and applying decode twice returns the input. The
	 * result is interned so equal strings share one instance.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 121;
				break;
			case 1:
				key = 83;
				break;
			case 2:
				key = 103;
				break;
			case 3:
				key = 111;
				break;
			default:
				key = 17;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	@SneakyThrows
	public static Condition parse(JSONObject body, HookContext context) {
		Attribute source = null;

		String stringValue = body.optString(STRINGS[8], null);
		if (stringValue != null) {
			source = new LiteralValue(stringValue);
		}
		String numericValue = body.optString(STRINGS[9], null);
		if (numericValue != null) {
			source = new NumberValue(numericValue);
		}
		String boolValue = body.optString(STRINGS[16], null);
		if (boolValue != null) {
			source = new BooleanValue(boolValue);
		}

		String key = body.optString(STRINGS[10], null);
		if (key != null) {
			source = new MapAttribute(key, context);
		}
		String property = body.optString(STRINGS[18], null);
		if (property != null) {
			source = new PropertyValue(property);
		}

		// optString without a default returns an empty string for a missing key; whatever
		// Operator.fromString makes of it, an operator that is not in typeByOperator ends in the
		// INVALID branch at the end of the chain.
		Operator operator = parseOperator(body.optString(STRINGS[7]));
		ConditionType type = typeOf(operator);

		Object value;

		// Each array element is parsed recursively. A failure stores a null placeholder, so the
		// list length always equals the JSON array length, and evaluateAll treats each placeholder
		// as an unknown result.
		if (type == ConditionType.COMPOUND) {
			JSONArray valueJson = body.optJSONArray(STRINGS[12]);

			if (valueJson == null) {
				value = null;
			} else {
				List<Condition> conditions = new ArrayList<Condition>();

				for (int i = 0; i != valueJson.length(); ++i) {
					try {
						Condition condition = parse(
								valueJson.getJSONObject(i), context);
						conditions.add(condition);
					} catch (Exception ex) {
						// a malformed entry is kept as a null condition
						conditions.add(null);
					}
				}

				value = Collections.unmodifiableList(conditions);
			}
		} else if (type == ConditionType.LIST) {
			// Strings and numbers are kept as they are. JSON nulls and any other element type,
			// such as booleans or nested objects, become null entries, and evaluateContains turns
			// those into an unknown result unless a real match is found.
			JSONArray valueJson = body.optJSONArray(STRINGS[13]);

			if (valueJson == null) {
				value = null;
			} else {
				List<Object> items = new ArrayList<Object>();

				for (int i = 0; i != valueJson.length(); i++) {
					if (valueJson.isNull(i)) {
						items.add(null);
						continue;
					}
					Object item = valueJson.get(i);
					if (item instanceof String || item instanceof Number) {
						items.add(valueJson.get(i));
					} else {
						items.add(null);
					}

				}
				value = Collections.unmodifiableList(items);
			}
		} else if (type == ConditionType.SET && operator == Operator.INTERSECTS) {
			JSONArray valueJson = body.optJSONArray(STRINGS[11]);
			if (valueJson == null) {
				value = null;
			} else {
				Set<String> items = new HashSet<String>();

				for (int i = 0; i != valueJson.length(); i++) {
					if (valueJson.isNull(i)) {
						items.add(null);
						continue;
					}
					Object item = valueJson.get(i);
					if (item instanceof String) {
						items.add((String) valueJson.get(i));
					} else if (item instanceof Integer || item instanceof Number) {
						items.add(valueJson.get(i).toString());
					} else {
						items.add(null);
					}
				}
				value = Collections.unmodifiableSet(items);
			}
		} else if (type == ConditionType.VALUE || type == ConditionType.PROPERTY) {
			if (body.isNull(STRINGS[5])) {
				value = null;
			} else {
				value = body.get(STRINGS[6]);

				if (!(value instanceof String || value instanceof Number)) {
					value = null;
				}
			}
		} else {
			// Only INVALID reaches this branch; the raw operand is kept through opt and may be
			// null.
			ApptimizeLogger.info(TAG, STRINGS[14]);
			value = body.opt(STRINGS[15]);
		}

		// Only the literal string, numeric and key sources are counted. The check runs after the
		// operand has been read, so a parse failure above is thrown first.
		if (Utils.countNonNull(stringValue, numericValue, key) > 1) {
			throw new JSONException(STRINGS[17]);
		}

		return new Condition(type, source, operator, value, context);
	}

	@SneakyThrows
	public JSONObject toJson() {
		JSONObject result = new JSONObject();

		if (source != null) {
			source.writeTo(result);
		}

		result.put(STRINGS[35], operatorName(operator));

		// A null operand writes no operand key at all.
		if (value == null) {
			// no value to write
		} else if (type == ConditionType.COMPOUND) {
			@SuppressWarnings("unchecked")
			List<Condition> subconditions = (List<Condition>) value;
			JSONArray valueJson = new JSONArray();

			for (Condition subcondition : subconditions) {
				if (subcondition == null) {
					valueJson.put(JSONObject.NULL);
				} else {
					valueJson.put(subcondition.toJson());
				}
			}

			result.put(STRINGS[39], valueJson);
		} else if (type == ConditionType.LIST) {
			@SuppressWarnings("unchecked")
			List<Object> values = (List<Object>) value;
			JSONArray valueJson = new JSONArray();
			for (Object item : values) {
				valueJson.put(item);
			}
			result.put(STRINGS[36], valueJson);
		} else if (type == ConditionType.SET) {
			@SuppressWarnings("unchecked")
			Set<String> values = (Set<String>) value;
			JSONArray valueJson = new JSONArray();
			for (Object item : values) {
				valueJson.put(item);
			}
			result.put(STRINGS[37], valueJson);
		} else {
			result.put(STRINGS[38], value);
		}

		return result;
	}

	/**
	 * Convert conditions array to json array
	 */
	public static JSONArray toJsonArray(List<Condition> conditions) {
		// Every element must be non-null, because toJson is called on each one.
		JSONArray result = new JSONArray();

		for (Condition condition : conditions) {
			result.put(condition.toJson());
		}

		return result;
	}

	/**
	 * Return the json representation with the resolved runtime value added,
	 * or null for conditions other than VALUE and LIST.
	 */
	@SneakyThrows
	public JSONObject toTargetedJson(Context2 runtimeContext) {
		// This early return keeps resolveValue, which throws for other categories, from being
		// reached.
		if (type != ConditionType.VALUE && type != ConditionType.LIST) {
			return null;
		}

		JSONObject orig = toJson();
		// Resolving may reset the source when it yields null. With org.json, putting a null value
		// removes the key, so an unresolved value leaves the key absent.
		Object value = resolveValue(runtimeContext);
		orig.put(STRINGS[58], value);
		return orig;
	}

	/**
	 * Return the set of conditions that evaluate to true.
	 * 
	 * @return an empty set if no conditions match, a set of matching
	 *         conditions otherwise.
	 */
	public static Set<Condition> matchingRules(List<Condition> conditions,
			Context2 runtimeContext) {
		// Only a TRUE result counts; FALSE and null (unknown) are both left out. Each condition is
		// evaluated once per call.
		Set<Condition> matches = new HashSet<Condition>();

		for (Condition condition : conditions) {
			Boolean result = condition.evaluate(runtimeContext);

			if (result != null && result) {
				matches.add(condition);
			}
		}

		return matches;
	}

	/**
	 * Return the set of non matching conditions. Simple set subtraction.
	 */
	public static Set<Condition> nonMatchingRules(List<Condition> conditions,
			Context2 runtimeContext) {
		// Conditions whose evaluation returned null land here together with those that returned
		// false.
		Set<Condition> result = new HashSet<Condition>(conditions);
		result.removeAll(matchingRules(conditions, runtimeContext));

		return result;
	}

	/**
	 * Convert conditions array to json array of targeted conditions
	 */
	public static JSONArray toTargetedJsonArray(
			Collection<Condition> conditions, Context2 runtimeContext) {
		JSONArray result = new JSONArray();

		for (Condition condition : conditions) {
			// Conditions are resolved against the runtime context at call time, so output can
			// differ between calls with different contexts.
			JSONObject convertedCondition = condition
					.toTargetedJson(runtimeContext);
			// Only VALUE and LIST conditions are representable in targeted
			// json
			if (convertedCondition != null) {
				result.put(convertedCondition);
			}
		}

		return result;
	}

	/**
	 * Evaluate the rule. True if the rule evaluates to true in current runtime
	 * environment. Returns null on errors, or unimplemented operators.
	 */
	public Boolean evaluate(Context2 context) {
		if (type == ConditionType.INVALID) {
			ApptimizeLogger.info(TAG, STRINGS[81]);
			return null;
		} else if (type == ConditionType.VALUE || type == ConditionType.LIST
				|| type == ConditionType.SET) {
			if (source == null) {
				ApptimizeLogger.errorForced(TAG, STRINGS[82]);
				return null;
			}
			// The source's matches result is taken before the value is resolved. It becomes
			// includeNull, which in compareStrings selects case-insensitive equality when false
			// and version ordering when true.
			boolean includeNull = source.matches(context);
			Object value = resolveValue(context);
			// An unresolved runtime value makes the outcome unknown rather than false.
			if (value == null) {
				return null;
			}
			if (type == ConditionType.VALUE) {
				return evaluateSingle(value, includeNull);
			} else if (type == ConditionType.LIST) {
				return evaluateContains(value, includeNull);
			} else if (type == ConditionType.SET) {
				return evaluateIntersects(value);
			}
		} else if (type == ConditionType.COMPOUND) {
			return evaluateAll(context);
		} else if (type == ConditionType.PROPERTY) {
			// Property operators ignore this condition's source and consult the lookup carried by
			// the context.
			return evaluateLiteral(context.getSource());
		} else {
			ApptimizeLogger.errorForced(TAG, STRINGS[80] + type);
			return null;
		}
		return false;
	}

	private Boolean evaluateSingle(Object value, boolean includeNull) {
		// evaluate only calls this for VALUE conditions; the guard keeps any other caller from
		// misreading the operand.
		if (type != ConditionType.VALUE)
			throw new IllegalStateException();

		if (value == null) {
			ApptimizeLogger.info(TAG, STRINGS[68]);
			return null;
		}

		return compareValues(value, operator, this.value, includeNull);
	}

	/**
	 * Mixed types are coerced before comparing. With value 5 and other "5.0", other becomes 5.0
	 * and EQUALS returns true; with value "10" and other 9, value becomes 10.0 and GREATER returns
	 * true. A string that fails to parse stays a string and leads to a warning and null.
	 */
	private static Boolean compareValues(Object value, Operator operator,
			Object other, boolean includeNull) {
		if (value == null) {
			return null;
		} else if (value instanceof Number && other instanceof String) {
			try {
				other = Double.valueOf((String) other);
			} catch (NumberFormatException e) {
				// pass through
			}
		} else if (value instanceof String && other instanceof Number) {
			try {
				value = Double.valueOf((String) value);
			} catch (NumberFormatException e) {
				// pass through
			}
		}
		if (value instanceof String) {
			if (other == null) {
				ApptimizeLogger.warning(TAG, STRINGS[54]);
				return null;
			} else if (other instanceof String) {
				return compareStrings((String) value, operator, (String) other,
						includeNull);
			} else {
				ApptimizeLogger.warning(TAG, STRINGS[48] + other + STRINGS[49]
						+ other.getClass() + STRINGS[45]);
				return null;
			}
		} else if (value instanceof Number) {
			if (other == null) {
				ApptimizeLogger.warning(TAG, STRINGS[47]);
				return null;
			}

			if (other instanceof Number) {
				return compareNumbers(((Number) value).doubleValue(), operator,
						((Number) other).doubleValue());
			} else {
				ApptimizeLogger.warning(TAG, STRINGS[55] + other + STRINGS[52]
						+ other.getClass() + STRINGS[46]);
				return null;
			}
		} else if (value instanceof Boolean && other == null) {
			if (operator == Operator.IS_TRUE) {
				return (Boolean) value;
			}

		} else {
			if (value instanceof Boolean) {
				// A Boolean compares only against one of two recognised string tokens that map to
				// true and false; any other string, or a non-string operand, yields null.
				if (other instanceof String) {
					Boolean otherBool = null;
					if (other.equals(STRINGS[53])) {
						otherBool = true;
					} else if (other.equals(STRINGS[50])) {
						otherBool = false;
					}

					if (otherBool != null) {
						return compareBooleans(((Boolean) value).booleanValue(),
								operator, otherBool.booleanValue());
					} else {
						ApptimizeLogger.warning(TAG, STRINGS[51] + other);
						return null;
					}
				} else {
					return null;
				}
			}
		}
		return null;
	}

	private static Boolean compareBooleans(boolean value, Operator operator,
			boolean other) {
		ApptimizeLogger.verbose(TAG, STRINGS[27] + operatorName(operator)
				+ STRINGS[29] + value + STRINGS[26] + other);

		// EQUALS is the only operator supported for booleans; anything else is logged and answered
		// with null.
		if (operator == Operator.EQUALS) {
			return value == other;
		} else {
			ApptimizeLogger.warning(TAG, STRINGS[28] + operator);
			return null;
		}
	}

	private static Boolean compareNumbers(double value, Operator operator,
			double other) {
		ApptimizeLogger.verbose(TAG, STRINGS[42] + operatorName(operator)
				+ STRINGS[40] + value + STRINGS[41] + other);
		// Comparisons allow a tolerance of 1e-8. For example, 0.1 + 0.2 against 0.3 differs by
		// about 5.5e-17, so EQUALS is true. 1.000000001 against 1 differs by 1e-9, so GREATER is
		// false while GREATER_OR_EQUAL is true.
		double epsilon = 1e-8;
		double diff = value - other;

		if (operator == Operator.EQUALS) {
			return Math.abs(diff) < epsilon;
		} else if (operator == Operator.NOT_EQUALS) {
			return Math.abs(diff) > epsilon;
		} else if (operator == Operator.GREATER) {
			return diff > epsilon;
		} else if (operator == Operator.GREATER_OR_EQUAL) {
			return diff > -epsilon;
		} else if (operator == Operator.LESS) {
			return diff < -epsilon;
		} else if (operator == Operator.LESS_OR_EQUAL) {
			return diff < epsilon;
		}
		return null;
	}

	private static Boolean compareStrings(String value, Operator operator,
			String other, boolean includeNull) {
		/*
		 * Regular expressions
		 */
		ApptimizeLogger.verbose(TAG, STRINGS[60] + operatorName(operator)
				+ STRINGS[62] + value + STRINGS[59] + other);

		// Regex operators are checked before includeNull, so they apply in both modes. A null from
		// an invalid pattern stays null for NOT_MATCHES instead of being inverted.
		if (operator == Operator.MATCHES) {
			return matchesRegex(value, other);
		} else if (operator == Operator.NOT_MATCHES) {
			Boolean result = matchesRegex(value, other);
			if (result == null) {
				return null;
			}

			return !result;
		}

		/*
		 * String equality
		 */
		if (!includeNull) {
			if (operator == Operator.EQUALS) {
				return value.toLowerCase().equals(other.toLowerCase());
			} else if (operator == Operator.NOT_EQUALS) {
				return !value.toLowerCase().equals(other.toLowerCase());
			} else {
				return null;
			}

		}

		/*
		 * Version comparisons
		 */
		try {
			// Version ordering accepts the same six operators as numbers. A NumberFormatException
			// from versionCompare is logged, and the method then falls through to null.
			if (operator == Operator.EQUALS) {
				return versionCompare(value, other) == 0;
			} else if (operator == Operator.NOT_EQUALS) {
				return versionCompare(value, other) != 0;
			} else if (operator == Operator.GREATER) {
				return versionCompare(value, other) > 0;
			} else if (operator == Operator.GREATER_OR_EQUAL) {
				return versionCompare(value, other) >= 0;
			} else if (operator == Operator.LESS) {
				return versionCompare(value, other) < 0;
			} else if (operator == Operator.LESS_OR_EQUAL) {
				return versionCompare(value, other) <= 0;
			}
		} catch (NumberFormatException ex) {
			ApptimizeLogger.errorWithThrowable(TAG, STRINGS[61], ex);
		}

		return null;
	}

	/**
	 * The pattern is compiled on every call and must match the whole value, ignoring case. An
	 * invalid pattern is logged and returns null.
	 */
	private static Boolean matchesRegex(String value, String regexStr) {
		try {
			Pattern regex = Pattern.compile(regexStr, Pattern.CASE_INSENSITIVE);
			Matcher matcher = regex.matcher(value);
			return matcher.matches();
		} catch (PatternSyntaxException e) {
			ApptimizeLogger.error(TAG, STRINGS[79] + regexStr);
		}
		return null;
	}

	/**
	 * Recurses through compound conditions and skips null placeholders; every other condition
	 * contributes its resolved property URL when that URL is non-empty.
	 */
	private void collectValues(Set<String> result, Context2 runtimeContext) {
		if (value != null && type == ConditionType.COMPOUND) {
			@SuppressWarnings("unchecked")
			List<Condition> subconditions = (List<Condition>) value;

			for (Condition condition : subconditions) {
				if (condition != null) {
					condition.collectValues(result, runtimeContext);
				}
			}

		} else {
			String property = resolveProperty(runtimeContext);

			if (property != null && "".compareTo(property) != 0) {
				result.add(property);
			}
		}
	}

	@SneakyThrows
	private String resolveProperty(Context2 context) {
		// Non-property sources return null here, so collectValues adds nothing for them.
		if (!(source instanceof PropertyValue)) {
			return null;
		}

		String property = ((PropertyValue) source).property;
		if (property != null) {
			// The property name is looked up in the context's properties map, and the result is
			// cast to String.
			property = (String) context.getContext().getProperties().get(property);
		}

		if (property == null) {
			// A property source whose name is missing, or whose property has no entry, stops the
			// whole getKeys walk with this exception, thrown unchecked through @SneakyThrows.
			throw new RuleException(STRINGS[65]);
		}

		return buildUrl(property, context.getExtras(),
				context.getVersion());
	}

	/** Substitutes variables in a template for their corresponding values. */
	@SneakyThrows
	public static String buildUrl(String template, Map<String, Object> values,
			int version) {
		// A template with any unfilled placeholder makes the result null. A filled result that is
		// not a valid URL makes new URL throw MalformedURLException unchecked.
		String result = fillTemplate(template, values);
		if (result == null) {
			return null;
		}

		// add version parameter
		URL url = appendParams(new URL(result), STRINGS[25],
				Integer.toString(version));
		return url.toString();
	}

	@SneakyThrows
	static String fillTemplate(String template, Map<String, Object> values) {
		String result = template;
		Pattern mapValuePattern = Pattern.compile(STRINGS[1]);
		Matcher matcher = mapValuePattern.matcher(result);

		while (matcher.find()) {
			String key = matcher.group(1);

			Object value = values.get(key);

			if (value == null) {
				return null;
			} else {
				String replacement = URLEncoder.encode(value.toString(),
						STRINGS[0]);
				result = matcher.replaceFirst(replacement);

				// The next search region starts after the inserted text, so text just substituted
				// is not scanned again for placeholders.
				int position = matcher.start(0) + replacement.length();
				matcher = mapValuePattern.matcher(result);
				matcher.region(position, result.length());
			}
		}

		return result;
	}

	@SneakyThrows
	static URL appendParams(URL url, String key, String value) {
		// The delimiter is chosen by whether the URL already has a non-empty query. The encoded
		// key and value are appended to the full URL string and parsed into a new URL.
		String query = url.getQuery();

		String delimiter = (query != null && query.length() != 0) ? ""
		        : "";

		String queryString = delimiter
		        + URLEncoder.encode(key.toString(), STRINGS[63]) + ""
		        + URLEncoder.encode(value.toString(), STRINGS[64]);

		return new URL(url.toString() + queryString);
	}

	public Set<String> getKeys(Context2 runtimeContext) throws java.net.MalformedURLException, java.io.UnsupportedEncodingException {
		Set<String> result = new HashSet<String>();

		collectValues(result, runtimeContext);

		return result;
	}

	/**
	 * Pattern matches from both strings are compared pairwise as integers, and a side that runs
	 * out of matches counts as 0. So groups [1, 2] and [1, 2, 0] compare equal, while [1, 10]
	 * against [1, 9] returns 1. The loop ends once neither side finds a match. A match too large
	 * for an int throws NumberFormatException.
	 */
	static int versionCompare(String versionA, String versionB) {
		Matcher matcherA = VERSION_PATTERN.matcher(versionA);
		Matcher matcherB = VERSION_PATTERN.matcher(versionB);

		boolean numA = true;
		boolean numB = true;

		while (numA || numB) {
			int valA = 0;
			numA = matcherA.find();
			if (numA) {
				valA = Integer.parseInt(matcherA.group());
			}

			int valB = 0;
			numB = matcherB.find();
			if (numB) {
				valB = Integer.parseInt(matcherB.group());
			}

			if (valA < valB) {
				return -1;
			}
			if (valA > valB) {
				return 1;
			}
		}

		return 0;
	}

	private Boolean evaluateContains(Object value, boolean includeNull) {
		// The result starts as false, becomes null when an entry is null or cannot be compared,
		// and becomes true on the first match, which ends the loop. So "b" in ["a", null, "b"] is
		// true, in ["a", null] is null, and in ["a"] is false. NOT_IN inverts only a definite
		// result.
		Boolean result = false;
		if (type != ConditionType.LIST)
			throw new IllegalStateException();

		if (this.value == null) {
			return null;
		}

		@SuppressWarnings("unchecked")
		List<Object> values = (List<Object>) this.value;

		if (value == null) {
			ApptimizeLogger.info(TAG, STRINGS[74]);
			return null;
		}
		ApptimizeLogger.verbose(TAG, STRINGS[69] + operatorName(operator)
				+ STRINGS[75] + value + STRINGS[76] + values);
		for (Object arrayValue : values) {
			// value is not null, so don't return if there is a null arrayvalue
			if (arrayValue == null) {
				result = null;
				ApptimizeLogger.verbose(TAG, STRINGS[73] + value + STRINGS[72]);
				continue;
			}
			// equals handles exact matches cheaply. Integer 3 against Double 3.0 fails here but
			// succeeds in the compareValues fallback below.
			if (value.equals(arrayValue)) {
				result = true;
				ApptimizeLogger.verbose(TAG, STRINGS[71] + value + STRINGS[70]
						+ arrayValue);
				break;
			}
			Boolean equality = compareValues(value, Operator.EQUALS, arrayValue,
					includeNull);
			if (equality == null) {
				result = null;
			} else if (equality) {
				result = true;
				break;
			}

		}

		if (result == null) {
			return null;
		}
		if (operator == Operator.NOT_IN) {
			return !result;
		} else if (operator == Operator.IN) {
			return result;
		}

		return null;
	}

	/**
	 * The resolved runtime value must be a Set of strings. The stored operand is copied before
	 * retainAll, so it is never modified. For example, {"a", "b"} against {"b", "c"} shares "b"
	 * and returns true.
	 */
	private Boolean evaluateIntersects(Object value) {
		if (type != ConditionType.SET)
			throw new IllegalStateException();

		if (this.value == null) {
			return null;
		}

		@SuppressWarnings("unchecked")
		Set<String> values = (Set<String>) this.value;

		if (value == null) {
			ApptimizeLogger.info(TAG, STRINGS[19]);
			return null;
		}
		ApptimizeLogger.verbose(TAG, STRINGS[21] + operatorName(operator)
				+ STRINGS[22] + value + STRINGS[20] + values);
		@SuppressWarnings("unchecked")
		Set<String> valueSet = (Set<String>) value;
		Set<String> tempSet = new HashSet<String>(values);
		tempSet.retainAll(valueSet);
		return new Boolean(!tempSet.isEmpty());
	}

	/**
	 * AND stops at the first false and OR at the first true, so later subconditions are not
	 * evaluated. Null placeholders or unknown results decide the outcome only if no deciding
	 * result appears: [true, null, true] gives null and [true, null, false] gives false under AND,
	 * while [false, null] gives null under OR. An empty list returns null.
	 */
	private Boolean evaluateAll(Context2 context) {
		if (type != ConditionType.COMPOUND)
			throw new IllegalStateException();

		Boolean result = true;

		if (this.value == null) {
			return null;
		}

		@SuppressWarnings("unchecked")
		List<Condition> subconditions = (List<Condition>) this.value;

		if (subconditions.size() < 1) {
			ApptimizeLogger.debug(TAG, STRINGS[30]);
			return null;
		}

		/*
		 * && and ||
		 */
		if (operator == Operator.AND) {

			for (Condition subcondition : subconditions) {
				// if there is a null, keep going, and return 'null' only if
				// there is no false though
				if (subcondition == null) {
					result = null;
					continue;
				}
				Boolean subConditionResult = subcondition.evaluate(context);

				if (subConditionResult == null) {
					// treat null as not false, and return null if it is at the
					// end
					result = null;
					continue;
				}
				if (!subConditionResult) {
					result = false;
					break;
				}

			}
			return result;
		} else if (operator == Operator.OR) {

			result = false;
			for (Condition subcondition : subconditions) {
				// if there is a null, keep going, and return 'null' only if
				// there is no true though
				if (subcondition == null) {
					result = null;
					continue;
				}
				Boolean subConditionResult = subcondition.evaluate(context);

				if (subConditionResult == null) {
					// treat null as not true, and return null if it is at the
					// end
					result = null;
				} else if (subConditionResult) {
					result = true;
					break;
				}

			}
			return result;
		} else if (operator == Operator.NOT) {
			// require exactly one subexpression
			if (subconditions.size() != 1) {
				ApptimizeLogger.errorForced(TAG, STRINGS[31]);
				return null;
			}
			Condition singleSubcondition = subconditions.get(0);
			if (singleSubcondition == null) {
				return null;
			}
			Boolean valueToNot = singleSubcondition.evaluate(context);

			if (valueToNot == null) {
				return null;
			}

			return !valueToNot;
		} else if (operator == Operator.IS_NULL || operator == Operator.IS_NOT_NULL) {
			// require exactly one subexpression
			if (subconditions.size() != 1) {
				ApptimizeLogger.errorForced(TAG, STRINGS[33]
						+ operatorName(operator) + STRINGS[32]);
				return null;
			}
			Condition singleSubcondition = subconditions.get(0);
			if (singleSubcondition == null) {
				// a missing subcondition counts as a null result
				return operator == Operator.IS_NULL;
			}
			Boolean subConditionResult = singleSubcondition.evaluate(context);
		
			if (subConditionResult == null) {
				return operator == Operator.IS_NULL;
			}
			return operator != Operator.IS_NULL;

		}
		return null;
	}

	/**
	 * The string operand names either a property to look up or an operator name to recognise.
	 * Without a string operand, each operator gets the fixed answer for nothing being present: the
	 * null, absent and unknown checks return true, and the others return false.
	 */
	private Boolean evaluateLiteral(PropertyLookup source) {
		if (value != null && value instanceof String) {
			if (operator == Operator.PROPERTY_NULL) {
				return lookupValue((String) value, source) == null;
			} else if (operator == Operator.PROPERTY_NOT_NULL) {
				return lookupValue((String) value, source) != null;
			} else if (operator == Operator.PROPERTY_PRESENT) {
				return hasProperty((String) value, source);
			} else if (operator == Operator.PROPERTY_ABSENT) {
				return hasProperty((String) value, source) == false;
			} else if (operator == Operator.KNOWN_OPERATOR) {
				return parseOperator((String) value) != Operator.UNKNOWN;
			} else if (operator == Operator.UNKNOWN_OPERATOR) {
				return parseOperator((String) value) == Operator.UNKNOWN;
			}

			ApptimizeLogger.warning(TAG, STRINGS[23] + operatorName(operator));
			return null;
		} else {
			if (operator == Operator.PROPERTY_NULL || operator == Operator.PROPERTY_ABSENT
					|| operator == Operator.UNKNOWN_OPERATOR) {
				return true;
			} else if (operator == Operator.PROPERTY_NOT_NULL || operator == Operator.PROPERTY_PRESENT
					|| operator == Operator.KNOWN_OPERATOR) {
				return false;
			} else {
				ApptimizeLogger.warning(TAG, STRINGS[24] + operatorName(operator));
				return null;
			}
		}
	}

	/**
	 * Only categories that read a runtime value are accepted; the others throw. When the source
	 * yields null it is reset before null is returned.
	 */
	private Object resolveValue(Context2 runtimeContext) {
		if (type == ConditionType.VALUE || type == ConditionType.LIST
				|| type == ConditionType.SET) {
			if (source == null) {
				return null;
			}
			Object result = source.evaluate(runtimeContext);
			if (result == null) {
				source.reset();
			}
			return result;
		} else {
			throw new IllegalStateException(STRINGS[34]);
		}
	}

	/**
	 * A missing property and a lookup that throws a RuntimeException both count as null, so
	 * PROPERTY_NULL is true in either case.
	 */
	private static Object lookupValue(String key, PropertyLookup lookup) {


		if (!hasProperty(key, lookup))
			return null;

		try {
			Object value = lookup.getProperty(key);

			if (value == null) {
				ApptimizeLogger.debug(TAG, STRINGS[2] + key);
			}

			return value;
		} catch (RuntimeException e) {
			ApptimizeLogger.errorWithThrowable(TAG, STRINGS[3] + key, e);
			ApptimizeLogger.debug(TAG, STRINGS[4] + key);
			return null;
		}
	}

	private static boolean hasProperty(String key, PropertyLookup source) {


		boolean result = source.containsProperty(key);
		if (!result) {
			ApptimizeLogger.debug(TAG, STRINGS[43] + key + STRINGS[44]);
		}
		return result;
	}

	/**
	 * An unknown name is logged but still returned as UNKNOWN, so the caller decides how to handle
	 * it; typeOf maps it to INVALID when it is not in the map.
	 */
	static Operator parseOperator(String operatorName) {
		Operator operator = Operator.fromString(operatorName);
		if (operator == Operator.UNKNOWN) {
			ApptimizeLogger.errorForced(TAG, STRINGS[78] + operatorName
					+ STRINGS[77]);
		}
		return operator;
	}

	/**
	 * The name comes from the operator's toString; the UNKNOWN operator is logged as a warning but
	 * still named.
	 */
	static String operatorName(Operator op) {
		if (op == Operator.UNKNOWN) {
			ApptimizeLogger.warning(TAG, STRINGS[56] + op + STRINGS[57]);
		}
		return op.toString();
	}

	/**
	 * Falls back to INVALID for any operator the map does not list, and logs a warning when it
	 * does.
	 */
	static ConditionType typeOf(Operator operator) {
		if (typeByOperator.containsKey(operator)) {
			return typeByOperator.get(operator);
		}

		ApptimizeLogger.warning(TAG, STRINGS[66] + operator + STRINGS[67]);
		return ConditionType.INVALID;
	}
}
