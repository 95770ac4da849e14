package lib.com.asus.fileHelp;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

// ----------------------------------------------------------------------------------------------------
//  Description	: File help class.
// ----------------------------------------------------------------------------------------------------
public class FileHelp {


// ----------------------------------------------------------------------------------------------------

	public static synchronized FileHelp getInstance() {
		// Lazily created on first call; synchronized so concurrent first calls get the same
		// instance.
		if (m_instance == null) {
			m_instance = new FileHelp();
		}
		return m_instance;
    }

    /**
     * Only clears the static reference; the next getInstance() builds a fresh object, and callers
     * holding this one keep using it.
     */
    public void Destroy() {
    	if (m_instance != null) {
    		m_instance = null;
    	}
    }


// ----------------------------------------------------------------------------------------------------

    /**
     * To get the size of external memory.
     */
	@SuppressWarnings("deprecation")
	public long GetExMemSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long lBlockSize = stat.getBlockSize();
		long lTotalBlocks = stat.getBlockCount();
		// Total capacity in bytes (block size times block count), not free space.
		return (lBlockSize * lTotalBlocks);
	}

	/**
     * To make directories.
     */
	public void MakeFileDirs(String strFile) {
		//To get folder name
    	File m_file = new File(strFile);
		// getParent() is null for a bare file name with no directory part, so new File(null) below
		// would throw.
		String strFilePath = m_file.getParent();
		File filePath = new File(strFilePath);
        if (filePath.isDirectory() == false) {
        	filePath.mkdirs();
        }
	}

	/**
     * To check folder & file existing.
     */
	public boolean IsPathFileExist(String strFile) {
		File filePath = new File(strFile);
		return filePath.exists();
	}

	/**
     * To transform [high int, low int] into [long].
     */
	public long FileSizeToLong(int iSizeHigh, int iSizeLow) {
		long lFileSize = (long)iSizeHigh << 32;
		// Masking stops sign extension of the low half: high 1, low -1 gives 0x1FFFFFFFF, not
		// 0xFFFFFFFF.
		lFileSize += iSizeLow & 0xFFFFFFFFL;
		return lFileSize;
	}

	/**
     * To transform [long] into [high int].
     */
	public int FileSizeToIntHigh(long lFileSize) {
		// Arithmetic shift, so the sign of a negative size ends up in the high int.
		return (int)(lFileSize >> 32);
	}

	/**
     * To transform [long] into [low int].
     */
	public int FileSizeToIntLow(long lFileSize) {
		return (int)(lFileSize & 0xFFFFFFFF);
	}

	/**
     * Get genuine extension name of a data file.
     */
    public String getExtensionName(String strFile) {
    	int iStartIndex = strFile.lastIndexOf('.') + 1;
    	// No dot gives "", as does a trailing dot; "a.tar.gz" gives "gz".
    	return (iStartIndex == 0) ? "" : strFile.substring(iStartIndex);
    }

// ----------------------------------------------------------------------------------------------------

	protected FileHelp() {

    }


// ----------------------------------------------------------------------------------------------------

    	protected static FileHelp m_instance = null;

}
