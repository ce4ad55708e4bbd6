/*
 * Shows a pull-to-refresh list of the words for one article, whose id and type come from the
 * hosting activity's intent. On the first resume the list is filled from the local cache and then
 * a network request is started; a pull to refresh repeats that request. Each successful load
 * replaces the whole adapter content, and a tap on a word opens its detail screen. onCreateView
 * must run before onResume, because that is where the adapter and the article id are set.
 */
package com.tormevex.etool.wordbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tormevex.etool.R;
import com.tormevex.etool.cet.CetDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class WordListFragment extends Fragment implements EListView.IXListViewListener {
	private EListView mListView;
	private WordBookAdapter mAdapter;
	private ArrayList<WordBook> items = new ArrayList<WordBook>();
	private String articleId;
	/**
	 * Makes onResume load data only once per fragment instance, so coming back to this screen does
	 * not reload or reset the list.
	 */
	private boolean isFirst = true;
	private String type;

	public WordListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wordbook_fragment, container,
				false);
		mListView = (EListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		// The extras are read as they are and may be null when absent; both go unchanged to every
		// cache and network call below.
		articleId = getActivity().getIntent().getStringExtra("id");
		type = getActivity().getIntent().getStringExtra("type");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The list's pull header is row 0, so words start at row 1.
				if (position >= 0) {
					WordBook news = mAdapter.getItem(position - 1);
					// Rows whose isSpecial is true stay in the list but do not open a detail
					// screen.
					if (news != null && !news.isSpecial()) {
						WordBookDetailActivity.open(news, getActivity());
					}
				}
			}
		});
		mAdapter = new WordBookAdapter(getActivity(), items);
		mListView.setAdapter(mAdapter);
		return view;
	}

	public void loadOldData() {
		List<WordBook> list = CetDataMan.getDataMan().loadCacheActicleWords(
				articleId, type);
		// Clearing first makes this a replace, not an append, so cached rows are never duplicated.
		mAdapter.clear();
		mAdapter.updateWordBook(list);
	}

	public void loadWords() {
		CetDataMan.getDataMan().listActicleWords(articleId, type,
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {
						// The refresh state is stopped on both failure and success, so the pull
						// header never stays in its loading state.
						mListView.stopRefresh();
						ToastUtils.show("下载失败");
					}

					@Override
					public void onComplete(Object input, Object datas) {
						List<WordBook> wbs = (List<WordBook>) datas;
						mListView.stopRefresh();
						// A null result keeps whatever rows are already shown, such as the cached
						// ones, instead of emptying the list.
						if (wbs != null) {
							mAdapter.clear();
							mAdapter.updateWordBook(wbs);
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
			// The cache goes first so the list has content while the request runs; a later
			// successful response overwrites it.
			loadOldData();
			loadWords();
		}
	}

	@Override
	public void onRefresh() {
		loadWords();
	}

	@Override
	public void onLoadMore() {

	}
}
