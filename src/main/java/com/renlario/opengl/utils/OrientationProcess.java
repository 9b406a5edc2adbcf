/*
 * Tracks device orientation through a single static listener. Each sensor reading is snapped to 0,
 * 90, 180 or 270 degrees and stored for the getters. start does nothing while a listener exists,
 * and it discards the listener if the device cannot detect orientation. stop disables and clears
 * the listener so that a later start can create a fresh one. The last stored angle stays after
 * stop.
 */
package com.renlario.opengl.utils;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.renlario.opengl.Constants;

public class OrientationProcess {

    private static OrientationEventListener orientationEventListener;
    private static int orientation;

    public static void start(Context context){
        if(orientationEventListener!=null){
            return;
        }

        orientationEventListener = new OrientationEventListener(context,
                SensorManager.SENSOR_DELAY_NORMAL){
            @Override
            public void onOrientationChanged(int i) {
                // Unknown readings are skipped, so the previous angle is kept. For example, 44
                // gives 0, 46 gives 90, and 350 gives 4*90=360, which wraps to 0.
                if (i == ORIENTATION_UNKNOWN){
                    return;
                }
                // Round to the nearest multiple of 90 degrees.
                orientation=(i+45)/90*90%360;
            }
        };

        if (orientationEventListener.canDetectOrientation()){
            orientationEventListener.enable();
        }else {
            orientationEventListener=null;
        }
    }

    public static void stop(){
        if(orientationEventListener!=null){
            orientationEventListener.disable();
        }
        orientationEventListener=null;
    }

    public static int get_orientation(){
      return orientation;
    }

    public static Constants.Rotation getOrientation(){
        switch (orientation) {
            case 90:
                return Constants.Rotation.ROTATE_90;
            case 180:
                return Constants.Rotation.ROTATE_180;
            case 270:
                return Constants.Rotation.ROTATE_270;
            // This also covers 0, which is the starting value before any reading arrives.
            default:
                return  Constants.Rotation.ROTATE_0;
        }
    }
}
