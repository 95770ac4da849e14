/*
 * A process-wide singleton that keeps app settings through the sharedPreference library, all under
 * one preference name. It holds sensor sensitivity, the last typed IP, a list of saved servers, a
 * password per remember-me name, the last connected device, an auto-connect flag and the
 * microphone frequency. Initialize must be called with a Context first, because every read and
 * write passes m_context on. Server and device records move between WGPktDevInfo char buffers with
 * explicit lengths and stored strings. The class also holds a pending remember-me name, password
 * and flag in memory, and setRememberMePW clears them.
 */
package com.teltario.wifi.go.main.configBank;

import android.content.Context;

import com.teltario.wifi.go.main.packet.WGPktDevInfo;

import lib.com.asus.sharedPreference.sharedPreference;

public class configBank {

    public static final String ASUS_WIFIGO_REMOTE_SETTINGS = "ASUS WiFi GO! Remote Settings";

    public static final String SAVE_SENSITIVE = "Sensor Sensitive";

    public static final String LAST_INPUT_IP = "Last Input IP";

    public static final String REMOTE_SAVED_SERVER_NUM = "Remote Saved Server Num";
    public static final String REMOTE_SAVED_SERVER_NAME = "Remote Saved Server Name";
    public static final String REMOTE_SAVED_SERVER_IP = "Remote Saved Server IP";
    public static final String REMOTE_SAVED_SERVER_MAC = "Remote Saved Server Mac";

    public static final String REMEMBER_ME_SERVER_PW = "Remember Me Server Password";

    public static final String LAST_CONNECT_DEVICE_NAME = "Last Connect Device Name";
    public static final String LAST_CONNECT_DEVICE_MAC = "Last Connect Device Mac";
    public static final String LAST_CONNECT_DEVICE_IP = "Last Connect Device IP";

    public static final String IS_AUTO_CONNECT_FLAG = "Is Auto Connect Flag";

    public static final String MICRO_PHONE_FREQUENCY = "Micro Phone Frequency";

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static configBank m_InsVolatileSpace = null;
    Context m_context = null;

    public boolean bRememberMeNeedToSave = false;
    public String StrRememberMeName = "";
    public String StrRememberMePW = "";

    /**
     * Protected so that callers go through getInstance, though subclasses and same-package code
     * can still construct it.
     */
    protected configBank() {
    }

    /**
     * synchronized stops two threads that arrive together on first use from creating two
     * instances.
     */
    public synchronized static configBank getInstance() {
        if (m_InsVolatileSpace == null) {
            m_InsVolatileSpace = new configBank();
        }
        return m_InsVolatileSpace;
    }

    /**
     * Until this runs, every getter and setter passes a null Context to sharedPreference.
     */
    public void Initialize(Context context) {
        m_context = context;
    }

    // action type passed to sharedPreference: 2 reads a value, 1 writes it
    public int getSensitive() {
        // Returns 4 when no value has been stored.
        return sharedPreference.getInstance().CtrlValue_Int(
                2, m_context,
                ASUS_WIFIGO_REMOTE_SETTINGS, SAVE_SENSITIVE, 4);
    }

    public void setSensitive(int iValue) {
        sharedPreference.getInstance().CtrlValue_Int(1,
                m_context, ASUS_WIFIGO_REMOTE_SETTINGS, SAVE_SENSITIVE, iValue);
    }

    public String getLastInputIP() {
        return sharedPreference.getInstance().CtrlValue_String(2,
                m_context, ASUS_WIFIGO_REMOTE_SETTINGS, LAST_INPUT_IP, "");
    }

    public void setLastInputIP(String strIP) {
        sharedPreference.getInstance().CtrlValue_String(1,
                m_context, ASUS_WIFIGO_REMOTE_SETTINGS, LAST_INPUT_IP, strIP);
    }

    public int getSavedServerNum() {
        int result = sharedPreference.getInstance().CtrlValue_Int(
                2, m_context,
                ASUS_WIFIGO_REMOTE_SETTINGS, REMOTE_SAVED_SERVER_NUM, 0);
        return result;
    }

    /**
     * Fills caller-allocated entries, which must be non-null, only when the array length equals
     * the stored count; for example, 3 saved servers and an array of 2 leave the array untouched.
     * Entry i reads keys built from the constant plus the index, such as "Remote Saved Server
     * Name" + "0".
     */
    public void getSavedServer(WGPktDevInfo[] p_DevInfo) {
        int iNum = getSavedServerNum();
        if (iNum == p_DevInfo.length) {
            for (int i = 0; i < p_DevInfo.length; i++) {

                String strName = sharedPreference.getInstance().CtrlValue_String(
                        2, m_context,
                        ASUS_WIFIGO_REMOTE_SETTINGS,
                        REMOTE_SAVED_SERVER_NAME + Integer.toString(i), "");
                // The buffer is replaced with one sized to the stored string, so its length
                // matches iDevNameLen. A missing key gives an empty array and a length of 0.
                p_DevInfo[i].wszDevName = strName.toCharArray();
                p_DevInfo[i].iDevNameLen = strName.length();

                String strIP = sharedPreference.getInstance().CtrlValue_String(
                        2, m_context,
                        ASUS_WIFIGO_REMOTE_SETTINGS,
                        REMOTE_SAVED_SERVER_IP + Integer.toString(i), "");
                p_DevInfo[i].wszIP = strIP.toCharArray();
                p_DevInfo[i].iIPLen = strIP.length();

                String strMac = sharedPreference.getInstance().CtrlValue_String(
                        2, m_context,
                        ASUS_WIFIGO_REMOTE_SETTINGS,
                        REMOTE_SAVED_SERVER_MAC + Integer.toString(i), "");
                p_DevInfo[i].wszMac = strMac.toCharArray();
                p_DevInfo[i].iMacLen = strMac.length();
            }
        }
    }

    /**
     * Writes the count first, then the name, IP and MAC for each index. Nothing here removes keys
     * left at higher indices by an earlier, longer list; reads never reach them because
     * getSavedServer stops at the stored count.
     */
    public void setSavedServer(WGPktDevInfo[] p_DevInfo) {

        int iNum = p_DevInfo.length;
        sharedPreference.getInstance().CtrlValue_Int(1,
                m_context, ASUS_WIFIGO_REMOTE_SETTINGS, REMOTE_SAVED_SERVER_NUM, iNum);

        for (int i = 0; i < p_DevInfo.length; i++) {

            // Only the first iDevNameLen chars are saved, so any padding after them is dropped. A
            // length larger than the buffer throws.
            String strName = String.valueOf(p_DevInfo[i].wszDevName, 0,
                    p_DevInfo[i].iDevNameLen);
            sharedPreference.getInstance().CtrlValue_String(1, m_context,
                    ASUS_WIFIGO_REMOTE_SETTINGS,
                    REMOTE_SAVED_SERVER_NAME + Integer.toString(i), strName);

            String strIP = String.valueOf(p_DevInfo[i].wszIP, 0,
                    p_DevInfo[i].iIPLen);
            sharedPreference.getInstance().CtrlValue_String(1, m_context,
                    ASUS_WIFIGO_REMOTE_SETTINGS, REMOTE_SAVED_SERVER_IP + Integer.toString(i),
                    strIP);

            String strMac = String.valueOf(p_DevInfo[i].wszMac, 0,
                    p_DevInfo[i].iMacLen);
            sharedPreference.getInstance().CtrlValue_String(1, m_context,
                    ASUS_WIFIGO_REMOTE_SETTINGS, REMOTE_SAVED_SERVER_MAC + Integer.toString(i),
                    strMac);
        }
    }

    /**
     * The key joins the constant and the name, so each name has its own password. An unknown name
     * returns an empty string.
     */
    public String getRememberMePW(String strName) {
        String strPW = sharedPreference.getInstance().CtrlValue_String(2,
                m_context, ASUS_WIFIGO_REMOTE_SETTINGS, REMEMBER_ME_SERVER_PW + strName, "");
        return strPW;
    }

    /**
     * Once the password is stored, the pending fields are cleared through getInstance, which is
     * this object once the singleton exists.
     */
    public void setRememberMePW(String strName, String strPW) {
        sharedPreference.getInstance().CtrlValue_String(1, m_context,
                ASUS_WIFIGO_REMOTE_SETTINGS, REMEMBER_ME_SERVER_PW + strName, strPW);

        // reset pending remember-me data
        getInstance().bRememberMeNeedToSave = false;
        getInstance().StrRememberMeName = "";
        getInstance().StrRememberMePW = "";
    }

    /**
     * Uses only element 0, which must exist and be non-null. Unlike getSavedServer there is no
     * count check, so missing keys simply produce empty buffers with length 0.
     */
    public void getLastConnectDevice(WGPktDevInfo[] p_DevInfo) {
        String strName = sharedPreference.getInstance().CtrlValue_String(2,
                m_context, ASUS_WIFIGO_REMOTE_SETTINGS, LAST_CONNECT_DEVICE_NAME, "");
        p_DevInfo[0].wszDevName = strName.toCharArray();
        p_DevInfo[0].iDevNameLen = strName.length();

        String strIP = sharedPreference.getInstance().CtrlValue_String(2,
                m_context, ASUS_WIFIGO_REMOTE_SETTINGS, LAST_CONNECT_DEVICE_IP, "");
        p_DevInfo[0].wszIP = strIP.toCharArray();
        p_DevInfo[0].iIPLen = strIP.length();

        String strMac = sharedPreference.getInstance().CtrlValue_String(2,
                m_context, ASUS_WIFIGO_REMOTE_SETTINGS, LAST_CONNECT_DEVICE_MAC, "");
        p_DevInfo[0].wszMac = strMac.toCharArray();
        p_DevInfo[0].iMacLen = strMac.length();
    }

    /**
     * Saves element 0 only, and each length must fit within its buffer.
     */
    public void setLastConnectDevice(WGPktDevInfo[] p_DevInfo) {
        String strName = String.valueOf(p_DevInfo[0].wszDevName, 0, p_DevInfo[0].iDevNameLen);
        sharedPreference.getInstance().CtrlValue_String(1, m_context,
                ASUS_WIFIGO_REMOTE_SETTINGS, LAST_CONNECT_DEVICE_NAME, strName);

        String strIP = String.valueOf(p_DevInfo[0].wszIP, 0, p_DevInfo[0].iIPLen);
        sharedPreference.getInstance().CtrlValue_String(1, m_context,
                ASUS_WIFIGO_REMOTE_SETTINGS, LAST_CONNECT_DEVICE_IP, strIP);

        String strMac = String.valueOf(p_DevInfo[0].wszMac, 0, p_DevInfo[0].iMacLen);
        sharedPreference.getInstance().CtrlValue_String(1, m_context,
                ASUS_WIFIGO_REMOTE_SETTINGS, LAST_CONNECT_DEVICE_MAC, strMac);
    }

    /**
     * Any nonzero stored value reads as true, and nothing stored reads as false.
     */
    public boolean getIsAutoConnect() {
        int iValue = sharedPreference.getInstance().CtrlValue_Int(
                2, m_context,
                ASUS_WIFIGO_REMOTE_SETTINGS, IS_AUTO_CONNECT_FLAG, 0);
        return iValue != 0;
    }

    public void setIsAutoConnect(boolean bValue) {
        // Stored as 1 or 0 to match the nonzero test in getIsAutoConnect.
        int iValue = 0;
        if (bValue)
            iValue = 1;

        sharedPreference.getInstance().CtrlValue_Int(1, m_context,
                ASUS_WIFIGO_REMOTE_SETTINGS, IS_AUTO_CONNECT_FLAG, iValue);
    }

    /**
     * Defaults to 8000 when no value is stored.
     */
    public int getMicFrequency() {
        return sharedPreference.getInstance().CtrlValue_Int(2, m_context,
                ASUS_WIFIGO_REMOTE_SETTINGS, MICRO_PHONE_FREQUENCY, 8000);

    }

    public void setMicFrequency(int value) {
        // The value is stored as given, with no range check here.
        sharedPreference.getInstance().CtrlValue_Int(1, m_context,
                ASUS_WIFIGO_REMOTE_SETTINGS, MICRO_PHONE_FREQUENCY, value);
    }
}
