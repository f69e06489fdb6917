/*
 * Turns smiley text codes into inline images. A single lazily created instance holds one regex
 * that matches any known smiley text, and parseContent wraps each match in an ImageSpan drawn from
 * SmileyResource. For input, addSmileyByPosition inserts a smiley's text at the cursor, already
 * covered by its image.
 */
package com.telvovex.smiley;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.telvovex.common.CommonResourceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {

	private Pattern mPattern;

	private static SmileyParser mSmileyParser;

	public static SmileyParser getInstance() {
		if (mSmileyParser == null) {
			mSmileyParser = new SmileyParser();
		}
		return mSmileyParser;
	}

	private SmileyParser() {
		mPattern = buildRegularPattern();
	}

	/**
	 * Builds an alternation of every smiley text; texts A and B give (A|B), with the final '|'
	 * overwritten by ')'.
	 */
	private Pattern buildRegularPattern() {
		StringBuilder patternString = new StringBuilder();
		patternString.append('(');
		for (String s : SmileyResource.getInstance().getSmileyTexts()) {
			patternString.append(s);
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}

	/**
	 * Spans one given range with the image for emotion; start and end must lie within text, or
	 * setSpan rejects them.
	 */
	public CharSequence parseContent(Context context, CharSequence text,String emotion,int start,int end) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		int resid = SmileyResource.getInstance().getSmileyResourceIdBySmileyText(emotion);
		ImageSpan span = new ImageSpan(CommonResourceManager.getResourceDrawable(context, resid));
		builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	public CharSequence parseContent(Context context, CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while(matcher.find()) {
			int resid = SmileyResource.getInstance().getSmileyResourceIdBySmileyText(matcher.group());
			// Matches without a resource id above 0 stay as plain text.
			if(resid > 0) {
				ImageSpan span = new ImageSpan(CommonResourceManager.getResourceDrawable(context, resid));
				builder.setSpan(span, matcher.start(),matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}

	public void addSmileyByPosition(Context context,EditText editText, int position) {
		int startPostion;
		String pictureTitle = SmileyResource.getInstance().getSmileyTextByPosition(position);
		if (!TextUtils.isEmpty(pictureTitle)) {
			// Inserts at the selection start, so when a range is selected the smiley goes before
			// it.
			startPostion = editText.getSelectionStart();
			SpannableString ss = new SpannableString(pictureTitle);
			int resid = SmileyResource.getInstance().getSmileyResourceIdByPosition(position);
			ImageSpan span = new ImageSpan(CommonResourceManager.getResourceDrawable(context, resid));
			ss.setSpan(span, 0, pictureTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			editText.getEditableText().insert(startPostion, ss);
		}
	}
}
