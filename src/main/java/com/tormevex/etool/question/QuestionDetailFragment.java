/*
 * Shows one multiple-choice question at a time from a list loaded for the id and type found in the
 * host activity's intent. On the first resume it shows any cached questions at once, then asks the
 * server for fresh ones and swaps the list in when they arrive. Moving forward is allowed only
 * when the checked option matches the question's answer number, while moving back needs no check.
 * Option rows with empty text stay hidden.
 */
package com.tormevex.etool.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.ToastUtils;

import java.util.List;

public class QuestionDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	private TextView descText;
	private RadioButton q1Text;
	private RadioButton q2Text;
	private RadioButton q3Text;
	private RadioButton q4Text;
	private RadioButton q5Text;
	private List<Question> questions;
	private String id;
	private String type;
	private int index;
	private View questionContainer;
	private Question question;
	private TextView prevBtn;
	private TextView nextBtn;
	/**
	 * Makes only the first onResume trigger the load; later resumes keep the current list and
	 * position.
	 */
	private boolean isFirst = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.question_detail, container, false);
		descText = (TextView) view.findViewById(R.id.descText);
		q1Text = (RadioButton) view.findViewById(R.id.q1);
		q2Text = (RadioButton) view.findViewById(R.id.q2);
		q3Text = (RadioButton) view.findViewById(R.id.q3);
		q4Text = (RadioButton) view.findViewById(R.id.q4);
		q5Text = (RadioButton) view.findViewById(R.id.q5);

		prevBtn = (TextView) view.findViewById(R.id.prevBtn);
		nextBtn = (TextView) view.findViewById(R.id.nextBtn);

		prevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectQuestion(index - 1);
			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forward needs a correct answer; the previous button above moves back without any
				// check.
				boolean check = checkAnswer();
				if (check) {
					selectQuestion(index + 1);
				} else {
					ToastUtils.show("答案不正确");
				}
			}
		});

		questionContainer = view.findViewById(R.id.questionContainer);
		// Hidden until selectQuestion has a question to show, so the layout's blank options never
		// appear before data arrives.
		questionContainer.setVisibility(View.GONE);

		return view;
	}

	/**
	 * Options q1 to q5 stand for answer numbers 1 to 5. The result is true only when the option
	 * matching the stored answer is checked. It is false when no question is selected, nothing is
	 * checked, or the answer lies outside 1 to 5.
	 */
	public boolean checkAnswer() {
		boolean re = false;
		if (question != null) {
			int answer = question.getAnswer();
			if (q1Text.isChecked() && answer == 1) {
				re = true;
			} else if (q2Text.isChecked() && answer == 2) {
				re = true;
			} else if (q3Text.isChecked() && answer == 3) {
				re = true;
			} else if (q4Text.isChecked() && answer == 4) {
				re = true;
			} else if (q5Text.isChecked() && answer == 5) {
				re = true;
			}
		}
		return re;
	}

	public void selectQuestion(final int index) {
		// Only the upper bound is tested; the previous button is hidden at index 0, so its taps
		// never ask for -1.
		if (questions != null && index < questions.size()) {
			this.index = index;
			question = questions.get(index);

			// With 5 questions and index 2, the header ends in (3/5).
			descText.setText(question.getQuestion() + "  (" + (index + 1) + "/" + questions.size() + ")");

			// All five options are hidden first, so a question with three choices does not keep
			// the fourth and fifth from the question before it.
			q1Text.setVisibility(View.GONE);
			q2Text.setVisibility(View.GONE);
			q3Text.setVisibility(View.GONE);
			q4Text.setVisibility(View.GONE);
			q5Text.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(question.getQ1())) {
				q1Text.setText(question.getQ1());
				q1Text.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(question.getQ2())) {
				q2Text.setText(question.getQ2());
				q2Text.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(question.getQ3())) {
				q3Text.setText(question.getQ3());
				q3Text.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(question.getQ4())) {
				q4Text.setText(question.getQ4());
				q4Text.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(question.getQ5())) {
				q5Text.setText(question.getQ5());
				q5Text.setVisibility(View.VISIBLE);
			}

			// Index 0 hides previous and the last index (4 of 5) hides next, so button taps stay
			// within the list.
			if (index > 0)
				prevBtn.setVisibility(View.VISIBLE);
			else
				prevBtn.setVisibility(View.GONE);

			if (index < questions.size() - 1)
				nextBtn.setVisibility(View.VISIBLE);
			else
				nextBtn.setVisibility(View.GONE);

			questionContainer.setVisibility(View.VISIBLE);
		}
	}

	public void refreshDatas(List<Question> las) {

	}

	@Override
	public void onResume() {
		super.onResume();

		if (isFirst) {
			isFirst = false;
			onLoad();
		}
	}

	private void onLoad() {
		// id and type come from the host activity's intent, so this fragment needs an activity
		// started with those extras.
		id = getActivity().getIntent().getStringExtra("id");
		type = getActivity().getIntent().getStringExtra("type");

		List<Question> cached = QuestionDataMan.getDataMan().loadQuestions(id, type);
		// A non-empty cache is shown right away, before the network reply.
		if (cached != null && cached.size() > 0) {
			questions = cached;

			selectQuestion(0);
		}

		QuestionDataMan.getDataMan().listQuestions(id, type,
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {

					}

					@Override
					public void onComplete(Object input, Object datas) {
						questions = (List<Question>) datas;

						// question is null only if nothing has been shown yet, for example when
						// the cache was empty. Otherwise the list is replaced, but the current
						// question stays on screen until the user moves.
						if (question == null) {
							selectQuestion(0);
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh reruns the full cache-then-network load.
		onLoad();
	}
}
