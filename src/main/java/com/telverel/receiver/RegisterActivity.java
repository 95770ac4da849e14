/*
 * Lets the user register or deregister up to two product keys against a key server, and shows each
 * product as licensed or unlicensed. The launching intent's extras set the product count, product
 * types, expected license values, titles and starting key codes, and onCreate copies them into
 * fields. updateUI compares each product's decoded stored license type with its expected value,
 * then rewires that panel's two buttons: scan and register when unlicensed, notice and deregister
 * when licensed. Registering first checks the key locally with KeyClient, then RegisterThread
 * contacts the server, writes the serial and encoded license type to default shared preferences,
 * and calls updateUI again. Both panels share one preferences editor and one progress-dialog
 * field.
 */
package com.telverel.receiver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telverel.util.KeyClient;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.FileReader;

public class RegisterActivity extends Activity{
	public static final String TAG="RegisterActivity";
	TextView tvTitle1;
	TextView tvState1;
	TextView tvPrompt1;
	EditText etKeyCode1;
	Button btnScanner1;
	Button btnOK1;
	TextView tvTitle2;
	TextView tvState2;
	TextView tvPrompt2;
	EditText etKeyCode2;
	Button btnScanner2;
	Button btnOK2;
	
	/**
	 * Marker for "no license". It is the default when preferences hold no license type, and
	 * deregistration stores it (encoded).
	 */
	public static final int NOT_LICENSED = 5885;
	/**
	 * Value that product 1's decoded stored license type must equal for the licensed panel to
	 * show. The "licensed" extra can replace it, and RegisterThread stores it on a successful
	 * registration.
	 */
	private int m_Licensed = 0x2022;
	/**
	 * Same role as m_Licensed for product 2, replaced by the "licensed2" extra.
	 */
	private int m_Licensed2 = 0x08DE;
	/**
	 * Holds the last value decoded by getLicensedType.
	 */
	private int m_LicensedType = NOT_LICENSED;
	private int m_LicensedType2 = NOT_LICENSED;
	/**
	 * Product type sent to KeyClient as the user type. It is never null: a missing extra becomes
	 * the empty string.
	 */
	private String m_ProductType = "";
	private String m_ProductType2 = "";
	/**
	 * Default key-server host. RegisterThread uses it only when the system property keyserver.host
	 * is not set.
	 */
	public final static String AWIND_KEY_SERVER_IP = "203.0.113.10";
	/**
	 * Default port, likewise overridden by the Integer system property keyserver.port.
	 */
	public final static int AWIND_KEY_SERVER_PORT = 8000; 
	public final static String KEY_CLIENT_OS_TYPE = "AD";
	public final static String KEY_CLIENT_RC4_KEY = "YOUR_RC4_KEY";	
	public SharedPreferences mySharePreference = null;	
	/**
	 * A single editor shared by every register and deregister call. Its puts persist only when
	 * RegisterThread's finally block commits.
	 */
	public SharedPreferences.Editor editor = null;
	/**
	 * The most recent progress dialog, shared by both panels. Each button press replaces it, and
	 * RegisterThread receives it to dismiss.
	 */
	public ProgressDialog progDlg = null;	
	/**
	 * Defaults to 1. A value of 2 or more enables the second product panel in onCreate and
	 * updateUI.
	 */
	public int numProduct = 1;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);  
			
		setContentView(R.layout.register);

		tvTitle1=(TextView)findViewById(R.id.textViewTitle1);
		tvState1=(TextView)findViewById(R.id.textViewState1);
		tvPrompt1=(TextView)findViewById(R.id.textViewPrompt1);
		etKeyCode1=(EditText)findViewById(R.id.editTextKeyCode1);		
		btnScanner1=(Button)findViewById(R.id.buttonScanner1);
		btnOK1=(Button)findViewById(R.id.buttonOK1);
		tvTitle2=(TextView)findViewById(R.id.textViewTitle2);
		tvState2=(TextView)findViewById(R.id.textViewState2);
		tvPrompt2=(TextView)findViewById(R.id.textViewPrompt2);
		etKeyCode2=(EditText)findViewById(R.id.editTextKeyCode2);		
		btnScanner2=(Button)findViewById(R.id.buttonScanner2);
		btnOK2=(Button)findViewById(R.id.buttonOK2);	
		
		// Preferences and editor must exist before updateUI runs, because it reads the stored
		// license types and serials.
		mySharePreference = PreferenceManager.getDefaultSharedPreferences(this);
		editor = mySharePreference.edit();		

		Intent fromIntent = getIntent();
		Bundle data = fromIntent.getExtras();
		// With no extras, every field keeps its initializer and the second panel's views are not
		// hidden here. updateUI still skips them because numProduct stays 1.
		if (data != null)
		{
			numProduct = data.getInt("productamount",1);	
			m_ProductType = data.getString("producttype1");
			if (m_ProductType == null)
				m_ProductType = "";
			// The default here equals the field initializer, so a missing extra leaves the
			// expected value unchanged.
			m_Licensed = data.getInt("licensed", 0x2022);	
			String szTitle1 = data.getString("title1");
			if (szTitle1 != null)
				tvTitle1.setText(szTitle1);
			else
				tvTitle1.setText("ProductName1");
			String szKeyCode1 = data.getString("keycode1");
			if (szKeyCode1 != null)
				etKeyCode1.setText(szKeyCode1);
			else
				etKeyCode1.setText("");	
			// For example, productamount 2 fills the second panel from the *2 extras. With 1, its
			// six views are set to GONE so they take no layout space.
			if (numProduct >= 2)// numProduct no.2
			{
				m_ProductType2 = data.getString("producttype2");
				if (m_ProductType2 == null)
					m_ProductType2 = "";				
				m_Licensed2 = data.getInt("licensed2", 0x08DE);	
				String szTitle2 = data.getString("title2");
				if (szTitle2 != null)
					tvTitle2.setText(szTitle2);
				else
					tvTitle2.setText("ProductName2");
				String szKeyCode2 = data.getString("keycode2");
				if (szKeyCode2 != null)
					etKeyCode2.setText(szKeyCode2);
				else
					etKeyCode2.setText("");	
			}
			else
			{
				tvTitle2.setVisibility(View.GONE);
				tvState2.setVisibility(View.GONE);
				tvPrompt2.setVisibility(View.GONE);
				etKeyCode2.setVisibility(View.GONE);
				btnScanner2.setVisibility(View.GONE);
				btnOK2.setVisibility(View.GONE);				
			}
		}
		// With no device id, a warning is shown and its OK button finishes the activity. show()
		// does not block, so updateUI below still runs first.
		if(getDeviceId_2() == null)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.STR_IDX_WARNING));  
			alert.setMessage(getString(R.string.STR_IDX_DEVICE_ID_NOT_FOUND_WARN));
			alert.setPositiveButton(getString(R.string.STR_IDX_OK),new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					finish();
				} 
			});
			alert.show();
		}			
		updateUI();
	}
		
	 /**
	  * Uses the scan only when the zxing parse returns a result that has contents. The request
	  * code then picks the field, matching the codes passed to initiateScan in updateUI. Empty
	  * contents show a "failed" toast.
	  */
	 public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);  
		if (result != null) {  
			String contents = result.getContents();  
			if (contents != null) {  
				if(requestCode == 49374){
					etKeyCode1.setText(result.getContents());
				} else if(requestCode == 49375) {
					etKeyCode2.setText(result.getContents());
				}				
			} else {  
				Toast.makeText(this, "failed", Toast.LENGTH_LONG).show();
			}  
		}
	 }	
	
	/**
	 * Reads the encoded int under "LicenseType" and decodes it. When the key is absent, the
	 * default is NOT_LICENSED passed through encLicenseType, the same encoding RegisterThread uses
	 * when writing, so both cases go through one decode step.
	 */
	public int getLicensedType(Context tmpContext)
	{	
		m_LicensedType = mySharePreference.getInt("LicenseType", LicenseTypeTool.encLicenseType(tmpContext, NOT_LICENSED));
		m_LicensedType = LicenseTypeTool.decLicenseType(tmpContext, m_LicensedType);

		return m_LicensedType;	
	}
	
	/**
	 * Same as getLicensedType, but for product 2's "LicenseType2" key.
	 */
	public int getLicensedType2(Context tmpContext)
	{	
		m_LicensedType2 = mySharePreference.getInt("LicenseType2", LicenseTypeTool.encLicenseType(tmpContext, NOT_LICENSED));
		m_LicensedType2 = LicenseTypeTool.decLicenseType(tmpContext, m_LicensedType2);

		return m_LicensedType2;	
	}	
	
	/**
	 * Builds an id from a MAC address. It prefers the connected Wi-Fi interface's address and
	 * falls back to the wlan0, then eth0, sysfs address file. It returns null when neither source
	 * gives a value.
	 */
	public String getDeviceId_2()
	{
		String szDeviceId = null;
		boolean bGetIdOK = false;
		
		WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    try
	    {
	    	WifiInfo wifiInfo = wifiMan.getConnectionInfo();
	    	// INVALID_NETWORK_ID means Wi-Fi is not associated with a network, so the code goes
	    	// straight to the file fallback.
	    	if(wifiInfo.getNetworkId() != WifiConfiguration.INVALID_NETWORK_ID)
	    	{	        
	    		szDeviceId = wifiInfo.getMacAddress();
	    		if(szDeviceId.length() > 0)
	    			bGetIdOK = true;
	    		else
	    			Log.w(TAG, TAG+":: Device id length = 0. Try to use the other way.");	    		
	    	}
	    	else
	    		Log.w(TAG, TAG+":: Can not get network id. Try to use the other way.");
	    	
	    	if(!bGetIdOK)
	    	{
	    		String szFile1 = "/sys/class/net/wlan0/address";
	    		String szFile2 = "/sys/class/net/eth0/address";
	    		File macFile = null;
	    		String macPath[] = {szFile1, szFile2};
	    		boolean bExist = false;
	    		
	    		// Paths are tried in array order; break leaves macFile on the first path that
	    		// exists.
	    		for(int i=0; i<macPath.length; i++)
	    		{
	    			macFile = new File(macPath[i]);
	    			if(macFile.exists())
	    			{
	    				bExist = true;
	    				break;
	    			}
	    		}
	    		if(bExist)
	    		{
	    			FileReader freader;
	    			freader = new FileReader(macFile);	    		
	    			// 17 characters is the length of a colon-separated MAC text: 6 hex pairs plus
	    			// 5 colons, as in aa:bb:cc:dd:ee:ff.
	    			char[] Deviceid = new char[17];
	    			freader.read(Deviceid, 0, 17);
	    			szDeviceId = new String(Deviceid);
	    			freader.close();
	    			bGetIdOK = true;	    			
	    		}	    		
	    	}
	    	// A null result is what onCreate, the register buttons and RegisterThread test to
	    	// refuse to go on.
	    	if(!bGetIdOK)
	    	{
	    		Log.e(TAG, TAG+":: Can not get device Id. Failed to register/deregister.");
	    		szDeviceId = null;
	    	}	
	    }
	    catch(Exception e)
	    {
	    	// Any exception is logged and whatever szDeviceId held is returned. For example, if
	    	// getMacAddress returns null, length() throws and the result is null.
	    	Log.e(TAG, TAG+":: "+e);
	    }
	    
	    return szDeviceId;
	}	

	/**
	 * The button handlers call this through runOnUiThread, so it runs on the main thread and can
	 * show dialogs directly. name selects "Register" or "Deregister". keysn and keylicensetype are
	 * the preference keys to write, and licensedpwd is the value encoded and stored on a
	 * successful registration.
	 */
	protected void RegisterThread(final ThreadGroup group, final String sn, final String name, final String usertype, final String keysn, final String keylicensetype, final int licensedpwd, final ProgressDialog progdlg) 
	{     
		// Each loop pass overwrites ACCOUNT, so the last listed account's name is sent. It stays
		// empty when there are no accounts.
		Account[] account1 = AccountManager.get(this).getAccounts();
        String ACCOUNT = "";
		for (Account account : account1) 
        {
			ACCOUNT = account.name;
        }
		KeyClient kc=null;
		try { 
			boolean bKeyServerOK = true;
			String szDeviceId = getDeviceId_2();
			// A KeyClient is built only when a device id exists. Without one, the user gets an
			// error box and no server call is made.
			if(szDeviceId != null)
				kc = new KeyClient(System.getProperty("keyserver.host", AWIND_KEY_SERVER_IP),Integer.getInteger("keyserver.port", AWIND_KEY_SERVER_PORT),sn,ACCOUNT,szDeviceId,KEY_CLIENT_OS_TYPE,KEY_CLIENT_RC4_KEY,usertype);
			else
				bKeyServerOK = false;
			
			if(!bKeyServerOK)	
			{
				MessageBox(this, getString(R.string.STR_IDX_ERROR),getString(R.string.STR_IDX_DEVICE_ID_NOT_FOUND),0, true, false);
			}
			else
			{
				// A return of 1 from startConn dismisses the progress dialog and shows the
				// client's message.
				if (kc.startConn() == 1)	// Unable to have network connection.
				{
					if (progdlg != null && progdlg.isShowing()) 
					{
						progdlg.dismiss();
					}					
		        	new AlertDialog.Builder(this).setMessage(kc.getMessage()).setPositiveButton(getString(R.string.STR_IDX_OK), null).show();
				}					
				// A return of 1 from Register is a failure and shows the client's message.
				// Otherwise the serial and encoded license value are stored under the caller's
				// keys.
				if (name == "Register")
				{	
					if (kc.Register() == 1) {	
						if (progdlg != null && progdlg.isShowing()) 
						{
							progdlg.dismiss();
						}					
			        	new AlertDialog.Builder(this).setMessage(kc.getMessage()).setPositiveButton(getString(R.string.STR_IDX_OK), null).show();
			            
			        } else {
						if (progdlg != null && progdlg.isShowing()) 
						{
							progdlg.dismiss();
						}					
			            // These puts are only staged; the finally block's commit writes them.
			            editor.putString(keysn, sn);
			            editor.putInt(keylicensetype, LicenseTypeTool.encLicenseType(this, licensedpwd));
			            // Keeps the shared Global field equal to the raw value just stored in
			            // encoded form.
			            Global.m_LicensedType = licensedpwd;
			        	new AlertDialog.Builder(this).setMessage(getString(R.string.STR_IDX_REGISTERED)).setPositiveButton(getString(R.string.STR_IDX_OK), null).show();
			     }
				} 
				else if (name == "Deregister") 
				{
					if (kc.unRegister() == 1) {
						if (progdlg != null && progdlg.isShowing()) 
						{
							progdlg.dismiss();
						}					
			    		new AlertDialog.Builder(this).setMessage(kc.getMessage()).setPositiveButton(getString(R.string.STR_IDX_OK), null).show();
			        } else {
			            	// success
						if (progdlg != null && progdlg.isShowing()) 
						{
							progdlg.dismiss();
						}					
			            // Clearing the serial and storing encoded NOT_LICENSED makes updateUI's
			            // comparison fail, so the unlicensed panel returns.
			            editor.putString(keysn, "");
			            editor.putInt(keylicensetype, LicenseTypeTool.encLicenseType(this, NOT_LICENSED));
			            Global.m_LicensedType = NOT_LICENSED;
			            
			        	new AlertDialog.Builder(this).setMessage(getString(R.string.STR_IDX_DEREGISTER_SUCCESS)).setPositiveButton(getString(R.string.STR_IDX_OK), null).show();
			        }
				}
			}
		
		} catch (Exception e) { 
			// On any exception the dialog is closed and the error is shown, prefixed with the
			// localized register or deregister word chosen from name.
			if (progdlg != null && progdlg.isShowing()) 
			{
				progdlg.dismiss();
			}					
        	String szProc;
        	if (name == "Register")
        		szProc = getString(R.string.STR_IDX_REGISTER);
        	else
        		szProc = getString(R.string.STR_IDX_DEREGISTER);
			new AlertDialog.Builder(this)
			.setMessage(szProc+ " "+getString(R.string.STR_IDX_ERROR)+" " + e)
			.setPositiveButton(getString(R.string.STR_IDX_OK), null)
			.show();    	
            

			Log.e(TAG, "Key "+name+" Error "+ e);
		}finally
		{
			// Runs on every path. It commits any staged edits (none after a failure), closes the
			// client if one was built, dismisses the dialog, and refreshes the panels from the
			// now-stored state.
			editor.commit();
			if(kc != null)
				kc.close();	
			if (progdlg != null && progdlg.isShowing()) 
			{
				progdlg.dismiss();
			}					
    		updateUI();
		}
	};
	
	/**
	 * Rebuilds both panels from stored license state. onCreate calls it, and RegisterThread calls
	 * it after every attempt. It sets new listeners each time, so the buttons always match the
	 * current state.
	 */
	public void updateUI()
	{
		// For example, if the decoded "LicenseType" equals m_Licensed, the key field shows the
		// saved "SN" serial and is disabled so it cannot be edited while licensed.
		if(getLicensedType(this) == m_Licensed)
		{
			tvState1.setText(" ("+getString(R.string.STR_IDX_LICENSED_VERSION)+")");
			tvState1.setTextColor(Color.GREEN);
			tvPrompt1.setText(getString(R.string.STR_IDX_KEY));
			etKeyCode1.setText(mySharePreference.getString("SN", "").toString());
			etKeyCode1.setTextSize(15);
			etKeyCode1.setEnabled(false);
			btnScanner1.setText(getString(R.string.STR_IDX_IMPORTANT));
			btnOK1.setText(getString(R.string.STR_IDX_DEREGISTER));
				
			btnScanner1.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// In the licensed state the scanner button only shows the deregistration
					// notice.
					MessageBox(RegisterActivity.this, getString(R.string.STR_IDX_IMPORTANT),getString(R.string.STR_IDX_DEREGISTER_NOTICE),0, true, false);
				}
			});
			
			btnOK1.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try {
						// The dialog is shown before the call is posted; RegisterThread dismisses
						// it on every path.
						progDlg = ProgressDialog.show(RegisterActivity.this, getString(R.string.STR_IDX_DEREGISTER), getString(R.string.STR_IDX_DEREGISTERING));
						runOnUiThread(new Runnable() { 
							@Override
							public void run() { 
								// Deregistration sends the serial saved under "SN", not the text
								// in the key field.
								RegisterThread(null,mySharePreference.getString("SN", "").toString(),"Deregister",m_ProductType,"SN","LicenseType",m_Licensed, progDlg);
							}
						});
					} catch (Exception e) {
						if(progDlg != null)
							if (progDlg.isShowing()) 
							{
								progDlg.dismiss();
							}
						
						Log.e(TAG, "Deregister thread error "+ e);
					}
					
				}
			});			
		}
		else
		{
			tvState1.setText(" ("+getString(R.string.STR_IDX_NONLICENSED_VERSION)+")");
			tvState1.setTextColor(Color.RED);
			tvPrompt1.setText(getString(R.string.STR_IDX_ENTER_REG_KEY) + ":");			
			
			etKeyCode1.setTextSize(15);
			etKeyCode1.setEnabled(true);
			btnScanner1.setText(getString(R.string.STR_IDX_QR_SCAN));
			btnOK1.setText(getString(R.string.STR_IDX_REGISTER));
			
			btnScanner1.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					IntentIntegrator integrator = new IntentIntegrator(RegisterActivity.this);
					integrator.initiateScan(49374);
				}
			});				
			
			btnOK1.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The device id is checked before building any KeyClient, so no key check or
					// server call happens without it.
					if(getDeviceId_2() == null)
					{
						MessageBox(RegisterActivity.this, getString(R.string.STR_IDX_ERROR),getString(R.string.STR_IDX_DEVICE_ID_NOT_FOUND),0, true, false);
					}
					else
					{
						try {
							// Local check of the typed key, using the OS type, RC4 key and product
							// type. Only a true result opens the server connection; otherwise the
							// client's message is shown as a toast.
							KeyClient tempKc= new KeyClient(etKeyCode1.getText().toString(), KEY_CLIENT_OS_TYPE, KEY_CLIENT_RC4_KEY,m_ProductType);
							if(tempKc.verifyKey() == true)
							{	
								progDlg = ProgressDialog.show(RegisterActivity.this, getString(R.string.STR_IDX_REGISTER), getString(R.string.STR_IDX_REGISTERING));
								runOnUiThread(new Runnable() { 
									@Override
									public void run() { 
										RegisterThread(null,etKeyCode1.getText().toString().toString(),"Register",m_ProductType,"SN","LicenseType",m_Licensed, progDlg);
									}
								});
							
							}
							else
							{
								Toast.makeText(getApplicationContext(),tempKc.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
						catch (Exception e) {
							if(progDlg != null)
								if (progDlg.isShowing()) 
								{
									progDlg.dismiss();
								}
							
							Log.e(TAG, "Register thread error "+ e);
						}
					}
				}
			});					
		}
		// The second panel mirrors the first, using the SN2 and LicenseType2 keys, m_ProductType2,
		// m_Licensed2 and scan request code 49375.
		if(numProduct >= 2){//produt no.2
			if(getLicensedType2(this) == m_Licensed2)
			{
				tvState2.setText(" ("+getString(R.string.STR_IDX_LICENSED_VERSION)+")");
				tvState2.setTextColor(Color.GREEN);
				tvPrompt2.setText(getString(R.string.STR_IDX_KEY));
				etKeyCode2.setText(mySharePreference.getString("SN2", "").toString());
				etKeyCode2.setTextSize(15);
				etKeyCode2.setEnabled(false);
				btnScanner2.setText(getString(R.string.STR_IDX_IMPORTANT));
				btnOK2.setText(getString(R.string.STR_IDX_DEREGISTER));
					
				btnScanner2.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MessageBox(RegisterActivity.this, getString(R.string.STR_IDX_IMPORTANT),getString(R.string.STR_IDX_DEREGISTER_NOTICE),0, true, false);
					}
				});
				
				// Deregisters product 2 using the serial saved under "SN2".
				btnOK2.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try {
							progDlg = ProgressDialog.show(RegisterActivity.this, getString(R.string.STR_IDX_DEREGISTER), getString(R.string.STR_IDX_DEREGISTERING));
							runOnUiThread(new Runnable() { 
								@Override
								public void run() { 
									RegisterThread(null,mySharePreference.getString("SN2", "").toString(),"Deregister",m_ProductType2,"SN2","LicenseType2",m_Licensed2, progDlg);
								}
							});
						} catch (Exception e) {
							if(progDlg != null)
								if (progDlg.isShowing()) 
								{
									progDlg.dismiss();
								}
							
							Log.e(TAG, "Deregister thread error "+ e);
						}						
					}
				});				
	
			}
			else
			{
				tvState2.setText(" ("+getString(R.string.STR_IDX_NONLICENSED_VERSION)+")");
				tvState2.setTextColor(Color.RED);
				tvPrompt2.setText(getString(R.string.STR_IDX_ENTER_REG_KEY) + ":");			
				
				etKeyCode2.setTextSize(15);
				etKeyCode2.setEnabled(true);
				btnScanner2.setText(getString(R.string.STR_IDX_QR_SCAN));
				btnOK2.setText(getString(R.string.STR_IDX_REGISTER));
				
				btnScanner2.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						IntentIntegrator integrator = new IntentIntegrator(RegisterActivity.this);
						integrator.initiateScan(49375);
					}
				});				
				
				btnOK2.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(getDeviceId_2() == null)
						{
							MessageBox(RegisterActivity.this, getString(R.string.STR_IDX_ERROR),getString(R.string.STR_IDX_DEVICE_ID_NOT_FOUND),0, true, false);
						}
						else
						{
							try {
								// Same local key check as product 1, using the second key field
								// and product type.
								KeyClient tempKc= new KeyClient(etKeyCode2.getText().toString(), KEY_CLIENT_OS_TYPE, KEY_CLIENT_RC4_KEY,m_ProductType2);
								if(tempKc.verifyKey() == true)
								{	
									progDlg = ProgressDialog.show(RegisterActivity.this, getString(R.string.STR_IDX_REGISTER), getString(R.string.STR_IDX_REGISTERING));
									runOnUiThread(new Runnable() { 
										@Override
										public void run() { 
											RegisterThread(null,etKeyCode2.getText().toString().toString(),"Register",m_ProductType2,"SN2","LicenseType2",m_Licensed2, progDlg);
										}
									});
								
								}
								else
								{
									Toast.makeText(getApplicationContext(),tempKc.getMessage(), Toast.LENGTH_LONG).show();
								}
							}
							catch (Exception e) {
								if(progDlg != null)
									if (progDlg.isShowing()) 
									{
										progDlg.dismiss();
									}
								
								Log.e(TAG, "Register thread error "+ e);
							}
						}
					}
				});					
			}
		}
	}
	
	/**
	 * Shows a simple dialog posted to the UI thread, so it can be called from any thread. context
	 * must be an Activity because of the cast, and a null context does nothing. iconId 0 means no
	 * icon. The OK and Cancel buttons only close the dialog.
	 */
	public static void MessageBox(final Context context, final String szTitle, final String szMessage, final int iconId, final boolean bOK, final boolean bCancel)
	{
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setTitle(szTitle);  
					alert.setMessage(szMessage);
					if (iconId != 0) alert.setIcon(iconId);
					if (bOK) alert.setPositiveButton(context.getString(R.string.STR_IDX_OK),new DialogInterface.OnClickListener() 
					{ 
						public void onClick(DialogInterface dialog, int whichButton) 
						{
						} 
					});
					if (bCancel) alert.setNegativeButton(context.getString(R.string.STR_IDX_CANCEL), new DialogInterface.OnClickListener() 
					{ 
						public void onClick(DialogInterface dialog, int whichButton) 
						{
						} 
					});
					
					alert.show();
				}
			});
		}
	}	
}
