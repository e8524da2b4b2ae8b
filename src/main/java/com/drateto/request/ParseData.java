/*
 * Flattens nested JSON records from server replies into one flat Android Bundle of string, int and
 * boolean values. Each method writes into the bundle it receives and returns that same bundle. The
 * composite methods pass nested objects down to the simpler ones, so investor identity comes from
 * parseInvestor and company identity from parseCompany. A null JSON argument leaves the bundle
 * untouched, and optString stores a missing key as an empty string. One bundle is shared across
 * the nested calls, so a later write under the same key replaces an earlier one.
 */
package com.drateto.request;

import android.os.Bundle;

import org.json.JSONObject;

public class ParseData {

	public static Bundle parseInvestor(Bundle data, JSONObject investor) {
		if (investor != null) {
			// The four Investor* values fall back to empty strings when absent, except
			// InvestorType, which falls back to "0".
			data.putString("InvestorID", investor.optString("Id"));
			data.putString("InvestorNickName",
					investor.optString("NickName"));
			data.putString("InvestorImageUrl",
					investor.optString("AvatorImageUrl"));
			data.putString("InvestorType",
					investor.optString("UserType", "0"));

		}
		return data;
	}

	/**
	 * Company values go under Company* keys, except StockId and PinyinCode, which keep their JSON
	 * names in the bundle.
	 */
	public static Bundle parseCompany(Bundle data, JSONObject company) {
		if (company != null) {
			data.putString("CompanyID", company.optString("Id"));
			data.putString("CompanyShortName",
					company.optString("ShortName"));
			data.putString("CompanyImageUrl",
					company.optString("LogoImageUrl"));
			data.putString("StockID", company.optString("StockId"));
			data.putString("PinyinCode", company.optString("PinyinCode"));
		}
		return data;
	}

	public static Bundle parseCompanyDetail(Bundle data, JSONObject subject) {

		if (subject != null) {
			// Identity comes from the nested "Company" object. If that object is missing, the
			// Company* keys stay unset, but the counters below are still read from the outer
			// subject.
			data = parseCompany(data, subject.optJSONObject("Company"));
			data.putString("ReplyCount",
					subject.optString("ReplyCount"));
			data.putString("ReplyRate",
					subject.optString("ReplyRate"));
			data.putString("BeFollowedCount",
					subject.optString("BeFollowedCount"));
			data.putString("CompanyName", subject.optString("Name"));
			data.putString("BeQuestionedCount",
					subject.optString("BeQuestionedCount"));
			data.putString("IsFollowed", subject.optString("IsFollowed"));

		}

		return data;
	}

	public static Bundle parseInvestorDetail(Bundle data, JSONObject subject) {

		if (subject != null) {
			// Same split as parseCompanyDetail: identity comes from the nested "Investor" object,
			// and profile text and counters come from the subject itself.
			data = parseInvestor(data, subject.optJSONObject("Investor"));
			data.putString("ReplyCount",
					subject.optString("ReplyCount"));
			data.putString("FollowedCompanyCount",
					subject.optString("FollowedCompanyCount"));
			data.putString("FollowedInvestorCount",
					subject.optString("FollowedInvestorCount"));
			data.putString("BeFollowedCount",
					subject.optString("BeFollowedCount"));
			data.putString("QuestionCount",
					subject.optString("QuestionCount"));
			data.putString("Score", subject.optString("Score"));
			data.putString("IsFollowed", subject.optString("IsFollowed"));

			data.putString("City", subject.optString("City"));
			data.putString("Occupation", subject.optString("Occupation"));
			data.putString("SelfDescription",
					subject.optString("SelfDescription"));
			data.putString("FollowedCount",
					subject.optString("FollowedCount"));

		}
		return data;
	}

	public static Bundle parseQA(Bundle data, JSONObject subject) {
		if (subject != null) {
			// Question data goes under Question* and Investor* keys and reply data under Reply*
			// and Company* keys, so the asker and the replier never overwrite each other in the
			// shared bundle.
			data.putString("SubjectID", subject.optString("Id"));
			data = parseQuestion(data, subject.optJSONObject("Question"));
			data = parseReply(data, subject.optJSONObject("Reply"));
			// -1 marks an absent or non-numeric CertificateStatus.
			data.putInt("CertStatus",
					subject.optInt("CertificateStatus", -1));
		}
		return data;
	}

	public static Bundle parseQA2(Bundle data, JSONObject subject) {
		if (subject != null) {

			data = parseQuestion2(data, subject.optJSONObject("Question"));
			data = parseReply2(data, subject.optJSONObject("Reply"));

			// Written after the nested parts, unlike parseQA. Neither nested parser writes
			// SubjectID, so the order does not change the result.
			data.putString("SubjectID", subject.optString("Id"));
			data.putInt("CertStatus",
					subject.optInt("CertificateStatus", -1));
		}
		return data;
	}

	public static Bundle parseQuestion(Bundle data, JSONObject question) {
		if (question != null) {

			data.putString("QuestionTime", question.optString("Time"));
			data.putString("QuestionContent",
					question.optString("Content"));
			data = parseInvestor(data, question.optJSONObject("Questioner"));
			// Source gets an explicit empty-string fallback, which matches what optString returns
			// for a missing key anyway.
			data.putString("Source", question.optString("Source", ""));

		}
		return data;
	}

	public static Bundle parseQuestion2(Bundle data, JSONObject question) {
		if (question != null) {

			data.putString("QuestionContent",
					question.optString("Content"));
			data = parseInvestor(data, question.optJSONObject("Questioner"));

		}
		return data;
	}

	public static Bundle parseReply(Bundle data, JSONObject reply) {
		if (reply != null) {

			data.putString("ReplyTime", reply.optString("Time"));
			data.putString("ReplyContent", reply.optString("Content"));
			// The replier is a company, so its identity lands under the Company* keys.
			data = parseCompany(data, reply.optJSONObject("Replier"));
			// Flags are compared as strings. Only the exact lowercase "true" gives true; "false",
			// a missing key, or text such as "1" or "TRUE" all give false. The same rule holds for
			// IsGraded and IsAddFavor below.
			if (reply.optString("IsHot").equals("false")) {
				data.putBoolean("ReplyIsHot", false);
			} else if (reply.optString("IsHot").equals("true")) {
				data.putBoolean("ReplyIsHot", true);
			} else {
				data.putBoolean("ReplyIsHot", false);
			}

			if (reply.optString("IsGraded").equals("false")) {
				data.putBoolean("ReplyIsGraded", false);
			} else if (reply.optString("IsGraded").equals("true")) {
				data.putBoolean("ReplyIsGraded", true);
			} else {
				data.putBoolean("ReplyIsGraded", false);
			}

			// 0 when Score is missing or not a number, as for a reply not graded yet.
			data.putInt("ReplyScore",
					reply.optInt("Score"));

			if (reply.optString("IsAddFavor").equals("false")) {
				data.putBoolean("ReplyIsAddFavor", false);
			} else if (reply.optString("IsAddFavor").equals("true")) {
				data.putBoolean("ReplyIsAddFavor", true);
			} else {
				data.putBoolean("ReplyIsAddFavor", false);
			}
			
			data.putString("ReplyAddFavorTime",
					reply.optString("AddFavorTime"));

		}
		return data;
	}

	public static Bundle parseReply2(Bundle data, JSONObject reply) {
		if (reply != null) {

			// This variant reads ScoredDate instead of Time and skips the replier, so no Company*
			// keys are written.
			data.putString("ScoredDate",
					reply.optString("ScoredDate"));
			data.putString("ReplyContent", reply.optString("Content"));
		}
		return data;
	}

	/**
	 * List-row record: nested company identity plus ReplyCount and BeFollowedCount read from the
	 * outer object.
	 */
	public static Bundle parseCompanyFollowedRecord(Bundle data,
			JSONObject company) {
		if (company != null) {
			data = parseCompany(data, company.optJSONObject("Company"));
			data.putString("ReplyCount",
					company.optString("ReplyCount"));
			data.putString("BeFollowedCount",
					company.optString("BeFollowedCount"));
		}
		return data;
	}

	public static Bundle parseCompanyReplyRateRecord(Bundle data,
			JSONObject company) {
		if (company != null) {
			data = parseCompany(data, company.optJSONObject("Company"));
			data.putString("ReplyRate",
					company.optString("ReplyRate"));
			data.putString("BeFollowedCount",
					company.optString("BeFollowedCount"));
		}
		return data;
	}

	/**
	 * Investor counterpart: nested investor identity plus AskCount and BeFollowedCount.
	 */
	public static Bundle parseInvestorFollowedRecord(Bundle data, JSONObject investor) {
		if (investor != null) {
			data = parseInvestor(data, investor.optJSONObject("Investor"));
			data.putString("AskCount",
					investor.optString("AskCount"));
			data.putString("BeFollowedCount",
					investor.optString("BeFollowedCount"));
		}
		return data;
	}
}
