/*
 * Visits configuration elements and gathers, into one growing set, the keys each condition yields
 * for the Context2 source. Expandable and EntryNode elements contribute their conditions, and
 * Expandable ones also contribute their matchers. The visitor answers false after a normal visit
 * and true after logging a URL, encoding or rule failure. Callers read the accumulated result
 * through getUrls once visiting is done.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ResourceUrlCollector extends ElementVisitorBase {
    private static final String[] names = {
            decode(""), decode(""), decode("")
    };
    private final Context2 source;
    /**
     * A HashSet, so keys repeated across conditions or elements are stored once.
     */
    private final Set<String> urls;

    public ResourceUrlCollector(Context2 source) {
        this.urls = new HashSet<String>();
        this.source = source;
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public boolean visit(ConfigElement element) {
        try {
            // Elements of any other type add nothing and return false.
            if (!(element instanceof Expandable) && !(element instanceof EntryNode)) {
                return false;
            }
            final List<Condition> rules = ((element instanceof Expandable) ? ((Expandable) element).getConditions() : ((EntryNode) element).getConditions());
            Iterator<Condition> iterator = rules.iterator();
            while (iterator.hasNext()) {
                final Condition rule = iterator.next();
                this.urls.addAll(rule.getKeys(this.source));
                // With singlePass set, only the first condition in the list is read.
                if (CollectorFlags.singlePass) {
                    break;
                }
            }
            if (element instanceof Expandable) {
                // Matchers come back as a raw List and are iterated as Condition objects, and the
                // same singlePass cut-off applies.
                final List children = ((Expandable) element).getMatchers();
                Iterator<Condition> iterator2 = children.iterator();
                while (iterator2.hasNext()) {
                    final Condition child = iterator2.next();
                    this.urls.addAll(child.getKeys(this.source));
                    if (CollectorFlags.singlePass) {
                        break;
                    }
                }
            }
            return false;
        } catch (MalformedURLException e) {
            ApptimizeLogger.warningWithThrowable(ReportManager.logTag, ResourceUrlCollector.names[0], e);
            return true;
        } catch (UnsupportedEncodingException e2) {
            ApptimizeLogger.warningWithThrowable(ReportManager.logTag, ResourceUrlCollector.names[1], e2);
            return true;
        } catch (RuleException e3) {
            ApptimizeLogger.warningWithThrowable(ReportManager.logTag, ResourceUrlCollector.names[2], e3);
            return true;
        }
    }

    Set<String> getUrls() {
        return urls;
    }
}
