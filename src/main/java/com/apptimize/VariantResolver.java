package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * <p>Traverses through the Config and picks Items based on the results.
 */
class VariantResolver extends ElementVisitorBase {

    /**
     * <p>Contains the context used to evaluate Conditions.
     */
    private final Context2 context;

    /**
     * <p>Used together with the salt to compute the current user's bucket.
     */
    private final String userKey;

    /**
     * <p>Used together with the user key to compute the current user's bucket.
     */
    private final String salt;

    /**
     * <p>Holds the buckets computed for the enclosing groups of the Config traversal.
     */
    private Stack<Integer> bucketStack = new Stack<>();

    /**
     * <p>Contains all of the Items that satisfied all conditions.
     */
    private Map<String, Item> matchedItems = new HashMap<>();

    private static final String[] STRINGS = {
            decode(""), decode("")
    };

    /**
     * <p>Constructs a VariantResolver that retrieves Items from a Config.
     */
    public VariantResolver(Context2 context, String userKey, String salt) {
        this.context = context;
        this.userKey = userKey;
        this.salt = salt;
    }

    /**
     * <p>Adds Items to the matchedItems Map, verifying if Conditions are met.
     * <p>An Item is kept unless it has no conditions and an existing Item with the same key has some.
     *
     * @param elem An Apptimize Config that has been loaded via JSON
     * @return Whether or not the element's children were traversed
     */
    @Override
    public boolean visit(ConfigElement elem) {
        if (elem instanceof ExperimentConfig) {

            //recursively visits child elements
            visitAll(elem.getChildren());
            return true;
        } else if (elem instanceof ParsedConfig) {

            //determines the child branch based on the current user and experiment
            ParsedConfig group = (ParsedConfig) elem;
            bucketStack.push(group.computeBucket(userKey, salt));

            //recursively visits child elements
            visitAll(group.getChildren());
            bucketStack.pop();

            return true;
        } else if (elem instanceof ExperimentConfig3) {

            //only visits the current user's child branch
            if(bucketStack.empty()) {
                return false;
            }
            Integer current = bucketStack.peek();

            //recursively visits child elements
            visitBranch((ExperimentConfig3) elem, current);

            return true;
        } else if (elem instanceof Item) {

            //verifies whether or not to collect an Item
            collectItem((Item) elem);
            return false;
        } else {

            //decline further traversal
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(String variableAlias, String namespace) {
        if (matchedItems.size() == 0) {

            //there are no Items to retrieve the value from
            return null;
        }

        Item item = matchedItems.entrySet().iterator().next().getValue();
        final String key = String.format(STRINGS[1], namespace, variableAlias);
        Variant result = null;
        for (SettingValue lookup : item.getValues()) {
            if (lookup instanceof Variant && ((Variant) lookup).getKey().equals(key)) {
                result = (Variant) lookup;
                break;
            }
        }
        if (result == null) {
            return null;
        }

        return (T) result.getValue();
    }

    /**
     * <p>Visits the current user's branch of an Experiment, if it satisfies branch requirements.
     * <p>A rule matches when its start, which is inclusive, is at most the current bucket
     * and its end, which is not inclusive, is greater than it.
     * @param config - The Experiment Config being visited.
     * @param current - The bucket of the enclosing group.
     */
    private void visitBranch(ExperimentConfig3 config, Integer current) {
        boolean shouldRunAll = Apptimize.singlePassMode != 0;
        final List<Rule> rules = config.getRanges().getItems();
        List<ConfigElement> items = new ArrayList<>();
        for (Rule rule : rules) {

            //determines whether the current bucket is within the branch ranges
            if (rule.getStart() <= current && (rule.getEnd() > current || shouldRunAll)) {
                items.addAll(config.getTriggers());
                if (!shouldRunAll) {
                    break;
                }
            }
            if (shouldRunAll) {
                break;
            }
        }
        items.addAll(config.getActions());
        if (!items.isEmpty()) {
            visitAll(items);
        }

    }

    /**
     * <p>Adds an Item to the Map of matched Items, if it satisfies all Conditions.
     * <p>Pre-emption rules are used to determine if an Item should be added.
     * @param item - The Item being considered for retrieval.
     */
    private void collectItem(Item item) {
        boolean shouldRunAll = Apptimize.singlePassMode != 0;
        if (Storage.isNullOrEmpty(item.getValues())) {
            return;
        }

        boolean satisfied = true;
        final List<Condition> conditions = item.getConditions();

        //each Condition must be satisfied for the Item to be used
        if (!Storage.isNullOrEmpty(conditions)) {
            for (Condition condition : conditions) {
                Boolean result = condition.evaluate(context);
                if (result == null || !result.booleanValue()) {

                    // Non-conclusive results are effectively false.
                    satisfied = false;
                    if (!shouldRunAll) {
                        break;
                    }
                }
                if (shouldRunAll) {
                    break;
                }
            }
        }

        if (satisfied) {
            boolean preempted = true;

            //there is another Item to compare pre-emption with
            if (matchedItems.containsKey(item.getKey())) {
                Item existingItem = matchedItems.get(item.getKey());

                // When both Items have conditions, the duplicate is logged
                // and the new Item replaces the existing one.
                if (!Storage.isNullOrEmpty(existingItem.getConditions()) && !Storage.isNullOrEmpty(conditions)) {
                    ApptimizeLogger.debugRemote(LogCategory.GENERAL, String.format(STRINGS[0], existingItem.getId(), item.getId()));
                }
                // A new Item without conditions does not replace an existing
                // Item that has conditions.
                if (Storage.isNullOrEmpty(conditions) && !Storage.isNullOrEmpty(existingItem.getConditions())) {
                    preempted = false;
                }
            }

            //the new Item pre-empts the current Item, so it's set in its place
            if (preempted) {
                matchedItems.put(item.getKey(), item);
            }
        }
    }


    /**
     * <p>Visits each of the provided Config Elements.
     * @param list - The list of Config elements being visited.
     */
    private void visitAll(List<ConfigElement> list) {
        boolean shouldRunAll = Apptimize.singlePassMode != 0;
        final VisitorAdapter visitor = new VisitorAdapter(this);
        for (ConfigElement elem : list) {
            elem.accept(visitor);
            if (shouldRunAll) {
                break;
            }
        }
    }

    // Decodes a string constant stored in encoded form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        return new String(chars).intern();
    }
}
