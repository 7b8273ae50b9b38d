/*
 * Shows the temporary storage tab: a list of saved songs held in the shared JSON object
 * Constant.tmpStoreJson, each row with a checkbox, a cancel button and a download button, plus a
 * select-all box, a batch download button and a download path field. The view is inflated once in
 * the constructor, and onCreateView wires the listeners and rebuilds the rows from the JSON.
 * Checked state lives only in the row checkboxes, so the counting and collecting helpers walk the
 * llBasket children each time they are called. Downloads go through DownUrlAsync with a serialized
 * song list and a size total, and on success the main activity switches to fragment 4. The
 * isNoResponse and isNoResponseAll flags keep checkbox changes made by code from re-entering the
 * listeners.
 */
package bsg.lhm.tkr.kyv.act;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.adapter.SongBean;
import bsg.lhm.tkr.kyv.async.DownUrlAsync;
import bsg.lhm.tkr.kyv.async.IfBooleanWithString;
import bsg.lhm.tkr.kyv.http.ErrReportBean;
import bsg.lhm.tkr.kyv.util.ConvertUtil;
import bsg.lhm.tkr.kyv.util.StringUtil;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

//
// 임시보관함 탭
//
@TargetApi(11)
public class ContentFrag3 extends BaseFrag 
{
	/**
	 * Used as the source tag in the error reports sent from the catch blocks.
	 */
	String TAG = "ContentFrag3";
	View rootView = null;
	Context ctx = null;
	EditText g_etDownloadPath = null;	// 다운로드 경로 저장하기 위함
	/**
	 * Public so code holding Constant.bodyFrame3 can post to it; handleMessage only reacts to what
	 * 101, whose obj must be the new path String.
	 */
	public Handler mHandler = null;

	@SuppressLint("NewApi")
	public ContentFrag3(Context ctx) 
	{
		// Registers this instance globally before anything else, so other code can reach its
		// handler and list.
		Constant.bodyFrame3 = this;			
		

		this.ctx = ctx;
		
		LayoutInflater inflater = 
				(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root view is built here, not in onCreateView, so every onCreateView call returns
		// this same view.
		rootView = inflater.inflate(R.layout.fragment_menu3, null, false);
		
		// add handler..
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(101 == msg.what)
				{
					// g_etDownloadPath is only assigned in onSetEventListener, so a 101 message
					// must arrive after onCreateView has run.
					g_etDownloadPath.setText((String) msg.obj);
				}
			}	// end of handleMessage()
		};	// end of mHandler
	}	// end of constructor

	// 시스템이 화면을 다시 만들 때 쓰는 생성자
	public ContentFrag3()
	{
		// Relies on Constant.mainTabAct already being set when the system rebuilds the fragment.
		this(Constant.mainTabAct);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Listeners are set before the rows are built; the row listeners themselves are attached
		// inside the row builder.
		onSetEventListener();
		onUpdateBasketList();
		return rootView;
	}	// end of onCreateView()
	
	public void onSetEventListener()
	{
		// 이벤트 셋팅하기

		// add download path...
		g_etDownloadPath = (EditText) rootView.findViewById(R.id.etDownloadPath);
		g_etDownloadPath.setText(Constant.STR_RELEASE_DIR);
		g_etDownloadPath.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 폴더 선택 결과는 MainTabAct 가 받아 mHandler 에 101 로 넘긴다.
				Constant.mainTabAct.startActivityForResult(new Intent(ctx, MainTab03PopupAct.class), 0);
			}
		});
		
		// #1 전체선택 체크박스 초기 셋팅
		final CheckBox chkSelectAll = (CheckBox) rootView.findViewById(R.id.chkAll);
		chkSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
			{
				// isNoResponseAll is true only while this listener unchecks the box itself, so
				// that nested call returns at once.
				if(!isNoResponseAll)
				{
					// The box works as a toggle whatever isChecked says: with 3 rows and 1
					// checked, isChk is true and all 3 get checked; with 3 of 3 checked, isChk is
					// false, the box is forced off and all rows are cleared.
					boolean isChk = getCheckedItem() != getTotalItemSize();
					
					if(getCheckedItem() == getTotalItemSize())
					{
						isNoResponseAll = true;
						
						chkSelectAll.setChecked(false);
						
						isNoResponseAll = false;
					}
					
					setAllCheck(isChk);
				}
			}
		});
		chkSelectAll.setChecked(false);
		
		// #2 임시보관함 리스트 화면 셋팅
		TextView body1 = (TextView) rootView.findViewById(R.id.body1);
		// The empty-list message and the batch button visibility are decided from the JSON size
		// only at this point.
		body1.setVisibility(Constant.tmpStoreJson.length() > 0 ? View.GONE : View.VISIBLE);
		
		// #3 선택다운로드 버튼 셋팅
		Button btnBatchDown = (Button) rootView.findViewById(R.id.btnBatchDown);
		btnBatchDown.setVisibility(Constant.tmpStoreJson.length() > 0 ? View.VISIBLE : View.GONE);
		btnBatchDown.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(0 < getCheckedItem())
				{
					// Both values are read from the rows as they are at click time.
					String strDownloadList = getCheckedDownloadList();
					String allTotalFileSize = getTotalFileSize();
					DownUrlAsync downAsync = 
							new DownUrlAsync(ctx, new IfBooleanWithString()
					{
						@Override
						public void onReturnTrue(String strResult)
						{
							Toast.makeText(ctx, "다운로드가 완료되었습니다", Toast.LENGTH_LONG).show();
							
							Constant.mainTabAct.replaceFragment( 4 );
						}
					});
					
					downAsync.execute(strDownloadList, allTotalFileSize);
				}
				else
				{
					Toast.makeText(ctx, "다운로드 받을 항목을 체크해주세요", Toast.LENGTH_LONG).show();
				}
			}	// end of onClick()
			
			// Adds up the size text of every checked row, so each such text must parse as a whole
			// number; checked rows of 1200 and 3400 give "4600".
			private String getTotalFileSize() 
			{
				long lTotalResult = 0;
				
				LinearLayout llBasket = (LinearLayout) rootView.findViewById(R.id.llBasket);
				for (int i = 0; i < llBasket.getChildCount(); i++) 
				{
					LinearLayout llGroup = (LinearLayout) llBasket.getChildAt(i);
					CheckBox chkItem = (CheckBox) llGroup.findViewById(R.id.chkEachItem);
					
					if(chkItem.isChecked())
					{
						TextView tvFileSize = (TextView) llGroup.findViewById(R.id.tvFileSize);
						lTotalResult += Long.parseLong(tvFileSize.getText().toString());
					}
				}	// end of for i...
				
				return String.valueOf(lTotalResult);
			}	// end of getTotalFileSize()
			
		});	// end of setOnClickListener()
	}	// end of onSetEventListener()
	
	// 임시보관함 목록 셋팅
	public void onUpdateBasketList()
	{
		try
		{
			LinearLayout llBasket = (LinearLayout) rootView.findViewById(R.id.llBasket);
			// Clears old rows first so that repeated calls, such as after a cancel, do not
			// duplicate entries.
			llBasket.removeAllViews();
			
			if(Constant.tmpStoreJson.length() > 0)
			{
				rootView.findViewById(R.id.body1).setVisibility(View.GONE);
				rootView.findViewById(R.id.body2).setVisibility(View.VISIBLE);
				
				Iterator keys = Constant.tmpStoreJson.keys();
				while(keys.hasNext())
				{
					// Each key's value is a JSON string of song properties; the row's URL is then
					// taken from the SUB3 property, not from the key.
					String strDownloadUrl = keys.next().toString();
					if(Constant.tmpStoreJson.has(strDownloadUrl))
					{
						String strSongBeanInfo = Constant.tmpStoreJson.get(strDownloadUrl).toString();
						JSONObject songBeanJson = new JSONObject(strSongBeanInfo);
						String strTitle = songBeanJson.get(Constant.LIST_ITEM_PROP_SUB1).toString();
						// Artist is always left blank for these rows.
						String strArtist = "";
						strDownloadUrl = songBeanJson.get(Constant.LIST_ITEM_PROP_SUB3).toString();
						String strFileSize = songBeanJson.get(Constant.LIST_ITEM_PROP_SUB4).toString();
						String strLocalPath = songBeanJson.get(Constant.LIST_ITEM_PROP_SUB5).toString();
						
						LinearLayout llContent = onCreateView(strTitle, strArtist, strDownloadUrl, strFileSize, strLocalPath);
						
						llBasket = (LinearLayout) rootView.findViewById(R.id.llBasket);
						llBasket.addView(llContent);
					}	// end of if has download url property..
				}	// end of while keys..
			}
			else
			{
				rootView.findViewById(R.id.body1).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.body2).setVisibility(View.GONE);
			}
		}
        catch (Exception e) 
        {
        	// Any exception, such as a missing property, ends the loop; rows already added stay
        	// and a stack trace report is sent.
        	String message = Constant.getStrStackTraceData(e);
    		ErrReportBean errBean = new ErrReportBean("", TAG, message, "N", ctx.getPackageName());
    		Constant.sendErrReport(ctx, errBean);
		}	// end of try.. catch..
	}	// end of onUpdateBasketList()

	
	/**
	 * Builds one row view; returns null if inflation throws, or the partly wired row if a later
	 * step throws.
	 */
	LinearLayout onCreateView(
			String strTitle, 
			String strArtist, 
			String strDownloadUrl,
			String strFileSize, 
			String strLocalPath
	)
    {
		LinearLayout retLayout = null;
		
        try
        {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			retLayout = (LinearLayout) inflater.inflate(R.layout.adapter_item_layout_for_fragment_menu3, null);
			
			TextView tvTitle = (TextView) retLayout.findViewById(R.id.tvTitle);
			TextView tvArtist = (TextView) retLayout.findViewById(R.id.tvArtist);
			final TextView tvDownloadUrl = (TextView) retLayout.findViewById(R.id.tvDownloadUrl);
			TextView tvFileSize = (TextView) retLayout.findViewById(R.id.tvFileSize);
			TextView tvLocalPath = (TextView) retLayout.findViewById(R.id.tvLocalPath);

			tvTitle.setText(strTitle);
			tvArtist.setText(strArtist);
			tvDownloadUrl.setText(strDownloadUrl);
			tvFileSize.setText(strFileSize);
			tvLocalPath.setText(strLocalPath);
			
			CheckBox chkEachItem = (CheckBox) retLayout.findViewById(R.id.chkEachItem);
			chkEachItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
				{
					// isNoResponse is true while setAllCheck runs, so the loop of setChecked calls
					// does not re-run this count for every row.
					if(!isNoResponse)
					{
						// When the last unchecked row is checked, or the last checked row is
						// cleared, all rows are set to match; the select-all box itself is not
						// changed here.
						int nCheckedItem = getCheckedItem();
						if(nCheckedItem == getTotalItemSize())
						{
							setAllCheck(true);
						}
						else if(nCheckedItem == 0)
						{
							setAllCheck(false);
						}
					}
				}
			});
			
			// 취소 버튼 이벤트
			Button btnCancel = (Button) retLayout.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// 1. 제이슨에서 삭제
					if(Constant.tmpStoreJson.has(strDownloadUrl))
					{
						Constant.tmpStoreJson.remove(strDownloadUrl);
						
						// 설정파일에 박제..
						StringUtil.setPropertyValue(ctx
													, Constant.STR_PREF_PROP_FAVORITE_DATA
													, Constant.tmpStoreJson.toString()
						);
						
						// 2. 리스트 새로고침
						onUpdateBasketList();
					}	// end of 변환된 제이슨의 해당 노드가 존재하면...
				}
			});
			
			// 다운로드 버튼 이벤트
			Button btnDown = (Button) retLayout.findViewById(R.id.btnDown);
			btnDown.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// 1. 다운로드
					if(Constant.tmpStoreJson.has(strDownloadUrl))
					{
						// A single entry is sent without the trailing comma that the batch list
						// adds.
						String strDownloadList 
							= getOneDownData(tvTitle.getText().toString()
								, tvArtist.getText().toString()
								, strDownloadUrl
								, tvLocalPath.getText().toString()
						);
						
						DownUrlAsync downAsync = 
								new DownUrlAsync(ctx, new IfBooleanWithString()
						{
							@Override
							public void onReturnTrue(String strResult)
							{
								Toast.makeText(ctx, "다운로드가 완료되었습니다", Toast.LENGTH_LONG).show();
								
								Constant.mainTabAct.replaceFragment( 4 );
							}
						});
						// Only this row's size is sent, matching the single entry in the list.
						// 이 항목의 파일 크기
						downAsync.execute( strDownloadList, tvFileSize.getText().toString() );
					}
				}
			});
        }
        catch(Exception e)
        {
        	String message = Constant.getStrStackTraceData(e);
    		ErrReportBean errBean = new ErrReportBean("", TAG, message, "N", ctx.getPackageName());
    		Constant.sendErrReport(ctx, errBean);
        }
        
        return retLayout;
    }	// end of onCreateView()

	/**
	 * Guards the select-all listener while it unchecks its own box.
	 */
	boolean isNoResponseAll = false;
	/**
	 * Joins the serialized song data of each checked row, with a comma after every entry; two
	 * checked rows give "A,B," and none gives an empty string.
	 */
	String getCheckedDownloadList()
	{
		String strReturn = "";
		
		LinearLayout llBasket = (LinearLayout) rootView.findViewById(R.id.llBasket);
		for (int i = 0; i < llBasket.getChildCount(); i++) 
		{
			LinearLayout llGroup = (LinearLayout) llBasket.getChildAt(i);
			CheckBox chkItem = (CheckBox) llGroup.findViewById(R.id.chkEachItem);
			
			TextView tvTitle = (TextView) llGroup.findViewById(R.id.tvTitle);
			TextView tvArtist = (TextView) llGroup.findViewById(R.id.tvArtist);
			TextView tvDownloadUrl = (TextView) llGroup.findViewById(R.id.tvDownloadUrl);
			TextView tvLocalPath = (TextView) llGroup.findViewById(R.id.tvLocalPath);
			
			if(chkItem.isChecked())
			{
				strReturn += getOneDownData(tvTitle.getText().toString()
								, tvArtist.getText().toString()
								, tvDownloadUrl.getText().toString()
								, tvLocalPath.getText().toString()
				);
				
				strReturn += ",";
			}
		}
		
		return strReturn;
	}	// end of getCheckedDownloadList()

	/**
	 * Returns an empty string when serialization throws IOException, so a failed row adds only a
	 * comma to the batch list.
	 */
	String getOneDownData(String strTitle, String strArtist
			, String strDownloadUrl, String strLocalPath)
	{
		String result = "";
		
		try 
		{
			SongBean songBean = new SongBean();
			
			songBean.setSongTitle(strTitle);
			songBean.setArtist(strArtist);
			songBean.setDownloadUrl(strDownloadUrl);
			songBean.setLocalPath(strLocalPath);
			
			result = ConvertUtil.toString(songBean);
		}
		catch(IOException e) { }

		return result;
	}	// end of getOneDownData()

	/**
	 * Set by setAllCheck so the row checkbox listeners ignore the changes it makes.
	 */
	boolean isNoResponse = false;
	void setAllCheck(boolean isChecked)
	{
		LinearLayout llBasket = (LinearLayout) rootView.findViewById(R.id.llBasket);
		for (int i = 0; i < llBasket.getChildCount(); i++) 
		{
			LinearLayout llGroup = (LinearLayout) llBasket.getChildAt(i);
			
			// The flag is set before every setChecked and cleared only after the loop; with no
			// rows it is simply cleared.
			isNoResponse = true;
			CheckBox chkItem = (CheckBox) llGroup.findViewById(R.id.chkEachItem);
			chkItem.setChecked(isChecked);
		}
		
		isNoResponse = false;
	}	// end of setAllCheck()
	
	/**
	 * Counts rows by view children, which matches the JSON entries only if every entry built a
	 * row.
	 */
	int getTotalItemSize()
	{
		LinearLayout llBasket = (LinearLayout) rootView.findViewById(R.id.llBasket);
		return llBasket.getChildCount();
	}	// end of getTotalItemSize()
	
	/**
	 * Counts rows whose checkbox is checked; the result ranges from 0 to getTotalItemSize().
	 */
	int getCheckedItem()
	{
		int nReturn = 0;
		
		LinearLayout llBasket = (LinearLayout) rootView.findViewById(R.id.llBasket);
		for (int i = 0; i < llBasket.getChildCount(); i++) 
		{
			LinearLayout llGroup = (LinearLayout) llBasket.getChildAt(i);
			CheckBox chkItem = (CheckBox) llGroup.findViewById(R.id.chkEachItem);
			
			if(chkItem.isChecked())
			{
				nReturn++;
			}
		}
		
		return nReturn;
	}	// end of getCheckedItem()
}	// end of class
