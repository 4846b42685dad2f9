package com.vallenex.itvfusion.tv.yourtv.login.user;

import android.text.InputFilter;

import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.itvfusion.tv.yourtv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Rules for the user name and PIN fields of the account steps: the PIN length, the characters a
 * name may hold and that no two accounts share a name. The error constants are the string
 * resources the steps show when a rule is broken.
 */
public class UserValidator {
    private static final String TAG = "UserValidator";

    public static final int ERROR_USER_ALREADY_EXIST = R.string.error_user_already_exist;
    public static final int ERROR_CONTAINS_SPECIAL_SYMBOLS = R.string.error_contains_special_symbols;

    /**
     * PINs are four digits.
     */
    public static final int PIN_MAX_LENGTH = 4;

    /**
     * Letters and digits of any script, and spaces between them.
     */
    private static final Pattern VALID_NAME = Pattern.compile("[\\p{L}\\p{N} ]+");

    private UserValidator() {
    }

    /**
     * Filters for a PIN field, so no more than {@link #PIN_MAX_LENGTH} characters can be typed.
     */
    public static InputFilter[] getPinMaxLengthFilter() {
        return new InputFilter[]{new InputFilter.LengthFilter(PIN_MAX_LENGTH)};
    }

    /**
     * True when the name holds only letters, digits and spaces.
     */
    public static boolean isValidName(String name) {
        return name != null && VALID_NAME.matcher(name).matches();
    }

    /**
     * True when no account of the list has this name; case and surrounding spaces are ignored.
     */
    public static boolean isUniqueName(String name, List<UserAccountObject> accounts) {
        if (accounts == null) {
            return true;
        }
        String wanted = name.trim();
        for (UserAccountObject account : accounts) {
            String other = account.getName();
            if (other != null && other.trim().equalsIgnoreCase(wanted)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A copy of the list without the given account (the same object, or the same non-empty
     * account id) and without the "add user" entry, whose account id is empty. A null list gives
     * an empty one.
     */
    public static List<UserAccountObject> removeFromList(List<UserAccountObject> accounts, UserAccountObject user) {
        List<UserAccountObject> result = new ArrayList<>();
        if (accounts == null) {
            return result;
        }
        for (UserAccountObject account : accounts) {
            String id = account.getAccountId();
            if (id == null || id.isEmpty()) {
                continue;
            }
            if (account == user || (user != null && id.equals(user.getAccountId()))) {
                continue;
            }
            result.add(account);
        }
        return result;
    }
}
