/*
 * Holds process-wide state in one lazily created instance: three work flags, a remote device info
 * object, this device's name, and capability bytes such as version numbers and a model byte.
 * Callers get the instance through getInstance and then use plain getters and setters. Packed
 * version bytes are split into nibbles when they are stored.
 */
package com.teltario.wifi.go.main.volatileSpace;

import com.teltario.wifi.go.main.packet.WGPktDevInfo;

public class VolatileSpace {
    public static final boolean STATUS_STOP = false;
    public static final boolean STATUS_WORK = true;

    private static VolatileSpace m_InsVolatileSpace = null;

    private boolean bIsSensorWork = STATUS_STOP;
    private boolean bIsFielToPadWork = STATUS_STOP;
    private boolean bIsShotSendWork = STATUS_STOP;
    private WGPktDevInfo m_RemoteDevInfo = null;
    private String strSelfDeviceName = "";

    // PKT_DEV_CAPABILITY data
    private byte btFuncSupport = 0;
    private byte btWiFiGOMajorVersion = 0;
    private byte btWiFiGOSubMajorVersion = 0;
    private byte btWiFiGOMinorVersion = 0;

    // MB_Model
    private byte btMB_Model = 0;

    // PC_OS
    private byte btPCOSMajorVersion = 0;
    private byte btPCOSMinorVersion = 0;

    protected VolatileSpace() {
        m_RemoteDevInfo = new WGPktDevInfo();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the getters and
     * setters themselves are not synchronized.
     */
    public static synchronized VolatileSpace getInstance() {

        if (m_InsVolatileSpace == null) {
            m_InsVolatileSpace = new VolatileSpace();
        }
        return m_InsVolatileSpace;
    }

    /**
     * Resets only the three work flags; the remote device info, the device name and the capability
     * bytes keep their values.
     */
    public void SetToDefault() {
        bIsSensorWork = STATUS_STOP;
        bIsFielToPadWork = STATUS_STOP;
        bIsShotSendWork = STATUS_STOP;
    }

    public boolean GetIsSensorWork() {
        return bIsSensorWork;
    }

    public void SetIsSensorWork(boolean bValue) {
        bIsSensorWork = bValue;
    }

    public boolean GetIsFileToPadWork() {
        return bIsFielToPadWork;
    }

    public void SetIsFileToPadWork(boolean bValue) {
        bIsFielToPadWork = bValue;
    }

    public boolean GetIsShotSendWork() {
        return bIsShotSendWork;
    }

    public void SetIsShotSendWork(boolean bValue) {
        bIsShotSendWork = bValue;
    }

    public WGPktDevInfo GetRemoteDevInfo() {
        return m_RemoteDevInfo;
    }

    /**
     * Passes the argument to copy on the instance created in the constructor instead of replacing
     * the reference, so an object obtained earlier from GetRemoteDevInfo is still the one in use.
     */
    public void SetRemoteDevInfo(WGPktDevInfo m_DevInfo) {
        m_RemoteDevInfo.copy(m_DevInfo);
    }

    public String GetSelfDeviceNam() {
        return strSelfDeviceName;
    }

    public void SetSelfDeviceNam(String strName) {
        // Builds a new string from the characters of strName; a null name throws
        // NullPointerException at toCharArray.
        strSelfDeviceName = String.copyValueOf(strName.toCharArray(), 0, strName.length());
    }

    public void setFuncSupport(byte btValue) {
        btFuncSupport = btValue;
    }

    public byte getFuncSupport() {
        return btFuncSupport;
    }

    /**
     * The major byte packs two nibbles: 0x21 stores a major of 2 and a sub-major of 1. The minor
     * byte is stored as given.
     */
    public void setWiFiGOVersion(byte btValueMajor, byte btValueMinor) {
        btWiFiGOMajorVersion = (byte) (btValueMajor >> 4);
        btWiFiGOSubMajorVersion = (byte) (btValueMajor & 0x0F);
        btWiFiGOMinorVersion = btValueMinor;

    }

    public byte getWiFiGOMajorVersion() {
        return btWiFiGOMajorVersion;
    }

    public byte getWiFiGOSubMajorVersion() {
        return btWiFiGOSubMajorVersion;
    }

    public byte getWiFiGOMinorVersion() {
        return btWiFiGOMinorVersion;
    }

    public void setMBModel(byte btValue) {
        btMB_Model = btValue;
    }

    public byte getMBModel() {
        return btMB_Model;
    }

    public void setPCOSVersion(byte btValue) {
        btPCOSMajorVersion = (byte) (btValue >> 4);
        btPCOSMinorVersion = (byte) (btValue & 0x0F);
    }

    public byte getPCOSMajorVersion() {
        return btPCOSMajorVersion;
    }

    public byte getPCOSMinorVersion() {
        return btPCOSMinorVersion;
    }

    /**
     * The two parts are tested independently. A stored byte of 0x62 splits into 6 and 2 and
     * returns true, while 0x61 splits into 6 and 1 and returns false.
     */
    public boolean IsOSWin8OrLater() {
        if (btPCOSMajorVersion >= 6) {
            if (btPCOSMinorVersion >= 2) {
                return true;
            }
        }

        return false;
    }
}
