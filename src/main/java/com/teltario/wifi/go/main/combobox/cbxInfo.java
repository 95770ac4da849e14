/*
 * One combo box entry: a 260-char name buffer, how much of it is used, and a flag where 1 means
 * selected.
 */
package com.teltario.wifi.go.main.combobox;

public class cbxInfo {
    public cbxInfo() {
        for (int i = 0; i < 260; i++) {
            wszName[i] = (char) 0;
        }
    }

    public int iSelected = 0;
    public int iNameLen = 0;
    public char wszName[] = new char[260];
}
