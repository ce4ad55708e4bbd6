/*
 * Fetches quiz questions for an id and type pair from a remote handler, turns the JSON reply into
 * Question objects, and caches them in preferences so they can be read back later without the
 * network. The network path parses and caches in one step inside the converter. loadQuestions
 * reads the same preference key that saveQuestions writes.
 */
package com.tormevex.etool.question;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionDataMan extends SuperDataMan {
	private static QuestionDataMan questionDataMan;

	private QuestionDataMan() {
		super();
	}

	/**
	 * Lazily creates the one shared instance; synchronized so two first callers cannot each build
	 * their own.
	 */
	public static synchronized QuestionDataMan getDataMan() {
		if (questionDataMan == null) {
			questionDataMan = new QuestionDataMan();
		}
		return questionDataMan;
	}

	public void listQuestions(final String id, final String type,
			HttpModuleHandleListener httpModuleHandleListener) {
		Map<String, String> params = new HashMap<String, String>();

		String url = "http://api.example/api.s?h=QueryQuestionsHandler&id=" + id + "&type=" + type;

		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {

				List<Question> questions = null;

				try {
					// The empty list is made before parsing, so if parsing throws, the converter
					// hands back this empty list instead of null.
					questions = new ArrayList<Question>();

					Class<Question> c = Question.class;
					Map data = null;
					data = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
					questions = ReflectionUtil.fillMapByReflect(c, data);

					saveQuestions(id, type, questions);
				} catch (Exception ex) {
				}

				return questions;
			}
		});
	}

	public List<Question> loadQuestions(String id, String type) {
		// Key example: id 7 and type a give question_cache_7_a, the same key saveQuestions writes.
		// An unset key yields the empty default and so an empty list.
		String json = getPref("question_cache_" + id + "_" + type, "");
		List<Question> re = null;
		if (TextUtils.isEmpty(json)) {
			re = new ArrayList<Question>();
		} else {
			// The cache holds a bare JSON array, so it is wrapped in a map under datas before
			// going to fillMapByReflect, which takes a map here.
			List data = EToolMan.getMananger().getGson().fromJson(json, List.class);
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("datas", data);

			re = ReflectionUtil.fillMapByReflect(Question.class, datas);
		}

		return re;
	}

	public void saveQuestions(String id, String type, List<Question> questions) {
		String data = EToolMan.getMananger().getGson().toJson(questions);
		savePref("question_cache_" + id + "_" + type, data);
	}
}
