/*
 * Turns backoffice error responses into a numeric return code plus message text, and maps errors
 * to string resource IDs for display. The int constructor folds every 5xx into 500. The JSON
 * constructor looks the code string up in CODE_MAP, reading provisionStatus or errorCode in the
 * new login format, and code, message and name otherwise. The static helpers start from a
 * Throwable: an EdgeCommException is unwrapped to its error, whose return code picks a string
 * resource, and anything unmatched falls back to the generic server error.
 */
package com.vallenex.android.throwables;

import android.text.TextUtils;

import com.vallenex.android.R;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class EdgeCommError {
	
	public static final int UNAUTHORIZED = 401;
    public static final int FORBIDDEN = 403;
	public static final int CRITICAL_SERVER_ERROR = 500;
	public static final int APP_UPDATE_REQUIRED = 1118;
	
	private static final String TAG = "EdgeCommError";
	
	/**
	 * Keys are backoffice code strings, either prefixed like 0002-1108 or bare numbers from the
	 * new login format. Values are the int constants of this class, and several keys share one
	 * value.
	 */
	private static final HashMap<String, Integer> CODE_MAP  = new HashMap<>();
	private static final String ADDITIONAL_MESSAGE = "additionalMessage";



	public static final int PURCHASE_LIMIT_EXCEEDED = 1304;
	public static final int PURCHASE_CAS_ERROR = 1122;
	public static final int SUBSCRIBED_TO_ANOTHER_CUSTOMER = 1103;
	public static final int DIFFERENT_PRICE_ERROR = 1303;
	public static final int MISSING_PRICE_ERROR = 1102;
	public static final int INTERNAL_PAYMENT_ERROR = 1305;
	public static final int BILLING_SERVICE_NOT_CONFIGURED = 1202;
	public static final int BILLING_MODULE_NOT_ENABLED = 1201;
	public static final int CONTENT_NO_MATCH = 1306;
	public static final int PURCHASE_NOT_EXISTING_CONTENT = 1110;
    public static final int INVALID_PRICE_ERROR = 1301;

	

	public static final String NEW_LOGIN_PROVISION_STATUS = "provisionStatus";
	public static final String NEW_LOGIN_ERROR_CODE = "errorCode";
	public static final int MAX_DEVICES_REACHED = 1108;
	public static final int LOGIN_STATUS_MSG_PROVISION_PROBLEM = 1105;
	public static final int LOGIN_STATUS_GEO_BLOCKED = 1112;
	public static final int LOGIN_STATUS_AUTO_PROVISION_DISABLED = 1109;
	public static final int DEVICE_INACTIVE = 1111;
    public static final int DEVICE_UNASSIGNED = 1113;
    public static final int ACCOUNT_INACTIVE_TIME_AFTER = 9002;
    public static final int ACCOUNT_INACTIVE_TIME_BEFORE = 9003;
    public static final int ACCOUNT_INACTIVE = 460;
    public static final int DEVICE_NOT_FOUND = 9001;
	public static final int CUSTOMER_NOT_RECOGNIZED = 458;
	public static final int EXTERNAL_ACCOUNT_NOT_SUBSCRIBED_FOR_MINERVA = 459;
	public static final int EXTERNAL_AUTH_SERVER_UNREACHABLE = 457;

	static{
		CODE_MAP.put("0002-1103", SUBSCRIBED_TO_ANOTHER_CUSTOMER);
		// Both 0002-1108 and 0004-1107 become MAX_DEVICES_REACHED, so distinct server codes
		// collapse to one display case.
		CODE_MAP.put("0002-1108", MAX_DEVICES_REACHED);
		CODE_MAP.put("0004-1107", MAX_DEVICES_REACHED);

		CODE_MAP.put("0001-1304", PURCHASE_LIMIT_EXCEEDED);
		CODE_MAP.put("0003-1110", PURCHASE_NOT_EXISTING_CONTENT);
		CODE_MAP.put("0001-1201", BILLING_MODULE_NOT_ENABLED);
		CODE_MAP.put("0001-1202", BILLING_SERVICE_NOT_CONFIGURED);
		CODE_MAP.put("0001-1102", MISSING_PRICE_ERROR);
        CODE_MAP.put("0001-1301", INVALID_PRICE_ERROR);
		CODE_MAP.put("0001-1303", DIFFERENT_PRICE_ERROR);
		CODE_MAP.put("0001-1305", INTERNAL_PAYMENT_ERROR);
		CODE_MAP.put("0001-1305", INTERNAL_PAYMENT_ERROR);
		CODE_MAP.put("0001-1306", CONTENT_NO_MATCH);
		CODE_MAP.put("0004-1105", LOGIN_STATUS_MSG_PROVISION_PROBLEM);
		CODE_MAP.put("0004-1112", LOGIN_STATUS_GEO_BLOCKED);
		CODE_MAP.put("0003-1111", DEVICE_INACTIVE);
        CODE_MAP.put("0003-1113", DEVICE_UNASSIGNED);
		CODE_MAP.put("0004-1118", APP_UPDATE_REQUIRED);
		CODE_MAP.put("0002-1122", PURCHASE_CAS_ERROR);
        CODE_MAP.put("0002-1123", PURCHASE_CAS_ERROR);
        // The bare numeric keys serve the new login format. For example, "3" and "4" both become
        // ACCOUNT_INACTIVE_TIME_AFTER (9002), and "5" and "6" both become
        // ACCOUNT_INACTIVE_TIME_BEFORE (9003).
        CODE_MAP.put("1", DEVICE_NOT_FOUND);
        CODE_MAP.put("2", DEVICE_INACTIVE);
        CODE_MAP.put("3", ACCOUNT_INACTIVE_TIME_AFTER);
        CODE_MAP.put("4", ACCOUNT_INACTIVE_TIME_AFTER);
        CODE_MAP.put("5", ACCOUNT_INACTIVE_TIME_BEFORE);
        CODE_MAP.put("6", ACCOUNT_INACTIVE_TIME_BEFORE);
        CODE_MAP.put("7", ACCOUNT_INACTIVE);
        CODE_MAP.put("8", MAX_DEVICES_REACHED);
		CODE_MAP.put("10", SUBSCRIBED_TO_ANOTHER_CUSTOMER);

		// HashMap allows a null key, so a missing code field, read with a null default, maps to -1
		// instead of to null.
		CODE_MAP.put(null, -1);
	}
	
	// Backoffice error codes normalized through CODE_MAP; null when the code is unknown
	private Integer returnCode = -1;
	
	/**
	 * Empty by default, and the new-login branch resets them to empty too.
	 */
	private String message = "";
	private String name = "";

    private String additionalMessage = null;

	private EdgeCommError() {}
	
	public EdgeCommError(int returnCode, String message) {
        // Any code from 500 to 599 becomes CRITICAL_SERVER_ERROR, so 503 becomes 500, while codes
        // such as 401 are kept unchanged.
        this.returnCode = returnCode >= 500 && returnCode < 600 ? CRITICAL_SERVER_ERROR : returnCode;
		this.message = message;
	}
	
	/**
	 * A null jObj keeps the defaults: return code -1, empty message and name, and no additional
	 * message.
	 */
	public EdgeCommError (JSONObject jObj, boolean isNewLogin) {
		this();

		if (jObj != null) {
			if (isNewLogin) {
				// provisionStatus wins over errorCode when both keys are present. A value missing
				// from CODE_MAP leaves returnCode null, which getReturnCode reports as -1.
				if (jObj.has(NEW_LOGIN_PROVISION_STATUS)) {
					returnCode = CODE_MAP.get(jObj.optString(NEW_LOGIN_PROVISION_STATUS, null));
				} else {
					returnCode = CODE_MAP.get(jObj.optString(NEW_LOGIN_ERROR_CODE, null));
				}

				message = "";
				name = "";

                // Falls back to the deviceId field when additionalMessage is absent or empty.
                additionalMessage = jObj.optString(ADDITIONAL_MESSAGE, null);
				if (TextUtils.isEmpty(additionalMessage)) {
					additionalMessage = jObj.optString("deviceId", null);
				}
			} else {
				// RETURN_CODE, MESSAGE and NAME are declared below. As compile-time constants they
				// already hold their values here.
				returnCode = CODE_MAP.get(jObj.optString(RETURN_CODE, null));
				// optString without a default yields an empty string when the key is absent.
				message = jObj.optString(MESSAGE);
				name = jObj.optString(NAME);
                additionalMessage = jObj.optString(ADDITIONAL_MESSAGE, null);
			}
		}
	}
	
	private static final String RETURN_CODE = "code";
	private static final String MESSAGE = "message";
	private static final String NAME = "name";
	public static final String MINERVA_ERROR = "MinervaError";
	
	//------------------------------------------------------------------
	// Getters
	//------------------------------------------------------------------
	
	public String getName() {
		return name;
	}

	public int getReturnCode() {
		// Turns a null from a failed map lookup into -1, which matches no case in the message
		// switch.
		return returnCode != null ? returnCode : -1;
	}

	public String getMessage() {
		return message;
	}

    public String getAdditionalInfo() {
        return additionalMessage;
    }
	
	//------------------------------------------------------------------
    // Overrides
    //------------------------------------------------------------------

	@Override
	public String toString() {
		return new StringBuilder()
		.append("Code: ").append(returnCode)
		.append(" Message: ").append(message)
		.append(" Name: ").append(name).toString();
	}

	/**
	 * Takes a string resource ID as returned by getMessageForError. It returns true for every ID
	 * except server_unreachable, critical_server_error, app_force_update_error_message and
	 * generic_server_error.
	 */
	public static boolean isErrorRequiringClearCredentials(int errorMessage) {
		return (errorMessage != R.string.server_unreachable && errorMessage != R.string.critical_server_error && errorMessage != R.string.app_force_update_error_message && errorMessage != R.string.generic_server_error);
	}

    public static int getMessageForError(Throwable throwable) {
        // 0 means no match yet, because Android resource IDs are never 0.
        int messageToDisplay = 0;

        if (throwable instanceof EdgeCommException) {
            EdgeCommException commException = ((EdgeCommException) throwable);
            // The private overload never returns 0, so the fallback below applies only to the
            // other branches.
            messageToDisplay = getMessageForError(commException.getError());

        } else if (throwable instanceof MissingCredentialsProvider) {
            // A missing credentials provider yields an empty message rather than the generic
            // error.
            messageToDisplay = R.string.empty_message;

        } else if (throwable instanceof IOException) {
            // Server not reachable
            messageToDisplay = R.string.server_unreachable;

        }

        // Covers a null throwable and any unlisted type. For example, a RuntimeException yields
        // generic_server_error.
        if (messageToDisplay == 0) {
            messageToDisplay = R.string.generic_server_error;
        }

        return messageToDisplay;
    }

    private static int getMessageForError(EdgeCommError error) {
        // A null error, or a code with no case (including -1), keeps generic_server_error.
        int messageToDisplay = R.string.generic_server_error;
        if (error != null) {

            int code = error.getReturnCode();

            switch (code) {
                // 401 and 403 share the login failed message.
                case UNAUTHORIZED:
                case FORBIDDEN:
                    messageToDisplay = R.string.login_failed;
                    break;
                case CRITICAL_SERVER_ERROR:
                    messageToDisplay = R.string.critical_server_error;
                    break;
                case SUBSCRIBED_TO_ANOTHER_CUSTOMER:
                    messageToDisplay = R.string.deprovisioned_devices_contact_provider;
                    break;
                case APP_UPDATE_REQUIRED:
                    messageToDisplay = R.string.app_force_update_error_message;
                    break;
                case PURCHASE_CAS_ERROR:
                    messageToDisplay = R.string.purchase_cas_error;
                    break;
                case PURCHASE_LIMIT_EXCEEDED:
                    messageToDisplay = R.string.limit_exceeded;
                    break;
                case MAX_DEVICES_REACHED:
                    messageToDisplay = R.string.max_companion_devices;
                    break;
                case LOGIN_STATUS_MSG_PROVISION_PROBLEM:
                    messageToDisplay = R.string.provision_problem;
                    break;
                // 1109 has no CODE_MAP entry, so this case is reached only through the int
                // constructor.
                case LOGIN_STATUS_AUTO_PROVISION_DISABLED:
                    messageToDisplay = R.string.email_login_required;
                    break;
                case DEVICE_UNASSIGNED:
                case DEVICE_INACTIVE:
                    messageToDisplay = R.string.inactive_device_error;
                    break;
                case ACCOUNT_INACTIVE:
                    messageToDisplay = R.string.inactive_customer_error;
                    break;
                case ACCOUNT_INACTIVE_TIME_BEFORE:
                    messageToDisplay = R.string.account_inactive_time_before;
                    break;
                case ACCOUNT_INACTIVE_TIME_AFTER:
                    messageToDisplay = R.string.account_inactive_time_after;
                    break;
                case DEVICE_NOT_FOUND:
                    messageToDisplay = R.string.device_not_found;
                    break;
                case LOGIN_STATUS_GEO_BLOCKED:
                    messageToDisplay = R.string.login_geo_blocked;
                    break;
                // 458, 459 and 457 are not in CODE_MAP either, so they arrive only as codes passed
                // to the int constructor.
                case CUSTOMER_NOT_RECOGNIZED:
                    messageToDisplay = R.string.customer_not_recognized;
                    break;
                case EXTERNAL_ACCOUNT_NOT_SUBSCRIBED_FOR_MINERVA:
                    messageToDisplay = R.string.external_account_not_subscribed_for_minerva;
                    break;
                case EXTERNAL_AUTH_SERVER_UNREACHABLE:
                    messageToDisplay = R.string.auth_server_unreachable;
                    break;
                default:
                	break;
            }
        }
        return messageToDisplay;
    }

    public static String getAdditionalInfo(Throwable throwable) {
        String additionalInfo = null;

        // Only an EdgeCommException carries extra info. Any other throwable, or an exception
        // without an error, yields null.
        if (throwable instanceof EdgeCommException) {
            EdgeCommException commException = ((EdgeCommException) throwable);
            EdgeCommError error = commException.getError();
            if (null != error) {
                additionalInfo = error.getAdditionalInfo();
            }
        }
        return additionalInfo;

    }
}
