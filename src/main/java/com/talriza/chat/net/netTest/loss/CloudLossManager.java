/*
 * Runs the UDP loss test. updateIpList stores the addresses and makes sure the receiver handler
 * thread is running. send then schedules a completion signal on that thread and submits one Send
 * task per address to a shared fixed executor. Each Send sends PACKET_NUM packets to port 8081,
 * reads replies, and records each valid reply's first byte in mResultMap under the sender's
 * address. CloudManager reads a snapshot through getLossResult, and release quits the thread and
 * clears both collections.
 */
package com.talriza.chat.net.netTest.loss;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.android.exoplayer2.util.Log;
import com.talriza.chat.net.netTest.CloudManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import executor.AppExecutors;

public class CloudLossManager {

    /**
     * Started by the constructor and recreated by updateIpList after release has quit it.
     */
    private static volatile HandlerThread mReceiverThread;
    private static final String TAG = "CloudLossManager";

    private static final List<String> ipList = new CopyOnWriteArrayList<>();
    /**
     * Maps a reply's source address text to the distinct first bytes received from it; concurrent
     * because several Send tasks write at once.
     */
    private static final Map<String, Set<Integer>> mResultMap = new ConcurrentHashMap<>();

    /**
     * Only posts the delayed completion callback; replaced together with the thread.
     */
    private static Handler mReceiverHandler;

    static {
        mReceiverThread = new HandlerThread("CloudLossManager");
    }

    private static class INSTANCE{
        private static final CloudLossManager mInstance = new CloudLossManager();
    }

    public static CloudLossManager getInstance() {
        return INSTANCE.mInstance;
    }

    /**
     * Each task opens and closes its own socket within run.
     */
    private static class Send implements Runnable {

        private final String mIp;
        private DatagramSocket socket;

        Send(String ip) {
            mIp = ip;
        }


        // 收包
        private void onReceive(DatagramSocket client) {
            // Makes 30 receive attempts whatever the number of packets sent; each waits up to
            // TIMEOUT, and a timeout is caught and logged before the next attempt, so one address
            // can take up to 30 × 10 s.
            for (int i = 0; i < 30; i++) {
                try {
                    byte[] incoming = new byte[CloudLossHelper.PACKET_SIZE];
                    Log.d(TAG, "receive start");
                    DatagramPacket inPacket = new DatagramPacket(incoming, incoming.length);
                    client.receive(inPacket);
                    // Results are stored under this source string, and CloudManager looks them up
                    // by the configured ip string.
                    String packetIp = inPacket.getAddress().getHostAddress();
                    Log.d(TAG, "receive : " + incoming[0]);
                    if (CloudLossHelper.isPacketValid(incoming)) {
                        Set<Integer> set = mResultMap.get(packetIp);
                        // The first valid reply from an address creates its set; later ones add to
                        // it, and duplicates collapse.
                        if (set == null) {
                            set = new HashSet<>();
                            set.add((int) incoming[0]);
                            mResultMap.put(packetIp, set);
                        } else {
                            set.add((int) incoming[0]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {

            try {
                // Also resolves host names; if this throws, no packets are sent and the address
                // gets no entry.
                InetAddress address = InetAddress.getByName(mIp);
                socket = new DatagramSocket();
                // Applies to every receive call in onReceive.
                socket.setSoTimeout(CloudLossHelper.TIMEOUT);
                for (int i = 0; i < CloudLossHelper.PACKET_NUM; i++) {
                    byte [] content = CloudLossHelper.providePacket(i);
                    DatagramPacket outPacket = new DatagramPacket(content, content.length, address, CloudLossHelper.PORT);
                    socket.send(outPacket);
                }
                onReceive(socket);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally frees the socket after both success and failure.
                if (socket != null) {
                    socket.close();
                }
            }
        }
    }

    private void send() {
        // The finish signal is time-based: it fires TIMEOUT ms after sending starts whether or not
        // the Send tasks are done, and mResultMap is read whenever CloudManager builds its report.
        mReceiverHandler.postDelayed(() -> CloudLossManager.getInstance().upload(), CloudLossHelper.TIMEOUT);
        for (String ip : ipList) {
            AppExecutors.getInstance().getFixedExecutor().submit(new Send(ip));
        }
    }

    /**
     * Quits the receiver thread; the next updateIpList starts a new one.
     */
    public void release() {
        mReceiverThread.quitSafely();
        ipList.clear();
        // Clearing here means results must be read before release; CloudManager reads them in
        // tempToUpload before posting.
        mResultMap.clear();
    }

    public void updateIpList(List<String> list) {
        // The thread and handler are recreated before send, which posts to mReceiverHandler.
        if (!mReceiverThread.isAlive()) {
            mReceiverThread = new HandlerThread("CloudLossManager");
            mReceiverThread.start();
            mReceiverHandler = new ReceiverHandler(mReceiverThread.getLooper());
        }
        ipList.clear();
        ipList.addAll(list);
        send();
    }


    /**
     * Adds no message handling; it only runs posted Runnables on the receiver looper.
     */
    private static class ReceiverHandler extends Handler {

        ReceiverHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    private CloudLossManager(){
        // Runs on the first getInstance and starts the thread built in the static block; getLooper
        // waits until the looper exists.
        mReceiverThread.start();
        mReceiverHandler = new ReceiverHandler(mReceiverThread.getLooper());
    }

    private void upload() {
        CloudManager.getInstance().setLossTestFinish();
    }

    public Map<String, Set<Integer>> getLossResult() {
        // A shallow copy: the map is new, but the sets inside are the live ones.
        return new HashMap<>(mResultMap);
    }
}
