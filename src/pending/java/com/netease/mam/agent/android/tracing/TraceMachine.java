/*
 * Builds per-thread stacks of Trace objects from paired enterMethod and exitMethod calls, and
 * links each creation trace to its first start event. All state lives in ThreadLocals that
 * enterMethod creates lazily and stopTracing clears, so threads never share traces. Traces for
 * onCreate(Bundle) and the matching onCreateView get a random UUID and are held in
 * onCreateTraceMap rather than passed to a_2.a().a. activityStart later finds that UUID by class
 * name, moves it under the event's hash code, and attaches the held trace as previousTrace.
 * activityStop reuses the UUID it finds by hash code.
 */
package com.netease.mam.agent.android.tracing;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.a.a_2;
import com.netease.mam.agent.android.background.ApplicationStateEvent;
import com.netease.mam.agent.util.g;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A TraceMachine builds Traces per thread. Calls to
 * {@link #enterMethod(String, String, String) enterMethod} and
 * {@link #exitMethod() exitMethod} must be paired.
 */
public class TraceMachine {//五个函数：enterMethod、exitMethod、activityStart、activityStop、stopTracing

    // Set to true to prevent TraceMachine from creating new traces.
    public final static AtomicBoolean disabled = new AtomicBoolean(true);

    private static class TraceMap extends java.util.HashMap<Integer, Trace> {}

    private static class TraceStack extends java.util.Stack<Trace> {}

    private static final ThreadLocal<Trace> threadLocalTrace = new ThreadLocal<Trace>();
    private static final ThreadLocal<TraceStack> threadLocalTraceStack = new ThreadLocal<TraceStack>();
    private static final ThreadLocal<TraceMachine> threadLocalTraceMachine = new ThreadLocal<TraceMachine>();
    private static final ThreadLocal<String> threadLocalThreadType = new ThreadLocal<String>();
    /**
     * Maps a class name to the UUID of a creation trace not yet matched by an activityStart; the
     * entry moves to createdViewWithCode on the first match.
     */
    private static final ThreadLocal<Map<String, UUID>> createdViewWithName=new ThreadLocal<Map<String, UUID>>();
    /**
     * Maps an event hash code to a UUID. Entries are kept after activityStop, so later starts and
     * stops of the same instance share one UUID.
     */
    private static final ThreadLocal<Map<Integer, UUID>> createdViewWithCode=new ThreadLocal<Map<Integer, UUID>>();
    /**
     * Holds creation traces by UUID; exitMethod withholds any trace whose UUID is a key here.
     */
    private static final ThreadLocal<Map<UUID,Trace>> onCreateTraceMap=new ThreadLocal<Map<UUID, Trace>>();

    private TraceMachine() {
    }

    private static void startTracing() {
        TraceMachine tm = new TraceMachine();
        threadLocalTraceMachine.set(tm);
        threadLocalTrace.remove();
        threadLocalTraceStack.set(new TraceStack());
        createdViewWithCode.set(new HashMap<Integer, UUID>());
        createdViewWithName.set(new HashMap<String, UUID>());
        onCreateTraceMap.set(new HashMap<UUID, Trace>());

        if (AgentConfig.getMainThreadId()==Thread.currentThread().getId()){
            threadLocalThreadType.set("/foreground");
        }else{
            threadLocalThreadType.set("/background");
        }
    }

    /**
     * Drops every per-thread structure except threadLocalThreadType, so the next enterMethod on
     * this thread starts from empty maps and any held creation traces are discarded.
     */
    public static void stopTracing() {
        threadLocalTrace.remove();
        threadLocalTraceStack.remove();
        threadLocalTraceMachine.remove();
        createdViewWithName.remove();
        createdViewWithCode.remove();
        onCreateTraceMap.remove();
    }



    public static void enterMethod(String className,String methodSig,String typeName) {//enterMethod new Trace
        if(disabled.get()) return;

        if(isTracingInactive()) {
            startTracing();
        }
        // methodSig must contain '#', because indexOf returning -1 makes substring(0, -1) throw.
        // Example: 'onCreate#(Landroid/os/Bundle;)V' gives methodName 'onCreate' and methodDesc
        // '(Landroid/os/Bundle;)V'.
        String methodName=methodSig.substring(0,methodSig.indexOf("#"));
        String methodDesc=methodSig.substring(methodSig.indexOf("#")+1,methodSig.length());

        String traceName=className+"#"+methodSig;
        Trace trace = new Trace(traceName,typeName,System.currentTimeMillis(),threadLocalTraceMachine.get());
        // A null typeName becomes 'ViewLoading'. On the thread whose id equals
        // AgentConfig.getMainThreadId() the result is 'ViewLoading/foreground', and on any other
        // thread it is 'ViewLoading/background'.
        trace.setTypeName(((typeName==null)?"ViewLoading":typeName)+threadLocalThreadType.get());


        // && binds tighter than ||, so this matches either the exact onCreate(Bundle) or the exact
        // onCreateView descriptor; other overloads are traced normally.
        if(methodName.equals("onCreate") && methodDesc.equals("(Landroid/os/Bundle;)V") || (methodName.equals("onCreateView") && methodDesc.equals("(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;"))){
            trace.setUuID(UUID.randomUUID());
            onCreateTraceMap.get().put(trace.getUuID(),trace);
            createdViewWithName.get().put(className,trace.getUuID());
        }

        pushTrace(trace);

    }


    public static void exitMethod() {
        if(disabled.get()) return;

        // On an empty stack the current trace is null, so an exitMethod without a matching
        // enterMethod only calls g.v.
        Trace trace = threadLocalTrace.get();
        if(trace == null) {
            g.v("threadLocalTrace is null while calling exitMethod()");
            return;
        }
        trace.setExitTimestamp(System.currentTimeMillis());
        trace.complete();
        popTrace();
        // onCreate traces are held back until the matching start event
        if (onCreateTraceMap.get().containsKey(trace.getUuID())){
            return;
        }
        a_2.a().a(trace);
    }



    private static void popTrace() {
        if(isTracingInactive()) return;

        TraceStack stack = threadLocalTraceStack.get();

        if(stack.empty())
            return;

        Trace trace = stack.pop();

        if(stack.empty()) {
            threadLocalTrace.set(null);
        } else{
            trace = stack.peek();
            threadLocalTrace.set(trace);
        }

    }

    private static void pushTrace(Trace trace) {//entermethod
        if(isTracingInactive()) return;
        if(trace == null) return;

        TraceStack stack = threadLocalTraceStack.get();

        if (stack.empty()) {
            stack.push(trace);
        } else if (stack.peek() != trace) {
            stack.push(trace);//如果不为空并且栈顶和trace不一致 压栈
        }

        threadLocalTrace.set(trace);

    }

    private static boolean isTracingActive() {
        return threadLocalTraceMachine.get() != null;
    }

    private static boolean isTracingInactive() {
        return !isTracingActive();
    }


    public static void activityStart(ApplicationStateEvent event){
        if(disabled.get()) return;

        enterMethod(event.getClassName(),event.getMethodSig(),event.getTypeName());

        // After enterMethod, threadLocalTrace holds the trace just pushed for this event.
        Trace trace = threadLocalTrace.get();

        // A hash-code hit means this instance has started before; its creation trace was attached
        // then, so only the UUID is copied.
        if (createdViewWithCode.get().containsKey(event.getHashCode())){
            trace.setUuID(createdViewWithCode.get().get(event.getHashCode()));
        }else{
            if (createdViewWithName.get().containsKey(event.getClassName())){
                UUID uuID=createdViewWithName.get().get(event.getClassName());
                trace.setUuID(uuID);
                createdViewWithCode.get().put(event.getHashCode(),uuID);
                // Removing the name entry lets the next instance of the same class match its own
                // creation trace.
                createdViewWithName.get().remove(event.getClassName());

                if (onCreateTraceMap.get().containsKey(uuID)){//append
                    // The held trace must leave onCreateTraceMap before exitMethod runs, or the
                    // start trace, which now shares its UUID, would be held back too.
                    trace.previousTrace=onCreateTraceMap.get().get(uuID);
                    onCreateTraceMap.get().remove(uuID);
                }else{
                    g.v("something went wrong !");
                }
            }else{
                g.v("can not find onCreate");
            }
        }

        exitMethod();
    }

    public static void activityStop(ApplicationStateEvent event){
        if(disabled.get()) return;

        enterMethod(event.getClassName(),event.getMethodSig(),event.getTypeName());

        Trace trace = threadLocalTrace.get();

        UUID uuID=createdViewWithCode.get().get(event.getHashCode());

        if(uuID==null){
           g.v("can not find the corresponding onStart！");
            // Without a UUID the stop trace is popped without completion and is never passed to
            // a_2.a().a.
            popTrace();
            return;
        }

        trace.setUuID(uuID);

        exitMethod();
    }



}
