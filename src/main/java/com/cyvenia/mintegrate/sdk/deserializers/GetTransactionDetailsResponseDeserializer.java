/*
 * Converts a transaction-details JSON reply into one GetTransactionDetailsResponse for Gson, which
 * calls deserialize, which hands off to the typed method. The top-level responseCode, errorMessage
 * and transactionDetailList keys are read first. Then each entry of the list is copied field by
 * field into that single response object. Numeric status, service and channel codes become enum
 * values. The amounts of approved or pending-signature refunds are summed into a refunded total.
 */
package com.cyvenia.mintegrate.sdk.deserializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;

import java.lang.reflect.Type;

public class GetTransactionDetailsResponseDeserializer implements JsonDeserializer {

    public GetTransactionDetailsResponse deserializeGetTransactionDetailsResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();

        GetTransactionDetailsResponse getTransactionDetailsResponse = new GetTransactionDetailsResponse();

        // Gson's get returns null for an absent key, so a reply without responseCode throws a
        // NullPointerException here.
        getTransactionDetailsResponse.setResponseCode(jsonObject.get("responseCode").getAsString());
        // The errorMessage key must be present even when its value is JSON null; only the null
        // value is tolerated.
        if (!jsonObject.get("errorMessage").isJsonNull())
            getTransactionDetailsResponse.setErrorMessage(jsonObject.get("errorMessage").getAsString());

        // transactionDetailList must exist and be an array; an empty array yields a response
        // carrying only the code and error message.
        JsonArray transactionDetailList = jsonObject.get("transactionDetailList").getAsJsonArray();

        // Every entry writes into the same response object, so a later entry overwrites fields an
        // earlier one set. Fields a later entry lacks keep the earlier values.
        for (int i = 0; i < transactionDetailList.size(); i++) {

            JsonObject iTransactionDetail = transactionDetailList.get(i).getAsJsonObject();

            // Each field is guarded by has() plus isJsonNull(), so an absent or null field leaves
            // that setter uncalled rather than throwing.
            if (iTransactionDetail.has("transactionRequestId") && !iTransactionDetail.get("transactionRequestId").isJsonNull())
                getTransactionDetailsResponse.setTransactionRequestId(iTransactionDetail.get("transactionRequestId").getAsString());
            if (iTransactionDetail.has("transactionTime") && !iTransactionDetail.get("transactionTime").isJsonNull())
                getTransactionDetailsResponse.setTransactionTime(iTransactionDetail.get("transactionTime").getAsString());
            if (iTransactionDetail.has("transactionDate") && !iTransactionDetail.get("transactionDate").isJsonNull())
                getTransactionDetailsResponse.setTransactionDate(iTransactionDetail.get("transactionDate").getAsString());
            if (iTransactionDetail.has("transactionLocalDate") && !iTransactionDetail.get("transactionLocalDate").isJsonNull())
                getTransactionDetailsResponse.setTransLocalDate(iTransactionDetail.get("transactionLocalDate").getAsString());
            if (iTransactionDetail.has("transactionTimezoneDSTString") && !iTransactionDetail.get("transactionTimezoneDSTString").isJsonNull())
                getTransactionDetailsResponse.setTransTimezoneDSTString(iTransactionDetail.get("transactionTimezoneDSTString").getAsString());
            if (iTransactionDetail.has("transactionUTCDate") && !iTransactionDetail.get("transactionUTCDate").isJsonNull())
                getTransactionDetailsResponse.setTransactionUTCDate(iTransactionDetail.get("transactionUTCDate").getAsString());
            if (iTransactionDetail.has("cardType") && !iTransactionDetail.get("cardType").isJsonNull())
                getTransactionDetailsResponse.setCardType(iTransactionDetail.get("cardType").getAsString());
            if (iTransactionDetail.has("maskedPAN") && !iTransactionDetail.get("maskedPAN").isJsonNull())
                getTransactionDetailsResponse.setMaskedPAN(iTransactionDetail.get("maskedPAN").getAsString());
            if (iTransactionDetail.has("invoiceNumber") && !iTransactionDetail.get("invoiceNumber").isJsonNull())
                getTransactionDetailsResponse.setInvoiceNumber(iTransactionDetail.get("invoiceNumber").getAsString());
            // The JSON itemDescription is stored through setNotes.
            if (iTransactionDetail.has("itemDescription") && !iTransactionDetail.get("itemDescription").isJsonNull())
                getTransactionDetailsResponse.setNotes(iTransactionDetail.get("itemDescription").getAsString());
            // The amount stays a string here; only refund amounts below are parsed as integers.
            if (iTransactionDetail.has("amountAuthorized") && !iTransactionDetail.get("amountAuthorized").isJsonNull())
                getTransactionDetailsResponse.setAmount(iTransactionDetail.get("amountAuthorized").getAsString());

            if (iTransactionDetail.has("transactionStatus") && !iTransactionDetail.get("transactionStatus").isJsonNull()) {

                // getAsInt throws if the status is not numeric.
                int transactionStatus_id = iTransactionDetail.get("transactionStatus").getAsInt();
                // Declined is the fallback: only 100, 101 and 103 map to other states, so for
                // example 102 or 999 both become PAYMENT_DECLINED.
                GetTransactionsResponse.TransactionSummary.PAYMENT_STATUS transactionStatus_type = GetTransactionsResponse.TransactionSummary.PAYMENT_STATUS.PAYMENT_DECLINED;
                if (transactionStatus_id == 103) transactionStatus_type = GetTransactionsResponse.TransactionSummary.PAYMENT_STATUS.PAYMENT_PENDING_SIGNATURE;
                else if (transactionStatus_id == 100) transactionStatus_type = GetTransactionsResponse.TransactionSummary.PAYMENT_STATUS.PAYMENT_APPROVED;
                else if (transactionStatus_id == 101) transactionStatus_type = GetTransactionsResponse.TransactionSummary.PAYMENT_STATUS.PAYMENT_CANCELLED;
                getTransactionDetailsResponse.setPaymentStatus(transactionStatus_type);

            }
            if (iTransactionDetail.has("transactionService") && !iTransactionDetail.get("transactionService").isJsonNull()) {
                int transactionService_id = iTransactionDetail.get("transactionService").getAsInt();
                GetTransactionsResponse.TransactionSummary.PAYMENT_SERVICE_TYPE transactionService_type =
                        GetTransactionsResponse.TransactionSummary.PAYMENT_SERVICE_TYPE.values()[transactionService_id];
                getTransactionDetailsResponse.setPaymentServiceType(transactionService_type);
            }
            if (iTransactionDetail.has("transactionChannel") && !iTransactionDetail.get("transactionChannel").isJsonNull()) {
                int transactionChannel_id = iTransactionDetail.get("transactionChannel").getAsInt();
                GetTransactionsResponse.TransactionSummary.PAYMENT_CHANNEL_TYPE transactionChannel_type =
                        GetTransactionsResponse.TransactionSummary.PAYMENT_CHANNEL_TYPE.values()[transactionChannel_id];
                getTransactionDetailsResponse.setPaymentChannelType(transactionChannel_type);
            }

            if (iTransactionDetail.has("isRefund") && !iTransactionDetail.get("isRefund").isJsonNull())
                getTransactionDetailsResponse.setIsRefund(iTransactionDetail.get("isRefund").getAsBoolean());
            if (iTransactionDetail.has("userCanRefund") && !iTransactionDetail.get("userCanRefund").isJsonNull())
                getTransactionDetailsResponse.setIsUserCanRefund(iTransactionDetail.get("userCanRefund").getAsBoolean());

            // Text fields from here on are trimmed of surrounding whitespace; surcharge below is
            // not.
            if (iTransactionDetail.has("accountType") && !iTransactionDetail.get("accountType").isJsonNull())
                getTransactionDetailsResponse.setAccountType(iTransactionDetail.get("accountType").getAsString().trim());
            if (iTransactionDetail.has("applicationLabel") && !iTransactionDetail.get("applicationLabel").isJsonNull())
                getTransactionDetailsResponse.setApplicationLabel(iTransactionDetail.get("applicationLabel").getAsString().trim());
            if (iTransactionDetail.has("cardHolderName") && !iTransactionDetail.get("cardHolderName").isJsonNull())
                getTransactionDetailsResponse.setCardHolderName(iTransactionDetail.get("cardHolderName").getAsString().trim());
            if (iTransactionDetail.has("merchantTradingName") && !iTransactionDetail.get("merchantTradingName").isJsonNull())
                getTransactionDetailsResponse.setMerchantTradingName(iTransactionDetail.get("merchantTradingName").getAsString().trim());
            if (iTransactionDetail.has("surcharge") && !iTransactionDetail.get("surcharge").isJsonNull())
                getTransactionDetailsResponse.setSurcharge(iTransactionDetail.get("surcharge").getAsString());

            // The refunded amount is touched only when the key exists. Without it the value from
            // an earlier entry, or the object's default, remains.
            if (iTransactionDetail.has("refundTransactionList")) {

                JsonElement iRefundTransactionList = iTransactionDetail.get("refundTransactionList");
                if (!iRefundTransactionList.isJsonNull()) {

                    JsonArray refundTransactionList = iRefundTransactionList.getAsJsonArray();
                    // Refund amounts are summed as int. Each amountAuthorized must parse with
                    // Integer.parseInt, so a value like "5.00" throws NumberFormatException, and a
                    // sum past Integer.MAX_VALUE wraps. Example: refunds of 500 (status 100), 200
                    // (status 101) and 300 (status 103) give "800", since status 101 is skipped.
                    int refundedAmount_tmp = 0;
                    for (int j = 0; j < refundTransactionList.size(); j++) {
                        JsonObject jRefundTransaction = refundTransactionList.get(j).getAsJsonObject();
                        if (jRefundTransaction.has("transactionStatus") && !jRefundTransaction.get("transactionStatus").isJsonNull()) {

                            int refundStatus_id = jRefundTransaction.get("transactionStatus").getAsInt();
                            // Only statuses 100 and 103 count toward the refunded total; all
                            // others, including 101, are ignored.
                            if (refundStatus_id == 100 || refundStatus_id == 103) {
                                if (jRefundTransaction.has("amountAuthorized") &&
                                        !jRefundTransaction.get("amountAuthorized").isJsonNull())
                                    refundedAmount_tmp += Integer.parseInt(jRefundTransaction.get("amountAuthorized").getAsString());

                            }

                        }

                    }
                    getTransactionDetailsResponse.setRefundedAmount(String.valueOf(refundedAmount_tmp));
                } else {
                    // A JSON null refund list reports "0", the same result as an empty array.
                    getTransactionDetailsResponse.setRefundedAmount("0");
                }
            }

        }

        return getTransactionDetailsResponse;
    }

    /**
     * Gson entry point; the raw JsonDeserializer interface makes the return type Object.
     */
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return deserializeGetTransactionDetailsResponse(json, typeOfT, context);
    }
}
