/*
 * Declares Retrofit endpoint interfaces, one small nested interface per backend call, so a caller
 * can build just the one it needs with RestAdapter.create, as PurchaseRequest2 does with
 * GenericPostApi. Every method returns void and takes a Callback last, so each call runs
 * asynchronously and hands the converted response type, or a RetrofitError, to that callback.
 * Bodies are TypedInput, so callers supply the already-encoded body. The paths are relative to the
 * base URL the RestAdapter was built with.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.core.responses.DeviceRegisterResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.core.responses.KeyInjectionResponse;
import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.core.responses.ReceiptResponse;
import com.cyvenia.mintegrate.core.responses.SendReceiptResponse;
import com.cyvenia.mintegrate.core.responses.SettingsResponse;
import com.cyvenia.mintegrate.core.responses.TMSResponse;
import com.cyvenia.mintegrate.core.responses.TransactionTokenResponse;
import com.cyvenia.mintegrate.core.responses.TransactionsResponse;
import com.cyvenia.mintegrate.core.responses.UpdateTransactionStatusResponse;
import com.cyvenia.mintegrate.core.responses.UpdateTransactionsResponse;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.QueryMap;
import retrofit.mime.TypedInput;

public class MintegrateApis {

    public interface SettingsApi {
        @GET("/settings/v1/user")
        void getUserSettings(Callback<SettingsResponse> callback);
    }

    public interface PinApi {
        @PUT("/authentication/v1/pin")
        void updatePin(@Body TypedInput body, Callback<AuthenticationResponse> callback);
    }

    public interface ActivationApi {
        @POST("/authentication/v1/activation")
        void activateDevice(@Body TypedInput body, Callback<AuthenticationResponse> callback);
    }

    /**
     * With encode = false the path value is inserted unescaped, so a multi-segment value such as
     * "a/b/c" keeps its slashes, and a leading slash in the value would double the one in the
     * template.
     */
    public interface DeleteAuthApi {
        @DELETE("/{requestPath}")
        void deleteAuthentication(@Path(value = "requestPath", encode = false) String requestPath,
                                  Callback<AuthenticationResponse> callback);
    }

    public interface AuthTokenApi {
        @POST("/authentication/v1/authTokens")
        void createAuthToken(@Body TypedInput body, Callback<AuthenticationResponse> callback);
    }

    /**
     * Same shape as DeleteAuthApi: a DELETE to a caller-chosen path, differing only in the method
     * name.
     */
    public interface RevokeAuthApi {
        @DELETE("/{requestPath}")
        void revokeAuthentication(@Path(value = "requestPath", encode = false) String requestPath,
                                  Callback<AuthenticationResponse> callback);
    }

    public interface KeyInjectionApi {
        @POST("/injection/injectKeys/v2")
        void injectKeys(@Body TypedInput body, Callback<KeyInjectionResponse> callback);
    }

    /**
     * Posts to a caller-supplied path which, as in DeleteAuthApi, is not escaped, so slashes
     * inside it become path separators.
     */
    public interface TmsApi {
        @POST("/{requestPath}")
        void postTmsRequest(@Path(value = "requestPath", encode = false) String requestPath,
                            @Body TypedInput body,
                            Callback<TMSResponse> callback);
    }

    public interface TransactionTokenApi {
        @POST("/authService/getTransactionToken")
        void requestTransactionToken(@Body TypedInput body, Callback<TransactionTokenResponse> callback);
    }

    public interface ReceiptApi {
        /**
         * encodeValues = false appends the map values as given, so the caller must URL-encode any
         * value that has reserved characters.
         */
        @GET("/receipt/getuserreceipt")
        void getUserReceipt(@QueryMap(encodeValues = false) Map<String, String> queryString,
                            Callback<ReceiptResponse> callback);
    }

    public interface TransactionsApi {
        /**
         * Unlike getTransactionDetail below, these values are URL-encoded by Retrofit, so callers
         * pass them raw; pre-encoded values would be encoded twice.
         */
        @GET("/transactions/getTransactionHistory/v3")
        void getTransactionHistory(@QueryMap(encodeValues = true) Map<String, String> queryString,
                                   Callback<TransactionsResponse> callback);

        @GET("/transactions/getTransactionDetail/v3")
        void getTransactionDetail(@QueryMap(encodeValues = false) Map<String, String> queryString,
                                  Callback<GetTransactionDetailsResponse> callback);
    }


    public interface TransactionStatusApi {
        @POST("/payments/updateTransactionStatus")
        void updateTransactionStatus(@Body TypedInput body, Callback<UpdateTransactionStatusResponse> callback);
    }

    public interface TransactionInfoApi {
        @POST("/payments/updatetransactioninfo")
        void updateTransactionInfo(@Body TypedInput body, Callback<UpdateTransactionsResponse> callback);
    }

    public interface SignatureConfirmationApi {
        @POST("/payments/signatureConfirmation")
        void confirmSignature(@Body TypedInput body, Callback<OnlineAuthResponse> callback);
    }

    public interface CancelApi {
        @POST("/payments/submitCancel")
        void submitCancel(@Body TypedInput body, Callback<OnlineAuthResponse> callback);
    }

    /**
     * PurchaseRequest2 uses this for purchase, refund and void submits, and strips the leading
     * slash from requestPath because the template already supplies one.
     */
    public interface GenericPostApi {
        @POST("/{requestPath}")
        void postOnlineAuthRequest(@Path(value = "requestPath", encode = false) String requestPath,
                                   @Body TypedInput body,
                                   Callback<OnlineAuthResponse> callback);
    }

    public interface ReceiptNotificationApi {
        @GET("/notifications/v1/receipts")
        void getReceiptNotifications(@QueryMap(encodeValues = true) Map<String, String> queryString,
                                     Callback<SendReceiptResponse> callback);
    }

    public interface DeviceRegisterApi {
        @PUT("/devices/register")
        void registerDevice(@Body TypedInput body, Callback<DeviceRegisterResponse> callback);
    }

    public interface ValidationApi {
        /**
         * The map is named header, but Retrofit sends its entries as unescaped query parameters.
         */
        @GET("/mintegrate/validate/v4")
        void validateMintegrate(@QueryMap(encodeValues = false) Map<String, String> header,
                                Callback<ValidationResponse> callback);
    }
}
