/*
 * Forwards game analytics actions to the Facebook App Events logger. The action-only update just
 * logs the action. The update with a payload turns level, purchase, custom-event and tutorial
 * builders into standard fb_ events, and it creates a fresh AppEventsLogger from LorreRel's
 * application context for each event. Custom event names must first pass validateEvent. The class
 * keeps no state, and setUserId does nothing.
 */
package io.lorrerel.ad.facebook;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import io.lorrerel.ad.LorreRelAdActions;
import io.lorrerel.ad.LorreRelAdInterface;
import io.lorrerel.ad.builders.LorreRelAdEventBuilder;
import io.lorrerel.ad.builders.LorreRelAdLevelBuilder;
import io.lorrerel.ad.builders.LorreRelAdTutorialBuilder;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelPurchaseInfo;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LorreRelAdFacebook implements LorreRelAdInterface {

    public LorreRelAdFacebook(){
        // Reads its version label from a string resource, so LorreRel must already hold an
        // application context when this is constructed.
        Log.i("version", "LorreRelAdFacebook : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_adfacebook_version));
    }

    /**
     * 발생된 액션을 업데이트합니다.
     * @param action 업데이트할 액션
     */
    @Override
    public void update(LorreRelAdActions action)
    {
        LorreRelLog.d("update - " + action.toString());

        // The switch has only a default branch, so no action without a payload reaches Facebook;
        // only the debug log above happens.
        switch (action)
        {
            default:
                break;
        }
    }

    /**
     * 발생된 액션을 업데이트합니다.
     * @param action 업데이트할 액션
     * @param object 업데이트할 이벤트의 정보가 담긴 빌더.
     */
    @Override
    public void update(LorreRelAdActions action, Object object)
    {
        LorreRelLog.d("update - " + action.toString());

        switch (action)
        {
            case LEVEL: {
                // Each case checks the payload type, and a null or mismatched object is skipped
                // silently apart from the debug log above.
                if (object != null && object instanceof LorreRelAdLevelBuilder) {
                    LorreRelAdLevelBuilder levelBuilder = (LorreRelAdLevelBuilder) object;
                    LorreRelLog.i("levelBuilder - " + levelBuilder.toString());

                    AppEventsLogger logger = AppEventsLogger.newLogger(LorreRel.getInstance().getApplicationContext());

                    Bundle params = new Bundle();
                    // The level is sent as a string, so level 7 becomes "7".
                    params.putString("fb_level", "" + levelBuilder.getLevel());
                    logger.logEvent("fb_mobile_level_achieved", params);
                }
            }
            break;
            case BILLING: {
                if (object != null && object instanceof LorreRelPurchaseInfo) {
                    LorreRelPurchaseInfo chargeInfo = (LorreRelPurchaseInfo)object;

                    LorreRelLog.i("chargeInfo - " + chargeInfo.toString());

                    AppEventsLogger logger = AppEventsLogger.newLogger(LorreRel.getInstance().getApplicationContext());

                    Bundle params = new Bundle();
                    // Each purchase is reported as exactly one item, and the currency code is put
                    // in the params as well as passed to logPurchase.
                    params.putInt("fb_num_items", 1);
                    params.putString("fb_content_type", chargeInfo.getProductName());
                    params.putString("fb_content_id", chargeInfo.getProductId());
                    params.putString("fb_currency", chargeInfo.getCurrency());
                    // The price string is parsed to a double and then to BigDecimal, so "1.99"
                    // becomes 1.99; a non-numeric price, or a currency code that
                    // Currency.getInstance does not recognise, throws, and nothing here catches
                    // it.
                    logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(chargeInfo.getPrice())), Currency.getInstance(chargeInfo.getCurrency()), params);
                }
            }
            break;
            case EVENT: {
                if (object != null && object instanceof LorreRelAdEventBuilder) {
                    LorreRelAdEventBuilder eventBuilder = (LorreRelAdEventBuilder)object;

                    LorreRelLog.i("eventBuilder - " + eventBuilder.toString());

                    // The event is sent only when validateEvent returns a non-empty name, which
                    // then equals the original, so getEvent is sent unchanged.
                    if (!TextUtils.isEmpty(validateEvent(eventBuilder.getEvent()))) {
                        AppEventsLogger logger = AppEventsLogger.newLogger(LorreRel.getInstance().getApplicationContext());
                        logger.logEvent(eventBuilder.getEvent());
                    }
                }
            }
            break;
            case TUTORIAL_COMPLETE: {
                if (object != null && object instanceof LorreRelAdTutorialBuilder) {
                    LorreRelAdTutorialBuilder tutorialBuilder = (LorreRelAdTutorialBuilder) object;
                    LorreRelLog.i("tutorialBuilder - " + tutorialBuilder.toString());

                    AppEventsLogger logger = AppEventsLogger.newLogger(LorreRel.getInstance().getApplicationContext());

                    Bundle params = new Bundle();
                    params.putString("fb_content", tutorialBuilder.getContentData());
                    params.putString("fb_content_id", tutorialBuilder.getContentId());
                    // Success is sent as 1 or 0 rather than as a boolean.
                    params.putInt("fb_success", tutorialBuilder.isSuccess() ? 1:0);
                    logger.logEvent("fb_mobile_tutorial_completion", params);
                }
            }
            break;
        }
    }

    /**
     *
     * @param memberId 유저 식별자.
     */
    @Override
    public void setUserId(String memberId)
    {

    }

    /**
     *
     * @param originEvent 반드시 "event"가 prefix로 오면 안되고, 총 textLength는 2~40 까지만 허용합니다.
     * @return 에러체크 된 이벤트명
     */
    private String validateEvent(String originEvent)
    {
        String result = "";

        // The prefix test ignores case, so "Event_win" and "EVENT1" are both rejected before the
        // pattern is tried.
        if (originEvent.toLowerCase().startsWith("event"))
        {
            LorreRelLog.w("event was wrong because of invalid format. It will ignored! - " + originEvent);
        }
        else
        {
            // Allows letters, digits, spaces, hyphens and underscores, 2 to 40 characters in all;
            // "Stage Clear" passes, while "a" or "win!" fails.
            Pattern p = Pattern.compile("^[a-zA-Z0-9 \\-\\_]{2,40}$");
            Matcher m = p.matcher(originEvent);

            if(m.matches())
                result = originEvent;
            else
                LorreRelLog.w("event was wrong because of invalid format. It will ignored! - " + originEvent);
        }

        // An empty string means the name was rejected, and the caller tests for it with
        // TextUtils.isEmpty.
        return result;
    }
}
