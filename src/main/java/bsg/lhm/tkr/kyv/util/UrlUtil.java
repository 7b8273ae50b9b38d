/*
 * Resolves a file name against the app's cache directory and returns the descriptor of a stream
 * opened on it. A missing file surfaces as FileNotFoundException, which is an IOException the
 * method declares.
 */
package bsg.lhm.tkr.kyv.util;

import android.content.Context;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class UrlUtil {
	static String TAG = "UrlUtil";
	public static FileDescriptor getCacheFileDescriptor(Context ctx,String strCacheDataWithExt) throws IOException
	{
		File cacheFile =null;
		FileInputStream fis = null;

		cacheFile = new File(ctx.getCacheDir(), strCacheDataWithExt);
		fis = new FileInputStream(cacheFile);
		return fis.getFD();
	}
}
