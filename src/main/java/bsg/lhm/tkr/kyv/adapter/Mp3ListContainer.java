/*
 * Keeps one search frame's songs in a list that the array adapter shows directly, so pushes and
 * clears appear only after onUpdateList notifies the adapter. onInitial must run before
 * onUpdateList, because it creates the adapter and binds it to that frame's ListView. A row tap
 * turns its song into a JSON extra holding title, download URL and local path, and opens
 * MainTab02PopupAct; any failure there is reported instead of crashing.
 */
package bsg.lhm.tkr.kyv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.act.MainTab02PopupAct;
import bsg.lhm.tkr.kyv.http.ErrReportBean;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The songs of one search frame and the list view that shows them. The song list exists from the
 * constructor on, because SetLayoutForListAsync fills it from its worker thread.
 */
public class Mp3ListContainer {
	String TAG = "Mp3ListContainer";
	Context ctx;
	ArrayList<SongBean> arrSong = new ArrayList<SongBean>();
	ArrayAdapter<SongBean> adapter = null;

	public Mp3ListContainer(Context ctx) {
		this.ctx = ctx;
	}

	// 검색코드 1은 bodyFrame1, 2는 bodyFrame2 의 목록에 연결한다.
	public void onInitial(int nSearchCode) {
		// Any code other than 1 picks bodyFrame2, and the chosen frame must already be registered
		// in Constant.
		View rootView = (nSearchCode == 1) ? Constant.bodyFrame1.rootView : Constant.bodyFrame2.rootView;
		ListView lstMusic = (ListView) rootView.findViewById(R.id.lstMusic);
		// The adapter holds arrSong itself, so rows are the same objects pushed here, each shown
		// through SongBean.toString.
		adapter = new ArrayAdapter<SongBean>(ctx, android.R.layout.simple_list_item_1, arrSong);
		lstMusic.setAdapter(adapter);
		lstMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					SongBean bean = arrSong.get(position);
					String strUrl = bean.getDownloadUrl();
					JSONObject jsonExtra = new JSONObject();
					jsonExtra.put(Constant.LIST_ITEM_PROP_SUB1, bean.getSongTitle());
					jsonExtra.put(Constant.LIST_ITEM_PROP_SUB3, strUrl);
					// The local path is the release folder plus the URL's last segment:
					// ".../a/tone1.mp3" gives STR_RELEASE_DIR + "/tone1.mp3", and a URL with no
					// slash is used whole because lastIndexOf returns -1.
					jsonExtra.put(Constant.LIST_ITEM_PROP_SUB5, Constant.STR_RELEASE_DIR + "/"
							+ strUrl.substring(strUrl.lastIndexOf("/") + 1));

					Intent intent = new Intent(ctx, MainTab02PopupAct.class);
					intent.putExtra("extra", jsonExtra.toString());
					ctx.startActivity(intent);
				} catch (Exception e) {
					// A null URL or a JSON failure ends up here; the error goes out asynchronously
					// with resolve "N", and the tap opens nothing.
					String message = Constant.getStrStackTraceData(e);
					ErrReportBean errBean = new ErrReportBean("", TAG, message, "N", ctx.getPackageName());
					Constant.sendErrReportAsync(ctx, errBean);
				}
			}
		});
	}

	public void onArrSongClear() {
		arrSong.clear();
	}

	public void onArrSongPush(SongBean songBean) {
		arrSong.add(songBean);
	}

	public void onUpdateList() {
		adapter.notifyDataSetChanged();
	}
}
