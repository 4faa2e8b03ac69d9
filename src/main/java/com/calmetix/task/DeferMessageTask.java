/*
 * Sends one chat message to /message/defer_msg.php on a background thread and reports the outcome
 * on the main thread. doInBackground uses a plain form POST when the content is already a server
 * file URL or is not an image, voice, local or video type. Otherwise it uses a multipart upload of
 * the local file. onPostExecute parses the JSON reply and gives the server time and any returned
 * file URLs, made absolute, to the success callback, or calls the fail callback. For video only,
 * upload progress flows from the inner listener through publishProgress to onProgressUpdate, which
 * forwards it to the Handler.
 */
package com.calmetix.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.calmetix.MyApplication;
import com.calmetix.common.Constants;
import com.calmetix.entity.Message;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeferMessageTask extends AsyncTask<Message, Integer, String> {
    private SuccessCallback mSuccessCallback;
    private FailCallback mFailCallback;
    private Handler mHandler;
    /**
     * Set from the first task argument in doInBackground. It is read later by onProgressUpdate and
     * by the listener constructor, and both of these run only after it is set.
     */
    private Message mMessage;
    /**
     * Denominator for upload percentages and the "length" value sent to the Handler; it stays 0
     * unless a video upload builds the listener.
     */
    private long totalSize = 0;

    public DeferMessageTask(SuccessCallback successCallback, FailCallback failCallback, Handler handler) {
        this.mSuccessCallback = successCallback;
        this.mFailCallback = failCallback;
        this.mHandler = handler;
    }

    public interface SuccessCallback {
        void success(long time, String url, String expandPar);
    }

    public interface FailCallback {
        void fail();
    }

    @Override
    protected String doInBackground(com.calmetix.entity.Message... params) {
        // Only the first Message is used; any further arguments are ignored.
        mMessage = params[0];
        String responseContent;
        // Already uploaded content or non-file content types are sent as a plain POST
        if (mMessage.getContent().startsWith(com.calmetix.net.HttpConfig.FILE_URL + "/defer_files/")
                || (mMessage.getContentType() != Constants.MESSAGE_CONTENT_TYPE_IMAGE && mMessage.getContentType() != Constants.MESSAGE_CONTENT_TYPE_VOICE && mMessage.getContentType() != Constants.MESSAGE_CONTENT_TYPE_LOCAL && mMessage.getContentType() != Constants.MESSAGE_CONTENT_TYPE_VIDEO)) {
            // Here the content goes as a text field, and show_type is "1" for a group message and
            // "0" otherwise.
            responseContent = NetConnection.getInstance().request("/message/defer_msg.php", HttpMethod.POST,
                    "send_id", mMessage.getOtherSideId(),
                    "send_name", mMessage.getOtherSideName(),
                    "send_headpic", mMessage.getOtherSideHeadpic(),
                    "message_type", mMessage.getMessageType() + "",
                    "content_type", mMessage.getContentType() + "",
                    "content", mMessage.getContent(),
                    "show_type", mMessage.isGroup()?1+"":0+"",
                    "group_member_id", mMessage.getGroupMemberId(),
                    "mark", mMessage.getMark(),
                    "expand_par", mMessage.getExpandPar(),
                    "userid", MyApplication.mUser.getUserid(),
                    "friend_id", mMessage.getRecordUserId(),
                    "module", mMessage.getModule() + "");
        } else {
            // In this branch getContent is a local file path, uploaded as the "content" part.
            Map<String, File> files = new HashMap<String, File>();
            files.put("content", new File(mMessage.getContent()));
            if (mMessage.getContentType() == Constants.MESSAGE_CONTENT_TYPE_VIDEO) {
                // The total covers both files, e.g. a 9,000,000-byte content file and a
                // 100,000-byte expand_par file give 9,100,000; a missing file counts as 0 bytes.
                MyMultipartFileListener listener = new MyMultipartFileListener(new File(mMessage.getContent()).length() + new File(mMessage.getExpandPar()).length());
                // For video, expand_par is a second file part; the other upload branch sends it as
                // a text field instead.
                files.put("expand_par", new File(mMessage.getExpandPar()));
                responseContent = NetConnection.getInstance().multipartRequest("/message/defer_msg.php", files, listener,
                        "send_id", mMessage.getOtherSideId(),
                        "send_name", mMessage.getOtherSideName(),
                        "send_headpic", mMessage.getOtherSideHeadpic(),
                        "message_type", mMessage.getMessageType() + "",
                        "content_type", mMessage.getContentType() + "",
                        "show_type", mMessage.isGroup() ? 1 + "" : 0 + "",
                        "group_member_id", mMessage.getGroupMemberId(),
                        "mark", mMessage.getMark(),
                        "userid", MyApplication.mUser.getUserid(),
                        "friend_id", mMessage.getRecordUserId(),
                        "module", mMessage.getModule() + "");
            } else {
                // No listener is passed, so image, voice and local uploads publish no progress.
                responseContent = NetConnection.getInstance().multipartRequest("/message/defer_msg.php", files,
                        "send_id", mMessage.getOtherSideId(),
                        "send_name", mMessage.getOtherSideName(),
                        "send_headpic", mMessage.getOtherSideHeadpic(),
                        "message_type", mMessage.getMessageType() + "",
                        "content_type", mMessage.getContentType() + "",
                        "show_type", mMessage.isGroup() ? 1 + "" : 0 + "",
                        "group_member_id", mMessage.getGroupMemberId(),
                        "mark", mMessage.getMark(),
                        "expand_par", mMessage.getExpandPar(),
                        "userid", MyApplication.mUser.getUserid(),
                        "friend_id", mMessage.getRecordUserId(),
                        "module", mMessage.getModule() + "");
            }
        }

        // The raw reply is returned unparsed; onPostExecute treats null or empty as failure.
        return responseContent;
    }

    @Override
    protected void onPostExecute(String result) {
        // TextUtils.isEmpty covers both null and "", so an absent reply never reaches the JSON
        // parser.
        if(TextUtils.isEmpty(result)) {
            if (mFailCallback != null) {
                mFailCallback.fail();
            }
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(result);
            // Only a "result" of 0 counts as success; any other value, a missing key or
            // unparseable text ends in the fail callback.
            if (jsonObj.getInt("result") == 0) {
                // Without a success callback the data object is never read, so a malformed data
                // block cannot trigger fail.
                if (mSuccessCallback != null) {
                    String url = "";
                    String expandPar = "";
                    JSONObject dataJson = jsonObj.getJSONObject("data");
                    // time is required, and if data or time is missing the JSONException below
                    // routes to fail. file_url and expand_par default to "" when absent.
                    long time = dataJson.getLong("time");
                    if (dataJson.has("file_url")) {
                        url = dataJson.getString("file_url");
                    }
                    if (dataJson.has("expand_par")) {
                        expandPar = dataJson.getString("expand_par");
                    }
                    // Server-relative paths are made absolute, e.g. "/defer_files/a.jpg" becomes
                    // FILE_URL + "/defer_files/a.jpg"; values with any other prefix pass through
                    // unchanged.
                    if (url.startsWith("/defer_files/")) {
                        url = com.calmetix.net.HttpConfig.FILE_URL + url;
                    }
                    if (expandPar.startsWith("/defer_files/")) {
                        expandPar = com.calmetix.net.HttpConfig.FILE_URL + expandPar;
                    }
                    mSuccessCallback.success(time, url, expandPar);
                }
            } else {
                if (mFailCallback != null) {
                    mFailCallback.fail();
                }
            }
        } catch (JSONException e) {
            if (mFailCallback != null) {
                mFailCallback.fail();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Progress goes out only for video and only when a Handler was given; only the video
        // branch passes a listener that publishes at all.
        if (mMessage.getContentType() == Constants.MESSAGE_CONTENT_TYPE_VIDEO && mHandler != null) {
            android.os.Message msg = new android.os.Message();
            // Receivers recognise the update by what 101 and read the "progress" percentage and
            // the "length" byte total from the bundle.
            msg.what = 101;
            Bundle b = new Bundle();
            b.putInt("progress", values[0]);
            b.putLong("length", totalSize);
            msg.setData(b);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Turns the byte counts reported by NetConnection into percentages; as an inner class it
     * shares totalSize and mMessage with the task.
     */
    private class MyMultipartFileListener implements NetConnection.MultipartFileListener {
        private int prog;

        public MyMultipartFileListener(long lengh) {
            // For video, totalSize is set only while it is still 0, so the first listener's total
            // is kept; each task builds at most one listener.
            if (mMessage.getContentType() != Constants.MESSAGE_CONTENT_TYPE_VIDEO || totalSize == 0) {
                totalSize = lengh;
            }
        }

        @Override
        public void progress(int sentBytes) {
            // Float division keeps fractions, e.g. 4,550,000 of 9,100,000 bytes gives 50; the
            // percent comes from the reported count before the adjustment below.
            int percent = (int) ((float) sentBytes  / totalSize* 100);

            // A count lower than the highest seen so far is added to that highest value, e.g.
            // after 9,000,000 a report of 100,000 becomes 9,100,000; prog is not raised in that
            // case.
            if (sentBytes < prog) {
                sentBytes += prog;
            } else {
                prog = sentBytes;
            }

            // Reaching exactly totalSize forces 100, so float rounding cannot leave the last
            // update at 99.
            if (sentBytes == totalSize) {
                percent = 100;
            }

            // publishProgress delivers the value to onProgressUpdate on the main thread.
            publishProgress(percent);
        }

    }
}
