/*
 * Wraps the post endpoints of PostApi in blocking Retrofit calls, and reports each outcome to an
 * optional MutableLiveData as a ServiceResponse tagged with an ApiEvent. Every public method reads
 * the OAuth token from the given SharedPreferences and runs one request synchronously with
 * execute(), so callers must run these methods off the main thread. Any exception is reported as a
 * connectivity failure. The fetch methods turn the response's data map into Post or
 * UserProfileResponse lists through ResponseParser. The save, update, delete and feed paths also
 * write to the caller's PostRepository. The only state held is the API proxy and the Context
 * passed to the parser and to the sound helper.
 */
package com.dalderen.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.dalderen.api.PostApi;
import com.dalderen.chat.model.Post;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ApiServiceProvider;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ResponseParser;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.listeners.Patterns;
import com.dalderen.repository.PostRepository;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.UserProfileResponse;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostSyncService{
    /**
     * Retrofit proxy built once in the constructor and reused by every request method.
     */
    private PostApi postApi;
    /**
     * Passed to ResponseParser.parsePost and CommonUtils.playSound.
     */
    private Context context;

    public PostSyncService(Context context){
        postApi = ApiServiceProvider.createService(PostApi.class, context);
        this.context = context;
    }

    /**
     * Sends the reaction delete for the post's cloud id. Success needs both a 2xx status and a
     * non-null body, and no local state changes either way.
     */
    public void deletePostReaction(SharedPreferences sharedPrefs, Post postToDelete, MutableLiveData<ServiceResponse> result) {
        ApiEvent event = ApiEvent.DELETE_POST_REACTION;
        // Every method builds the Authorization value this way from the stored OAUTH_ACCESS_TOKEN.
        // The token is read on each call, so a token written to preferences is picked up by the
        // next request.
        String accessToken = "Bearer " + sharedPrefs.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response
                    = postApi.deletePostReaction( accessToken, postToDelete.getCloudId() ).execute();
            Map<String, Object> serverResponse = response.body();
            if(!response.isSuccessful() || serverResponse == null){
                // On a non-2xx status or an empty body, the message taken from the error body is
                // posted as is and the method returns.
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while deleting post reaction on server: "+errorMessage);
                if(result != null){
                    result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                }
                return;
            }
            if(result != null){
                result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful"));
            }
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while deleting post reaction on server: "+e.getMessage(), e);
            if(result != null){
                result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Deletes on the server first and only then locally, so a server failure leaves the local post
     * in place.
     */
    public void deletePost(SharedPreferences sharedPrefs, Post postToDelete, PostRepository postRepository, MutableLiveData<ServiceResponse> result){
        ApiEvent event = ApiEvent.DELETE_POST;
        String accessToken = "Bearer " + sharedPrefs.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response = postApi.deletePost( accessToken, postToDelete.getCloudId() ).execute();
            if(!response.isSuccessful() || response.body() == null){
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while deleting post from server: "+errorMessage);
                if(result != null){
                    result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                }
                return;
            }
            // A post whose first tag equals video in any letter case resets LAST_VIDEO_UPLOAD to
            // 0. Only index 0 is checked, so a video tag later in the list does not reset it.
            // commit writes synchronously before the local delete.
            if(postToDelete.getTags() != null && !postToDelete.getTags().isEmpty() &&
                    StringUtils.equalsIgnoreCase(postToDelete.getTags().get(0), "video")){
                sharedPrefs.edit().putLong("LAST_VIDEO_UPLOAD", 0).commit();
            }
            // The local delete has its own catch. Once the server delete has succeeded, a local
            // failure is only logged and success is still posted.
            try {
                postRepository.deletePost(postToDelete);
            } catch (Exception e) {
                Log.e("com.dalderen", "Error while deleting post locally");
            }
            if(result != null){
                result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful"));
            }
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while deleting post from server: "+e.getMessage(), e);
            if(result != null){
                result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Fetches either the full feed or only the posts after lastCloudId. A null, empty or
     * whitespace-only id selects getPosts with the GET_NEW_POSTS event; any other id selects
     * getPostsAfter with GET_NEW_POSTS_AFTER_ID.
     */
    public void getNewPosts(SharedPreferences sharedPrefs, PostRepository postRepository, MutableLiveData<ServiceResponse> result, final String lastCloudId) {
        ApiEvent event = ApiEvent.GET_NEW_POSTS;
        if(!StringUtils.isBlank(lastCloudId)){
            event = ApiEvent.GET_NEW_POSTS_AFTER_ID;
        }
        String accessToken = "Bearer " + sharedPrefs.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response = (StringUtils.isBlank(lastCloudId)?
                    postApi.getPosts(accessToken) : postApi.getPostsAfter(accessToken, lastCloudId)).execute();
            if(!response.isSuccessful() || response.body() == null){
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while getting new posts from server: "+errorMessage);
                if(result != null){
                    result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                }
                return;
            }
            Map<String, Object> serverResponse = response.body();
            // The expected shape is data holding a posts list of maps. The raw casts are
            // unchecked, so a different shape fails when an element is used, and the outer catch
            // then reports it.
            Map<String, Object> postData = (Map)serverResponse.get("data");
            if(postData != null && postData.get("posts") != null){
                List<Map<String, Object>> serverPosts = (List)postData.get("posts");
                List<Post> newPosts = new ArrayList<>();
                Post parsedPost;
                // Entries the parser returns null for are dropped, and server order is kept.
                for(int i = 0; i < serverPosts.size(); i++){
                    parsedPost = ResponseParser.parsePost(serverPosts.get(i), null, context);
                    if(parsedPost != null){
                        newPosts.add(parsedPost);
                    }
                }
                if(!newPosts.isEmpty()){
                    // Repository writes run on the main thread after 500 ms, while the result is
                    // posted at once. Observers can therefore receive the list before the
                    // repository holds it.
                    ThreadHelper.runOnMainThreadDelayed(v -> {
                        // With 50 or more parsed posts, the stored set is replaced by at most the
                        // first 51. For example, 60 parsed posts pass indices 0 through 50, and
                        // exactly 50 pass all 50. With fewer than 50, the posts go to savePosts
                        // instead.
                        if(newPosts.size() >= 50){
                            postRepository.replacePosts(newPosts.subList(0, Math.min(newPosts.size(), 51)));
                        }else{
                            postRepository.savePosts(newPosts);
                        }
                    }, 500);
                }
                if(result != null){
                    // The observer receives the same newPosts list that the delayed task later
                    // reads, including through the subList view.
                    result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful", newPosts));
                }
                return;
            }
            // Reached when a successful response lacks data or data.posts.
            Log.e("com.dalderen", "Exception occurred while getting new posts. posts is not returned as part of data");
            if(result != null){
                result.postValue(ServiceResponse.failureServiceResponse(event, "Server error"));
            }
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while getting new posts from server: "+e.getMessage(), e);
            if(result != null){
                result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Uploads a locally created post and records the outcome on it. Success stores the server
     * cloudId and sets serverSync to true. Each failure path sets serverSync to false, adds one to
     * serverSyncAttemptCount and persists the post with updatePost; for example, a post at count 2
     * that fails is saved with 3.
     */
    public void savePost(SharedPreferences sharedPrefs, PostRepository postRepository, Post post, MutableLiveData<ServiceResponse> result){
        ApiEvent event = ApiEvent.SAVE_NEW_POST;
        Map<String, Object> postRequest = new HashMap<>();
        postRequest.put("post", post.getContent());
        postRequest.put("postedAt", Patterns.DateFormats.SERVER_FORMAT.format(post.getCreatedAt()));
        // postFiles and postFileTypes are sent only when their lists are non-empty, so a text-only
        // post omits both keys.
        if(post.getPostImages() != null && !post.getPostImages().isEmpty()){
            postRequest.put("postFiles", post.getPostImages());
        }
        if(post.getTags() != null && !post.getTags().isEmpty()){
            postRequest.put("postFileTypes", post.getTags());
        }
        String accessToken = "Bearer " + sharedPrefs.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response = postApi.createPost(accessToken, postRequest).execute();
            if(!response.isSuccessful() || response.body() == null){
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while saving new post to server: "+errorMessage);
                post.setServerSync(false);
                post.setServerSyncAttemptCount(post.getServerSyncAttemptCount() + 1);
                postRepository.updatePost(post);
                if(result != null){
                    result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                }
                return;
            }
            Map<String, Object> serverResponse = response.body();
            Map<String, Object> postData = (Map)serverResponse.get("data");
            if(postData != null && postData.get("cloudId") != null){
                // The cloudId value may arrive as any JSON type, and toString keeps its text form.
                post.setCloudId(postData.get("cloudId").toString());
            }else{
                Log.e("com.dalderen", "Exception occurred while saving new post");
                post.setServerSync(false);
                post.setServerSyncAttemptCount(post.getServerSyncAttemptCount() + 1);
                postRepository.updatePost(post);
                if(result != null){
                    result.postValue(ServiceResponse.failureServiceResponse(event, "Server error"));
                }
                return;
            }
            // A single updatePost call persists the new cloudId and the sync flag together. The
            // confirmation sound plays only on this success path.
            post.setServerSync(true);
            postRepository.updatePost(post);
            CommonUtils.playSound(context);
            if(result != null){
                result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful", postData));
            }
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while saving new post to server: "+e.getMessage(), e);
            // Exceptions, including a network failure, get the same unsynced marking and attempt
            // increment as an error response.
            post.setServerSync(false);
            post.setServerSyncAttemptCount(post.getServerSyncAttemptCount() + 1);
            postRepository.updatePost(post);
            if(result != null){
                result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Collects the profiles of users who reacted to the post with the given cloud id, and stores
     * nothing locally. Each entry of data.reactions is read as a map whose user key holds the
     * profile; entries the parser rejects are left out.
     */
    public void getPostReactions(SharedPreferences sharedPrefs, String postCloudId, MutableLiveData<ServiceResponse> result) {
        ApiEvent event = ApiEvent.GET_POST_REACTIONS;
        String accessToken = "Bearer " + sharedPrefs.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response = postApi.getPostReaction(accessToken, postCloudId).execute();
            if(!response.isSuccessful() || response.body() == null){
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while getting post reactions from server: "+errorMessage);
                if(result != null){
                    result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                }
                return;
            }
            Map<String, Object> serverResponse = response.body();
            Map<String, Object> postData = (Map)serverResponse.get("data");
            if(postData != null && postData.get("reactions") != null){
                List<Map<String, Object>> reactionsMap = (List)postData.get("reactions");
                List<UserProfileResponse> reactions = new ArrayList<>();
                UserProfileResponse userProfile;
                Map<String, Object> user;
                for(int i = 0; i < reactionsMap.size(); i++){
                    user = (Map)reactionsMap.get(i);
                    // The loop variable is replaced by the entry's nested user map, and whatever
                    // the user key holds, null included, goes to parseUserProfile.
                    user = (Map)user.get("user");
                    userProfile = ResponseParser.parseUserProfile(user);
                    if(userProfile != null){
                        reactions.add(userProfile);
                    }
                }
                if(result != null){
                    result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful", reactions));
                }
                return;
            }
            Log.e("com.dalderen", "Exception occurred while getting post reactions. reactions is not returned as part of data");
            if(result != null){
                result.postValue(ServiceResponse.failureServiceResponse(event, "Server error"));
            }
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while getting post reactions from server: "+e.getMessage(), e);
            if(result != null){
                result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Fetches one post by cloud id and returns the parsed Post. Unlike the list fetches, it passes
     * postRepository into ResponseParser.parsePost. A missing data key is handled like an HTTP
     * error, so its message comes from errorBody even on a 2xx status.
     */
    public void getSinglePost(SharedPreferences sharedPrefs, String postCloudId, PostRepository postRepository, MutableLiveData<ServiceResponse> result){
        ApiEvent event = ApiEvent.GET_SINGLE_POST;
        String accessToken = "Bearer " + sharedPrefs.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response = postApi.getPost(accessToken, postCloudId).execute();
            Map<String, Object> responseBody = response.body();
            if(!response.isSuccessful() || responseBody == null || responseBody.get("data") == null){
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error server response from get single post "+errorMessage);
                if(result != null){
                    result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                }
                return;
            }
            responseBody = (Map)responseBody.get("data");
            if(responseBody == null){
                Log.e("com.dalderen", "Error server response from get single post: Invalid data response");
                if(result != null){
                    result.postValue(ServiceResponse.failureServiceResponse(event, "Invalid server response"));
                }
                return;
            }
            Post post = ResponseParser.parsePost(responseBody, postRepository, context);
            if(result != null){
                // A null parse result is reported as a failure rather than as a success without a
                // payload.
                if(post != null){
                    result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful", post));
                }else {
                    result.postValue(ServiceResponse.failureServiceResponse(event, "Result processing error"));
                }
            }
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while getting single post from server: "+e.getMessage(), e);
            if(result != null){
                result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Posts a reaction for the post's cloud id. The reaction type is always LOVE, and nothing
     * local changes.
     */
    public void savePostReaction(SharedPreferences sharedPrefs, Post postToLike, MutableLiveData<ServiceResponse> result) {
        ApiEvent event = ApiEvent.SAVE_POST_REACTION;
        Map<String, Object> postReactionRequest = new HashMap<>();
        postReactionRequest.put("reaction", "LOVE");
        String accessToken = "Bearer " + sharedPrefs.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response
                    = postApi.reactToPost( accessToken, postToLike.getCloudId(), postReactionRequest ).execute();
            Map<String, Object> serverResponse = response.body();
            if(!response.isSuccessful() || serverResponse == null){
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while saving new post reaction to server: "+errorMessage);
                if(result != null){
                    result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                }
                return;
            }
            if(result != null){
                result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful"));
            }
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while saving new post reaction to server: "+e.getMessage(), e);
            if(result != null){
                result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Sends edited content and files for an existing cloudId, then stores the server's version of
     * the post through insertPost instead of the edited object. Tags are not sent, unlike in
     * savePost. Only the exception path marks postToUpdate unsynced and raises its attempt count.
     * An error response or a missing data map returns without touching local state.
     */
    public void updatePost(SharedPreferences sharedPrefs, PostRepository postRepository, Post postToUpdate, MutableLiveData<ServiceResponse> result){
        ApiEvent event = ApiEvent.UPDATE_POST;
        Map<String, Object> postRequest = new HashMap<>();
        postRequest.put("post", postToUpdate.getContent());
        postRequest.put("postedAt", Patterns.DateFormats.SERVER_FORMAT.format(postToUpdate.getCreatedAt()));
        if(postToUpdate.getPostImages() != null && !postToUpdate.getPostImages().isEmpty()){
            postRequest.put("postFiles", postToUpdate.getPostImages());
        }
        String accessToken = "Bearer " + sharedPrefs.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response = postApi.updatePost(accessToken, postToUpdate.getCloudId(), postRequest).execute();
            if(!response.isSuccessful() || response.body() == null){
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while updating post on server: "+errorMessage);
                if(result != null){
                    result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                }
                return;
            }
            Map<String, Object> serverResponse = response.body();
            Map<String, Object> postData = (Map)serverResponse.get("data");
            if(postData == null){
                Log.e("com.dalderen", "Exception occurred while updating post. data is not returned as part of data");
                if(result != null){
                    result.postValue(ServiceResponse.failureServiceResponse(event, "Server error"));
                }
                return;
            }
            // The sound plays before parsing, so it is heard even if parsePost or insertPost then
            // throws and the catch reports failure.
            CommonUtils.playSound(context);
            Post updatedPost = ResponseParser.parsePost(postData,null, context);
            postRepository.insertPost(updatedPost);
            if(result != null){
                result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful", updatedPost));
            }
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while updating post on server: "+e.getMessage(), e);
            postToUpdate.setServerSync(false);
            postToUpdate.setServerSyncAttemptCount(postToUpdate.getServerSyncAttemptCount() + 1);
            postRepository.updatePost(postToUpdate);
            if(result != null){
                result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Searches posts and returns them without storing them. A null or empty query returns at once
     * without posting anything, so an observer of result gets no update.
     */
    public void searchPosts(SharedPreferences sharedPrefs, String query, MutableLiveData<ServiceResponse> result) {
        if(query == null || query.isEmpty()){
            return;
        }
        ApiEvent event = ApiEvent.SEARCH_POSTS;
        // Asks for the first page with up to 1000 posts, so one call returns the whole result set
        // up to that size.
        Map<String, Object> searchFilter = new HashMap<>();
        searchFilter.put("page", 0);
        searchFilter.put("size", 1000);
        String accessToken = "Bearer " + sharedPrefs.getString("OAUTH_ACCESS_TOKEN", "NILL");
        // Every space becomes an underscore before sending; for example, "red car" is sent as
        // "red_car". replaceAll takes a regex, and a single space as the pattern matches only
        // literal spaces.
        query = query.replaceAll(" ", "_");
        try {
            Response<Map<String, Object>> response = postApi.searchPosts(accessToken, query, searchFilter).execute();
            Map<String, Object> serverResponse = response.body();
            if(!response.isSuccessful() || serverResponse == null || serverResponse.get("data") == null){
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while searching posts from server: "+errorMessage);
                if(result != null){
                    result.postValue(ServiceResponse.failureServiceResponse(event, errorMessage));
                }
                return;
            }
            serverResponse = (Map)serverResponse.get("data");
            if(serverResponse != null && serverResponse.get("posts") != null){
                List<Map<String, Object>> serverPosts = (List)serverResponse.get("posts");
                List<Post> newPosts = new ArrayList<>();
                Post parsedPost;
                // The loop walks backwards, so the result is the reverse of server order: a server
                // list of A, B, C yields C, B, A.
                for(int i = serverPosts.size() - 1; i >= 0; i--){
                    parsedPost = ResponseParser.parsePost(serverPosts.get(i), null, context);
                    if(parsedPost != null){
                        newPosts.add(parsedPost);
                    }
                }
                if(result != null){
                    result.postValue(ServiceResponse.successServiceResponse(event, "Operation successful", newPosts));
                }
                return;
            }
            Log.e("com.dalderen", "Exception occurred while searching posts. posts is not returned as part of data");
            if(result != null){
                result.postValue(ServiceResponse.failureServiceResponse(event, "Server error"));
            }
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while searching posts on server: "+e.getMessage(), e);
            if(result != null){
                result.postValue(ServiceResponse.failureServiceResponse(event, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }
}
