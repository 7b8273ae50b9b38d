/*
 * Static helpers that read telephony and connectivity state through the system services of the
 * passed Context. They also convert between milliseconds and a six-digit HHMMSS string, test
 * whether a file exists and hand an audio Uri to an external player. No state is kept; every call
 * queries the system again.
 */
package bsg.lhm.tkr.kyv.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;

public class PhoneUtil {
	
	public static String GetRegularComid(Context context){
		TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String mTelecom = "";

		// Exact, case-sensitive match against three operator display names; any other name,
		// including an empty one, gives "ETC".
		if(telephonymanager.getNetworkOperatorName().equals("SKTelecom")){
			mTelecom = "SKT";
		}else if(telephonymanager.getNetworkOperatorName().equals("olleh")){
			mTelecom = "KTF";
		}else if(telephonymanager.getNetworkOperatorName().equals("LG U+")){
			mTelecom = "LGT";
		}else{
			mTelecom = "ETC";
		}
		
		return mTelecom;
	}
	
	public static String GetPhoneNumber(Context context) {

		String mPhoneNumber = "";
        
        TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Stays empty when no line number is available. Every "+82" is replaced with "0", so
        // "+8210..." becomes "010...".
        if (telephonymanager.getLine1Number() != null) mPhoneNumber = telephonymanager.getLine1Number();
        if (mPhoneNumber != null && mPhoneNumber.contains("+82")) mPhoneNumber = mPhoneNumber.replace("+82", "0");
        
        return mPhoneNumber;
	}

	public static String GetDeviceId(Context context) {
        
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static String GetSimOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperatorName();
	}

	public static boolean Is_3G_Connect(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo check_3gInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        
		// A device without a mobile radio has no mobile network info.
		return check_3gInfo != null && check_3gInfo.isConnectedOrConnecting();
	}

	public static boolean Is_Wifi_Connect(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNet = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return wifiNet.isConnectedOrConnecting();
	}

	public static File GetRootDir() {
		return Environment.getExternalStorageDirectory();
	}

	public static String GetHHMMSSForMillisecond(long lMiliSeconds) {
		
		// Example: 3723000 ms is 3723 s, which gives SS 3, MM 2, HH 1 and the string "010203".
		// Hours wrap at 24, so 25 hours formats as "01....".
		int SS = (int) (lMiliSeconds/1000) % 60;
		int MM = (int) (lMiliSeconds/1000/60) % 60;
		int HH = (int) (lMiliSeconds/1000/3600) % 24;
		
		String HHMMSS = String.format("%02d%02d%02d",HH,MM,SS);
		                    
		return HHMMSS;
	}

	public static long GetMillisecondForHHMMSS(String HHMMSS) {
		
		// Expects at least six digits. Shorter input throws StringIndexOutOfBoundsException, and
		// non-digits throw NumberFormatException. The int product cannot overflow, because
		// two-digit fields top out at 362439 s.
		int nHH = Integer.valueOf(HHMMSS.substring(0, 2));
		int nMM = Integer.valueOf(HHMMSS.substring(2, 4));
		int nSS = Integer.valueOf(HHMMSS.substring(4, 6));

		int nTotalSeconds = (nHH*3600) + (nMM*60) + nSS;

		return nTotalSeconds*1000;
	}
	public static boolean isFileThere(String strLocalDirPath,String strFileNameWithExt)
	{
		boolean isReturn = false;
		// Plain concatenation, so the directory must end with a separator: "/a/music" and "x.mp3"
		// test "/a/musicx.mp3".
		File localFile = new File(strLocalDirPath + strFileNameWithExt );
		if(localFile.exists())
			isReturn = true;
		
		return isReturn;
	}
	
	public static void onPlayMp3ForExternalUrl(Context ctx, Uri uri)
	{
		// Any installed activity that handles ACTION_VIEW for audio/mp3 plays the Uri; with none,
		// startActivity throws ActivityNotFoundException.
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(uri, "audio/mp3");
		ctx.startActivity(it);
	}
}
