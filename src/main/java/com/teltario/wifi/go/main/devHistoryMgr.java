package com.teltario.wifi.go.main;

import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;

import java.util.LinkedList;

/**
 * Keeps the list of previously used devices and moves it to and from configBank.
 */
public class devHistoryMgr {
	// list
	private LinkedList<WGPktDevInfo> listHistoryDev = null;

	public devHistoryMgr(){
		listHistoryDev = new LinkedList<WGPktDevInfo>();
	}
	
	/**
	 * Returns the live list, not a copy, so callers' changes affect this manager.
	 */
	public LinkedList<WGPktDevInfo> GetDevList(){
		return listHistoryDev;
	}
	
	/**
	 * 
	 * @param m_DevInfoIn WGPktDevInfo, device data
	 * @return int, position in list, or negative value if not exists.
	 */
	public int IsDevInList(WGPktDevInfo m_DevInfoIn){
		int iPos = -1;
		for( int i=0; i <listHistoryDev.size(); i++ ){
			WGPktDevInfo m_DevInfo = new WGPktDevInfo();
			// get saved data
			m_DevInfo= listHistoryDev.get(i);
			// compare
			if( m_DevInfo.IsTheSame(m_DevInfoIn)==true ){
				iPos = i;
				break;
			}
		}
		return iPos;
	}
	
	/**
	 * 
	 * @param iPos int, position in list
	 */
	public void ReplaceDevice(int iPos){
		
	}
	
	/**
	 * 
	 * @param m_DevInfoSave WGPktDevInfo, data need to add into list
	 */
	public void AddToList(WGPktDevInfo m_DevInfoSave ){
		// check existance
		if( IsDevInList(m_DevInfoSave) < 0 ){
			// Reserve byte 0 is set to 1 on every device entering the list, whether it is added
			// here or loaded from configBank.
			m_DevInfoSave.ucReserve[0] = 1;
			// The caller's object is stored as is, not copied.
			listHistoryDev.add(m_DevInfoSave);
		}
	}
	
	/**
	 * 
	 * @param m_DevInfoDelete WGPktDevInfo, data need to be removed from list
	 */
	public void DeleteFromList(WGPktDevInfo m_DevInfoDelete ){
		for( int i=0; i <listHistoryDev.size(); i++ ){
			WGPktDevInfo m_DevInfo = new WGPktDevInfo();
			// get saved data
			m_DevInfo= listHistoryDev.get(i);
			// compare
			if( m_DevInfo.IsTheSame(m_DevInfoDelete)==true ){
				listHistoryDev.remove(i);
				break;
			}
		}
	}
	
	public void SaveToList(){
		// build data
		WGPktDevInfo[]p_DevInfo = new WGPktDevInfo[listHistoryDev.size() ];
		for( int i=0; i <listHistoryDev.size(); i++ ){
			WGPktDevInfo m_DevInfoBuf = new WGPktDevInfo();
			// get saved data
			m_DevInfoBuf= listHistoryDev.get(i);
			p_DevInfo[i] = new WGPktDevInfo();
			p_DevInfo[i].copy(m_DevInfoBuf);
		}
		// save it
		if( p_DevInfo.length >= 0 ) configBank.getInstance().setSavedServer(p_DevInfo);
	}
	
	public void LoadList(){
		// Loaded entries are appended to the list without a duplicate check.
		int iNum = configBank.getInstance().getSavedServerNum();
		if( iNum > 0 ){
			// get data
			WGPktDevInfo[]p_DevInfo = new WGPktDevInfo[iNum];
			for( int i=0; i <p_DevInfo.length; i++ ) p_DevInfo[i] = new WGPktDevInfo();
			configBank.getInstance().getSavedServer(p_DevInfo);
			// add into list
			for( int i=0; i <p_DevInfo.length; i++ ){
				p_DevInfo[i].ucReserve[0] = 1;
				listHistoryDev.add(p_DevInfo[i]);
			}
		}
	}
}
