/*
 * Holds three mouse settings (pointer sensitivity, move speed and wheel sensitivity) in one lazily
 * created shared instance, and converts each between its stored value and a seek-bar position. A
 * value becomes a position as (value - base) / step, and a position becomes a value as position *
 * step + base, with a base and step for each setting. Load reads all three from shared preferences
 * with defaults and Save writes all three, both through the context given to Initialize, so
 * Initialize must run before either of them. Callers change values with SetValue or SetToDefault,
 * then call Save to keep them.
 */
package com.teltario.wifi.go.wi_keyboard_mouse.mouseCtrl;

import android.content.Context;

import com.teltario.wifi.go.main.configBank.configBank;

import lib.com.asus.sharedPreference.sharedPreference;

public class MouseSettings extends configBank {
    private static final String SAVE_MOUSE_SENSITIVE = "Mouse Sensitive";
    private static final String SAVE_MOUSE_MOVE_SPEED = "Mouse Move Speed";
    private static final int iSensitiveDefault = 10;
    private static final int iMoveSpeedDefault = 100;
    private static final int iWheelSensitiveDefault = 120;
    private static final String SAVE_WHEEL_SENSITIVE = "Wheel Sensitive";
    /**
     * Type codes accepted by GetValue_UI, GetValue, SetValue and the base and step lookups; any
     * other code selects no setting.
     */
    public static final int iMoveSpeedType = 0;
    public static final int iWheelSensitiveType = 1;
    public static final int iSensitiveType = 2;
    /* Sensitive Seek Bar */
    private static final int iSensitiveBase = 50;
    /**
     * The negative step makes larger bar positions give smaller stored sensitivity values:
     * position 0 is 50, and position 40 is 10.
     */
    private static final int iSensitiveStep = -1;
    /* Mouse Move Speed Seek Bar */
    private static final int iMoveSpeedBase = 30;
    private static final int iMoveSpeedStep = 5;
    /* Mouse Wheel Sensitive Seek Bar */
    private static final int iWheelSensitiveBase = 120;
    /**
     * Because base and step are both 120, the default of 120 sits at position 0 and each further
     * position adds 120, e.g. position 2 is 360.
     */
    private static final int iWheelSensitiveStep = 120;

    // /////////////// singleton ///////////////
    protected static MouseSettings m_instance = null;
    /**
     * Returns the same instance as getInstance_2, but typed as configBank.
     */
    public synchronized static configBank getInstance() {
        return getInstance_2();
    }
    protected MouseSettings() {
    }
    public static synchronized MouseSettings getInstance_2() {
        if (m_instance == null) {
            m_instance = new MouseSettings();
        }
        return m_instance;
    }
    @Override
    public void Initialize(Context context) {
        m_context = context;
    }
    /**
     * Drops the shared reference, so the next getInstance_2 builds a fresh instance with default
     * fields and no context until Initialize runs again.
     */
    public void Destroy() {
        if (m_instance != null) {
            m_instance = null;
        }
    }
    // /////////////// singleton ///////////////

    // ============== Private Properties ==============
    Context m_context = null;
    /**
     * These literals equal iSensitiveDefault and iMoveSpeedDefault, so a new instance starts at
     * the defaults before any Load.
     */
    private int iSensitive = 10;
    private int iMoveSpeed = 100;
    private int iWheelSensitive = MouseSettings.iWheelSensitiveDefault;

    /**
     * Writes all three current values under their own keys in one preference file. Nothing is
     * converted, so the stored values are raw settings, not bar positions.
     */
    public void Save() {
        // Store as Integer (action type 1 = set)
        sharedPreference
                .getInstance()
                .CtrlValue_Int(
                        1,
                        m_context, "ASUS WiFi GO! Remote Settings",
                        SAVE_MOUSE_SENSITIVE, iSensitive);
        sharedPreference
                .getInstance()
                .CtrlValue_Int(
                        1,
                        m_context, "ASUS WiFi GO! Remote Settings",
                        SAVE_MOUSE_MOVE_SPEED, iMoveSpeed);
        sharedPreference.getInstance().CtrlValue_Int(
                1,
                m_context, "ASUS WiFi GO! Remote Settings",
                SAVE_WHEEL_SENSITIVE, iWheelSensitive);
    }

    /**
     * Replaces all three fields with the stored values, passing each setting's default as the
     * fallback argument. Any changes that were not yet saved are overwritten.
     */
    public void Load() {
        // Read as Integer (action type 2 = get)
        iSensitive = sharedPreference
                .getInstance()
                .CtrlValue_Int(
                        2,
                        m_context,
                        "ASUS WiFi GO! Remote Settings",
                        SAVE_MOUSE_SENSITIVE,
                        MouseSettings.iSensitiveDefault);
        iMoveSpeed = sharedPreference
                .getInstance()
                .CtrlValue_Int(
                        2,
                        m_context,
                        "ASUS WiFi GO! Remote Settings",
                        SAVE_MOUSE_MOVE_SPEED,
                        MouseSettings.iMoveSpeedDefault);
        iWheelSensitive = sharedPreference
                .getInstance()
                .CtrlValue_Int(
                        2,
                        m_context,
                        "ASUS WiFi GO! Remote Settings",
                        SAVE_WHEEL_SENSITIVE,
                        MouseSettings.iWheelSensitiveDefault);
    }

    public int GetValue_UI(int iPropType) {
        int iValueBase = 0;
        int iValueStep = 0;
        int iValue = 0;
        switch (iPropType) {
        case iSensitiveType:
            iValueBase = iSensitiveBase;
            iValueStep = iSensitiveStep;
            iValue = iSensitive;
            break;
        case iMoveSpeedType:
            iValueBase = iMoveSpeedBase;
            iValueStep = iMoveSpeedStep;
            iValue = iMoveSpeed;
            break;
        case iWheelSensitiveType:
            iValueBase = iWheelSensitiveBase;
            iValueStep = iWheelSensitiveStep;
            iValue = iWheelSensitive;
            break;
        }
        // Integer division truncates toward zero, so values that fall off the step grid are
        // rounded: a move speed of 103 gives 73/5 = 14, which SetValue turns back into 100. An
        // unknown type leaves the step at 0 and returns -1.
        return iValueStep == 0 ? -1 : (iValue - iValueBase) / iValueStep;
    }

    public void SetToDefault() {
        iSensitive = iSensitiveDefault;
        iMoveSpeed = iMoveSpeedDefault;
        iWheelSensitive = iWheelSensitiveDefault;
    }

    public int GetValue(int iType) {
        switch (iType) {
        case MouseSettings.iWheelSensitiveType:
            return iWheelSensitive;
        case MouseSettings.iSensitiveType:
            return iSensitive;
        case MouseSettings.iMoveSpeedType:
            return iMoveSpeed;
        }
        // Unknown type codes read as 0.
        return 0;
    }

    public void SetValue(int iType, int iUIValue) {
        int iValueBase = GetPropBase(iType);
        int iValueStep = GetPropStep(iType);
        int iSetValue = 0;
        // A zero step means an unknown type, so nothing changes. The position is not
        // range-checked.
        if (iValueStep != 0) {
            iSetValue = iUIValue * iValueStep + iValueBase;
            switch (iType) {
            case iMoveSpeedType:
                iMoveSpeed = iSetValue;
                break;
            case iWheelSensitiveType:
                iWheelSensitive = iSetValue;
                break;
            case iSensitiveType:
                iSensitive = iSetValue;
                break;
            }
        }
    }

    private int GetPropBase(int iType) {
        int iReturnProp = 0;
        switch (iType) {
        case iMoveSpeedType:
            iReturnProp = iMoveSpeedBase;
            break;
        case iWheelSensitiveType:
            iReturnProp = iWheelSensitiveBase;
            break;
        case iSensitiveType:
            iReturnProp = iSensitiveBase;
            break;
        }
        return iReturnProp;
    }

    private int GetPropStep(int iType) {
        int iReturnProp = 0;
        switch (iType) {
        case iMoveSpeedType:
            iReturnProp = iMoveSpeedStep;
            break;
        case iWheelSensitiveType:
            iReturnProp = iWheelSensitiveStep;
            break;
        case iSensitiveType:
            iReturnProp = iSensitiveStep;
            break;
        }
        return iReturnProp;
    }
}
