/*
 * Simulates a Retrofit HTTP backend so SDK calls can run without a network: execute matches the
 * request path against a fixed chain of endpoint checks and returns a canned JSON body. Callers
 * shape the outcome through the setters for user ID, activation code, PIN and amount. Those values
 * persist in the instance and are read by later execute calls, so a setter must run before the
 * request it is meant to affect. Every reply carries HTTP status 200, so success or failure shows
 * only in the responseCode inside the JSON. Each call first waits about 1.5 seconds to imitate
 * network latency.
 */
package com.cyvenia.mintegrate.sdk.validations.mock;

import android.net.Uri;
import android.util.Log;

import com.cyvenia.mintegrate.sdk.handlers.TerminalConfig;

import java.math.BigDecimal;
import java.util.Collections;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class MockClient implements Client {
	/**
	 * Template for purchase and refund replies; its single %s is filled with the data string
	 * chosen from the amount, so every transaction reply shares the same transaction ID and other
	 * fields and differs only in data.
	 */
	private String transactionResponse = "{\"responseCode\":\"200\","
			+ "\"transactionId\":\"12314123\",\"data\":\"%s\","
			+ "\"applicationLabel\":\"Visa\",\"cardHolderName\":\"Mr Cool\","
			+ "\"merchantTradingName\":\"Sams Ice Creams\"}";

	/**
	 * Read only by the auth token POST branch; the empty default yields the normal 200 login
	 * reply.
	 */
	private String userID = "";
	/**
	 * Empty by default, so activation requests get 501 until setActivationCode supplies "0000".
	 */
	private String activationCode = "";
	/**
	 * Compared case-insensitively against a few fixed PINs in the PIN branch; the empty default
	 * falls through to 501.
	 */
	private String pin = "";
	/**
	 * Parsed by BigDecimal and divided by 100 in the purchase/refund branch; the empty default
	 * makes that constructor throw NumberFormatException, so setAmount must be given a numeric
	 * string before such a request.
	 */
	private String amount = "";

	@SuppressWarnings("unused")
	private TerminalConfig mTransactionHolder;

	public MockClient(){

	}

	public MockClient(TerminalConfig mTransactionHolder) {
		this.mTransactionHolder = mTransactionHolder;
	}

	/**
	 * Takes the first branch whose path test matches, in the order written, so a broader contains
	 * check placed earlier would shadow a later one. A path that matches no branch, or an auth
	 * token call with a method other than POST or DELETE, leaves the body empty but still returns
	 * status 200.
	 */
	@Override
	public Response execute(Request request) {
		Uri url = Uri.parse(request.getUrl());
		String response_message = "";

		// wait for simulating connection delay
		try {
			// Blocks the calling thread for 1.5 seconds; an interrupt ends the wait early and the
			// request carries on.
			Thread.sleep(1500);
		} catch (InterruptedException ex) {
		}

		// login validation
		if(url.getPath().contains("/authentication/v1/authTokens") && request.getMethod().equalsIgnoreCase("post")) {  // Normal AuthToken issue
			// Default login reply; any user ID other than "user1", in any letter case, gets
			// responseCode 200.
			response_message = "{\"authToken\":\"1111111111\",\"responseCode\":\"200\",\"errorMessage\":null}";
			if(userID.equalsIgnoreCase("user1")){
				// A user ID of "user1" or "USER1" switches the reply to responseCode 300, so
				// non-200 login handling can be exercised.
				response_message = "{\"authToken\":\"1111111111\",\"responseCode\":\"300\",\"errorMessage\":null}";
			}
		}

		else if(url.getPath().contains("/authentication/v1/authTokens") && request.getMethod().equalsIgnoreCase("delete")) {  // Normal AuthToken delete
			// Reached only when the method is DELETE; other methods on this path match no branch
			// and return an empty body.
			response_message = "{\"authToken\":null,\"responseCode\":\"200\",\"errorMessage\":null}";
		}

		// upgrade check
		else if(url.getPath().equals("/terminal_services/v1/upgrade") || url.getPath().equals("/terminal_services/v2/upgrade")) {
			// Returns an empty data list with responseCode 200.
			response_message = "{\"data\":[],\"responseCode\":\"200\"}";
		}

		else if(url.getPath().contains("/devices/register")) {
			response_message = "{\"device_serial_no\":\"16021324\",\"auth_token\":\"8vXfRSL56kSom3nw6M7RsU6dC\",\"status\":\"success\",\"error_code\":\"1000\",\"error_message\":\"\",\"external_device_id\":null}";
		}

		else if(url.getPath().contains("/mintegrate/validate/v4")) {
			response_message = "{\"responseCode\": \"200\",\"errorMessage\": null,\"serverUrl\": \"https://secure-cptest2.gateway.example\",\"forgotPinBankUrl\": null,\"authServicesUrl\": \"https://auth-test2.gateway.example\",\"integratedServicesUrl\": \"https://api-test2.gateway.example\",\"rkiUrl\": \"https://rki-test.gateway.example\",\"tmsUrl\": \"https://tms-test.gateway.example\"}";
		}

		else if(url.getPath().contains("/settings/v1/user")) {
			// Fixed settings list whose values are all strings, even for boolean and numeric
			// types, so parsing on the caller side must convert them.
			response_message = "{\"responseCode\":\"200\",\"errorMessage\":null,\"settings\":[{\"property\":\"canRefundSelf\",\"enabled\":false,\"type\":\"boolean\",\"subType\":null,\"value\":\"false\",\"editAllowed\":false},{\"property\":\"transactionLimit\",\"enabled\":false,\"type\":\"numeric\",\"subType\":\"null\",\"value\":\"-1\",\"editAllowed\":false},{\"property\":\"authorizedPrinterModels\",\"enabled\":true,\"type\":\"text\",\"subType\":null,\"value\":\"MTP-II:MTP-II:com.mtp.v1,WSP-R240i:WOOSIM:com.woosim.wspr240\",\"editAllowed\":false},{\"property\":\"viewAllTransactions\",\"enabled\":false,\"type\":\"boolean\",\"subType\":null,\"value\":\"true\",\"editAllowed\":false},{\"property\":\"supportAmexEmv\",\"enabled\":true,\"type\":\"boolean\",\"subType\":null,\"value\":\"true\",\"editAllowed\":false},{\"property\":\"canRefundAllTransactions\",\"enabled\":false,\"type\":\"boolean\",\"subType\":null,\"value\":\"true\",\"editAllowed\":false},{\"property\":\"allowFallback\",\"enabled\":true,\"type\":\"boolean\",\"subType\":null,\"value\":\"true\",\"editAllowed\":false},{\"property\":\"canAutoPrint\",\"enabled\":false,\"type\":\"boolean\",\"subType\":null,\"value\":\"false\",\"editAllowed\":false},{\"property\":\"surcharge\",\"enabled\":true,\"type\":\"numeric\",\"subType\":\"percentage\",\"value\":\"0\",\"editAllowed\":false},{\"property\":\"gstEnabled\",\"enabled\":true,\"type\":\"boolean\",\"subType\":\"null\",\"value\":\"true\",\"editAllowed\":false},{\"property\":\"gstLowerLimit\",\"enabled\":true,\"type\":\"numeric\",\"subType\":\"null\",\"value\":\"5000\",\"editAllowed\":false},{\"property\":\"gstUpperLimit\",\"enabled\":true,\"type\":\"numeric\",\"subType\":\"null\",\"value\":\"100000\",\"editAllowed\":false}]}";

		}

		else if(url.getPath().contains("/transactions/getTransactionDetail/v3")) {
			response_message = "{\"responseCode\":\"200\",\"errorMessage\":null,\"transactionDetailList\":[{\"transactionID\":\"138520000418408953526201\",\"transactionTime\":\"05:58:46 PM\",\"transactionChannel\":\"3\",\"transactionService\":\"3\",\"transactionDate\":\"25/08/2014 17:58:46\",\"transactionLocalDate\":\"25/08/2014 19:58:46\",\"transactionTimezoneDSTString\":\"AEST\",\"transactionUTCDate\":\"25/08/2014 07:58:46\",\"cardType\":0,\"maskedPAN\":\"************8436\",\"invoiceNumber\":\"055941\",\"itemDescription\":\"\",\"amountAuthorized\":\"2000\",\"refundTransactionList\":null,\"transactionStatus\":100,\"isRefund\":false,\"userCanRefund\":true,\"transactionRequestId\":\"1082\",\"accountType\":\"CR\",\"applicationLabel\":\"MasterCard Debit\",\"cardHolderName\":\"Smith\",\"merchantTradingName\":\"SAMs Ice Creams\"}]}";
		}

		else if(url.getPath().contains("/transactions/getTransactionHistory/v3")) {
			// Fixed ten-entry history that mixes refund and non-refund entries and several status
			// codes, whatever paging or filter the request carries.
			response_message = "{\"responseCode\":\"200\",\"errorMessage\":null,\"transactionList\":[{\"transactionStatus\":\"230\",\"transactionChannel\":\"1\",\"transactionService\":\"1\",\"transactionDate\":\"21/11/2014 02:43:01\",\"transactionId\":\"138520004089416537780505\",\"transactionRequestId\":\"4961\",\"amountAuthorized\":\"5000\",\"applicationLabel\":\"PPC MCD 01 v2 2\",\"maskedPAN\":\"************0010\",\"cardType\":\"0\",\"approvalCode\":\"3330\",\"invoiceNumber\":\"780419\",\"accountType\":\"CR\",\"refund\":false},{\"transactionStatus\":\"230\",\"transactionChannel\":\"3\",\"transactionService\":\"3\",\"transactionDate\":\"21/11/2014 02:43:04\",\"transactionId\":\"138520004089416537784267\",\"transactionRequestId\":\"4961\",\"amountAuthorized\":\"5000\",\"applicationLabel\":\"PPC MCD 01 v2 2\",\"maskedPAN\":\"************0010\",\"cardType\":\"0\",\"approvalCode\":\"3330\",\"invoiceNumber\":\"780419\",\"accountType\":\"CR\",\"refund\":false},{\"transactionStatus\":\"100\",\"transactionChannel\":\"2\",\"transactionService\":\"3\",\"transactionDate\":\"07/11/2014 01:17:34\",\"transactionId\":\"138520006578415323054660\",\"transactionRequestId\":\"3742\",\"amountAuthorized\":\"4560\",\"applicationLabel\":\"EFTPOS\",\"maskedPAN\":\"************0467\",\"cardType\":\"0\",\"approvalCode\":\"3030\",\"invoiceNumber\":\"121904\",\"accountType\":\"SAV\",\"refund\":false},{\"transactionStatus\":\"100\",\"transactionChannel\":\"5\",\"transactionService\":\"3\",\"transactionDate\":\"07/11/2014 00:26:26\",\"transactionId\":\"138520006578415319986478\",\"transactionRequestId\":\"3729\",\"amountAuthorized\":\"555\",\"applicationLabel\":\"EFTPOS\",\"maskedPAN\":\"************0467\",\"cardType\":\"0\",\"approvalCode\":\"3030\",\"invoiceNumber\":\"112756\",\"accountType\":\"SAV\",\"refund\":false},{\"transactionStatus\":\"100\",\"transactionChannel\":\"4\",\"transactionService\":\"2\",\"transactionDate\":\"06/11/2014 07:05:32\",\"transactionId\":\"138520004089415257531690\",\"transactionRequestId\":\"3691\",\"amountAuthorized\":\"8\",\"applicationLabel\":\"MASTERCARD\",\"maskedPAN\":\"************0012\",\"cardType\":\"0\",\"approvalCode\":\"3030\",\"invoiceNumber\":\"060658\",\"accountType\":\"CR\",\"refund\":true},{\"transactionStatus\":\"103\",\"transactionChannel\":\"6\",\"transactionService\":\"4\",\"transactionDate\":\"06/11/2014 07:04:48\",\"transactionId\":\"138520004089415257487974\",\"transactionRequestId\":\"3690\",\"amountAuthorized\":\"8\",\"applicationLabel\":\"MASTERCARD\",\"maskedPAN\":\"************0012\",\"cardType\":\"0\",\"approvalCode\":\"3038\",\"invoiceNumber\":\"060614\",\"accountType\":\"CR\",\"refund\":false},{\"transactionStatus\":\"100\",\"transactionChannel\":\"1\",\"transactionService\":\"1\",\"transactionDate\":\"06/11/2014 07:04:20\",\"transactionId\":\"138520004089415257459937\",\"transactionRequestId\":\"3689\",\"amountAuthorized\":\"8\",\"applicationLabel\":\"MASTERCARD\",\"maskedPAN\":\"************0012\",\"cardType\":\"0\",\"approvalCode\":\"3030\",\"invoiceNumber\":\"060546\",\"accountType\":\"CR\",\"refund\":true},{\"transactionStatus\":\"103\",\"transactionChannel\":\"3\",\"transactionService\":\"3\",\"transactionDate\":\"06/11/2014 06:55:16\",\"transactionId\":\"138520004089415256915882\",\"transactionRequestId\":\"3688\",\"amountAuthorized\":\"8\",\"applicationLabel\":\"MASTERCARD\",\"maskedPAN\":\"************0012\",\"cardType\":\"0\",\"approvalCode\":\"3038\",\"invoiceNumber\":\"055642\",\"accountType\":\"CR\",\"refund\":false},{\"transactionStatus\":\"100\",\"transactionChannel\":\"2\",\"transactionService\":\"3\",\"transactionDate\":\"06/11/2014 06:54:55\",\"transactionId\":\"138520004089415256895430\",\"transactionRequestId\":\"3687\",\"amountAuthorized\":\"466\",\"applicationLabel\":\"MASTERCARD\",\"maskedPAN\":\"************0012\",\"cardType\":\"0\",\"approvalCode\":\"3030\",\"invoiceNumber\":\"055621\",\"accountType\":\"CR\",\"refund\":false},{\"transactionStatus\":\"100\",\"transactionChannel\":\"6\",\"transactionService\":\"3\",\"transactionDate\":\"06/11/2014 06:54:04\",\"transactionId\":\"138520004089415256844096\",\"transactionRequestId\":\"3686\",\"amountAuthorized\":\"8\",\"applicationLabel\":\"MASTERCARD\",\"maskedPAN\":\"************0012\",\"cardType\":\"0\",\"approvalCode\":\"3038\",\"invoiceNumber\":\"055530\",\"accountType\":\"CR\",\"refund\":false}],\"total\":\"5573\"}";
		}

		else if(url.getPath().contains("/authentication/v1/activation")) {
			// Only "0000", ignoring case, activates. Anything else, including the empty default,
			// gets 501 with the same token.
			if (activationCode.equalsIgnoreCase("0000")) {
				response_message = "{\"responseCode\":\"200\",\"authToken\":\"dd4O1DtF3bE\", \"errorMessage\":null}";
			} else {
				response_message = "{\"responseCode\":\"501\",\"authToken\":\"dd4O1DtF3bE\", \"errorMessage\":null}";
			}
		}

		else if(url.getPath().contains("/payments/submitCancel")) {
			response_message = "{\"responseCode\":\"200\",\"transactionId\":\"12314123\"}";
		}

		else if(url.getPath().contains("/payments/updateTransactionStatus")) {
			response_message = "{\"responseCode\":\"200\",\"errorMessage\":\"\"}";
		}

		else if(url.getPath().contains("/authentication/v1/pin")) {
			// Uses toString rather than getPath because the query is not part of the path. It is
			// checked before the stored PIN, so a pin URL whose query starts with email always
			// gets 200.
			if (url.toString().contains("/authentication/v1/pin?email")) {
				response_message = "{\"responseCode\":\"200\"}";
			} else if (pin.equalsIgnoreCase("123456")) {
				response_message = "{\"responseCode\":\"200\"}";
			} else if (pin.equalsIgnoreCase("111111")) {
				response_message = "{\"responseCode\":\"1044\", \"errorMessage\":null}";
			} else if (pin.equalsIgnoreCase("000000")) {
				response_message = "{\"responseCode\":\"1051\", \"errorMessage\":null}";
			} else {
				response_message = "{\"responseCode\":\"501\", \"errorMessage\":null}";
			}
		}

		else if(url.getPath().contains("/injection/injectKeys/v2")) {
			response_message = "{\"responseCode\":\"200\", \"errorMessage\":null}";
		}

		else if(url.getPath().contains("/notifications/v1/receipts")) {
			response_message = "{\"responseCode\":\"200\"}";
		}

		else if(url.getPath().contains("/payments/signatureConfirmation")) {
			response_message = "{\"responseCode\":\"200\",\"transactionId\":\"12314123\"}";
		}

		else if(url.getPath().contains("/authService/getTransactionToken")) {
			response_message = "{\"responseCode\":\"200\",\"transactionToken\":\"111111111\"}";
		}

		else if(url.getPath().contains("/payments/updatetransactioninfo")) {
			response_message = "{\"responseCode\":\"200\",\"errorMessage\":\"success\",\"transactionReference\":\"5746\"}";
		}

		else if(url.getPath().contains("/payments/submitPurchase/v2") ||
				url.getPath().contains("/payments/submitRefund/v2") ||
				url.getPath().contains("/payments/submitPurchase/v3") ||
				url.getPath().contains("/payments/submitRefund/v3")) {
			// Dividing by 100 is exact, because BigDecimal division by 100 always terminates. For
			// example, "8" becomes 0.08 and "100" becomes 1.0. A non-numeric amount throws
			// NumberFormatException here, before any reply is built.
			double value = new BigDecimal(amount).divide(new BigDecimal("100")).doubleValue();
			// Data used for any value of 1.0 or more, for example amount "100" or "2500". Below
			// 1.0 the switch always replaces it.
			response_message = String.format(transactionResponse, "C001018a023030");
			// amounts below one unit select the simulated response code
			if (value < 1.0) {
				// Matches the raw string, not the parsed value, so "8" hits its case while "08" or
				// "8.0" (also below 1.0) fall to default. Any amount below 1.0 that is not listed,
				// such as "2" or "99", gets the default data, which differs from the data set
				// above for larger amounts.
				switch (amount) {
					case "1":
						response_message = String.format(transactionResponse, "C001018a023031");
						break;
					case "8":
						response_message = String.format(transactionResponse, "C001018a023038");
						break;
					case "10":
						response_message = String.format(transactionResponse, "C001018a023130");
						break;
					case "11":
						response_message = String.format(transactionResponse, "C001018a023131");
						break;
					case "39":
						response_message = String.format(transactionResponse, "C001018a023339");
						break;
					case "42":
						response_message = String.format(transactionResponse, "C001018a023432");
						break;
					case "51":
						response_message = String.format(transactionResponse, "C001018a023531");
						break;
					case "52":
						response_message = String.format(transactionResponse, "C001018a023532");
						break;
					case "53":
						response_message = String.format(transactionResponse, "C001018a023533");
						break;
					case "54":
						response_message = String.format(transactionResponse, "C001018a023534");
						break;
					case "55":
						response_message = String.format(transactionResponse, "C001018a023535");
						break;
					case "57":
						response_message = String.format(transactionResponse, "C001018a023537");
						break;
					case "91":
						response_message = String.format(transactionResponse, "C001018a023931");
						break;
					case "96":
						response_message = String.format(transactionResponse, "C001018a023936");
						break;
					case "98":
						response_message = String.format(transactionResponse, "C001018a023938");
						break;
					default:
						response_message = String.format(transactionResponse, "C001018a023035");
						break;
				}
			}
		} else if(url.getPath().contains("/authentication/v1/pin")) {
		}
		
		// Logs the full reply body at debug level for every request, matched or not.
		Log.d(MockClient.class.getSimpleName()
				, "response message: " + response_message);
		
		// Status is always 200 with reason "nothing" and no headers. The body is the JSON encoded
		// in the platform default charset and typed application/json, and an empty
		// response_message gives an empty body.
		Response response = new Response(request.getUrl(), 200
				, "nothing", Collections.<Header> emptyList()
				, new TypedByteArray("application/json"
						, response_message.getBytes()));
		return response;
	}

	/**
	 * Stored for later activation requests; "0000", ignoring case, is the only value that
	 * succeeds.
	 */
	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	/**
	 * Expects a numeric string BigDecimal can parse before any purchase or refund request. Values
	 * below 100 select one of the scripted results in execute.
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * Stored for later PIN verification requests; the PIN branch maps specific values to specific
	 * response codes.
	 */
	public void setPIN(String pin) {
		this.pin = pin;
	}

	/**
	 * Only "user1", ignoring case, changes the login reply; other values behave like the empty
	 * default.
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}
}
