/*
 * Reads the device accelerometer and reports each axis in multiples of standard gravity, swapping
 * the X and Y axes when the display's rotation is anything other than zero. The constructor
 * registers a wrapper listener with the sensor manager at UI rate and caches the default display.
 * The wrapper forwards each event to this object while it is still reachable, and the latest
 * sample sits in three fields that the getters read. When the object is finalized it unregisters
 * the same wrapper.
 */
package com.lorbeno.multipl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class Accelerometer implements SensorEventListener 
{
    /**
     * Divisor that turns the raw m/s² readings into g units; a raw 9.81 becomes 1.0.
     */
    public static final float STANDARD_GRAVITY = 9.81f;
    private SensorManager mSensorManager;
    private float m_x;
    private float m_y;
    private float m_z;
    private Display display;
    private SensorEventListener mListener;
  
    /**
     * Registered with the sensor manager in the Accelerometer's place; it holds the Accelerometer
     * only weakly, so one that its owner drops can be finalized and unregister this listener.
     */
    private static class WeakListener implements SensorEventListener
    {
        private WeakReference<Accelerometer> mAccelerometer;

        WeakListener( Accelerometer accelerometer )
        {
            mAccelerometer = new WeakReference<Accelerometer>( accelerometer );
        }

        @Override
        public void onSensorChanged( SensorEvent event )
        {
            Accelerometer accelerometer = mAccelerometer.get();
            if ( accelerometer != null )
            {
                accelerometer.onSensorChanged( event );
            }
        }

        @Override
        public void onAccuracyChanged( Sensor sensor, int accuracy ){}
    }
    
    @Override
    public void onSensorChanged( SensorEvent event )
    {
        // Each event overwrites the previous sample, so getters see only the newest reading,
        // unsmoothed.
        m_x = event.values[0];
        m_y = event.values[1];
        m_z = event.values[2];
    }
    
    @Override
    public void onAccuracyChanged( Sensor sensor, int accuracy ){}
  

    /**
     * Rotation zero returns x/g; every other rotation returns -y/g, so a raw y of 4.905 gives
     * -0.5.
     */
    public float getX()
    {
    	if (display.getOrientation() == Surface.ROTATION_0)
    	{
    		return m_x/STANDARD_GRAVITY;  
    	}
    	else
    	{
    		return -m_y/STANDARD_GRAVITY;  
    	}
    }
    
    /**
     * Rotation zero returns y/g; every other rotation returns x/g, not negated, unlike the swap in
     * getX.
     */
    public float getY()
    {
    	if (display.getOrientation() == Surface.ROTATION_0)
    	{
    		return m_y/STANDARD_GRAVITY;  
    	}
    	else
    	{
    		return m_x/STANDARD_GRAVITY;  
    	}
        
    }
    
    public float getZ()
    {
        return m_z/STANDARD_GRAVITY;
    }
    
    public Accelerometer( Context context )
    {
        mSensorManager = (SensorManager)context.getSystemService( Context.SENSOR_SERVICE );
        mListener = new WeakListener( this );
        // The wrapper is registered rather than this object, so the sensor manager keeps no strong
        // reference to the Accelerometer.
        mSensorManager.registerListener( mListener, mSensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ), SensorManager.SENSOR_DELAY_UI );
        WindowManager windowManager= (WindowManager)context.getSystemService( Context.WINDOW_SERVICE );
        display = windowManager.getDefaultDisplay();
    }
    
    @Override
    protected void finalize()
    {
         // Unregisters the wrapper created in the constructor, ending callbacks for this instance.
         mSensorManager.unregisterListener( mListener );
    }
 }
