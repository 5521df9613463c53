/*
 * Connects the app to Google Play Games. It builds a games-scoped Google sign-in client, runs the
 * interactive sign-in through an activity result, and exposes the signed-in account as user info.
 * It also forwards achievement and leaderboard calls to the Games clients. doInit must run before
 * doLogin, doLogout and doUnregister, which use mGoogleSignInClient without a null check. doLogin
 * stores the listener that doActivityResult later reports to, so the host activity must pass its
 * results on. Every achievement and leaderboard method looks up the last signed-in account on each
 * call and does nothing when there is none.
 */
package io.lorrerel.channel.google.playgame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelGPGInterface;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LorreRelGooglePlaygame implements LorreRelChannelGPGInterface {
	/**
	 * Request code for the achievement and leaderboard screens; their results carry no data that
	 * this class reads.
	 */
	private static final int REQUEST_CODE_NOTUSE = 9917;

	/**
	 * Saved by doLogin but not consulted by doActivityResult, which matches the fixed code
	 * REQUEST_CODE_BASE + GOOGLEPLAY.ordinal() instead.
	 */
	private int mRequestCode;
	/**
	 * Set by doLogin and kept afterwards; doActivityResult reports the sign-in outcome to it, and
	 * when it is null a successful result is only logged.
	 */
	private LorreRelChannelListener mLoginListener;
	/**
	 * Created by doInit and null until then; doLogin, doLogout and doUnregister throw
	 * NullPointerException if doInit has not run.
	 */
	private GoogleSignInClient mGoogleSignInClient;

	public LorreRelGooglePlaygame() {
        Log.i("version", "LorreRelGooglePlaygame : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_channelgoogleplaygame_version));
	}
	
	@Override
	public void doInit(final Activity activity) {
		LorreRelLog.d("doInit");
		// DEFAULT_GAMES_SIGN_IN scopes the account for Play Games, and the ID, ID token (for the
		// web client ID resource) and email are requested so that doLocalUser can return them.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
	            .requestId()
	            .requestIdToken(activity.getResources().getString(R.string.default_web_client_id))
	            .requestEmail()
	            .build();
		mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
	}
	@Override
	public void doLogin(final Activity activity, final int requestCode, @NonNull final LorreRelChannelListener listener) {
		LorreRelLog.d("doLogin - " + requestCode);
		mRequestCode = requestCode;
		mLoginListener = listener;
	    // The result comes back through the host activity's onActivityResult, which must forward
	    // it to doActivityResult. That method recognizes it only if requestCode is
	    // REQUEST_CODE_BASE + 2 (GOOGLEPLAY's ordinal).
	    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
	    activity.startActivityForResult(signInIntent, mRequestCode);
	}
	@Override
	public void doLocalUser(final Activity activity, @NonNull LorreRelListener listener) {
		LorreRelLog.d("doLocalUser");
		// A null listener makes the call a no-op. The account comes from GoogleSignIn's cache of
		// the last signed-in account, so without one, error 2000 is reported.
		if(listener != null) {
			GoogleSignInAccount account= GoogleSignIn.getLastSignedInAccount(activity);
			if(account != null) {
				// A missing photo becomes an empty string rather than null.
				Uri photoUri = account.getPhotoUrl();
				LorreRelUserInfo userInfo = new LorreRelUserInfo(
						account.getId()
						, account.getDisplayName()
						, photoUri != null ? photoUri.toString() : ""
						, account.getEmail()
						, account.getIdToken());
				listener.onSuccess(userInfo);
			} else {
				listener.onFailure(new LorreRelError(2000, "not logined. Did you call login api?"));
			}
		}
	}
	@Override
	public void doLogout(final Activity activity, LorreRelListener listener) {
		LorreRelLog.d("doLogout");
	    // Success is reported right after the sign-out request is issued, without waiting for the
	    // returned Task.
	    mGoogleSignInClient.signOut();
	    if(listener != null) {
            listener.onSuccess("");
        }
	}
	@Override
	public void doUnregister(final Activity activity) {
		LorreRelLog.d("doUnregister");
		// Same sign-out as doLogout, but with no callback.
		mGoogleSignInClient.signOut();
	}
	@Override
	public boolean doValidLogin(final Activity activity) {
		LorreRelLog.d("doValidLogin");
		// Checks only the cached account, so it does not depend on doInit.
		return GoogleSignIn.getLastSignedInAccount(activity) != null;
	}

	@Override
	public boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		LorreRelLog.d("onActivityResult - requestCode : " + requestCode + ", resultCode : " + resultCode);
		// With GOOGLEPLAY's ordinal of 2, only REQUEST_CODE_BASE + 2 is handled; true means the
		// result was consumed here, false means the code belongs elsewhere.
		if(requestCode == LorreRelChannelType.GOOGLEPLAY.ordinal() + LorreRelChannel.REQUEST_CODE_BASE) {
			// Any result code but RESULT_CANCELED is parsed as a sign-in result.
			if(resultCode == Activity.RESULT_CANCELED) {
				if(mLoginListener != null) {
					mLoginListener.onCancel();
				}
			} else {
				try {
					// getResult throws ApiException when the intent carries a failed sign-in; its
					// status code becomes the message of error 2003, so status 10 arrives as "10".
					Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
					GoogleSignInAccount account = task.getResult(ApiException.class);
					if(mLoginListener != null) {
						if(account != null) {
							LorreRelLog.v("account - " + account.getId());
							LorreRelLog.v("account - " + account.getEmail());
							// Success carries no data; callers read the account through
							// doLocalUser.
							mLoginListener.onSuccess("");
						} else {
							LorreRelLog.d("account is null");
							mLoginListener.onFailure(new LorreRelError(2003, "account is null"));
						}
					} else {
						LorreRelLog.d("login successful but did not set mLoginLister. so event was ignored!");
					}
				} catch (ApiException apiException) {
					if(mLoginListener != null) {
						mLoginListener.onFailure(new LorreRelError(2003, ""+apiException.getStatusCode()));
					}
				}
			}
			return true;
		}
		return false;
	}
	@Override
	public void doLoadAchievements(final Activity activity, final LorreRelChannelListener listener) {
        LorreRelLog.v("loadAchievements");
		// With a null activity or no signed-in account, neither listener callback runs.
		if(activity != null) {
			try {
				GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
				if(signInAccount != null) {
					AchievementsClient achievementsClient = Games.getAchievementsClient(activity, signInAccount);
					// false is the forceReload flag, so cached achievement data may be returned.
					achievementsClient.load(false)
							.addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
								@Override
								public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {
									JSONObject data = new JSONObject();
									AchievementBuffer buf = annotatedData.get();
									// A null buffer is treated as zero achievements, giving an
									// empty JSON object.
									int bufSize = buf != null ? buf.getCount() : 0;
									LorreRelLog.d("bufSize - " + bufSize);
									for (int i = 0; i < bufSize; i++) {
										Achievement ach = buf.get(i);
										LorreRelLog.d("ach - " + ach.getAchievementId());
										String id = ach.getAchievementId();
										// Only unlocked ones are kept, so the result looks like
										// {"someId": true}; locked ones are absent.
										boolean unlocked = ach.getState() == Achievement.STATE_UNLOCKED;
										LorreRelLog.d("id = " + id + ", unlocked = " + unlocked + ", status = " + ach.getState());
										if(unlocked) {
											try {
												data.put(id, unlocked);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
									// Release comes after the loop because the Achievement objects
									// read above are backed by this buffer.
									if (buf != null) {
										buf.release();
									}
									if (listener != null) {
										// For example, two unlocked achievements and one locked
										// one yield an object with two keys, each mapped to true.
										listener.onSuccess(data);
									}
								}
							}).addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							if(listener != null) {
								// A failed load arrives as error 2010 with the exception's
								// message.
								listener.onFailure(new LorreRelError(2010, e.getMessage()));
							}
						}
					});
				}
			} catch(Exception e) {
                LorreRelLog.e("doLoadAchievements exception", e);
                if(listener != null) {
                    // Exceptions thrown while setting up the request, such as from
                    // getAchievementsClient, are reported as 2010 with a fixed message.
                    listener.onFailure(new LorreRelError(2010, "something wrong!"));
                }
			}
		}
	}

	@Override
	public void doAchievement(final Activity activity) {
		LorreRelLog.d("doAcheivementList");
        if(activity != null) {
			try {
				GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
				if(signInAccount != null) {
					AchievementsClient achievementsClient = Games.getAchievementsClient(activity, signInAccount);
					// The intent opens the Play Games achievements screen; a failure to obtain it
					// is only logged.
					achievementsClient.getAchievementsIntent()
							.addOnSuccessListener(new OnSuccessListener<Intent>() {
								@Override
								public void onSuccess(Intent intent) {
									activity.startActivityForResult(intent, REQUEST_CODE_NOTUSE);
								}
							})
							.addOnFailureListener(new OnFailureListener() {
								@Override
								public void onFailure(@NonNull Exception e) {
									LorreRelLog.e("showAchievement onFailure", e);
								}
							});
				}
			} catch(Exception e) {
                LorreRelLog.e("doAchievement exception", e);
            }
		}
	}

	@Override
	public void doAchievementUnlock(Activity activity, final String id) {
		LorreRelLog.v("achievementUnlock - " + id);
        if(activity != null) {
			try {
				// Empty or null ids are ignored. Unlock is fire-and-forget: its Task result is not
				// observed and exceptions are only logged.
				if(!TextUtils.isEmpty(id)) {
					GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
					if(signInAccount != null) {
						AchievementsClient achievementsClient = Games.getAchievementsClient(activity, signInAccount);
						achievementsClient.unlock(id);
					}
				}
			} catch(Exception e) {
                LorreRelLog.e("doAchievementUnlock exception", e);
			}
        }
	}
	@Override
	public void doAchievementIncrement(Activity activity, final String id, final int numSteps) {
		LorreRelLog.v("showLeaderBoard - " + id + ", " + numSteps);
        if(activity != null) {
			try {
				if(!TextUtils.isEmpty(id)) {
					GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
					if(signInAccount != null) {
						AchievementsClient achievementsClient = Games.getAchievementsClient(activity, signInAccount);
						// Adds numSteps to an incremental achievement; as with unlock, no result
						// reaches the caller.
						achievementsClient.increment(id, numSteps);
					}
				}
			} catch(Exception e) {
			    LorreRelLog.e("doAchievementIncrement exception", e);
            }
        }
	}
	@Override
	public void doLeaderboard(final Activity activity) {
		LorreRelLog.v("showLeaderBoard");
		if(activity != null) {
		    try {
				GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
                if(signInAccount != null) {
					LeaderboardsClient leaderboardsClient= Games.getLeaderboardsClient(activity, signInAccount);
					// Opens the list of all leaderboards rather than a single one.
					leaderboardsClient.getAllLeaderboardsIntent()
							.addOnSuccessListener(new OnSuccessListener<Intent>() {
								@Override
								public void onSuccess(Intent intent) {
									activity.startActivityForResult(intent, REQUEST_CODE_NOTUSE);
								}
							})
							.addOnFailureListener(new OnFailureListener() {
								@Override
								public void onFailure(@NonNull Exception e) {
									LorreRelLog.e("showLeaderBoard onFailure", e);
								}
							});
				}
			} catch(Exception e) {
                LorreRelLog.e("doLeaderboard exception", e);
            }
	    }
	}

	@Override
	public void doLeaderboardSubmitScore(Activity activity, String leaderboardID, int score) {
		LorreRelLog.v("leaderboardSubmitScore - " + leaderboardID + ", " + score);
	    if(activity != null) {
	    	try {
				GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
				if(signInAccount != null) {
					LeaderboardsClient leaderboardsClient= Games.getLeaderboardsClient(activity, signInAccount);
	    			// Submission is fire-and-forget; any exception from building the client or
	    			// submitting is only logged.
	    			leaderboardsClient.submitScore(leaderboardID, score);
				}
			} catch(Exception e) {
	    		LorreRelLog.e("doLeaderboardSubmitScore exception", e);
			}
	    }
	}
}
