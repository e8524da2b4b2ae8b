/*
 * Shared helpers for the parsers: header reading, JSON error handling, and builders that copy
 * reply fields into Hashtables under the key constants declared here. Composite builders take a
 * nested object ("Company", "Investor", "Questioner", "Replier", "Question", "Reply"), merge the
 * map of a simpler builder, then add their own fields; getSubjectData nests two levels through
 * getQuestionData and getReplyData. Every builder reads with getString, so a missing key throws
 * JSONException to the caller instead of leaving a gap in the map.
 */
package com.drateto.parse;

import com.drateto.util.AppInfo;
import com.drateto.util.DratetoLog;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 剖析器共享之共用方法
 */
public class ParseUtil {

	/**
	 * Keys for the maps built below; look values up by these constants, since some strings differ
	 * from their names, e.g. COMPANY_BEQUESTION_COUNT holds "BEQUESTION_COUNT".
	 */
	public static final String SUBJECT_ID = "SUBJECT_ID",

	/**
	 * 共用
	 */
	COMPANY_ID = "COMPANY_ID", COMPANY_NAME = "COMPANY_NAME", COMPANY_SHORT_NAME = "COMPANY_SHORT_NAME", INVESTOR_ID = "INVESTOR_ID", INVESTOR_NICK_NAME = "INVESTOR_NICK_NAME", COMPANY_LOGO = "COMPANY_LOGO", INVESTOR_LOGO = "INVESTOR_LOGO", COMPANY_STOCK_ID = "COMPANY_STOCK_ID",

	/**
	 * 頭像列表
	 */
	AVATOR_URL = "AVATOR_URL", AVATOR_INDEX = "AVATOR_INDEX",

	COMPANY_BEQUESTION_COUNT = "BEQUESTION_COUNT", COMPANY_IS_FOLLOWED = "COMPANY_IS_FOLLOWED",

	/**
	 * 公司明細
	 */
	REPLY_COUNT = "REPLY_COUNT", REPLY_RATE = "REPLY_RATE", BEFOLLOWED_COUNT = "BEFOLLOWED_COUNT",

	/**
	 * 主題列表
	 */
	QUESTION_TIME = "QUESTION_TIME", QUESTION_CONTENT = "QUESTION_CONTENT", REPLY_TIME = "REPLY_TIME", REPLY_CONTENT = "REPLY_CONTENT", REPLY_IS_HOT = "REPLY_IS_HOT", REPLY_IS_GRADED = "REPLY_IS_GRADED", REPLY_SCORE = "REPLY_SCORE", REPLY_IS_ADD_FAVOR = "REPLY_IS_ADD_FAVOR", CERTIFICATES_STATUS = "CERTIFICATES_STATUS",

	/**
	 * 公司/投資人 動態
	 */
	ASK_COUNT = "ASK_COUNT",

	/**
	 * 投資人明細
	 */
	FOLLOWED_COMPANY_COUNT = "FOLLOWED_COMPANY_COUNT", FOLLOWED_INVESTOR_COUNT = "FOLLOWED_INVESTOR_COUNT", QUESTION_COUNT = "QUESTION_COUNT", SCORE = "SCORE", GRADED_COUNT = "GRADED_COUNT", IS_FOLLOWED = "IS_FOLLOWED",

	FAVOR_COUNT = "FAVOR_COUNT",

	REPLY_BEFOLLOWED_COUNT = "REPLY_BEFOLLOWED_COUNT";

	/**
	 * Marks the result as a JSON failure: status becomes JSON_EXCEPTION, overwriting any Status
	 * already parsed, and message takes AppInfo.josnError before the exception is logged under
	 * DratetoLog.TELEGRAM_LOG. Fields filled before the failure keep their values.
	 */
	public static void handleJSONException(MyData myData, JSONException e) {
		myData.status = IParse.JSON_EXCEPTION;
		myData.message = AppInfo.josnError;
		DratetoLog.d(DratetoLog.TELEGRAM_LOG, myData.message, e);
	}

	/**
	 * 所有剖析器共有的 header 資料
	 * 
	 * @param myData
	 *            剖析結果
	 * @param jso
	 *            JSON 物件
	 * @exception JSONException
	 *                JSON剖析錯誤
	 */
	public static void parseHeader(MyData myData, JSONObject jso)
			throws JSONException {
		// Both reads throw JSONException when the key is missing, so a parser that returns from
		// this normally always has status set before comparing it.
		myData.status = jso.getString("Status");
		myData.message = jso.getString("Message");
	}

	/**
	 * Base company map of four keys; getCompanyDetailData, getCompanyReplyRateRecordData,
	 * getCompanyFollowedRecordData and getReplyData each merge it from a nested object.
	 */
	public static Hashtable<String, String> getCompanyData(JSONObject jso)
			throws JSONException {

		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put(COMPANY_ID, jso.getString("Id"));
		hashtable.put(COMPANY_SHORT_NAME, jso.getString("ShortName"));
		hashtable.put(COMPANY_LOGO, jso.getString("LogoImageUrl"));
		hashtable.put(COMPANY_STOCK_ID, jso.getString("StockId"));

		return hashtable;
	}

	/**
	 * Base investor map of three keys, merged by the investor builders and by getQuestionData.
	 */
	public static Hashtable<String, String> getInvestorData(JSONObject jso)
			throws JSONException {

		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put(INVESTOR_ID, jso.getString("Id"));
		hashtable.put(INVESTOR_NICK_NAME, jso.getString("NickName"));
		hashtable.put(INVESTOR_LOGO, jso.getString("AvatorImageUrl"));

		return hashtable;
	}

	/**
	 * Expects Id, short name, logo and stock ID nested under "Company", while Name and the counts
	 * sit on the outer object, e.g. {"Company":{...},"Name":"X",...} gives COMPANY_NAME "X" beside
	 * the nested COMPANY_SHORT_NAME.
	 */
	public static Hashtable<String, String> getCompanyDetailData(JSONObject jso)
			throws JSONException {

		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		final JSONObject companyDetailJson = jso.getJSONObject("Company");
		hashtable.putAll(ParseUtil.getCompanyData(companyDetailJson));

		hashtable.put(REPLY_COUNT, jso.getString("ReplyCount"));
		hashtable.put(REPLY_RATE, jso.getString("ReplyRate"));
		hashtable.put(BEFOLLOWED_COUNT, jso.getString("BeFollowedCount"));

		hashtable.put(COMPANY_NAME, jso.getString("Name"));
		hashtable.put(COMPANY_BEQUESTION_COUNT, jso.getString("BeQuestionedCount"));
		hashtable.put(COMPANY_IS_FOLLOWED, jso.getString("IsFollowed"));

		return hashtable;
	}

	/**
	 * Stores BeFollowedCount under REPLY_BEFOLLOWED_COUNT, not BEFOLLOWED_COUNT, so readers of
	 * this record must use that key.
	 */
	public static Hashtable<String, String> getCompanyReplyRateRecordData(JSONObject jso)
			throws JSONException {

		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		final JSONObject companyDetailJson = jso.getJSONObject("Company");
		hashtable.putAll(ParseUtil.getCompanyData(companyDetailJson));

		hashtable.put(REPLY_RATE, jso.getString("ReplyRate"));
		hashtable.put(REPLY_BEFOLLOWED_COUNT, jso.getString("BeFollowedCount"));

		return hashtable;
	}

	/**
	 * Same nested "Company" layout as getCompanyDetailData, keeping only the reply and followed
	 * counts.
	 */
	public static Hashtable<String, String> getCompanyFollowedRecordData(JSONObject jso)
			throws JSONException {

		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		final JSONObject companyDetailJson = jso.getJSONObject("Company");
		hashtable.putAll(ParseUtil.getCompanyData(companyDetailJson));

		hashtable.put(REPLY_COUNT, jso.getString("ReplyCount"));
		hashtable.put(BEFOLLOWED_COUNT, jso.getString("BeFollowedCount"));

		return hashtable;
	}

	/**
	 * Investor counterpart of the followed record: the nested "Investor" map plus AskCount and
	 * BeFollowedCount.
	 */
	public static Hashtable<String, String> getInvestorFollowedRecordData(
			JSONObject jso) throws JSONException {

		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		final JSONObject investorDetailJson = jso.getJSONObject("Investor");
		hashtable.putAll(ParseUtil.getInvestorData(investorDetailJson));

		hashtable.put(ASK_COUNT, jso.getString("AskCount"));
		hashtable.put(BEFOLLOWED_COUNT, jso.getString("BeFollowedCount"));

		return hashtable;
	}

	/**
	 * Nested "Investor" map plus seven profile values; IsFollowed goes under IS_FOLLOWED, a key
	 * separate from COMPANY_IS_FOLLOWED.
	 */
	public static Hashtable<String, String> getInvestorDetailData(JSONObject jso)
			throws JSONException {

		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		final JSONObject investorDetailJson = jso.getJSONObject("Investor");
		hashtable.putAll(ParseUtil.getInvestorData(investorDetailJson));

		hashtable.put(FOLLOWED_COMPANY_COUNT, jso.getString("FollowedCompanyCount"));
		hashtable.put(FOLLOWED_INVESTOR_COUNT, jso.getString("FollowedInvestorCount"));
		hashtable.put(BEFOLLOWED_COUNT, jso.getString("BeFollowedCount"));

		hashtable.put(QUESTION_COUNT, jso.getString("QuestionCount"));
		hashtable.put(SCORE, jso.getString("Score"));
		hashtable.put(GRADED_COUNT, jso.getString("GradedCount"));
		hashtable.put(IS_FOLLOWED, jso.getString("IsFollowed"));

		return hashtable;
	}

	/**
	 * The asker is an investor object under "Questioner", so a question map carries INVESTOR_*
	 * keys next to QUESTION_TIME and QUESTION_CONTENT.
	 */
	public static Hashtable<String, String> getQuestionData(JSONObject jso)
			throws JSONException {

		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		final JSONObject investorDetailJson = jso.getJSONObject("Questioner");
		hashtable.putAll(ParseUtil.getInvestorData(investorDetailJson));

		hashtable.put(QUESTION_TIME, jso.getString("Time"));
		hashtable.put(QUESTION_CONTENT, jso.getString("Content"));

		return hashtable;
	}

	/**
	 * The replier is a company object under "Replier"; Time and Content go under REPLY_* keys so
	 * they don't clash with the question's keys when both are merged.
	 */
	public static Hashtable<String, String> getReplyData(JSONObject jso)
			throws JSONException {

		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		final JSONObject companyDetailJson = jso.getJSONObject("Replier");
		hashtable.putAll(ParseUtil.getCompanyData(companyDetailJson));

		hashtable.put(REPLY_TIME, jso.getString("Time"));
		hashtable.put(REPLY_CONTENT, jso.getString("Content"));
		hashtable.put(REPLY_IS_HOT, jso.getString("IsHot"));
		hashtable.put(REPLY_IS_GRADED, jso.getString("IsGraded"));
		hashtable.put(REPLY_SCORE, jso.getString("Score"));
		hashtable.put(REPLY_IS_ADD_FAVOR, jso.getString("IsAddFavor"));

		return hashtable;
	}

	/**
	 * Flattens a subject into one map: the question and reply maps share no keys, since the
	 * question brings INVESTOR_* and QUESTION_* keys and the reply COMPANY_* and REPLY_* keys.
	 * SUBJECT_ID comes from the outer Id, not the nested ones.
	 */
	public static Hashtable<String, String> getSubjectData(JSONObject jso)
			throws JSONException {

		Hashtable<String, String> hashtable = new Hashtable<String, String>();

		hashtable.put(SUBJECT_ID, jso.getString("Id"));
		final JSONObject questionJson = jso.getJSONObject("Question");
		hashtable.putAll(ParseUtil.getQuestionData(questionJson));

		final JSONObject replyJson = jso.getJSONObject("Reply");
		hashtable.putAll(ParseUtil.getReplyData(replyJson));

		hashtable.put(CERTIFICATES_STATUS, jso.getString("CertificateStatus"));

		return hashtable;
	}

	/**
	 * One avatar list entry: its Index and Url strings, with no nested object.
	 */
	public static Hashtable<String, String> getAvatorImageRecordData(JSONObject jso)
			throws JSONException {

		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put(ParseUtil.AVATOR_INDEX, jso.getString("Index"));
		hashtable.put(ParseUtil.AVATOR_URL, jso.getString("Url"));

		return hashtable;
	}

}
