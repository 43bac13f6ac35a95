package com.garvilix.santamaria.linkage;

public interface HttpCallback {

    void onResponse(String response);

    /**
     * Receives the "ERROR CODE: [..]" text built for XML requests.
     */
    void onFailure(String error);

    /**
     * API 실패 결과를 처리하는 callback 함수.
     * @param errorCode int type : 에러 코드
     * @param errorMsg String type : 에러 메시지
     */
    void onFailure(int errorCode, String errorMsg);

}
