/*
 * Lets the user browse folders for an MP3 location, starting at Constant.STR_RELEASE_DIR. getDir
 * lists a ".." entry, the allowed subfolders prefixed with "/", and readable, non-hidden .mp3
 * files. onListItemClick moves up or into a folder by calling getDir again. The update button
 * turns the shown location label back into a path, stores it in Constant.STR_RELEASE_DIR and
 * finishes with result 500.
 */
package bsg.lhm.tkr.kyv.act;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.util.PhoneUtil;
import bsg.lhm.tkr.kyv.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

public class MainTab03PopupAct extends ListActivity {
	final String STR_PARENT_PATH="..";
	/**
	 * Set by getDir; onListItemClick trims it for ".." or appends a row's text to it.
	 */
	String strCurrentPath=null;
	Activity g_act=null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//setContentView()보다 먼저 선언해야 한다.
        
        setContentView(R.layout.activity_main_tab03_folder_list_row);
        
        g_act=this;
        
        setLocalVar();
        onButtonEvent();
    }
    
    private void setLocalVar(){
    	getDir(Constant.STR_RELEASE_DIR);
    }
    
    private void onButtonEvent(){
        Button btnClose=(Button)findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new Button.OnClickListener() {
			@Override
            public void onClick(View v){
                MainTab03PopupAct.this.g_act.finish();
            }
        });
        
        Button btnUpdate=(Button)findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new Button.OnClickListener() {
			@Override
            public void onClick(View v){
		    	TextView tvLocation=(TextView)g_act.findViewById(R.id.tvLocation);
		    	// Rebuilds a path from the label by undoing getDir's formatting: the root word
		    	// becomes PhoneUtil.GetRootDir()'s path and the "현재 폴더 : " prefix is removed.
		    	Constant.STR_RELEASE_DIR=tvLocation.getText().toString()
		    			.replace("최상위", PhoneUtil.GetRootDir().getPath())
		    			.replace("현재 폴더 : ", "");

		    	g_act.setResult(500);//결과값을 넘겨주지 않으면, back버튼을 누른 것과 같다.
		    	g_act.finish();
            }
        });
    }
    
    private void getDir(String strFolderDir){
    	this.strCurrentPath=strFolderDir;
    	
    	final String strLocation=String.format("현재 폴더 : %s",StringUtil.getConvertToHangule(strFolderDir));
    	TextView tvLocation=(TextView)findViewById(R.id.tvLocation);
    	tvLocation.setText(strLocation);
		
		ArrayList<String> lstItem=new ArrayList<String>();
		// The parent entry is always the first row, even at the top of the tree.
		lstItem.add(STR_PARENT_PATH);
		
		File localFile=new File(strFolderDir);
		File[] arrayOfFile=localFile.listFiles();
		// A folder that can't be listed shows only the parent entry.
		if(arrayOfFile==null)
			arrayOfFile=new File[0];
		for(int i=0;i<arrayOfFile.length;i++){
			localFile=arrayOfFile[i];
			if(localFile.isDirectory()){
				String strDirName=localFile.getName();
				boolean checkFolderCond=false;
				if(!strDirName.contains(".") && canAddedFolder(localFile.getPath()))//폴더명에 "."이 없고, 외부 저장소 최상위에서는 Constant.STR_DIR_NAME 폴더만 허용
					checkFolderCond=true;
					
				if(checkFolderCond)
					lstItem.add(String.format("/%s",strDirName));
			}
			else{
				if(localFile.getPath().endsWith(".mp3") && !localFile.isHidden() && localFile.canRead())//숨김 파일과 읽을 수 없는 파일은 제외
					lstItem.add(localFile.getName());
			}
		}
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,lstItem);
		setListAdapter(adapter);
    }
    
    /**
     * Filters only the top level of external storage: with parent "/storage/emulated/0", only a
     * folder named Constant.STR_DIR_NAME passes, and a folder one level deeper always passes.
     */
    private boolean canAddedFolder(String strPath){
    	boolean isBooleanReturn=false;
    	
    	int nLastIdx=strPath.lastIndexOf("/");
    	String strFolderName=strPath.substring(nLastIdx+1);

    	if(strPath.substring(0,nLastIdx).equals(Environment.getExternalStorageDirectory().getPath()))
    	{
        	if(strFolderName.equals(Constant.STR_DIR_NAME))
        		isBooleanReturn=true;
    	}
    	else
    		isBooleanReturn=true;
    	
    	return isBooleanReturn;
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	if(l.getItemAtPosition(position).toString().equals(STR_PARENT_PATH))
    	{
			// Cuts at the last "/": "/a/b/c" becomes "/a/b", and "/a" becomes "/", which stays.
			int nLastIdx=strCurrentPath.lastIndexOf("/");
			strCurrentPath=strCurrentPath.substring(0, Math.max(nLastIdx, 1));

			getDir(strCurrentPath);
    	}else{
    		String strFilePath=l.getItemAtPosition(position).toString();
    		String strFileFullPath=strCurrentPath+strFilePath;
            File selectedFile=new File(strFileFullPath);
			// Only directories change the listing; any other row is ignored.
			if(selectedFile.isDirectory()){
				getDir(selectedFile.getPath());
			}
    	}
    }
}
