/*
 * Each load() call reads the account and token from PrefsUtil again, so a new object reflects a
 * later sign-in and an existing one keeps the values it read.
 */
package brameza.commerce.model;

import brameza.commerce.utils.PrefsUtil;

/**
 * The signed-in user, as the login screen keeps it in PrefsUtil. Empty fields mean nobody is
 * signed in.
 */
public class UserMe {

    private String account;
    private String token;

    public static UserMe load() {
        UserMe user = new UserMe();
        // PrefsUtil answers "" for a missing key, so both fields are "" rather than null when
        // nobody is signed in.
        user.account = PrefsUtil.getString("user_account");
        user.token = PrefsUtil.getString("user_token");
        return user;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
