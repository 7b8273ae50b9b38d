/*
 * Static helpers for text, search URLs, preferences, page fetches and audio files. getModifyPageNo
 * writes an offset of (page-1)*35 into a URL. The two getStrUnicodeAndPage methods read that
 * offset back into a "text,page" string, which getUnicodeForStr and getPageForStr split.
 * getProperty and setPropertyValue share one private preference file; no other state is kept.
 */
package bsg.lhm.tkr.kyv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import bsg.lhm.tkr.kyv.adapter.Constant;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;
import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtil {
	
	static String TAG = "StringUtil";
	
	// 문장 분리
	public static ArrayList<String> getSeparateStrByLine(String strFullRes , String strFindStr)
	{
		// Splits at each strFindStr and removes it from every piece. The search starts at
		// nStartPos + 1 so the delimiter that begins the current piece is not found again.
		// Examples with "\n": "a\nb\nc" gives [a, b, c], "a\n\nb" gives [a, "", b], and an empty
		// string gives [""].
		int nFind = -1;
		int nStartPos = 0;
		ArrayList<String> arrSentenceList = new ArrayList<String>();
		while(true)
		{
			String strSentence = "";
			
			nFind++;
			int index = strFullRes.indexOf(strFindStr, nStartPos + 1);
			
			if( index == -1 )
			{
				strSentence = strFullRes.substring(nStartPos).replace(strFindStr, "");
				arrSentenceList.add(strSentence);
				break;
			}
			else
			{
				strSentence = strFullRes.substring(nStartPos , index).replace(strFindStr, "");
				arrSentenceList.add(strSentence);
				nStartPos = index;
			}
		}
		
		return arrSentenceList;
	}
    public static JSONArray SortJsonArray(JSONArray array, final String strKey)
    {
        JSONArray sortedJsonArray = null;
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        try
        {
	        // An element that is not a JSONObject throws here. The outer catch then skips sorting
	        // and returns only the objects read so far.
	        for (int i = 0; i < array.length(); i++) {
	            jsons.add(array.getJSONObject(i));
	        }
	        Collections.sort(jsons, new Comparator<JSONObject>() {
	            @Override
	            public int compare(JSONObject lhs, JSONObject rhs) {
	                // Keys compare as strings, so "10" sorts before "9". If lhs lacks the key, rid
	                // is never read and the pair compares equal; if only rhs lacks it, rhs counts
	                // as an empty string.
	                String lid = "";
	                String rid = "";
	                try{
		                // Here you could parse string id to integer and then compare.
		                lid  = lhs.getString(strKey);
		                rid  = rhs.getString(strKey);
	                }catch(Exception e)
	                {
	                	Log.e("compare(JSONObject lhs, JSONObject rhs)",e.getMessage());
	                }
	                return lid.compareTo(rid);
	            }
	        });
        }catch(Exception e){Log.e("sortJsonArray(JSONArray array,final String strKey)",e.getMessage());}
        sortedJsonArray = new JSONArray(jsons);
        
        return sortedJsonArray;
    }
    
	public static String getRemoveTrim(String strParam)
	{
		// Removes every CR, LF and space anywhere in the string, not only at the ends: " a b\n"
		// gives "ab". Tabs stay.
		String strValue = strParam.replace("\r", "").replace("\n", "").replace(" ",  "");
		return strValue;
	}
	
	public static boolean isGiho(String strParam)
	{
		boolean bRetvalue = false;
		if(    strParam.equals(">") 
			|| strParam.equals(">>") 
			|| strParam.equals("<") 
			|| strParam.equals("<<")
			)
			bRetvalue = true;
		
		return bRetvalue;
	}

	public static boolean isStartGiho(String strParam)
	{
		boolean bRetvalue = false;
		if(strParam.equals("<<") || strParam.equals("<"))
			bRetvalue = true;
		
		return bRetvalue;
	}

	public static boolean isEndGiho(String strParam)
	{
		boolean bRetvalue = false;
		if(strParam.equals(">>") || strParam.equals(">"))
			bRetvalue= true;
		
		return bRetvalue;
	}

	public static boolean isGihoTab02(String strParam)
	{
		boolean bRetvalue = false;
		// Accepts the two words together with the doubled arrows, while isStartGihoTab02 and
		// isEndGihoTab02 pair the words with the single arrows.
		if(    strParam.equals("다음") 
			|| strParam.equals(">>") 
			|| strParam.equals("이전") 
			|| strParam.equals("<<")
			)
			bRetvalue= true;
		
		return bRetvalue;
	}

	public static boolean isStartGihoTab02(String strParam)
	{
		boolean bRetvalue = false;
		if(strParam.equals("<") || strParam.equals("이전"))
			bRetvalue = true;
		
		return bRetvalue;
	}

	public static boolean isEndGihoTab02(String strParam)
	{
		boolean bRetvalue = false;
		if(strParam.equals(">") || strParam.equals("다음"))
			bRetvalue= true;
		
		return bRetvalue;
	}

	// 보낼때 인코딩처리해야할 문자열은 아래와 같다.
	public static String strSpecialCharEncode(String strFullData)
	{
		strFullData = strFullData.replace("'", "%27");
		strFullData = strFullData.replace("\"", "%22");
		strFullData = strFullData.replace("\\", "%5C");
		return strFullData.replace("/", "%2F");
	}

	// 받을때 디코딩 처리해야할 문자열은 아래와 같다.
	public static String strSpecialCharDecode(String strFullData)
	{
		// Matches uppercase escapes only, so "%2f" is left as is.
		strFullData = strFullData.replace("%27", "'");
		strFullData = strFullData.replace("%22", "\"");
		strFullData = strFullData.replace("%5C", "\\");
		return strFullData.replace("%2F", "/");
	}

	// 인코딩한다.
	public static String getEncStr(String strValue) {
		String strReturn = strValue;
		try{
			// The one-argument URLEncoder.encode uses the platform default charset and turns
			// spaces into "+". On failure the input is returned unchanged.
			strReturn = URLEncoder.encode(strReturn);
		}catch(Exception e){
			Log.e("StringUtil:getEncStr()" , e.getMessage());
		}
		return strReturn;
	}
	
	// 디코딩한다.
	public static String getDecStr(String strEncValue) {
		String strReturn = strEncValue;
		try{
			// A malformed escape such as "%zz" throws IllegalArgumentException, which is caught,
			// so the input comes back undecoded.
			strReturn = URLDecoder.decode(strReturn);
		}catch(Exception e){
			Log.e("StringUtil:getEncStr()" , e.getMessage());
		}
		return strReturn;
	}
	
	/**
	 * Takes the value after the first match of strKey plus one character, up to the next "&", and
	 * replaces that value only. For example, "a?p=1&q=1" with p and 5 gives "a?p=5&q=1".
	 */
	public static String getReplaceQueryString(String strFullUrl,String strKey,String strReplaceValue)
	{
		// The key must occur. Matching is plain indexOf, so key "p" in "a?page=1&p=2" hits "page".
		// The value ends at the next "&" or at the end of the string.
		int nKeyRangeStart = strFullUrl.indexOf(strKey);
		String strTmp = strFullUrl.substring(nKeyRangeStart+1+strKey.length());
		int nKeyRangeEnd = strTmp.indexOf("&");
		String strTargetKeyword = strTmp;
		if(nKeyRangeEnd>-1)
			strTargetKeyword = strTmp.substring(0,nKeyRangeEnd);
		int nValueStart = nKeyRangeStart+1+strKey.length();
		return strFullUrl.substring(0, nValueStart) + strReplaceValue + strFullUrl.substring(nValueStart + strTargetKeyword.length());
	}
	
	public static String getModifyPageNo(String strUrl,String strPreWord,int nPageNo)
	{
		// Requires strPreWord to occur with at least one character after it. If nothing follows
		// that character, the offset (nPageNo-1)*35 is appended. Otherwise the text after the last
		// "/" is replaced, so "x/artist/35" with page 3 gives "x/artist/70".
		int idxPreword = strUrl.indexOf(strPreWord);
		String strUrlTemp = strUrl.substring(idxPreword + 1 + strPreWord.length());
		String strFinalUrl = "";
		if(strUrlTemp.length() == 0)
		 strFinalUrl = strUrl + String.format("%d",(nPageNo-1)*35);
		else
		 strFinalUrl = strUrl.substring(0,strUrl.lastIndexOf("/")+1) + String.format("%d",(nPageNo-1)*35);
		return strFinalUrl;
	}
	
	public static String getStrUnicodeAndPageForArtist(String strUrl)
	{
		String strFindStartWord = "searchMusic";
		String strFindEndWord   = "artist";
		
		// Returns "text,page", where text runs from one character after "searchMusic" to one
		// character before the last "artist". Example: "searchMusic/abc/artist/70" gives "abc,3"
		// (70/35+1). Integer.decode reads a leading 0 as octal, so "070" yields page 2.
		int idxStartWord = strUrl.indexOf(strFindStartWord);
		int idxEndWord =  strUrl.lastIndexOf(strFindEndWord);
		String strUnicode = "";
		int nPage = 1;
		
		if(idxEndWord == -1)
		{
			strUnicode = strUrl.substring(idxStartWord + 1 + strFindStartWord.length());
			nPage = 1;
		}
		else
		{
			strUnicode = strUrl.substring(idxStartWord + 1 + strFindStartWord.length(), idxEndWord - 1 );
			String strPageParam = strUrl.substring(idxEndWord + 1 + strFindEndWord.length());
			if(strPageParam.length() == 0)
				nPage = 1; 
			else
				nPage = Integer.decode(strPageParam)/35 + 1;
		}
		return String.format("%s,%d", strUnicode,nPage) ;
	}
	
	public static String getStrUnicodeAndPageForMusic(String strUrl)
	{
		String strFindStartWord = "searchMusic";
		String strFindEndWord   = "music";
		
		int idxStartWord = strUrl.indexOf(strFindStartWord);
		// Only a "music" at index 30 or later is found, and adding 30 back makes idxEndWord index
		// strUrl. A URL shorter than 30 characters throws. The rest works as in
		// getStrUnicodeAndPageForArtist.
		int idxEndWord =  strUrl.substring(30).lastIndexOf(strFindEndWord);
		if(idxEndWord != -1)
			idxEndWord += 30;
		String strUnicode = "";
		int nPage = 1;
		
		if(idxEndWord == -1)
		{
			strUnicode = strUrl.substring(idxStartWord + 1 + strFindStartWord.length());
			nPage = 1;
		}
		else
		{
			strUnicode = strUrl.substring(idxStartWord + 1 + strFindStartWord.length(), idxEndWord - 1 );
			String strPageParam = strUrl.substring(idxEndWord + 1 + strFindEndWord.length());
			if(strPageParam.length() == 0)
				nPage = 1; 
			else
				nPage = Integer.decode(strPageParam)/35 + 1;
		}
		return String.format("%s,%d", strUnicode,nPage) ;
	}
	
	public static String getUnicodeForStr(String tmpStr)
	{
		// Both helpers split at the first comma, so the text part must contain none. Without a
		// comma, getUnicodeForStr throws and getPageForStr returns the whole string.
		int idx = tmpStr.indexOf(",");
		return tmpStr.substring(0,idx);
	}
	
	public static String getPageForStr(String tmpStr)
	{
		int idx = tmpStr.indexOf(",");
		return tmpStr.substring(idx+1);
	}
	
	public static String getConvertToHangule(String strPath)
	{
		String strCompare = Environment.getExternalStorageDirectory().getPath();
		String strReturn;
		// Replaces every occurrence of the external storage path with a display label; other paths
		// pass through unchanged.
		if(strPath.contains(strCompare))
			strReturn = strPath.replace(strCompare, "최상위");
		else
			strReturn = strPath;
		return strReturn;
	}
	
	public static String getProperty(Context ctx,String strProperty,String strDefaultPath)
	{
		SharedPreferences pref = ctx.getSharedPreferences(Constant.STR_PREF_NAME, Context.MODE_PRIVATE);
		return pref.getString(strProperty, strDefaultPath);
	}
	
	public static void setPropertyValue(Context ctx,String strProperty,String strValue)
	{
		SharedPreferences pref = ctx.getSharedPreferences(Constant.STR_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(strProperty, strValue);
		// commit writes synchronously before returning, so getProperty sees the value at once; its
		// boolean result is ignored.
		editor.commit();
	}
	
	// 소스 긁어오기
	public static String getSourceForUrl(final String strUrl)
	{
		// Each call fills its own buffer, so calls on several threads don't mix their pages.
		final StringBuffer sbResponse = new StringBuffer();
		// The fetch runs on netWorker, but join blocks the caller until it ends, so the method
		// stays synchronous. join also makes the worker's appends visible to this thread.
		final Thread netWorker = new Thread(new Runnable() {
			@Override
			public void run() {
				BufferedReader reader = null;
				try {
					URL url = new URL(strUrl);
					// Open a stream from the URL
					reader = new BufferedReader(new InputStreamReader(url.openStream()));

					String inputLine = null;
					while ((inputLine = reader.readLine()) != null) {
						sbResponse.append(inputLine + "\n");
					}
				} catch (MalformedURLException ex) {
					// Error text goes into the same buffer, so callers receive it as if it were
					// page content.
					sbResponse.append(ex.getMessage());
				} catch (IOException ex) {
					sbResponse.append(ex.toString());
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		});
		netWorker.setDaemon(true);
		netWorker.start();
		
		// If the wait is interrupted, whatever was read so far is returned.
		try{
			netWorker.join();
		}catch(Exception e){Log.e(TAG,e.getMessage());}
		
		return sbResponse.toString();
	}
	
	public static String getFullFilePath( String remain_path , String strMediaType , String strAlbumYear  )
	{
		// Values are inserted as given, without URL encoding, so a value holding "&" or spaces
		// must be encoded first, for example with getEncStr.
		String strReturn = String.format("http://download.example/download_bycom.asp?media_type=%s&album_year=%s&remain_path=%s", strMediaType , strAlbumYear, remain_path );
		return strReturn;
	}
	
	public static String getMusicTrackLength(String strFilePath)
	{
		String strSeconds = StringUtil.getMusicTrackLengthBySeconds(strFilePath);
		// Integer.decode throws NumberFormatException on the empty string returned for an
		// unreadable file. Examples: 185 s gives "03:05" and 3700 s gives "61:40".
		int nSeconds = Integer.decode(strSeconds);
		return String.format("%02d:%02d",nSeconds/60,nSeconds%60);
	}
	
	public static String getMusicTrackLengthBySeconds(String strFilePath)
	{
		String strLength = "";
		File file;
		try {
			file = new File( strFilePath );
			// Opening the stream first turns a missing file into FileNotFoundException. The stream
			// is closed before jaudiotagger reads the File itself. Every failure leaves the result
			// empty.
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);

			AudioFile audioFile;
			try {
				bis.close();
				audioFile = AudioFileIO.read(file);

				int nSeconds = audioFile.getAudioHeader().getTrackLength();

				strLength = String.valueOf(nSeconds);
				
			} catch (CannotReadException e) {
			} catch (IOException e) {
			} catch (TagException e) {
			} catch (ReadOnlyFileException e) {
			} catch (InvalidAudioFrameException e) {
			}
		} catch (FileNotFoundException e1) {
		}
		
		return strLength;
	}
	public static String getYYYYMMDDHH()
	{
		Calendar now = Calendar.getInstance();
		int nYear = now.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based. The year prints in full because %02d only sets a minimum
		// width, so the result has ten digits in local time.
		int nMonth = now.get(Calendar.MONTH) + 1;
		int nDay = now.get(Calendar.DAY_OF_MONTH);
		int nHour = now.get(Calendar.HOUR_OF_DAY);
		String strReturn = String.format("%02d%02d%02d%02d", nYear,nMonth,nDay,nHour);
		return strReturn;
	}
}
