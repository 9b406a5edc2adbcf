/*
 * Keeps a deque of frame timestamps and recomputes a frames-per-second count once a second on the
 * main looper. start posts the first refresh, and each refresh then reschedules itself one second
 * later. stop removes the pending refresh and empties the deque. Deque access is synchronized on
 * the deque itself.
 */
package com.renlario.opengl.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Deque;
import java.util.LinkedList;

public class FrameProcess implements android.os.Handler.Callback {

    private Deque<Long> frame_timeStamp;
    private static final int REF_MESSAGE = 0;

    private Handler mHandler;

    private int m_fps;

    public FrameProcess() {
        frame_timeStamp = new LinkedList<>();
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public void start() {
        // Dropping pending messages first means a second start does not leave two refresh chains
        // running.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(REF_MESSAGE);
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        synchronized (frame_timeStamp){
            frame_timeStamp.clear();
        }
    }

    // Drops timestamps older than one second (keeping at most 30) and counts the rest.
    private int get_fps(){
        int fps =0;
        synchronized (frame_timeStamp) {
            long currentTime = System.currentTimeMillis();

            while (!frame_timeStamp.isEmpty()) {
                long start_time = frame_timeStamp.peekFirst();
                // For example, at 5000 ms a stamp from 3900 is dropped (1100 > 1000) and one from
                // 4100 stays. If more than 30 recent stamps remain, the oldest are dropped until
                // 30 are left.
                if (currentTime - start_time > 1000
                        || frame_timeStamp.size() > 30) {
                    frame_timeStamp.pollFirst();
                }
                else {
                    break;
                }
            }
            fps = frame_timeStamp.size();
        }
        return fps ;
    }
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case REF_MESSAGE:
                m_fps = get_fps();
                mHandler.sendEmptyMessageDelayed(REF_MESSAGE, 1000);
                break;
        }
        return false;
    }
}
