/*
 * Keeps one record per call in a map shared by all instances, so one listener can follow many
 * concurrent calls. bindCall creates a TracerRecordImpl, starts it and stores it under the call,
 * and unbindCall removes it.
 */
package com.netease.mam.agent.http.okhttp3;

import com.netease.mam.agent.tracer.ITracerRecord;
import com.netease.mam.agent.tracer.TracerRecordImpl;
import com.netease.mam.agent.tracer.TransactionState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.EventListener;
import okhttp3.e;

public class MamMuliEventListener extends MamAbstractEventListener {

    private static final int DEFAULT_MAP_SIZE = 16;
    /**
     * ConcurrentHashMap rejects null keys, so bindCall checks the call before putting. Keys are
     * the call objects themselves, and each entry stays until unbindCall removes it.
     */
    private static final Map<e, ITracerRecord> mRecords = new ConcurrentHashMap<>(DEFAULT_MAP_SIZE);

    public MamMuliEventListener() {
    }

    public MamMuliEventListener(EventListener.a_2 customerfactory) {
        super(customerfactory);
    }

    public static EventListener createMamEventListener(final EventListener oldEventListener) {
        MamAbstractEventListener eventListener = new MamMuliEventListener();
        if (oldEventListener != null) {
            // Wraps a fixed listener with no factory, so impl never changes.
            eventListener.impl = oldEventListener;
        }
        return eventListener;
    }

    @Override
    void bindCall(e call) {
        if(call != null && call.request() != null && isUrlLegal(call.request().a())){
            TransactionState.Builder tsb = new TransactionState.Builder();
            ITracerRecord tracerRecord = new TracerRecordImpl(tsb);

            tracerRecord.callStart(call);
            mRecords.put(call, tracerRecord);
        }
    }

    @Override
    ITracerRecord getTracerRecord(e call) {
        return mRecords.get(call);
    }

    @Override
    void unbindCall(e call) {
        mRecords.remove(call);
    }
}
