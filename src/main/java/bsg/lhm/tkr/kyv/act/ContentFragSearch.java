/*
 * Builds one search tab whose view already exists when the constructor returns, so other classes
 * can reach it through Constant before the fragment is ever attached. The constructor registers
 * the instance as bodyFrame1 or bodyFrame2 by search code, inflates the layout and wires the
 * search button to SearchServant. onCreateView hands back that prebuilt view, and onResume sets
 * the keyword hint after the tab switch has settled.
 */
package bsg.lhm.tkr.kyv.act;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import bsg.lhm.tkr.kyv.R;
import bsg.lhm.tkr.kyv.adapter.Constant;
import bsg.lhm.tkr.kyv.adapter.Mp3ListContainer;
import bsg.lhm.tkr.kyv.util.UIUtil;
import bsg.lhm.tkr.kyv.worker.SearchServant;

//
// 검색 탭: 검색코드 "1" 은 가수검색(bodyFrame1), "2" 는 곡검색(bodyFrame2)
//
public class ContentFragSearch extends BaseFrag {
	public View rootView = null;
	public Mp3ListContainer mp3Container = null;
	Context ctx = null;
	String strSearchCode;

	public ContentFragSearch(Context ctx, final String strSearchCode) {
		// Any code other than "1" registers as bodyFrame2, and a later instance with the same code
		// replaces the earlier one in Constant.
		if (strSearchCode.equals("1"))
			Constant.bodyFrame1 = this;
		else
			Constant.bodyFrame2 = this;

		this.ctx = ctx;
		this.strSearchCode = strSearchCode;

		rootView = LayoutInflater.from(ctx).inflate(R.layout.fragment_search, null, false);
		rootView.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strKeyword = ((EditText) rootView.findViewById(R.id.etKeyword)).getText().toString();
				// Reads the keyword at click time and always asks for page "1" with this tab's
				// search code; each click makes a new SearchServant.
				new SearchServant(ContentFragSearch.this.ctx).sendAsyncGetJson(strSearchCode, strKeyword, "1");
			}
		});
	}

	// 시스템이 화면을 다시 만들 때 쓰는 생성자; MainTabAct 가 곧 새 탭으로 바꾼다.
	public ContentFragSearch() {
		this(Constant.mainTabAct, "1");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the same view on every call; the inflater and container are ignored, and the
		// view was inflated with no parent.
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// UIUtil 은 액티비티에서 찾으므로, 탭 교체가 끝나 이 화면만 남은 뒤에 안내문을 단다.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				UIUtil.setHintForEdittext(strSearchCode.equals("1") ? "가수검색" : "곡검색", R.id.etKeyword);
			}
		});
	}
}
