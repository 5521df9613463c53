package io.lorrerel.ad;

/**
 * Actions that LorreRelAd forwards unchanged to each registered ad.
 */
public enum LorreRelAdActions {
    APPLICATION_START,
    RESUME,
    PAUSE,

    TUTORIAL_COMPLETE, //튜토리얼 완료 전달
    LEVEL,             //레벨 변경
    EVENT,             //기타 이벤트 전송
    BILLING            //결제 정보 전달
}
