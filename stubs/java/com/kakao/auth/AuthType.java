// Stand-in for Kakao login (a sign-in service that can't be had here).
package com.kakao.auth;

public enum AuthType {
    KAKAO_LOGIN_ALL
}
