/*
 * Forwards game analytics actions to the IGAWorks Adbrix and IgawCommon SDKs. The constructor
 * decides once whether the integration is usable, and every later call is dropped unless that
 * check passed. Lifecycle actions open and close the session against LorreRelAd's current
 * activity. Level, custom-event and tutorial payloads become named firstTimeExperience and
 * retention pairs, and purchases are sent as commerce product models. Custom event names are
 * filtered by validateEvent, and setUserId forwards the member id.
 */
package io.lorrerel.ad.igaworks;

import android.text.TextUtils;
import android.util.Log;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductCategoryModel;
import com.igaworks.commerce.IgawCommerceProductModel;

import io.lorrerel.ad.LorreRelAd;
import io.lorrerel.ad.LorreRelAdActions;
import io.lorrerel.ad.LorreRelAdInterface;
import io.lorrerel.ad.builders.LorreRelAdEventBuilder;
import io.lorrerel.ad.builders.LorreRelAdLevelBuilder;
import io.lorrerel.ad.builders.LorreRelAdTutorialBuilder;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelPurchaseInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LorreRelAdIgaworks implements LorreRelAdInterface {


    /**
     * True only when both keys are non-empty and LorreRelAd had an activity at construction; it is
     * set nowhere else, so a failed check disables this instance for its whole life.
     */
    private boolean initialized = false;
    /**
     * 애드브릭스와 연동하는 LorreRelAd의 구현부.
     * 내부적으로 애드브릭스의 세션을 관리합니다.
     */
    public LorreRelAdIgaworks(){
        Log.i("version", "LorreRelAdIgaworks : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_adigaworks_version));


        initialized = false;
        // Both keys come from string resources and are only checked for emptiness here; neither is
        // passed to the SDK in this class.
        String appKey = LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_igaworks_app_key);
        String hashKey = LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_igaworks_hash_key);
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(hashKey)) {
            LorreRelLog.e("If use IGAW that you must input both 'lorrerel_igaworks_app_key' and 'lorrerel_igaworks_hash_key' in build.gradle!");
        }
        else {
            // The activity is checked only here. Later calls read LorreRelAd's current activity at
            // the time of the call.
            if (LorreRelAd.getInstance().getActivity() == null) {
                LorreRelLog.e("If use IGAW that you must call 'LorreRelAd.getInstance().setActivity(this)' on onCreate in each Activities.");
            } else {
                initialized = true;
            }
        }
    }

    /**
     * 발생된 액션을 업데이트합니다.
     * @param action 업데이트할 액션
     */
    @Override
    public void update(LorreRelAdActions action)
    {
        LorreRelLog.d("update - " + action.toString());

        if (initialized) {
            switch (action) {
                case APPLICATION_START: {
                    // Application start is recorded under the same name in both
                    // firstTimeExperience and retention.
                    IgawAdbrix.firstTimeExperience("application_start");
                    IgawAdbrix.retention("application_start");
                }
                break;
                case RESUME: {
                    // RESUME and PAUSE open and close the session, and they are handled only in
                    // this one-argument update, not in the overload with a payload.
                    IgawCommon.startSession(LorreRelAd.getInstance().getActivity());
                }
                break;
                case PAUSE: {
                    IgawCommon.endSession();
                }
                break;
            }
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

        if (initialized) {
            switch (action) {
                // Handled the same as in the one-argument update, and the payload is ignored.
                case APPLICATION_START: {
                    IgawAdbrix.firstTimeExperience("application_start");
                    IgawAdbrix.retention("application_start");
                }
                break;
                case LEVEL: {
                    if (object != null && object instanceof LorreRelAdLevelBuilder) {
                        LorreRelAdLevelBuilder levelBuilder = (LorreRelAdLevelBuilder) object;
                        LorreRelLog.i("levelBuilder - " + levelBuilder.toString());
                        // The activity name is built from the level, so level 3 becomes "level_3".
                        IgawAdbrix.firstTimeExperience("level_" + levelBuilder.getLevel());
                        IgawAdbrix.retention("level_" + levelBuilder.getLevel());
                    }
                }
                break;
                case BILLING: {
                    if (object != null && object instanceof LorreRelPurchaseInfo) {
                        LorreRelPurchaseInfo chargeInfo = (LorreRelPurchaseInfo) object;

                        LorreRelLog.i("chargeInfo - " + chargeInfo.toString());

                        // Any exception here, including a price string that Double.parseDouble
                        // cannot read, is caught and logged, so a bad purchase does not escape
                        // update.
                        try {
                            // The product is keyed by the order id and sent with the price parsed
                            // from its string, discount 0.0, quantity 1, an empty category and a
                            // null last argument, paid by mobile payment.
                            IgawAdbrix.purchase(LorreRelAd.getInstance().getActivity(), chargeInfo.getOrderId(), IgawCommerceProductModel.create(chargeInfo.getProductId(), chargeInfo.getProductName(), Double.valueOf(Double.parseDouble(chargeInfo.getPrice())), 0.0, 1, chargeInfo.getCurrency(), IgawCommerceProductCategoryModel.create(""), null), IgawCommerce.IgawPaymentMethod.MobilePayment);
                        } catch (Exception e) {
                            LorreRelLog.e("IGAW purchase exception", e);
                        }
                    }
                }
                break;
                case EVENT: {
                    if (object != null && object instanceof LorreRelAdEventBuilder) {
                        LorreRelAdEventBuilder eventBuilder = (LorreRelAdEventBuilder) object;

                        LorreRelLog.i("eventBuilder - " + eventBuilder.toString());

                        // Only names that pass validateEvent are sent, and the original getEvent
                        // value is used, which equals the validated result.
                        if (!TextUtils.isEmpty(validateEvent(eventBuilder.getEvent()))) {
                            IgawAdbrix.firstTimeExperience(eventBuilder.getEvent());
                            IgawAdbrix.retention(eventBuilder.getEvent());
                        }
                    }
                }
                break;
                case TUTORIAL_COMPLETE: {
                    if (object != null && object instanceof LorreRelAdTutorialBuilder) {
                        LorreRelAdTutorialBuilder tutorialBuilder = (LorreRelAdTutorialBuilder) object;
                        LorreRelLog.i("tutorialBuilder - " + tutorialBuilder.toString());
                        // The name joins a fixed prefix and the content id, so id "intro" gives
                        // "tutorial_complete_intro"; the success flag and the content data are not
                        // sent.
                        IgawAdbrix.firstTimeExperience("tutorial_complete_" + tutorialBuilder.getContentId());
                        IgawAdbrix.retention("tutorial_complete_" + tutorialBuilder.getContentId());
                    }
                }
                break;
            }
        }
    }

    /**
     *
     * @param memberId 유저 식별자.
     */
    @Override
    public void setUserId(String memberId)
    {
        // Before initialisation succeeds the member id is dropped; after that it is sent with
        // whatever activity LorreRelAd holds at the time of the call.
        if (initialized) {
            IgawCommon.setUserId(LorreRelAd.getInstance().getActivity(), memberId);
        }
    }

    /**
     *
     * @param originEvent 반드시 "event"가 prefix로 오면 안되고, 총 textLength는 2~40 까지만 허용합니다.
     * @return 에러체크 된 이벤트명
     */
    private String validateEvent(String originEvent)
    {
        String result = "";

        // Case is ignored in the prefix test, so "EventWin" is rejected before the pattern runs.
        if (originEvent.toLowerCase().startsWith("event"))
        {
            LorreRelLog.w("event was wrong because of invalid format. It will ignored! - " + originEvent);
        }
        else
        {
            // Only letters, digits, hyphens and underscores are allowed, 2 to 40 characters;
            // spaces are not allowed, so "Stage Clear" fails and "stage_clear" passes.
            Pattern p = Pattern.compile("^[a-zA-Z0-9\\-\\_]{2,40}$");
            Matcher m = p.matcher(originEvent);

            if(m.matches())
                result = originEvent;
            else
                LorreRelLog.w("event was wrong because of invalid format. It will ignored! - " + originEvent);
        }

        // Returns the input unchanged when it is valid, and otherwise an empty string.
        return result;
    }
}
