/*
 * Singleton that forwards device sensor readings over the sensor socket. setActivity must be
 * called first to obtain the sensor manager. getSupportSensor reports the available types as flags
 * indexed by sensor type, and RegisterSensor takes the same kind of flag array to choose which
 * types to listen to. Each reading goes through a per-type throttle in the shared listener.
 * SendSensorValue then encodes it as integer and scaled fractional parts with a split timestamp.
 */
package com.teltario.wifi.go.wi_move;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_move.packet.WGSensorValue;

import java.util.List;

public class WGSensorHelp
{
	private static WGSensorHelp m_InsWGSensorHelp = null;

	/*------------------------------------------------------------------------------
	Protected Constructor
	------------------------------------------------------------------------------*/
	protected WGSensorHelp()
	{
	}

	/*------------------------------------------------------------------------------
	Public getInstance
	------------------------------------------------------------------------------*/
	public static synchronized WGSensorHelp getInstance()
	{
		if(m_InsWGSensorHelp == null)
			m_InsWGSensorHelp = new WGSensorHelp();
		return m_InsWGSensorHelp;
	}

	private SensorManager m_SensorMgr = null;

	private Activity m_Activity = null;
	public void setActivity(Activity m_ActivityIn)
	{
		m_Activity = m_ActivityIn;
		// Every other method reads m_SensorMgr: before this call getSupportSensor returns false,
		// and registering or unregistering throws on the null manager.
		m_SensorMgr = (SensorManager)(m_Activity.getSystemService(Context.SENSOR_SERVICE));
	}

	public boolean getSupportSensor(byte[] ucSensors)
	{
		if(m_SensorMgr == null)
		{
			return false;
		}
		else
		{
			List<Sensor> listSensors = m_SensorMgr.getSensorList(Sensor.TYPE_ALL);
			for(int i=0; i<listSensors.size(); i++)
			{
				Sensor m_Sensor = listSensors.get(i);
				int iType = m_Sensor.getType();
				// The array is indexed by sensor type constant, types at or past its length are
				// skipped, and entries are only ever set to 1, never cleared.
				if(iType < ucSensors.length)
					ucSensors[iType] = 1;
			}
		}
		
		return true;
	}

	public void RegisterSensor(byte[] ucSensors)
	{
		// Removes earlier registrations so that only the types flagged in this call stay
		// registered.
		UnregisterAllSensor();

		int iSensorNum = ucSensors.length;
		// Timestamps are sized to the flag array, so any type that delivers events must be below
		// ucSensors.length, because the listener indexes this array by type.
		plLastSensorTime = new long[iSensorNum];
		for(int i=1; i<iSensorNum; i++)
			plLastSensorTime[i] = 0;

		// Registration starts at index 1, so flag 0 never registers a sensor.
		for(int i=1; i<iSensorNum; i++)
		{
			if(ucSensors[i] == 1)
			{
				m_SensorMgr.registerListener(mSensorEventListener, m_SensorMgr.getDefaultSensor(i), SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	public void UnregisterAllSensor()
	{
		List<Sensor> listSensors = m_SensorMgr.getSensorList(Sensor.TYPE_ALL);
		for(int i=0; i<listSensors.size(); i++)
		{
			Sensor m_Sensor = listSensors.get(i);
			m_SensorMgr.unregisterListener(mSensorEventListener, m_Sensor);
		}
	}

	private long[] plLastSensorTime = null;
	private final SensorEventListener mSensorEventListener = new SensorEventListener()
	{
		// Fractional parts are scaled by one million, which keeps six decimal digits.
		protected int iDivisorSix = 1000000;

		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		public void onSensorChanged(SensorEvent event)
		{
			long lCurTime = System.currentTimeMillis();
			int iSensorType = event.sensor.getType();
			// Throttle each sensor type to one packet per 70 ms
			if(lCurTime - plLastSensorTime[iSensorType] > 70)
			{
				float[] pfValues = new float[event.values.length];		
				int iDivisor = iDivisorSix;
				for(int i=0; i<event.values.length; i++)
					pfValues[i] = event.values[i];
				// A copy of the readings is sent, then the time is stamped, so the next event of
				// this type must wait out the interval.
				WGSensorHelp.getInstance().SendSensorValue((byte)iSensorType, pfValues, iDivisor, lCurTime);
				plLastSensorTime[iSensorType] = lCurTime;

				String strLog = "";
		
				if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				strLog += "TYPE_ACCELEROMETER: ";
				else if(event.sensor.getType() == Sensor.TYPE_GRAVITY)
				strLog += "TYPE_GRAVITY: ";
				else if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE)
				strLog += "TYPE_GYROSCOPE: ";
				else if(event.sensor.getType() == Sensor.TYPE_LIGHT)
				strLog += "TYPE_LIGHT: ";
				else if(event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION)
				strLog += "TYPE_LINEAR_ACCELERATION: ";
				else if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
				strLog += "TYPE_MAGNETIC_FIELD: ";
				else if(event.sensor.getType() == Sensor.TYPE_ORIENTATION)
				strLog += "TYPE_ORIENTATION: ";
				else if(event.sensor.getType() == Sensor.TYPE_PRESSURE)
				strLog += "TYPE_PRESSURE: ";
				else if(event.sensor.getType() == Sensor.TYPE_PROXIMITY)
				strLog += "TYPE_PROXIMITY: ";
				else if(event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)
				strLog += "TYPE_ROTATION_VECTOR: ";
				else if(event.sensor.getType() == Sensor.TYPE_TEMPERATURE)
				strLog += "TYPE_TEMPERATURE: ";
		
				for(int i=0; i<event.values.length; i++)
				strLog += "[" + i + "]: " + String.valueOf(pfValues[i]);

				strLog += "[" + lCurTime + "]";
			}
		}
	};

	public void SendSensorValue(byte btIndex, float[] pfValues, int iDivisor, long lTime)
	{
    	WGSensorValue m_SensorValue = new WGSensorValue();
		m_SensorValue.nCmdID = 769;
		m_SensorValue.ucIndex = btIndex;
		// The value count is sent as a byte and also bounds the encoding loop.
		m_SensorValue.ucValid = (byte)pfValues.length;
		m_SensorValue.iDivisor = iDivisor;
		// The 64-bit millisecond time is split into its upper and lower 32 bits.
		m_SensorValue.iHighTime = (int)(lTime >> 32);
		m_SensorValue.iLowTime = (int)lTime;
		for(int i=0; i<m_SensorValue.ucValid; i++)
		{
			Float FValue = new Float(pfValues[i]);
			int intValue = FValue.intValue();
			// Each value becomes a magnitude with the sign in bit 31, plus a fraction times
			// iDivisor: -2.75 gives int 2 with the top bit set and point 750000, and 3.25 gives 3
			// and 250000.
			m_SensorValue.piValueInt[i] = Math.abs(intValue);
			if(intValue < 0)
			{
				m_SensorValue.piValueInt[i] |= 0x80000000;
				m_SensorValue.piValuePoint[i] = (int)((pfValues[i]*-1 - Math.abs(intValue)) * iDivisor);
			}
			else
			{
				// Values between -1 and 0 truncate to intValue 0 and take this branch, so -0.5
				// yields int 0 and point -500000, with the sign carried in the fraction.
				m_SensorValue.piValuePoint[i] = (int)((pfValues[i] - intValue) * iDivisor);
			}
		}

		byte[] pbtSensorValue = m_SensorValue.serialize();
		// Sent on the same sensor port that the audio packets use.
		WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iSensorPort, pbtSensorValue.length, pbtSensorValue);
	}
}
