/*
 * Runs a license-key exchange with a key server over one TCP socket, encrypting every payload with
 * RC4. The socket constructor connects; startConn then starts a reader thread, sends a "conn"
 * hello under the pre-shared RC4Key and waits until the server's "list" reply supplies the session
 * key. Register and unRegister first check the serial locally (verifyKey, checkPOC, checkSum),
 * then send it with the mail and UUID under that session key and poll a flag. The reader thread's
 * dispatchData clears each flag and sets Ret and mes, which the caller reads after the call
 * returns.
 */
package com.telverel.util;

import android.util.Log;

import com.telverel.receiver.Global;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Vector;

public class KeyClient {

    /**
     * Keeps the reader loop running; close() clears it to end the thread.
     */
    boolean keep = false;
    Socket sc;
    BufferedOutputStream os;
    BufferedInputStream is;
    NetWorkThread netThread = null;
    String host;
    int port;

    /**
     * Two-character codes that checkPOC compares against the values decoded from the serial.
     */
    String OSType = "";
    /**
     * Pre-shared RC4 key, used only for the hello and for decrypting the "list" reply.
     */
    String RC4Key = "";
    String PType = "";
    /**
     * Session key decrypted from the "list" reply; Register and unRegister use it to encrypt, and
     * the private and deac handlers use it to decrypt. It stays empty until startConn succeeds.
     */
    String key = "";

    String mes;
    String mail = "noemail@receiver.example";
    String UUID = "";
    byte[] serialNumber = null;
    /**
     * Wait flags: the caller's loop spins while they are true, and dispatchData or close() sets
     * them to false.
     */
    boolean registerFlag = true;
    boolean checkRanKeyFlag = true;
    /**
     * Result of the last request, 0 on success and 1 on failure, written by the calling thread and
     * by the reader thread.
     */
    int Ret = 0;

    String LogTag = Global.szLog;

    /**
     * Connects right away with a 5000 ms timeout, so a refused or slow connection throws from the
     * constructor and no stream is created.
     */
    public KeyClient(String keyserver, int port, String SN, String mail, String UUID, String OSType, String RC4Key,
            String PType) throws Exception {
        Log.v(LogTag, "KeyClient keyserver = " + keyserver + ":" + port + " mail = " + mail
                + " UUID = " + UUID);
        this.host = keyserver;
        this.port = port;
        this.serialNumber = SN.getBytes();
        this.UUID = UUID;
        this.mail = mail;
        this.OSType = OSType;
        this.RC4Key = RC4Key;
        this.PType = PType;

        sc = new Socket();
        sc.connect(new InetSocketAddress(host, port), 5000);
        os = new BufferedOutputStream(sc.getOutputStream());
        is = new BufferedInputStream(sc.getInputStream());
    }

    /**
     * Sets up local key checking only; no socket is opened, so os and is stay null.
     */
    public KeyClient(String SN, String OSType, String RC4Key, String PType) {
        serialNumber = SN.getBytes();
        this.OSType = OSType;
        this.RC4Key = RC4Key;
        this.PType = PType;
    }

    /**
     * Needs the connecting constructor. Returns 0 once a "list" reply passes checkSum, and 1 on a
     * bad reply or after about 5 seconds with no reply.
     */
    public int startConn() throws IOException {
        Log.v(LogTag, "KeyClient startConn ");
        netThread = new NetWorkThread();
        netThread.start();

        String hello = "helloworld";
        byte[] helloencode = RC4(hello.getBytes(), RC4Key);
        Ret = 0;
        String command = "conn|" + hello.getBytes().length + "|";

        // 19 bytes fits the frame exactly: "conn|" (5) plus "10" (2) plus "|" (1), the 10
        // encrypted hello bytes, and the closing "|" (1).
        ByteBuffer bb = ByteBuffer.allocate(19);
        bb.put(command.getBytes());
        bb.put(helloencode);
        bb.put("|".getBytes());

        try {
            os.write(bb.array());
            os.flush();
            // Wait to get Key
            checkRanKeyFlag = true;
            // Polls every 100 ms; dispatchData ends the wait by clearing checkRanKeyFlag,
            // otherwise it stops after 5000 ms with "Timeout.".
            long start = System.currentTimeMillis();

            while (checkRanKeyFlag == true) {
                if ((System.currentTimeMillis() - start) > 5000) {
                    mes = "Timeout.";
                    Ret = 1;
                    break;
                }
                Thread.sleep(100);
            }
        } catch (Exception err) {
            System.out.println("Wrtie Data Error " + err);
        }
        return Ret;
    }

    public static String base64Decode(String DecodeStr) // base64
    {
        return new String(HBase64.decode(DecodeStr));
    }

    /**
     * Also releases any caller waiting in startConn, Register or unRegister, because it clears
     * both wait flags.
     */
    public void close() {
        System.out.println("KeyClient Close");

        try {
            if (sc != null)
                sc.close();
        } catch (IOException e) {
        }

        try {
            if (is != null)
                is.close();
        } catch (IOException e) {
        }

        try {
            if (os != null)
                os.close();
        } catch (IOException e) {
        }

        sc = null;
        is = null;
        os = null;
        keep = false;
        registerFlag = false;
        checkRanKeyFlag = false;
    }

    /**
     * Returns 1 at once if the serial fails verifyKey, with mes already set by the check.
     * Otherwise it returns the Ret set by the "private" reply, or 1 after a 5 second timeout.
     */
    public int Register() throws IOException {
        Log.v(LogTag, "KeyClient register ");
        Ret = 0;

        if (verifyKey() == true) {
            byte[] RC4Data;
            int len;
            // Payload is "serial,mail,UUID", for example 31 serial bytes plus the default
            // 24-character mail and an empty UUID gives 57 bytes.
            String registerInformation = (new StringBuilder(String.valueOf(new String(serialNumber)))).append(",")
                    .append(mail).append(",").append(String.valueOf(UUID)).toString();
            RC4Data = RC4(registerInformation.getBytes(), key);
            len = RC4Data.length;
            // The 12 bytes cover "private|" (8), up to three length digits and "|"; a shorter
            // length leaves zero bytes at the end of the array, and a payload of 1000 bytes or
            // more overflows the buffer.
            ByteBuffer bb = ByteBuffer.allocate(len + 12 + 1);
            String head = "private|" + len + "|";
            bb.put(head.getBytes());
            bb.put(RC4Data);
            bb.put("|".getBytes());
            String ss = "private|" + len + "|" + RC4Data;
            os.write(bb.array());
            os.flush();

            // Wait to register
            registerFlag = true;
            // Same 100 ms poll as startConn, ended by the "private" reply clearing registerFlag.
            long start = System.currentTimeMillis();

            while (registerFlag == true) {
                try {
                    if ((System.currentTimeMillis() - start) > 5000) {
                        mes = "Timeout.";
                        Ret = 1;
                        break;
                    }
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } else
            Ret = 1;

        return Ret;
    }

    /**
     * Sends the same payload as Register under a "deac" header and waits for the "deac" reply in
     * the same way.
     */
    public int unRegister() throws IOException {
        Log.v(LogTag, "KeyClient unregister ");
        Ret = 0;

        if (verifyKey() == true) {
            byte[] RC4Data;
            int len;
            String registerInformation = (new StringBuilder(String.valueOf(new String(serialNumber)))).append(",")
                    .append(mail).append(",").append(String.valueOf(UUID)).toString();
            RC4Data = RC4(registerInformation.getBytes(), key);
            len = RC4Data.length;
            // The 9 bytes cover "deac|" (5), up to three length digits and "|".
            ByteBuffer bb = ByteBuffer.allocate(len + 9 + 1);
            String head = "deac|" + len + "|";
            bb.put(head.getBytes());
            bb.put(RC4Data);
            bb.put("|".getBytes());

            os.write(bb.array());
            os.flush();

            // Wait to unregister
            registerFlag = true;
            long start = System.currentTimeMillis();

            while (registerFlag == true) {
                try {
                    if ((System.currentTimeMillis() - start) > 5000) {
                        mes = "Timeout.";
                        Ret = 1;
                        break;
                    }
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } else
            Ret = 1;

        return Ret;
    }

    public String getMessage() {
        return mes;
    }

    /**
     * Treats one read as one whole reply of at least three fields: head, decimal length, content.
     * Fewer fields or a non-numeric length throw, and netWorkThreadFun catches that and closes the
     * connection.
     */
    protected void dispatchData(byte[] recData, int len) {
        Vector temp = splittoByte(recData, len, '|');

        Log.v(LogTag, "KeyClient receive command!");
        String head = new String((byte[]) temp.firstElement());
        temp.removeElementAt(0);

        int length = Integer.valueOf(new String((byte[]) temp.firstElement())).intValue();

        temp.removeElementAt(0);
        byte[] content = (byte[]) temp.get(0);

        temp.removeElementAt(0);

        Log.v(LogTag, "head = " + head + " length = " + length + " content = " + content);

        if (head.equals("list")) {
            Log.v(LogTag, "KeyClient get list head");
            try {
                // Only the "list" reply uses RC4Key; the key it yields must pass the same
                // divisible-by-88 sum as the serial.
                key = new String(RC4(content, RC4Key));
                if (checkSum(key.getBytes()) == true) {
                    Ret = 0;

                } else {
                    Ret = 1;
                    mes = "Failed in initial authentication.";
                }

                checkRanKeyFlag = false;
            } catch (Exception e) {
                System.out.println("KeyClient decode Error " + e);
            }

            System.out.println("Key received");
        }

        else if (head.equals("private")) {
            Log.v(LogTag, "KeyClient get private head");
            // Text replies are compared word by word; a reply that matches no word ends up as
            // "Response is not correct" when its length differs from the length field, otherwise
            // "Other error".
            String ray = new String(RC4(content, key));
            Log.v(LogTag, "KeyClient get private head content = " + content);
            if (ray.equals("success")) {
                Ret = 0;

            } else if (ray.equals("fail")) {
                Ret = 1;
                mes = "Failed in authentication.";
            } else if (ray.equals("three")) {
                Ret = 1;
                mes = "The key has already been installed over the limitation it can use. Please deregister it from the other device which the key "
                        + "has been installed in.";
            } else if (ray.equals("invalid")) {
                Ret = 1;
                mes = "Invalid key.";
            } else if (length != ray.length()) {
                Ret = 1;
                mes = "Response is not correct, please try again.";

            } else {
                Ret = 1;
                mes = "Other error.";
            }

            // Clearing the flag last means the waiting caller sees Ret and mes already set.
            registerFlag = false;
        }

        else if (head.equals("deac")) {
            String ray = new String(RC4(content, key));
            if (ray.equals("success")) {
                Ret = 0;

            } else if (ray.equals("fail")) {
                Ret = 1;
                mes = "Failed in authentication.";
            } else if (ray.equals("three")) {
                Ret = 1;
                mes = "The key has already been installed over the limitation it can use. Please deregister it from the other device which the key "
                        + "has been installed in.";
            } else if (ray.equals("invalid")) {
                Ret = 1;
                mes = "Invalid key.";
            } else if (length != ray.length()) {
                Ret = 1;
                mes = "Response is not correct, please try again.";

            } else {
                Ret = 1;
                mes = "Other error.";
            }

            registerFlag = false;
        } else {
            Log.e(LogTag, "KeyClient get nuKnow head");
        }
        Log.v(LogTag, "dispatchData::me = " + mes);

    }

    /**
     * Reads at most 256 bytes at a time and passes each chunk straight to dispatchData. A read of
     * -1 at end of stream only sleeps 10 ms, so the loop keeps polling until close() clears keep.
     */
    protected void netWorkThreadFun() {
        byte recData[] = new byte[256];
        keep = true;
        while (keep) {
            try {
                int len = is.read(recData);
                if (len > 0) {

                    dispatchData(recData, len);
                } else {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.e(LogTag, "KeyClient netWorkThread Error " + e);
                // Any read or parse error closes the socket and clears keep, which ends this loop.
                close();
            }
        }
    }

    class NetWorkThread extends Thread {
        @Override
        public void run() {
            netWorkThreadFun();
        }
    }

    /**
     * The serial must be 31 bytes, with byte 45 at indexes 4, 9, 14 and 19. The three 4-byte
     * groups between them (indexes 5-8, 10-13, 15-18) go through checkSum, and the first and last
     * four bytes go through checkPOC.
     */
    public boolean verifyKey() {
        Log.v(LogTag, "KeyClient verifyKey ");
        byte[] tempVerify = new byte[12];
        if (serialNumber.length != 31) {
            mes = "The key length is not correct.";
            Log.v(LogTag, "KeyClient verifyKey mes = " + mes);
            return false;
        }

        if ((serialNumber[4] != 45) || (serialNumber[9] != 45) || (serialNumber[14] != 45) || (serialNumber[19] != 45)) {
            mes = "The key format is not correct.";
            Log.v(LogTag, "KeyClient verifyKey mes = " + mes);
            return false;
        }

        System.arraycopy(serialNumber, 5, tempVerify, 0, 4);
        System.arraycopy(serialNumber, 10, tempVerify, 4, 4);
        System.arraycopy(serialNumber, 15, tempVerify, 8, 4);

        if (checkPOC() == false)
            return false;

        if (checkSum(tempVerify) == false)
            return false;

        return true;
    }

    /**
     * Joins serial bytes 0-3 and 27-30 into eight base64 characters, which decode to six bytes:
     * two for PID, two for OSID and two for ReleaseVer. A decoded string shorter than six
     * characters makes substring throw.
     */
    protected boolean checkPOC() {
        String DecodeStr;
        byte[] temp = new byte[8];
        String PID;
        String OSID;
        String ReleaseVer;

        System.arraycopy(serialNumber, 0, temp, 0, 4);
        System.arraycopy(serialNumber, 27, temp, 4, 4);
        DecodeStr = base64Decode(new String(temp));
        PID = DecodeStr.substring(0, 2);
        OSID = DecodeStr.substring(2, 4);
        ReleaseVer = DecodeStr.substring(4, 6);

        if (!PID.equals(PType)) {
            mes = "The key is not correct. (PID)";
            Log.v(LogTag, "PID is not correct");
            return false;
        }

        if (!OSID.equals(OSType)) {
            mes = "The key is not correct. (OSID)";
            Log.v(LogTag, "OSID is not correct");
            return false;
        }

        return true;
    }

    protected boolean checkSerialNum() {
        return true;
    }

    // sum digit values and the byte values of all other characters; valid when divisible by 88
    protected boolean checkSum(byte[] keybyte) {
        int count;
        count = 0;
        for (int i = 0; i < keybyte.length; i++) {
            if ((keybyte[i] == 0x30) || (keybyte[i] == 0x31) || (keybyte[i] == 0x32) || (keybyte[i] == 0x33)
                    || (keybyte[i] == 0x34) || (keybyte[i] == 0x35) || (keybyte[i] == 0x36) || (keybyte[i] == 0x37)
                    || (keybyte[i] == 0x38) || (keybyte[i] == 0x39)) {
                count += Integer.valueOf(new String(keybyte, i, 1)).intValue();
            } else {
                count += (int) keybyte[i];
            }
        }

        // For example, bytes "A23" count 65 + 2 + 3 = 70, which fails; an empty array counts 0 and
        // passes. Bytes of 0x80 and above add negative values.
        if (count % 88 == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each 0x7c byte closes a field that starts just after the previous one, so "list|3|abc|"
     * gives "list", "3" and "abc". Bytes after the last separator are dropped, and adjacent
     * separators give empty arrays.
     */
    protected Vector splittoByte(byte[] data, int len, char token) {
        Vector vec_byte = new Vector();
        int index1 = 0;
        int index2 = 0;
        byte[] temp;

        for (int i = 0; i < len; i++) {
            if (data[i] != 0x7c)
                continue;

            index1 = index2;
            index2 = i;
            temp = new byte[index2 - index1];

            System.arraycopy(data, index1, temp, 0, index2 - index1);
            index2++;
            vec_byte.add(temp);
        }

        return vec_byte;
    }

    /**
     * Cuts the text before each occurrence and skips one character after it, for example "a,b"
     * gives "a" and "b".
     */
    protected Vector split(String str, String token) {
        Vector vec_str = new Vector();
        int index = 0;
        while (index <= str.length()) {
            index = str.indexOf(token);
            if (index < 0 && str != "") {
                vec_str.addElement(str);
                break;
            }
            vec_str.addElement(str.substring(0, index));
            str = str.substring(index + 1);
        }

        return vec_str;
    }

    /**
     * Fills the box with 0..kLen-1 and swaps each entry with one chosen by the running j. An empty
     * pass throws ArithmeticException from the modulo.
     */
    private byte[] GetKey(byte[] pass, int kLen) {
        byte[] mBox = new byte[kLen];
        int i, j;
        // 枚举0-255
        for (i = 0; i < kLen; i++)
            mBox[i] = (byte) i;
        j = 0;
        // 利用密钥打乱0-255的位置
        for (i = 0; i < kLen; i++) {
            j = (j + (mBox[i] + 256) % 256 + pass[i % pass.length]) % kLen;
            byte temp = mBox[i];
            mBox[i] = mBox[j];
            mBox[j] = temp;
        }

        return mBox;
    }

    /**
     * Rebuilds the box from pass on every call, so each message starts a fresh keystream and the
     * same call both encrypts and decrypts. It returns null when input or pass is null, otherwise
     * an array of the same length.
     */
    public byte[] RC4(byte[] input, String pass) {
        byte[] output = null;
        if (input != null && pass != null) {
            int i = 0;
            int j = 0;
            int offset = 0;
            byte a, b;

            output = new byte[input.length];
            byte[] mBox = GetKey(pass.getBytes(), 256);

            for (offset = 0; offset < input.length; offset++) {
                // 打乱数组
                i = (i + 1) % mBox.length;
                j = (j + (mBox[i] + 256) % 256) % mBox.length;
                byte temp = mBox[i];
                mBox[i] = mBox[j];
                mBox[j] = temp;
                a = input[offset];
                // 密钥流要与原文逐位异或
                b = mBox[(toInt(mBox[i]) + toInt(mBox[j])) % mBox.length];
                output[offset] = (byte) (toInt(b) ^ a);
            }
        }

        return output;
    }

    /**
     * Maps a signed byte to 0..255, for example -1 becomes 255.
     */
    private int toInt(byte b) {
        return (b + 256) % 256;
    }

}
