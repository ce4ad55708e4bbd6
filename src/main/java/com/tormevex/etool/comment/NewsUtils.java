/*
 * Colors comment strings whose head starts with a fixed prefix and ends at the first colon.
 * getCommentHeadLastIndex finds that colon. populateCommentTitle colors the head and the body with
 * two resource colors, while populateComment colors only from the colon onward. Both leave the
 * TextView unchanged when the string is null, has no head, or ends at the colon.
 */
package com.tormevex.etool.comment;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.tormevex.etool.R;

public class NewsUtils {

	public static void populateCommentTitle(TextView textView, String aTitle) {
		if (aTitle == null) {
			return;
		}

		int start = getCommentHeadLastIndex(aTitle);
		// The second test also rejects a title whose colon is its last character; in that case
		// nothing follows the head, the method returns early and the view keeps its previous text.
		if(start < 0 || start >= aTitle.length() - 1){
			return ;
		}

		int end = aTitle.length();

		Spannable span = new SpannableString(aTitle);
		int headColor = textView.getContext().getResources()
				.getColor(R.color.comment_text_head);
		int bodyColor = textView.getContext().getResources()
				.getColor(R.color.comment_text_body);
		// The head span ends at start + 1 (exclusive), so the colon itself takes the head color
		// and the body color starts right after it.
		span.setSpan(new ForegroundColorSpan(headColor), 0, start + 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(bodyColor), start + 1, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView.setText(span);
	}

	public static void populateComment(TextView textView, String aTitle) {
		if (aTitle == null) {
			return;
		}

		int start = getCommentHeadLastIndex(aTitle);
		if(start < 0|| start >= aTitle.length() - 1){
			return ;
		}

		int end = aTitle.length();

		Spannable span = new SpannableString(aTitle);
		int headColor = textView.getContext().getResources()
				.getColor(R.color.comment_text_head);
		// Unlike populateCommentTitle, this span begins at the colon itself and runs to the end,
		// leaving the text before the colon uncolored.
		span.setSpan(new ForegroundColorSpan(headColor), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView.setText(span);
	}

	public static int getCommentHeadLastIndex(String aTitle) {
		// Uses the first colon; the result is -1 whenever the prefix is missing, even if the
		// string contains a colon.
		int index = aTitle.indexOf(":");
		if (!aTitle.startsWith("回复") || index < 0) {
			index = -1;
		}

		return index;
	}

}
