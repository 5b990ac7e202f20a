/*
 * Wraps the server's comment endpoints: listing comments and replies, posting, editing and
 * deleting comments, and adding, listing and removing reactions. Each public method builds a
 * bearer header from the stored access token and makes a blocking Retrofit call. It turns the
 * map-shaped body into model objects through ResponseParser and posts one ServiceResponse, tagged
 * with that method's ApiEvent, to the caller's MutableLiveData. The two posting methods also show
 * a progress notification, then cancel it on success or replace it with an error notification.
 * Because execute() blocks the current thread, Android requires these methods to run off the main
 * thread.
 */
package com.dalderen.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.dalderen.api.CommentApi;
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Post;
import com.dalderen.events.ApiEvent;
import com.dalderen.events.ListUpdateMode;
import com.dalderen.helpers.ApiServiceProvider;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.NotificationHelper;
import com.dalderen.helpers.ResponseParser;
import com.dalderen.listeners.Patterns;
import com.dalderen.repository.PostRepository;
import com.dalderen.requests.Pagination;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.CommentResponse;
import com.dalderen.response.server.SingleCommentResponse;
import com.dalderen.response.server.UserProfileResponse;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentService {


    /**
     * Retrofit proxy created once in the constructor and shared by every method; each method
     * builds and executes a new call from it.
     */
    private CommentApi commentApi;
    /**
     * Passed to ResponseParser when building models, and to the notification and sound helpers in
     * the posting methods.
     */
    private Context context;



    public CommentService(Context context) {

        this.context = context;
        commentApi = ApiServiceProvider.createService(CommentApi.class, context);

    }

    /**
     * Deletes a comment on the server. Both models must be non-null because their cloud ids form
     * the request, so a null one is rejected before any network call. The callback may be null, in
     * which case outcomes are only logged.
     */
    public void deleteComment(final SharedPreferences sharedPreferences, Comment comment,
                              Post post, final MutableLiveData<ServiceResponse> callback)
    {
        // The event tag travels with every ServiceResponse, so observers sharing one LiveData can
        // tell which operation a result belongs to.
        final ApiEvent event = ApiEvent.DELETE_COMMENT;
        if(post == null || comment == null){
            Log.e("com.dalderen", "Post || Comment object is null in deleteComment");
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, "Application error"));
            return;
        }


        // If no token is stored, the request is still sent, with the literal default after "Bearer
        // ", and any rejection comes back through the error-body path.
        String authHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");

        try {

            // execute() runs the request synchronously; network failures surface as exceptions and
            // end up in the catch at the bottom.
            Response<Map<String, Object>> response = commentApi.deleteComment(authHeader,
                    post.getCloudId(), comment.getCloudId()).execute();
            // Success needs both isSuccessful() and a non-null body(). A successful status with an empty body is
            // treated as an error and goes to getErrorMessage(errorBody()).
            if(response.isSuccessful() == true && response.body() != null){

                if(callback != null)
                    callback.postValue(ServiceResponse.successServiceResponse(event,"Operation successful"));

                return;
            }

            // Reached for non-2xx statuses and for 2xx responses without a body; the user-facing
            // text is whatever ApiServiceProvider extracts from the error body.
            String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
            Log.e("com.dalderen", "Error while deleting comment on server: " + errorMessage);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));

        }catch (Exception ex) {

            // Any exception, whether an IO failure or a runtime error while building the request,
            // gets the same connectivity message; the real cause is only in the log.
            Log.e("com.dalderen", "Error while deleting comment on server: " + ex.getMessage(), ex);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));

        }



    }

    /**
     * Fetches one page of replies to a comment. The parsed list is wrapped in CommentResponse
     * together with updateMode, which is passed through unchanged for the observer. pageData is
     * read before the try block, so an exception from it reaches the caller rather than the
     * callback.
     */
    public void getCommentReplies(final SharedPreferences sharedPreferences, Pagination pageData,
                           ListUpdateMode updateMode, Post post, Comment comment, String excludeIds,
                           final MutableLiveData<ServiceResponse> callback)
    {

        final ApiEvent event = ApiEvent.GET_COMMENT_REPLIES;

        String authHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");

        // For example, page 2 with size 20 goes in as page=2 and size=20.
        Map<String, Object> options = new HashMap<>();
        options.put("page", pageData.getPage());
        options.put("size", pageData.getSize());

        // Added only when non-empty, so null and an empty string both leave the key out.
        if(excludeIds != null && !excludeIds.isEmpty())
            options.put("excludeIds", excludeIds);

        try {

            Response<Map<String, Object>> response = commentApi.getCommentReplies(authHeader,
                    post.getCloudId(), comment.getCloudId(), options).execute();
            // The body must exist and hold a "data" entry; otherwise the error-body branch runs
            // even for a 2xx status.
            if(response.isSuccessful() == true && response.body() != null && response.body().get("data") != null){

                // If data is not a map, the ClassCastException is caught by the outer catch and
                // reported as a connection failure.
                Map<String, Object> data = (Map<String, Object>)response.body().get("data");

                // A missing commentReplies key counts as a malformed response, while an empty list
                // is a success with zero items.
                if(data.get("commentReplies") != null){

                    List<Comment> responseList = new ArrayList<>();

                    for(Map<String, Object> rawComment: (List<Map<String, Object>>)data.get("commentReplies")){

                        // Per-item try: one reply that fails to parse is logged and skipped while
                        // the rest of the page is returned. For example, 10 raw replies with one
                        // bad entry yield a list of 9.
                        try {

                            Comment responseComment = ResponseParser.parseComment(rawComment, context);
                            // Entries that parse to null, or lack text or an author, are dropped
                            // silently, so the list can be shorter than the requested page size.
                            if(responseComment != null && responseComment.getComment() != null &&
                                    responseComment.getAuthor() != null)
                                responseList.add(responseComment);

                        }catch (Exception ex){
                            Log.e("com.dalderen", "Exception occurred while translating received comment from server: Raw: " + rawComment, ex);
                        }

                    }



                    // The success payload is always a CommentResponse, even when every entry was
                    // filtered out.
                    if(callback != null)
                        callback.postValue(ServiceResponse.successServiceResponse(event,"Operation successful", new CommentResponse(responseList, updateMode)));

                    return;

                }

                // Reached when data exists but has no commentReplies key.
                Log.e("com.dalderen", "Data return from get comment replies did not contain commentReplies as a data key");
                if(callback != null)
                    callback.postValue(ServiceResponse.failureServiceResponse(event, "Invalid server response"));
                return;
            }

            // The same error-body handling as deleteComment, with the extracted message passed to
            // the callback.
            String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
            Log.e("com.dalderen", "Error while getting new comment replies from server: " + errorMessage);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));

        }catch (Exception ex) {

            Log.e("com.dalderen", "Error while getting new comments replies from server: " + ex.getMessage(), ex);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));

        }
    }

    /**
     * Same flow as getCommentReplies but for a post's top-level comments: the request uses only
     * the post's cloud id and the list is read from the "comments" key.
     */
    public void getComments(final SharedPreferences sharedPreferences, Pagination pageData,
                            ListUpdateMode updateMode, Post post, String excludeIds, final MutableLiveData<ServiceResponse> callback)
    {


        final ApiEvent event = ApiEvent.GET_COMMENTS;


        String authHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");

        Map<String, Object> options = new HashMap<>();
        options.put("page", pageData.getPage());
        options.put("size", pageData.getSize());

        if(excludeIds != null && !excludeIds.isEmpty())
            options.put("excludeIds", excludeIds);

        try {

            Response<Map<String, Object>> response = commentApi.getComments(authHeader,
                    post.getCloudId(), options).execute();
            // As with replies, a 2xx response without a body or without "data" is handled as a
            // server error.
            if(response.isSuccessful() == true && response.body() != null && response.body().get("data") != null){

                Map<String, Object> data = (Map<String, Object>)response.body().get("data");

                if(data.get("comments") != null){

                    List<Comment> responseList = new ArrayList<>();

                    // Each raw entry goes through the same parse and filter as replies: bad or
                    // incomplete entries are skipped and never fail the whole page.
                    for(Map<String, Object> rawComment: (List<Map<String, Object>>)data.get("comments")){

                        try {

                            Comment responseComment = ResponseParser.parseComment(rawComment, context);
                            if(responseComment != null && responseComment.getComment() != null &&
                                    responseComment.getAuthor() != null)
                                responseList.add(responseComment);

                        }catch (Exception ex){
                            Log.e("com.dalderen", "Exception occurred while translating received comment from server: Raw: " + rawComment, ex);
                        }

                    }



                    if(callback != null)
                        callback.postValue(ServiceResponse.successServiceResponse(event,"Operation successful", new CommentResponse(responseList, updateMode)));

                    return;

                }

                // Reached when data exists but has no comments key.
                Log.e("com.dalderen", "Data return from get comments did not contain comments as a data key");
                if(callback != null)
                    callback.postValue(ServiceResponse.failureServiceResponse(event, "Invalid server response"));
                return;
            }

            String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
            Log.e("com.dalderen", "Error while getting new comments from server: " + errorMessage);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));

        }catch (Exception ex) {

            // Network and runtime exceptions share the connectivity message here as well.
            Log.e("com.dalderen", "Error while getting new comments from server: " + ex.getMessage(), ex);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));

        }


    }

    /**
     * The progress notification is shown before the request. Every exit path either cancels it
     * with id 110 on success or replaces it with an error notification.
     */
    public void saveNewCommentReply(final SharedPreferences sharedPreferences, String newComment,
                               Comment comment, Post post, final MutableLiveData<ServiceResponse> callback)
    {

        // Posts a reply under an existing comment and returns the created reply parsed from the
        // response.
        final ApiEvent event = ApiEvent.SAVE_NEW_COMMENT_REPLY;


        Map<String, Object> options = new HashMap<>();
        options.put("comment", newComment);
        // postedAt is the device clock at call time, formatted with the shared server date format.
        options.put("postedAt", Patterns.DateFormats.SERVER_FORMAT.format(new Date()));


        String authHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
        // Shown before the try, so it stays visible for the whole blocking request and every
        // outcome below has to remove or replace it.
        NotificationHelper.showCommentProgressNotification(context);
        try {

            Response<Map<String, Object>> response = commentApi.createCommentReply(authHeader, post.getCloudId(),
                    comment.getCloudId(), options).execute();
            if (response.isSuccessful() == true && response.body() != null) {

                Map<String, Object> data = (Map<String, Object>)response.body().get("data");
                // The reply counts as created only if data carries both an id and comment text;
                // anything else falls through to the "Server error" branch.
                if(data != null && data.get("id") != null && data.get("comment") != null) {


                    try {
                        // The created reply is parsed from the data object itself, not from a
                        // nested key.
                        Comment newComments = ResponseParser.parseComment(data, context);
                        if (callback != null)
                            callback.postValue(ServiceResponse.successServiceResponse(event, "Operation successful", newComments));

                        // Sound and notification cancellation run after the callback. If the
                        // callback throws, they are skipped and the catch below reports a failure.
                        CommonUtils.playSound(context);
                        NotificationHelper.cancelNotification(context, 110);
                        return;
                    }catch (Exception ex){
                        // Reached when parsing throws after a 2xx response; the decode error goes
                        // to both the callback and the notification.
                        if(callback != null)
                            callback.postValue(ServiceResponse.failureServiceResponse(event, "Error decoding server response"));
                        NotificationHelper.showNewCommentNotification(context, "Error decoding server response");
                        return;
                    }


                }

                // Reached when a 2xx body lacks data, id or comment text.
                Log.e("com.dalderen", "Exception occurred while saving new comment reply");

                if (callback != null)
                    callback.postValue(ServiceResponse.failureServiceResponse(event, "Server error"));

                // Replaces the progress notification, so the user still sees the failure if
                // nothing observes the callback.
                NotificationHelper.showNewCommentNotification(context, "Server error");

                return;
            }

            String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
            Log.e("com.dalderen", "Error while saving new comment reply to server: " + errorMessage);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));

            // The notification carries the same server-provided text as the callback.
            NotificationHelper.showNewCommentNotification(context, errorMessage);
            return;

        } catch (Exception ex) {
            // Exceptions from the request itself land here; the progress notification is replaced
            // with the connectivity message.
            Log.e("com.dalderen", "Error while saving new comment reply to server: " + ex.getMessage(), ex);
            if (callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            NotificationHelper.showNewCommentNotification(context, "Please check your internet. We're unable to connect to the server");
        }


    }

    /**
     * Like the other methods, any exception is reported to the callback and replaces the progress
     * notification.
     */
    public void saveNewComment(final SharedPreferences sharedPreferences, String newComment,
                               Post post, final MutableLiveData<ServiceResponse> callback)
    {

        // Posts a new top-level comment on a post and returns the created comment parsed from the
        // response.
        final ApiEvent event = ApiEvent.SAVE_NEW_COMMENT;


        Map<String, Object> options = new HashMap<>();
        options.put("comment", newComment);
        options.put("postedAt", Patterns.DateFormats.SERVER_FORMAT.format(new Date()));


        String authHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
        // Same progress notification as the reply method.
        NotificationHelper.showCommentProgressNotification(context);
        try {

            Response<Map<String, Object>> response = commentApi.createComment(authHeader, post.getCloudId(), options).execute();
            if (response.isSuccessful() == true && response.body() != null) {

                Map<String, Object> data = (Map<String, Object>)response.body().get("data");
                // Same acceptance rule as replies: data must carry both an id and comment text.
                if(data != null && data.get("id") != null && data.get("comment") != null) {


                    // A null parse result is reported as a decode error, while an exception thrown
                    // by the parser goes to the outer catch and is shown as a connectivity
                    // failure.
                    Comment newComments = ResponseParser.parseComment(data, context);
                    if(newComments == null && callback != null)
                        callback.postValue(ServiceResponse.failureServiceResponse(event, "Error decoding server response"));
                    // The sound plays only when parsing succeeded and a callback exists; the
                    // success text here is "Comment posted".
                    if (newComments != null && callback != null){
                        CommonUtils.playSound(context);
                        callback.postValue(ServiceResponse.successServiceResponse(event, "Comment posted", newComments));
                    }

                    // Cancelled after both the decode-error and the success outcome of this
                    // branch, so a null parse leaves no notification, whereas the other failure
                    // paths show one.
                    NotificationHelper.cancelNotification(context, 110);
                    return;

                }

                // Reached when a 2xx body lacks data, id or comment text.
                Log.e("com.dalderen", "Exception occurred while saving new comment");

                if (callback != null)
                    callback.postValue(ServiceResponse.failureServiceResponse(event, "Server error"));

                NotificationHelper.showNewCommentNotification(context, "Server error");

                return;
            }

            String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
            Log.e("com.dalderen", "Error while saving new comment to server: " + errorMessage);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));

            // Replaces the progress notification with the server's error text.
            NotificationHelper.showNewCommentNotification(context, errorMessage);
            return;

        } catch (Exception ex) {
            Log.e("com.dalderen", "Error while saving new comment to server: " + ex.getMessage(), ex);
            if (callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            NotificationHelper.showNewCommentNotification(context, "Please check your internet. We're unable to connect to the server");
        }


    }

    /**
     * Lists the users who reacted to a comment. It takes raw id strings instead of models, so no
     * null guard runs before the request.
     */
    public void getCommentReactions(final SharedPreferences sharedPreferences, String postId, String commentId,
                                    final MutableLiveData<ServiceResponse> callback)
    {

        final ApiEvent event = ApiEvent.GET_COMMENT_REACTIONS;


        String authHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");

        try {

            Response<Map<String, Object>> response = commentApi.getCommentReaction(authHeader, postId, commentId).execute();
            if (response.isSuccessful() == true && response.body() != null) {

                Map<String, Object> data = (Map<String, Object>)response.body().get("data");
                // A missing data object or reactions key is reported as "Server error", not as the
                // error-body message.
                if(data != null && data.get("reactions") != null) {

                    List<Map<String, Object>> rawReactions = (List<Map<String, Object>>)data.get("reactions");


                    List<UserProfileResponse> reactions = new ArrayList<>();

                    UserProfileResponse userProfileResponse;

                    // Each entry's nested "user" map is parsed into a profile; profiles that parse
                    // to null are dropped, so the list can be shorter than the raw reactions.
                    for (int i = 0; i < rawReactions.size(); i++) {

                        userProfileResponse = ResponseParser.parseUserProfile((Map<String, Object>)rawReactions.get(i).get("user"));
                        if(userProfileResponse != null)
                            reactions.add(userProfileResponse);

                    }

                    // The payload is the profile list, possibly empty.
                    if(callback != null)
                        callback.postValue(ServiceResponse.successServiceResponse(event, "Operation successful", reactions));

                    return;
                }

                Log.e("com.dalderen", "Exception occurred while getting comment reactions. reactions is not returned as part of data");

                if (callback != null)
                    callback.postValue(ServiceResponse.failureServiceResponse(event, "Server error"));

                return;
            }

            String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
            Log.e("com.dalderen", "Error while getting comment reactions from server: " + errorMessage);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));


            return;

        } catch (Exception ex) {
            Log.e("com.dalderen", "Error while getting comment reactions from server: " + ex.getMessage(), ex);
            if (callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
        }


    }

    /**
     * Loads one comment together with its post and an optional parent comment, bundled into a
     * SingleCommentResponse.
     */
    public void getSingleComment(final SharedPreferences sharedPreferences, String postId, String commentId,
                           PostRepository postRepository, final MutableLiveData<ServiceResponse> callback)
    {


        final ApiEvent event = ApiEvent.GET_SINGLE_COMMENT;


        String authHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");


        try {

            Response<Map<String, Object>> response = commentApi.getComment(authHeader, postId, commentId).execute();
            if(response.isSuccessful() == true && response.body() != null && response.body().get("data") != null){

                Map<String, Object> data = (Map<String, Object>)response.body().get("data");

                // Only comment and post are required; parentComment may be absent.
                if(data.get("comment") != null &&  data.get("post") != null){

                    Comment comment, parentComment; Post post;

                    // Because comment and post were checked above, their fallbacks are never used;
                    // only parentComment can be parsed from an empty map.
                    comment = ResponseParser.parseComment(data.get("comment") != null ?
                            (Map<String, Object>)data.get("comment") : new HashMap<String, Object>(), context);
                    parentComment = ResponseParser.parseComment(data.get("parentComment") != null ?
                            (Map<String, Object>)data.get("parentComment") : new HashMap<String, Object>(), context);

                    // postRepository is only passed through to parsePost.
                    post = ResponseParser.parsePost(data.get("post") != null ?
                            (Map<String, Object>)data.get("post") : new HashMap<String, Object>(), postRepository, context);

                    SingleCommentResponse singleCommentResponse = new SingleCommentResponse(comment, post, parentComment);

                    if(callback != null)
                        callback.postValue(ServiceResponse.successServiceResponse(event,"Operation successful", singleCommentResponse));

                    return;

                }

                Log.e("com.dalderen", "Data return from get single comment did not contain comment " +
                        "or post as a data key");
                // Reached when data exists but lacks comment or post.
                if(callback != null)
                    callback.postValue(ServiceResponse.failureServiceResponse(event, "Invalid server response"));
                return;
            }

            String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
            Log.e("com.dalderen", "Error while getting new comments from server: " + errorMessage);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));

        }catch (Exception ex) {

            Log.e("com.dalderen", "Error while getting single comment from server: " + ex.getMessage(), ex);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));

        }



    }

    /**
     * Removes a reaction from a comment, with the same null guard and success rule as
     * deleteComment.
     */
    public void deleteCommentReaction(final SharedPreferences sharedPreferences, Comment comment,
                                      Post post, final MutableLiveData<ServiceResponse> callback)
    {
        final ApiEvent event = ApiEvent.DELETE_COMMENT_REACTION;
        if(post == null || comment == null){
            Log.e("com.dalderen", "Post || Comment object is null in deleteCommentReaction");
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, "Application error"));
            return;
        }


        String authHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");

        try {

            Response<Map<String, Object>> response = commentApi.deleteCommentReaction(authHeader,
                    post.getCloudId(), comment.getCloudId()).execute();
            // Only the presence of a body is checked; its content is not read.
            if(response.isSuccessful() == true && response.body() != null){

                if(callback != null)
                    callback.postValue(ServiceResponse.successServiceResponse(event,"Operation successful"));

                return;
            }

            String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
            Log.e("com.dalderen", "Error while deleting comment reaction on server: " + errorMessage);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));

        }catch (Exception ex) {

            Log.e("com.dalderen", "Error while deleting comment reaction on server: " + ex.getMessage(), ex);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));

        }



    }

    /**
     * Adds a reaction to a comment, with the same null guard as deleteComment.
     */
    public void saveCommentReaction(final SharedPreferences sharedPreferences, Comment comment,
                                      Post post, final MutableLiveData<ServiceResponse> callback)
    {
        final ApiEvent event = ApiEvent.SAVE_COMMENT_REACTION;
        if(post == null || comment == null){
            Log.e("com.dalderen", "Post || Comment object is null in saveCommentReaction");
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, "Application error"));
            return;
        }

        Map<String, Object> data = new HashMap<>();
        // The reaction sent is always "LOVE"; no other type can be chosen through this method.
        data.put("reaction", "LOVE");

        String authHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");

        try {

            Response<Map<String, Object>> response = commentApi.addCommentReaction(authHeader,
                    post.getCloudId(), comment.getCloudId(), data).execute();
            // The body only has to be present; the callback gets no payload.
            if(response.isSuccessful() == true && response.body() != null){

                if(callback != null)
                    callback.postValue(ServiceResponse.successServiceResponse(event,"Operation successful"));

                return;
            }

            String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
            Log.e("com.dalderen", "Error while saving new comment reaction on server: " + errorMessage);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));

        }catch (Exception ex) {

            Log.e("com.dalderen", "Error while saving new comment reaction on server: " + ex.getMessage(), ex);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));

        }



    }


    /**
     * Updates a comment's text on the server. The text sent is read from the model, so the caller
     * sets the new text on it before calling. comment and post are not null-checked.
     */
    public void updateComment(final SharedPreferences sharedPreferences, Comment comment, Post post,
                              final MutableLiveData<ServiceResponse> callback)
    {

        final ApiEvent event = ApiEvent.UPDATE_COMMENT;


        Map<String, Object> options = new HashMap<>();
        options.put("comment", comment.getComment());

        String authHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");

        try {

            Response<Map<String, Object>> response = commentApi.updateComment(authHeader,
                    post.getCloudId(), comment.getCloudId(), options).execute();
            if(response.isSuccessful() == true && response.body() != null)
            {

                // On success the same Comment instance that was passed in is returned; the body is
                // not parsed, so no server-side fields are copied into it.
                if(callback != null)
                    callback.postValue(ServiceResponse.successServiceResponse(event, "Comment updated", comment));

                return;
            }

            String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
            Log.e("com.dalderen", "Error while updating comment on server: " + errorMessage);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));

        }catch (Exception ex) {

            // Network and runtime exceptions share the connectivity message.
            Log.e("com.dalderen", "Error while updating comment on server: " + ex.getMessage(), ex);
            if(callback != null)
                callback.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));

        }


    }



}
