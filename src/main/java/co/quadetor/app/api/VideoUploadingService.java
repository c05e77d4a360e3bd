/*
 * Uploads a locally stored action video from a started background service and reports the server's
 * reply to the app through a local broadcast. onCreate builds the request helpers, reads the
 * access token once and starts a background HandlerThread. onStartCommand turns each start intent
 * that carries extras into a message for that thread. ServiceHandler then posts the video, updates
 * the local database when the reply succeeds, broadcasts the parsed reply and calls stopSelf with
 * the start id.
 */
package co.quadetor.app.api;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import co.quadetor.app.api.wrappers.ActionResponseWrapper;
import co.quadetor.app.structs.ActionStruct;
import co.quadetor.app.utils.Http;
import co.quadetor.app.utils.JsonParser;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.RequestBuilder;
import co.quadetor.app.utils.Tools;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VideoUploadingService extends Service {

  private final static String TAG = "VideoUploadingService";
  private ServiceHandler mServiceHandler;
  private Looper mServiceLooper;
  private RequestBuilder mRequestBuilder;
  private Http mHttp;
  private String mAccessToken;
  private JsonParser mJsonParser;
  private ORMUtilDB mOrmDB;
  /**
   * Primary ids of actions already taken for upload. The set is static, recreated in onCreate and
   * cleared in onDestroy, so a repeated request for the same action is skipped until the service
   * is destroyed.
   */
  private static Set<Integer> sentVideoActionIds;

  @Override
  public void onCreate() {
    mRequestBuilder = new RequestBuilder(this);
    mJsonParser = new JsonParser();
    mHttp = Http.getInstance();
    mOrmDB = ORMUtilDB.getInstance();

    sentVideoActionIds = new HashSet<>();

    // The token is read once here, so every upload handled by this instance sends the same token.
    mAccessToken = Tools.getAccessToken(this);
    // All uploads run on this single background thread, so queued messages are handled one at a
    // time, in the order they arrive.
    HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();

    mServiceLooper = thread.getLooper();
    mServiceHandler = new ServiceHandler(mServiceLooper);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent, or one without extras, queues nothing, so no upload happens for that start.
    if (intent != null) {
      Message msg = mServiceHandler.obtainMessage();
      Bundle data = intent.getExtras();
      if (data != null) {
        // A missing request extra yields -1. That value matches no case in handleMessage, so the
        // message leads only to stopSelf.
        msg.arg1 = intent.getIntExtra("request", -1);
        // The start id travels with the message so the handler can pass it to stopSelf once the
        // work for this start is done.
        msg.arg2 = startId;
        msg.setData(data);
        mServiceHandler.sendMessage(msg);
      }
    }
    // With START_NOT_STICKY the system does not recreate the service after killing it unless new
    // start intents are pending, so this service does not retry an interrupted upload.
    return Service.START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    Tools.logD(TAG, "Stop service");
    // Quitting the looper ends the background thread and drops any messages still queued.
    mServiceLooper.quit();
    sentVideoActionIds.clear();
    super.onDestroy();
  }


  // Handler that receives messages from the thread
  private final class ServiceHandler extends Handler {
    public ServiceHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      // Only request code 11 does work; any other code falls through to stopSelf.
      switch (msg.arg1) {
        case 11:
          Bundle data = msg.getData();
          if (!data.isEmpty()) {
            ActionStruct action = data.getParcelable("action");
            String tag = data.getString("tag_caller");
            String resultHttp;
            Integer primaryIdAction = action.getPrimaryId();

            // The first message for a primary id records it and continues. Any later message for
            // the same id breaks out without uploading, but still reaches stopSelf.
            if(!sentVideoActionIds.contains(primaryIdAction)) {
              sentVideoActionIds.add(primaryIdAction);
            } else {
              break;
            }

            // If the video file is gone, the action is deleted from the local database and the
            // handler returns after stopSelf, so no request or broadcast is sent. The id stays in
            // the set.
            File file = new File(action.getVideoLocalPath());
            if (!file.exists()) {
              mOrmDB.removeActionByLocalId(action.getPrimaryId());
              stopSelf(msg.arg2);
              return;
            }
            Map<String, String> header = mRequestBuilder.getApiHeader(mAccessToken);
            // The path embeds the action's event id, so an action whose event id is 42 posts to
            // events/42/actions.
            Uri uri = new Uri.Builder().authority("media.upload-host.example")
                .scheme("https")
                .path("events/"
                    + action.getEvent().getId() + "/actions")
                .build();
            // Sends a POST whose body holds the video file with the action's uid, creation time,
            // message and challenge id. The reply comes back as a string on this background
            // thread.
            resultHttp = mHttp.sendHttpRequest("POST", header, null, true,
                mRequestBuilder.getRequestPostVideo(
                    new File(action.getVideoLocalPath()), action.getUid(),
                    action.getCreatedAt(), action.getMessage(), action.getChallengeId()),
                false, null, uri.toString());
            Tools.logD(TAG, String.valueOf(resultHttp));
            ActionResponseWrapper result = mJsonParser.getSingleAction(resultHttp);
            Intent localIntent = new Intent("co.quadetor.app.API_BROADCAST_ACTION").putExtra(
                "response",
                8);
            // The incoming bundle is reused: it is cleared, then refilled with the caller tag and
            // the parsed reply, so listeners can tell which caller the broadcast answers.
            data.clear();
            data.putString("tag_caller", tag);
            data.putParcelable("action", result);
            localIntent.putExtras(data);
            // Only a 200 status updates the stored action, after the server's copy is given the
            // local primary id. Other statuses skip the update but are still broadcast.
            if (result.getStatus() == 200) {
              result.getAction().setPrimaryId(action.getPrimaryId());
              mOrmDB.updateAction(result.getAction());
            }
            LocalBroadcastManager.getInstance(VideoUploadingService.this)
                .sendBroadcast(localIntent);
          }
          break;
      }
      // stopSelf with a start id stops the service only if no newer start request has arrived
      // since.
      stopSelf(msg.arg2);
    }
  }
}
