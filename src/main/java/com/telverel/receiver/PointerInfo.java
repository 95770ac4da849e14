/*
 * Holds one pointer's id, position and action byte, copied from a PointF at construction.
 */
package com.telverel.receiver;

import android.graphics.PointF;

public class PointerInfo 
{
	public int PointerID = 0;
	public float posX = 0;
	public float posY = 0;
	public byte action = 0;
	
	PointerInfo(PointF point, int id, byte _action)
	{
		posX = point.x;
		posY = point.y;
		PointerID = id;
		action = _action;		
	}
	
	public int getPointID()
	{
		return PointerID;
	}
	
	public float getPosX()
	{
		return posX;
	}
	
	public float getPosY()
	{
		return posY;
	}
	
	/**
	 * Returns the action byte widened to float.
	 */
	public float getAction()
	{
		return action;
	}		
}
