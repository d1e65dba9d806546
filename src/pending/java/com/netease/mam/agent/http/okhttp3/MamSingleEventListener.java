/*
 * Holds a single record per listener instance and ignores the call passed to getTracerRecord. Any
 * call reaching this listener therefore reads the record of whichever call bound last, and
 * unbindCall clears it.
 */
package com.netease.mam.agent.http.okhttp3;

import com.netease.mam.agent.tracer.ITracerRecord;
import com.netease.mam.agent.tracer.TracerRecordImpl;
import com.netease.mam.agent.tracer.TransactionState;

import okhttp3.EventListener;
import okhttp3.e;

public class MamSingleEventListener extends MamAbstractEventListener {

    private ITracerRecord tracerRecord;

    public MamSingleEventListener() {
    }

    public MamSingleEventListener(EventListener.a_2 customerFactory) {
        super(customerFactory);
    }

    public static EventListener createMamEventListener(final EventListener oldEventListener) {
        MamAbstractEventListener eventListener = new MamSingleEventListener();
        if (oldEventListener != null) {
            // The wrapped listener stays as impl because no factory is set.
            eventListener.impl = oldEventListener;
        }
        return eventListener;
    }

    @Override
    void bindCall(e call) {
        // A call rejected here leaves any earlier record in place rather than clearing it.
        if(call != null && call.request() != null && isUrlLegal(call.request().a())){
            TransactionState.Builder tsb = new TransactionState.Builder();
            tracerRecord = new TracerRecordImpl(tsb);

            tracerRecord.callStart(call);
        }
    }

    @Override
    ITracerRecord getTracerRecord(e call) {
        return tracerRecord;
    }

    @Override
    void unbindCall(e call) {
        tracerRecord = null;
    }
}
