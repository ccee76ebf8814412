// Stand-in for Kakao login (a sign-in service that can't be had here): there is no Kakao app, so
// no session ever opens and every login attempt fails.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final Session currentSession = new Session();
    private final List<ISessionCallback> callbacks = new ArrayList<>();

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public boolean checkAndImplicitOpen() {
        return false;
    }

    public String getRefreshToken() {
        return null;
    }

    public void open(AuthType authType, Activity activity) {
        for (ISessionCallback callback : new ArrayList<>(callbacks)) {
            callback.onSessionOpenFailed(new KakaoException("Kakao login is not available"));
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
