// Stand-in for the NetEase MAM APM agent's tracer (com.netease.mam.agent.tracer, not in the tree, not served): an APM agent that records nothing.
// The state of one traced HTTP transaction; the stand-in keeps nothing in it.
package com.netease.mam.agent.tracer;

public class TransactionState {
    private TransactionState() {
    }

    public static class Builder {
        public TransactionState build() {
            return new TransactionState();
        }
    }
}
