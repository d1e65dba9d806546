// Stand-in for the NetEase MAM APM agent (com.netease.mam.agent.android.background, not in the tree, not
// served): an activity start/stop event as the agent's tracing sees it.
package com.netease.mam.agent.android.background;

public class ApplicationStateEvent {
    private final String className;
    private final String methodSig;
    private final String typeName;
    private final int hashCode;

    public ApplicationStateEvent(String className, String methodSig, String typeName, int hashCode) {
        this.className = className;
        this.methodSig = methodSig;
        this.typeName = typeName;
        this.hashCode = hashCode;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodSig() {
        return methodSig;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getHashCode() {
        return hashCode;
    }
}
