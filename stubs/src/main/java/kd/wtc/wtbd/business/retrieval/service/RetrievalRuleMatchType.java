/* Stand-in for the wtbd module: where a rule-match dimension takes its values — a bill/config entry row or the stored data. */
package kd.wtc.wtbd.business.retrieval.service;

public enum RetrievalRuleMatchType {
    entry, store
}
