// Stand-in for Kakao login (a sign-in service that can't be had here).
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
