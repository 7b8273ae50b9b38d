package bsg.lhm.tkr.kyv.util;

import android.widget.EditText;

import bsg.lhm.tkr.kyv.adapter.Constant;

public class UIUtil {
	
	/**
	 * Any other value leaves g_preWord unchanged and sets a null hint, which clears it. The view
	 * is looked up in Constant.mainTabAct, so that activity must be set.
	 */
	public static void setHintForEdittext(String strSelectedValue,int nId)
	{
		String strHintValue = null;
	  	if(strSelectedValue.equals("가수검색"))
    	{// 가수검색
    		strHintValue = "가수명 입력";
    		Constant.g_preWord = "artist";
    	}
    	else if(strSelectedValue.equals("곡검색"))
    	{// 곡검색
    		strHintValue = "곡명 입력";
    		Constant.g_preWord="music";
    	}
        EditText editText = (EditText)Constant.mainTabAct.findViewById(nId);
        editText.setHint(strHintValue);
	}
}
