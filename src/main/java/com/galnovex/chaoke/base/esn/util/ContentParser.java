/*
 * Turns plain post and comment text into styled, clickable spans for display, and converts mention
 * markup between its stored and editable forms. parsorContent runs the passes in order:
 * strToExpress draws images over expression codes, strToAt styles or rewrites mentions, strToTopic
 * marks #topic# pairs, and strToUrl swaps each link for a short-link label. Each pass copies the
 * previous result into a new SpannableStringBuilder, which keeps the spans of earlier passes. The
 * expression table mExpresses and its regex smiliesRegExp are static and shared, and init must
 * have run before strToExpress; the private constructor calls init while the table is still null.
 * Clicks reach caller-supplied listeners through MClickableSpan and MyURLSpan, and
 * AtOnTextClcikedListener routes mention clicks by the type prefix of the id.
 */
package com.galnovex.chaoke.base.esn.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;

import com.galnovex.chaoke.base.AppResourceIds;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.data.DiaryContentInfo;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.util.ContentParser.MClickableSpan.onTextClickedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentParser {

	private static ContentParser mInstaceParser;

	private static final String REG_AT = "@[^@\\s]{1,}\\s";
	private static final String REG_AT2 = "@(\\d+_)?\\d+@@\\S+";
	/**
	 * Topic between two '#' with no '#' or space inside, so "#a b#" is not a topic.
	 */
	private static final String REG_TOPIC = "#([^# ]+)#";

	/**
	 * Fills the shared expression table only when it is still null, so a table already loaded by a
	 * direct init call is kept.
	 */
	private ContentParser() {
		if (mExpresses == null) {
			init(ESNBaseApplication.getContext());
		}
	}

	public static ContentParser getInstance() {
		if (mInstaceParser == null) {
			mInstaceParser = new ContentParser();
		}

		return mInstaceParser;
	}

	/**
	 * @param atMemeber
	 *            是否解析@someone,主要用于发表后的显示
	 */
	public static CharSequence strToAt(CharSequence src, boolean atMemeber,
			onTextClickedListener listener, int type) {

		// With atMember each stored mention is replaced by "@name" carrying an MClickableSpan with
		// the id and the name without '@'. Otherwise plain mentions are only colored.
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				src);

		if (atMemeber) {
			Pattern pattern = Pattern.compile(REG_AT2);
			Matcher matcher = pattern.matcher(src);
			while (matcher.find()) {
				// The matcher walks src, but the builder shrinks with each replacement; subLength
				// is how many characters earlier replacements removed, and it maps src positions
				// into the builder.
				int subLength = src.length() - spannableStringBuilder.length();
				CharSequence text = src.subSequence(matcher.start(),
						matcher.end());
				String originText = text.toString();
				int firstIndex = originText.indexOf("@");
				int secondIndex = originText.indexOf("@", firstIndex + 1);
				int thirdIndex = originText.indexOf("@", secondIndex + 1);
				// For "@40_123@@Team" the '@' indexes are 0, 7 and 8, so id is "40_123" and
				// content is "@Team"; the builder loses 8 characters, which later matches
				// subtract.
				String id = originText.substring(firstIndex + 1, secondIndex);
				String content = originText.substring(thirdIndex);

				SpannableString spannableString = new SpannableString(content);
				MClickableSpan atSpan = new MClickableSpan(id,content.substring(1),type) ;
				atSpan.setOnTextClcikedListener(listener);
				spannableString.setSpan(atSpan ,
						0, spannableString.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStringBuilder.replace(matcher.start() - subLength,
						matcher.end() - subLength, spannableString);

			}
		} else {
			Pattern pattern = Pattern.compile(REG_AT);
			Matcher matcher = pattern.matcher(src);
			while (matcher.find()) {
				// end - 1 leaves the whitespace that REG_AT requires uncolored.
				spannableStringBuilder.setSpan(
						new ForegroundColorSpan(Color.rgb(41, 182, 246)),
						matcher.start(), matcher.end() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableStringBuilder;

	}
	
	/**
	 * Text is not changed, so match positions in src stay valid in the builder and no offset is
	 * kept. With a listener the whole "#topic#", both '#' included, gets an MClickableSpan with id
	 * "1" and the topic as title; without one it is only colored.
	 */
	public static CharSequence strToTopic(CharSequence src,onTextClickedListener listener) {

		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				src);
			Pattern pattern = Pattern.compile(REG_TOPIC);
			Matcher matcher = pattern.matcher(src);
			while (matcher.find()) {
				CharSequence text = src.subSequence(matcher.start(),
						matcher.end());
				String originText = text.toString();
				int firstIndex = originText.indexOf("#");
				int secondIndex = originText.lastIndexOf("#");
				// For "#news#" the first and last '#' are at 0 and 5, giving topic "news".
				String topic = originText.substring(firstIndex + 1, secondIndex);
				if(listener!=null){
					MClickableSpan atSpan = new MClickableSpan("1",topic) ;
					atSpan.setOnTextClcikedListener(listener);
					spannableStringBuilder.setSpan(atSpan ,
							 matcher.start(),matcher.end(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else{
					spannableStringBuilder.setSpan(
							new ForegroundColorSpan(Color.rgb(41, 182, 246)),
							matcher.start()+0, matcher.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

		return spannableStringBuilder;

	}

	
	/**
	 * Replaces the i-th plain mention with the toString of the i-th entry of peopleNames; the '@'
	 * is replaced too, but the trailing whitespace stays. Mentions beyond the list stay as they
	 * are, and a null list returns the text unchanged.
	 */
	public static CharSequence atToStr(CharSequence src,
			List<? extends Object> peopleNames) {

		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				src);

		Pattern pattern = Pattern.compile(REG_AT);
		Matcher matcher = pattern.matcher(src);
		int i = 0;
		if (null != peopleNames) {
			while (matcher.find()) {
				if (i < peopleNames.size()) {
					String name = peopleNames.get(i).toString();
					SpannableStringBuilder atStringBuilder = new SpannableStringBuilder(
							name);
					// offset is how much shorter the builder now is than src; it turns negative
					// when names are longer than the text they replaced, and the subtraction still
					// maps positions correctly.
					int offset = src.length() - spannableStringBuilder.length();
					spannableStringBuilder.replace(matcher.start() - offset,
							matcher.end() - offset - 1, atStringBuilder);
					i++;
				}
			}
		}
		return spannableStringBuilder;

	}
	
	public static CharSequence atToStrAndIds(CharSequence src,
			Map<String, String> ids) {

		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				src);

		Pattern pattern = Pattern.compile(REG_AT2);
		Matcher matcher = pattern.matcher(src);
		while (matcher.find()) {
			int subLength = src.length() - spannableStringBuilder.length();
			CharSequence text = src.subSequence(matcher.start(),
					matcher.end());
			String originText = text.toString();
			int firstIndex = originText.indexOf("@");
			int secondIndex = originText.indexOf("@", firstIndex + 1);
			int thirdIndex = originText.indexOf("@", secondIndex + 1);
			String id = originText.substring(firstIndex + 1, secondIndex);

			// The key is the name without '@', so "@40_123@@Team" stores "Team" to "40_123".
			ids.put(originText.substring(thirdIndex+1), id);
			
			spannableStringBuilder.replace(matcher.start() - subLength,
					matcher.end() - subLength, originText.substring(thirdIndex));
		}
		return spannableStringBuilder;

	}
	
	public static CharSequence atToStrWithMemberId(CharSequence src,
			Map<String, String> ids) {
		if(ids==null){
			return src;
		}

		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				src);

		Pattern pattern = Pattern.compile(REG_AT);
		Matcher matcher = pattern.matcher(src);
		
		// offset counts the characters inserted so far. Matches come from the unchanged src, so
		// each src position is shifted by offset to read the builder; "@Bob " with Bob mapped to
		// "12" inserts "@12@" and adds 4.
		int offset = 0;
		while (matcher.find()) {
		// start+1 skips the '@' and end-1 drops the trailing whitespace, so only the name is
		// looked up.
		CharSequence text = spannableStringBuilder.subSequence(matcher.start()+offset+1, matcher.end()-1+offset);
		String originText = text.toString();
		String id = ids.get(originText);
		
		if(!TextUtils.isEmpty(id)){
			spannableStringBuilder.insert(matcher.start()+offset, "@"+id+"@");
			offset += String.valueOf(id).length()+2;
		}
		}
		
		
		return spannableStringBuilder;

	}

	public static int getAtIndex(String src, int start) {
		int count = -1;

		Pattern pattern = Pattern.compile(REG_AT);

		Matcher matcher = pattern.matcher(src.substring(0, start));
		while (matcher.find()) {
			count++;
		}

		return count;

	}

	public static int getKeyAtCount(String src, String key) {
		int count = 0;

		// key is compiled as a regular expression, so characters such as '.' or '(' act as regex
		// syntax; the count is of non-overlapping matches.
		Pattern pattern = Pattern.compile(key);
		Matcher matcher = pattern.matcher(src);
		while (matcher.find()) {
			count++;
		}

		return count;

	}
	
	/**
	 * Counts '#' characters before start. Because count starts at -1, (count+1)/2 is the number of
	 * complete '#' pairs: 0 or 1 hashes give 0, 3 give 1, 4 give 2.
	 */
	public static int getTopicIndex(String src,int start) {
		int count = -1;

		for(int i =0;i<src.length();i++){
			if(i>=start){
				break;
			}
			char s = src.charAt(i);
			if(s=='#'){
				count++;
			}
		}
		count = (count+1)/2;

		return count;

	}

	/**
	 * Counts spaces before start and subtracts one: no spaces give -1, and "a b c" with start 5
	 * gives 1.
	 */
	public static int getEmailIndex(String src,int start) {
		int count = -1;
		
		for(int i =0;i<src.length();i++){
			if(i>=start){
				break;
			}
			char s = src.charAt(i);
			if(s==' '){
				count++;
			}
		}
		
		return count;
		
	}
	
	/**
	 * Each comma-separated piece of key is compiled as its own regex and every match is colored;
	 * matches of different pieces may overlap and stack spans.
	 */
	public static SpannableStringBuilder getHighLightString(String origText,
			String key, int color) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				origText);
		String[] searchNames = key.split(",");
		for (int i = 0; i < searchNames.length; i++) {

			Pattern pattern = Pattern.compile(searchNames[i]);
			Matcher matcher = pattern.matcher(origText);
			while (matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();

				spannableStringBuilder.setSpan(new ForegroundColorSpan(color),
						start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			}

		}

		return spannableStringBuilder;

	}

	/**
	 * Each match is replaced by an identical copy carrying an MClickableSpan with the given id and
	 * the matched text as title. The copy has the same length, so offset stays 0.
	 */
	public CharSequence getHighLightString(String origText, String regex,
			String id,onTextClickedListener listener) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				origText);

			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(origText);
			while (matcher.find()) {
				CharSequence content = origText.subSequence(matcher.start(), matcher.end());
				SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(content.toString());
				MClickableSpan span = new MClickableSpan(id,content.toString());
				span.setOnTextClcikedListener(listener);
				spanStrBuilder.setSpan(span,0,spanStrBuilder.length(), 
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				int offset = origText.length() - spannableStringBuilder.length();
				spannableStringBuilder.replace(matcher.start() - offset,
						matcher.end() - offset, spanStrBuilder);

			}

		return spannableStringBuilder;

	}

	/**
	 * Colors a single occurrence of key: the first one, except when it sits at index 1, where the
	 * last one is used instead. For "a#b#" with key "#" that is index 3, and nothing is colored
	 * when key is absent.
	 */
	public static SpannableStringBuilder getHighLightString2(String origText,
			String key, int color) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				origText);

		int start = origText.indexOf(key);

		if (start == 1) {
			start = origText.lastIndexOf(key);
		}
		int end = start + key.length();
		if (start >= 0 )
		spannableStringBuilder.setSpan(new ForegroundColorSpan(color), start,
				end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannableStringBuilder;

	}

	/**
	 * Same rule as the String overload, but positions found in origText are set on the given
	 * builder, so both must hold the same text at those positions.
	 */
	public static SpannableStringBuilder getHighLightString2(
			SpannableStringBuilder spannableStringBuilder, String origText,
			String key, int color) {

		int start = origText.indexOf(key);

		if (start == 1) {
			start = origText.lastIndexOf(key);
		}
		int end = start + key.length();
		if (start >= 0 && end>=0)
			spannableStringBuilder.setSpan(new ForegroundColorSpan(color),
					start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannableStringBuilder;

	}

	/**
	 * Maps expression text to a drawable resource id, shared by all instances and filled by init.
	 */
	public static HashMap<String, Integer> mExpresses;
	/**
	 * Alternation of all expression keys, built by getSimiliesRegExp and compiled by strToExpress.
	 */
	public static String smiliesRegExp;

	public static void init(Context context) {
		// 初始化文章中或评论中的表情
		mExpresses = new HashMap<String, Integer>();
		// Each array entry is split on a literal '|' into expression text and drawable name, and
		// entries with fewer than two parts are skipped. getIdentifier gives 0 for an unknown
		// name; that 0 is stored, and strToExpress's try block then catches the failure.
		String[] expresses = context.getResources().getStringArray(
				AppResourceIds.ArrayRes.expression_path_and_name_show);
		for (int i = 0; i < expresses.length; i++) {
			String[] sets = expresses[i].split("\\|");
			if (sets.length >= 2) {
				int id = context.getResources().getIdentifier(sets[1],
						"drawable", context.getPackageName());
				mExpresses.put(sets[0], id);
			}
		}
		// Must follow the table fill, since the regex is built from its keys.
		smiliesRegExp = getSimiliesRegExp();
	}

	/**
	 * Pattern.quote makes characters like '[' or ')' in a key match literally, and the final '|'
	 * is replaced by ')'. Two keys give a pattern like (\Q[a]\E|\Q[b]\E), in HashMap iteration
	 * order.
	 */
	public static String getSimiliesRegExp() {
		Set<String> keys = mExpresses.keySet();
		StringBuilder sb = new StringBuilder(keys.size() * 3);
		sb.append('(');
		for (String key : keys) {
			sb.append(Pattern.quote(key));
			sb.append('|');
		}
		sb.replace(sb.length() - 1, sb.length(), ")");
		return sb.toString();
	}

	public CharSequence parsorContent(CharSequence result, Context context,
			boolean atMember, onTextClickedListener listener,onTextClickedListener topicListener,onURLClickedListener urlListener) {
		// Empty or null input is returned as is. The mention pass always runs, and the topic and
		// URL passes run only when their listeners are given.
		if (!TextUtils.isEmpty(result)) {
			result = strToExpress(context, result);
			result = strToAt(result, atMember, listener,0);
			if(topicListener!=null)
			result = strToTopic(result, topicListener);
			if(urlListener!=null)
			result = strToUrl(result,context,urlListener,0);

		}

		return result;

	}
	
	public CharSequence parsorContent(CharSequence result, Context context,
			boolean atMember, onTextClickedListener listener,onTextClickedListener topicListener,onURLClickedListener urlListener,int type) {
		// Skips the topic pass, always runs the URL pass and passes type to both mention and URL
		// spans. A null urlListener still yields link spans, but their clicks do nothing.
		if (!TextUtils.isEmpty(result)) {
			result = strToExpress(context, result);
			result = strToAt(result, atMember, listener,type);
			result = strToUrl(result,context,urlListener,type);
			
		}
		
		return result;
		
	}
	
	public CharSequence parsorContent(ArrayList<DiaryContentInfo> contentList, Context context,
			boolean atMember, onTextClickedListener listener,onTextClickedListener topicListener,onURLClickedListener urlListener) {
		// Each non-empty title is added in gray with a newline, then the content in a darker
		// color. A newline follows every entry even when its content is empty, and a null or empty
		// list gives an empty builder.
		SpannableStringBuilder diaryContent = new SpannableStringBuilder();
		if (contentList != null && contentList.size() > 0) {
			for (int index = 0; index < contentList.size(); index++) {

				CharSequence charSequence = getCharSequence(
						contentList.get(index).getTitle(),
						Color.rgb(158, 158, 158), context, atMember, listener,topicListener,urlListener);
				if (!TextUtils.isEmpty(charSequence)) {
					diaryContent.append(charSequence);
					diaryContent.append("\n");
				}

				charSequence = getCharSequence(contentList.get(index)
						.getContent(), Color.rgb(41, 47, 51), context,
						atMember, listener,topicListener,urlListener);
				if (!TextUtils.isEmpty(charSequence)) {
					diaryContent.append(charSequence);

				}
				diaryContent.append("\n");

			}

			return diaryContent;
		}

		return diaryContent;

	}

	/**
	 * Colors the whole text before the passes run, and the color span is copied into each new
	 * builder along with later spans. Empty input returns null, which the caller skips through
	 * TextUtils.isEmpty.
	 */
	private CharSequence getCharSequence(String title, int color,
			Context context, boolean atMember, onTextClickedListener listener,onTextClickedListener topicListener,onURLClickedListener urlListener) {
		SpannableStringBuilder result = new SpannableStringBuilder(title);
		CharSequence newResult = null;
		if (result.length() > 0) {
			result.setSpan(new ForegroundColorSpan(color), 0, result.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			newResult = strToExpress(context, result);
			newResult = strToAt(newResult, atMember, listener,0);
			newResult = strToUrl(newResult,context,urlListener,0);
		}

		return newResult;

	}

	/**
	 * The expression text is kept and an ImageSpan draws the icon over it, so text length and all
	 * later positions stay the same.
	 */
	public CharSequence strToExpress(Context context, CharSequence result) {
		CharSequence newResult;
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				result);
		Pattern pattern = Pattern.compile(smiliesRegExp);
		Matcher matcher = pattern.matcher(result);
		while (matcher.find()) {

			try {
				// A failed lookup or drawable load for one match is printed and that match stays
				// plain text; the other matches still get images.
				int resId = mExpresses.get(matcher.group());
				Drawable express = context.getResources().getDrawable(resId);
				// 20dp in pixels for the current density, e.g. 40 at density 2.0.
				int size = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources()
								.getDisplayMetrics());
				express.setBounds(0, 0, size, size);
				spannableStringBuilder.setSpan(
						new ImageSpan(express, ImageSpan.ALIGN_BOTTOM),
						matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		newResult = spannableStringBuilder;
		return newResult;
	}

	/**
	 * Each URL is replaced by the feed_short_link string. Its first character is covered by the
	 * short-link icon, and its whole length carries a MyURLSpan holding the original URL.
	 */
	public CharSequence strToUrl(CharSequence result, Context context, onURLClickedListener listener,int type) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				result);

		Matcher matcher = Util.isContaintUrl(result);
		while (matcher.find()) {

			SpannableStringBuilder span = new SpannableStringBuilder(
					context.getString(AppResourceIds.StringRes.feed_short_link));
			Drawable express = context.getResources().getDrawable(
					AppResourceIds.DrawableIds.icon_short_link);
			int size = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources()
							.getDisplayMetrics());
			express.setBounds(0, 0, size, size);
			span.setSpan(new ImageSpan(express, ImageSpan.ALIGN_BOTTOM),
					0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			String url = result
					.subSequence(matcher.start(), matcher.end()).toString();
			MyURLSpan myURLSpan = new MyURLSpan(url,type);
			myURLSpan.setOnURLClickedListener(listener);
			span.setSpan(myURLSpan, 0, span.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			// As in strToAt, subLength maps positions in result, where the matcher runs, into the
			// builder, whose length changed with earlier replacements; it is negative when the
			// label is longer than the URL.
			int subLength = result.length()
					- spannableStringBuilder.length();
			spannableStringBuilder.replace(matcher.start() - subLength,
					matcher.end() - subLength, span);

		}

		return spannableStringBuilder;

	}

	/**
	 * Clickable span that hands its id and title to the listener set through
	 * setOnTextClcikedListener; without a listener, clicks do nothing.
	 */
	public static class MClickableSpan extends ClickableSpan {

		private String title;
		private String id;
		private onTextClickedListener listener;
		private int type ;

		public MClickableSpan(String id, String title) {
			this.id = id;
			this.title = title;
		}

		public MClickableSpan(String id, String title,int type) {
			this.id = id;
			this.title = title;
			this.type = type;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			int rgb = Color.rgb(41, 182, 246);
			// type 1 and 2 pick two other fixed colors. Any other type, including 0 from the
			// two-argument constructor, uses the default mention color, and the underline is
			// always off.
			if(type==1){
				rgb = Color.rgb(255, 255, 255);
			}else if(type==2){
				rgb = Color.rgb(173, 173, 173);
			}
			ds.setColor(rgb);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if (listener != null) {
				listener.onClick(widget, id,title);
			}

		}

		public void setOnTextClcikedListener(onTextClickedListener listener) {
			this.listener = listener;
		}

		public interface onTextClickedListener {
			void onClick(View view, String id,String title);
		}

	}
	
	/**
	 * Non-static inner class, so it needs a ContentParser instance, which is why strToUrl is an
	 * instance method.
	 */
	class MyURLSpan extends ClickableSpan {
		private String mUrl;
		private onURLClickedListener listener;
		private int type ;

		MyURLSpan(String url) {
			mUrl = url;
		}

		public MyURLSpan(String url,int type) {
			this.mUrl = url;
			this.type = type;
		}

		@Override
		public void onClick(View widget) {
			if (listener != null) {
				if(mUrl.startsWith("www")){
					mUrl = "http://"+mUrl;
				}
				listener.onClick(widget, mUrl.trim());
			}

		}

		public void setOnURLClickedListener(onURLClickedListener listener) {
			this.listener = listener;
		}

		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.rgb(41, 182, 246));
			ds.setUnderlineText(false);
		}
	}

	public interface onURLClickedListener {
		void onClick(View view, String url);
	}

	/**
	 * Opens the clicked URL through RedirectHelper.startWebBrowser.
	 */
	public static class RULClickedListener implements onURLClickedListener {

		public void onClick(View view, String url) {
			RedirectHelper.startWebBrowser(view.getContext(), url, false);

		}

	}

	/**
	 * Splits id into a type and a number and opens the matching screen; types other than 0, 40,
	 * 195 and 208 do nothing.
	 */
	public static class AtOnTextClcikedListener implements onTextClickedListener {

		public void onClick(View view, String id ,String title) {
			// id 格式为 "类型_编号"，无类型前缀时按人员处理
			int type = 0;
			// For "40_123" the '_' is at 2, giving type 40 and itemId 123. For "123" indexOf is
			// -1, substring(0) keeps the whole id and type stays 0, and "_5" is type 0 too because
			// the index must be above 0. A part that is not a number throws NumberFormatException.
			if(id.indexOf("_")>0){
				type = Integer.valueOf(id.substring(0, id.indexOf("_")));
			}
			final int itemId = Integer.valueOf(id.substring(id.indexOf("_")+1));
			switch (type) {
			case 0:
				RedirectHelper.startUserInfo(view.getContext(), itemId);
				break;
			case 40: {
				Bundle bundle = new Bundle();
				// The group id is sent as a string under "gid", unlike the int ids of the dept and
				// label cases.
				bundle.putString("gid", itemId + "");
				DispatchManager.getInstance().dispatchEvent(
						DispatchAction.VIEW_GROUP, view.getContext(), bundle,
						new IJumpCallBack() {

							@Override
							public void onJump(Intent intent) {
								view.getContext().startActivity(intent);
							}
						});
			}
				break;
			case 195: {
				Bundle bundle = new Bundle();
				// The dept and label cases send the clicked title along with the id, and they
				// start the Intent only when the dispatcher supplies one.
				bundle.putString("dept_name", title);
				bundle.putInt("dept_id", itemId);
				DispatchManager.getInstance().dispatchEvent(
						DispatchAction.VIEW_DEPT, view.getContext(), bundle,
						new IJumpCallBack() {
							
							@Override
							public void onJump(Intent intent) {
								if(intent!=null){
									view.getContext().startActivity(intent);
								}
							}
						});
			}
				break;
			case 208: {
				Bundle bundle = new Bundle();
				bundle.putString("label_name", title);
				bundle.putInt("label_id", itemId);
				DispatchManager.getInstance().dispatchEvent(
						DispatchAction.VIEW_LABEL, view.getContext(), bundle,
						new IJumpCallBack() {
							
							@Override
							public void onJump(Intent intent) {
								if(intent!=null){
									view.getContext().startActivity(intent);
								}
							}
						});
			}
				break;
			}

		}

	}

}
