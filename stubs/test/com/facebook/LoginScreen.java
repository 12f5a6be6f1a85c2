// Stand-in for Facebook's login screen (a sign-in service, not rebuilt): the result Intent that
// com.facebook.LoginActivity returns for a token, for a test to hand to onActivityResult.
package com.facebook;

import android.content.Intent;

import java.util.Arrays;
import java.util.Date;

public class LoginScreen
{
    public static Intent tokenResult(String sToken, Date expires)
    {
        AccessToken token = AccessToken.createFromExistingAccessToken(sToken, expires, new Date(), AccessTokenSource.WEB_VIEW, Arrays.asList("publish_stream"));
        return new Intent().putExtra(LoginActivity.RESULT_KEY, AuthorizationClient.Result.createTokenResult(null, token));
    }
}
