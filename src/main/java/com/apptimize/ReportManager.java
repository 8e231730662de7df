package com.apptimize;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Downloads in advance the remote resources that the conditions of a config refer to.
 */
public class ReportManager {
    static final String logTag = ReportManager.class.getSimpleName();

    final ExecutorService executor;
    /** Resource URL to downloaded content. */
    final Map<String, String> registered = new ConcurrentHashMap<String, String>();
    private final CheckHandler checkHandler = new ReportSubmitter(this, null);

    public ReportManager(ExecutorService executor) {
        this.executor = executor;
    }

    /** The check that downloads what a config needs before it is evaluated. */
    public CheckHandler getCheckHandler() {
        return checkHandler;
    }

    /** The URLs of the resources that the conditions of the config refer to. */
    static Set<String> extractKeys(ExperimentConfig config, Context2 context) throws RuleException {
        ResourceUrlCollector collector = new ResourceUrlCollector(context);
        collect(config, new VisitorAdapter(collector));
        return collector.getUrls();
    }

    private static void collect(ConfigElement element, ElementVisitor visitor) {
        if (!element.accept(visitor)) {
            for (ConfigElement child : element.getChildren()) {
                collect(child, visitor);
            }
        }
    }

    /** Records the keys in use: downloads no longer referred to are dropped. */
    static void addKeys(ReportManager manager, Set<String> keys) {
        manager.registered.keySet().retainAll(keys);
    }
}
