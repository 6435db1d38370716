/*
 * Shared keys for bundle and intent extras, plus one request code, so sender and receiver use the
 * same names. Values are matched as exact strings, so changing one breaks bundles still using the
 * old value.
 */
package com.cyvenia.mintegrate.ui.utils;

public final class UIConstants {
	// keys for fragment argument
	public static final String ARG_AUTH_TOKEN = "com.cyvenia.mintegrate.auth_token";
	public static final String ARG_IS_SHOW_LOGOUT_MENU = "com.cyvenia.mintegrate.show_logout_menu";
	public static final String ARG_COUNTRY_CODE = "com.cyvenia.mintegrate.country_code";

	/**
	 * Keys for transaction-history requests and their detail lookups.
	 */
	public static final String ARG_REQUEST_IS_TRANSACTION_DETAIL = "com.cyvenia.mintegrate.android.request_is_transaction_detail";
	public static final String ARG_TRANSACTION_DETAIL_REQUEST = "com.cyvenia.mintegrate.android.request_transaction_detail";
	public static final String ARG_TRANSACTIONS_REQUEST = "com.cyvenia.mintegrate.android.request_transactions";
	public static final String ARG_TRANSACTION_RECORD_NUMBER = "com.cyvenia.mintegrate.android.transaction_record_number";

	/**
	 * Keys for passing payment and refund requests and results between screens.
	 */
	public static final String ARG_PAYMENT_REQUEST = "com.cyvenia.mintegrate.payment_request";
	public static final String ARG_PAYMENT_RESPONSE = "com.cyvenia.mintegrate.payment_response";
	public static final String ARG_REFUND_REQUEST = "com.cyvenia.mintegrate.refund_request";
	public static final String ARG_PAYMENT = "com.cyvenia.mintegrate.payment";

	/**
	 * Flags for entry by app switch or from transaction detail; the last key has no package
	 * prefix.
	 */
	public static final String ARG_REQUEST_FROM_APP_SWITCH = "com.cyvenia.mintegrate.request_from_app_switch";
	public static final String ARG_REFUND_FROM_TRANS_DETAIL = "com.cyvenia.mintegrate.from.trans.history";
	public static final String ARG_APPSWITCH_MUID = "appswitch_muid";

	/**
	 * Extra names under which credentials are passed, not the credentials themselves.
	 */
	public static final String ARG_API_KEY = "com.cyvenia.mintegrate.api_key";
	public static final String ARG_CLIENT_SECRET_KEY = "com.cyvenia.mintegrate.client_secret_key";
	public static final String ARG_REQUEST_FROM_EASY_INTEGRATION = "com.cyvenia.mintegrate.request_from_easy_integration";

	/**
	 * Short keys without a prefix, so they must not clash with other keys in the same bundle.
	 */
	public static final String FRAGMENT_BUNDLE_KEY_AMOUNT = "amount";
	public static final String FRAGMENT_BUNDLE_KEY_SALE_AMOUNT = "sale_amount";
	public static final String FRAGMENT_BUNDLE_KEY_SURCHARGE_AMOUNT = "sale_surcharge";
	public static final String FRAGMENT_BUNDLE_KEY_IS_REFUND = "isRefund";
	public static final String FRAGMENT_BUNDLE_KEY_ISCONTACTLESSSUPPORTED = "contactless_supported";
	/**
	 * Stays below 65536, the limit support-library activities set on request codes.
	 */
	public static final int REQUEST_CODE_PAYMENT = 10000;
	/**
	 * Unprefixed key for a transaction request id.
	 */
	public static final String TRANSACTION_REQUEST_ID = "transaction_request_id";
}
