/*
 * Measures the offset between NTP time and the device clock on a background executor and stores it
 * in AccountManager. syncTime queues a TimeTask, which tries the pool servers in order and stops
 * at the first one that answers.
 */
package com.talriza.chat.service;

import android.net.SntpClient;
import android.os.SystemClock;

import com.talriza.chat.utils.AccountManager;

import java.util.Date;

import executor.AppExecutors;

public class TimeSynchronizeService {

    private static final String[] ntpServers = {
            "0.pool.ntp.org",
            "1.pool.ntp.org",
            "2.pool.ntp.org",
            "3.pool.ntp.org"
    };

    public void syncTime() {
        AppExecutors.getInstance().getVsExecutor().submit(new TimeTask());
    }

    private static class TimeTask implements Runnable {
        @Override
        public void run() {
            final SntpClient sntpClient = new SntpClient();
            for (String host : ntpServers) {
                StringBuilder sb = new StringBuilder();
                sb.append("sync time with ")
                        .append(host);
                // Blocks up to 10 s per host, so if all four fail the task runs about 40 s and
                // leaves the stored diff unchanged.
                final boolean isSuccess = sntpClient.requestTime(host, 10000); // 10s timeout
                if (isSuccess) {
                    long ntpTime = sntpClient.getNtpTime();
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long ntpTimeReference = sntpClient.getNtpTimeReference();
                    // NTP time at the reply plus elapsed-realtime ticks since then; e.g. ntpTime
                    // 1,000,000, reference 5,000, elapsedRealtime 8,000 gives 1,003,000.
                    long ntpNow = sntpClient.getNtpTime() + SystemClock.elapsedRealtime() - sntpClient.getNtpTimeReference();
                    // A positive diff means the device clock is behind NTP time.
                    long diff = ntpNow - System.currentTimeMillis();
                    AccountManager.getInstance().setTimeDiff(diff);
                    String message = String.format("Host:%s -> ntpTime = %s, elapsedRealtime = %s, ntpTimeReference = %s. Date %s", host, ntpTime, elapsedRealtime, ntpTimeReference, new Date(ntpNow));
                    break; // Stop the loop after successfully retrieving a time
                }
            }
        }
    }
}
