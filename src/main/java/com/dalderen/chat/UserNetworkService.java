/*
 * Fetches user profiles, searches, follower, following and influencer lists, chat contacts and
 * connection actions from the server through blocking calls on one shared UserApi client. Each
 * method reads the stored OAuth access token to build a Bearer header, runs the call, checks for a
 * successful response whose body carries the expected "data" content, and turns each entry of the
 * returned list into a model object. The outcome is posted as a ServiceResponse tagged with the
 * method's ApiEvent onto the caller's LiveData, and nothing is posted when that LiveData is null.
 * getChatContactList also writes the contacts to a local repository and answers with what the
 * repository reads back, while markHasChatMessages records its result in a preference flag instead
 * of posting.
 */
package com.dalderen.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.dalderen.api.UserApi;
import com.dalderen.chat.model.ChatContact;
import com.dalderen.chat.model.Post;
import com.dalderen.events.ApiEvent;
import com.dalderen.events.RecipientType;
import com.dalderen.helpers.ApiServiceProvider;
import com.dalderen.helpers.MapValues;
import com.dalderen.helpers.ResponseParser;
import com.dalderen.repository.ChatContactRepository;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.UserProfileResponse;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is responsible for handling network requests to the server
 * concerning user profiles
 */
public class UserNetworkService {

    /**
     * Kept only so getUserProfile can hand it to ResponseParser.parsePost for each post.
     */
    private final Context appContext;
    /**
     * Built once in the constructor and reused by every request method.
     */
    private final UserApi userApi;

    /**
     * The context is stored and also passed to ApiServiceProvider.createService to build the
     * UserApi client.
     */
    public UserNetworkService(Context appContext) {
        this.appContext = appContext;
        userApi = ApiServiceProvider.createService(UserApi.class, appContext);
    }

    /**
     * Runs one blocking request, so it must be called off the main thread. Retrofit's execute()
     * waits for the reply, and postValue hands the result to LiveData observers. Every outcome
     * posts a single ServiceResponse when sendResponse is non-null: a server error message, a
     * generic message for malformed data, the parsed profile, or a connectivity message for any
     * exception, including one thrown while parsing.
     */
    public void getUserProfile(SharedPreferences sharedPreferences, String userId, MutableLiveData<ServiceResponse> sendResponse) {
        ApiEvent apiEvent = ApiEvent.GET_USER_PROFILE;
        // The header is always sent, even when no token is stored, in which case the preference
        // default follows "Bearer ".
        String authorizationHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response<Map<String, Object>> response = userApi.getUser(authorizationHeader, userId).execute();
            // Unlike the list methods, a missing "data" entry does not fail here. It falls through
            // to the empty-map default below and is then rejected by the user/posts check.
            if (!response.isSuccessful() || response.body() == null) {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while getting user profile from the server: " + errorMessage);
                if (sendResponse != null) {
                    sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, errorMessage));
                }
                return;
            }


            // With the empty-map default, a body without "data" reaches the next check as missing
            // keys rather than causing a null dereference.
            Map<String, Object> responseEntity = (Map<String, Object>) (response.body().get("data") != null ?
                    response.body().get("data") : new HashMap<>());

            // Both keys must be present. An empty "posts" list still passes and yields a profile
            // with no posts.
            if (responseEntity.get("user") == null || responseEntity.get("posts") == null) {
                Log.e("com.dalderen", "User profile did not return the right data");
                if (sendResponse != null) {
                    sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, "Something went wrong. Please try again"));
                }
                return;
            }


            List<Object> postList = (List<Object>) responseEntity.get("posts");
            List<Post> posts = new ArrayList<>();
            // Walks the server list backwards, so the result is in reverse order: server posts [A,
            // B, C] become [C, B, A].
            for (int i = postList.size() - 1; i >= 0; i--) {
                Map<String, Object> postMap = (Map<String, Object>) postList.get(i);
                // Each post is parsed inside its own try, so one malformed post is logged and
                // skipped while the rest still load.
                try {
                    Post post = ResponseParser.parsePost(postMap, null, appContext);
                    // Posts the parser returns as null are dropped rather than added as empty
                    // entries.
                    if (post != null) {
                        posts.add(post);
                    }
                } catch (Exception ex) {
                    Log.e("com.dalderen", "Exception occurred while mapping user post from server. Affected post: " + postMap, ex);
                }
            }

            UserProfileResponse userProfileResponse = ResponseParser.parseUserProfile(responseEntity.get("user") != null ?
                    (Map<String, Object>) responseEntity.get("user") : new HashMap<>());

            // The reversed, filtered post list is attached to the profile before it is posted, so
            // observers get profile and posts together.
            userProfileResponse.setPostList(posts);

            if (sendResponse != null) {
                sendResponse.postValue(ServiceResponse.successServiceResponse(apiEvent, "Operation successful", userProfileResponse));
            }

        } catch (Exception ex) {
            Log.e("com.dalderen", "Error while updating message status on the server: " + ex.getMessage(), ex);
            if (sendResponse != null) {
                sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Searches users by term and posts a list of UserProfileResponse. The term is rewritten before
     * the try block, so a null searchTerm throws to the caller instead of posting a failure.
     */
    public void searchUsers(final SharedPreferences sharedPreferences, String searchTerm, MutableLiveData<ServiceResponse> sendResponse) {
        ApiEvent apiEvent = ApiEvent.SEARCH_USERS;
        String authorizationHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
        // Every space becomes an underscore before the term is sent, e.g. "ann lee" becomes
        // "ann_lee".
        searchTerm = searchTerm.replaceAll(" ", "_");
        try {
            Response<Map<String, Object>> response = userApi.searchUsers(authorizationHeader, searchTerm).execute();
            // Here a missing "data" entry is treated like a failed call, and the message is taken
            // from the error body.
            if (!response.isSuccessful() || response.body() == null || response.body().get("data") == null) {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while searching user profile no the server: " + errorMessage);
                if (sendResponse != null) {
                    sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, errorMessage));
                }
                return;
            }

            Map<String, Object> responseEntity = (Map<String, Object>) (response.body().get("data") != null ?
                    response.body().get("data") : new HashMap<>());
            // A missing "users" key fails with the generic message, while an empty list succeeds
            // with an empty result.
            List<Object> userList = (List<Object>) responseEntity.get("users");

            if (userList == null) {
                Log.e("com.dalderen", "User search result did not return the right data");
                if (sendResponse != null) {
                    sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, "Something went wrong. Please try again"));
                }
                return;
            }

            List<UserProfileResponse> userProfileList = new ArrayList<>();
            // Reverse iteration, as in getUserProfile, so results arrive in the opposite order
            // from the server's list.
            for (int i = userList.size() - 1; i >= 0; i--) {
                Map<String, Object> userProfileMap = (Map<String, Object>) userList.get(i);
                // An entry that is not a map throws ClassCastException, which lands in the catch
                // below and is reported as a connectivity failure.
                UserProfileResponse userProfileResponse = ResponseParser.parseUserProfile(userProfileMap);
                if (userProfileResponse != null) {
                    userProfileList.add(userProfileResponse);
                }
            }

            if (sendResponse != null) {
                sendResponse.postValue(ServiceResponse.successServiceResponse(apiEvent, "Operation successful", userProfileList));
            }

        } catch (Exception ex) {
            Log.e("com.dalderen", "Error while searching for user profiles: " + ex.getMessage(), ex);
            if (sendResponse != null) {
                sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Same request-validate-parse flow as searchUsers, for the "followers" list of the given user
     * id. The list is reversed relative to the server order.
     */
    public void getFollowers(final SharedPreferences sharedPreferences, String userId, MutableLiveData<ServiceResponse> sendResponse) {
        ApiEvent apiEvent = ApiEvent.GET_FOLLOWERS;
        String authorizationHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");

        try {
            Response<Map<String, Object>> response = userApi.getFollowers(authorizationHeader, userId).execute();
            if (!response.isSuccessful() || response.body() == null || response.body().get("data") == null) {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while getting user followers from the server: " + errorMessage);
                if (sendResponse != null) {
                    sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, errorMessage));
                }
                return;
            }


            Map<String, Object> responseEntity = (Map<String, Object>) (response.body().get("data") != null ?
                    response.body().get("data") : new HashMap<>());
            // A missing "followers" key is reported as malformed data; an empty list is a
            // successful empty result.
            List<Object> followersList = (List<Object>) responseEntity.get("followers");

            if (followersList == null) {
                Log.e("com.dalderen", "User followers result did not return the right data");
                if (sendResponse != null) {
                    sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, "Something went wrong. Please try again"));
                }
                return;
            }

            List<UserProfileResponse> userProfileList = new ArrayList<>();
            for (int i = followersList.size() - 1; i >= 0; i--) {
                Map<String, Object> userProfileMap = (Map<String, Object>) followersList.get(i);
                UserProfileResponse userProfileResponse = ResponseParser.parseUserProfile(userProfileMap);
                if (userProfileResponse != null) {
                    userProfileList.add(userProfileResponse);
                }
            }

            if (sendResponse != null) {
                sendResponse.postValue(ServiceResponse.successServiceResponse(apiEvent, "Operation successful", userProfileList));
            }

        } catch (Exception ex) {
            Log.e("com.dalderen", "Error while getting user followers: " + ex.getMessage(), ex);
            if (sendResponse != null) {
                sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Fetches the influencer list, which needs no user id. Unlike the follower, following and
     * search methods, it keeps the server's order.
     */
    public void getInfluencers(final SharedPreferences sharedPreferences, MutableLiveData<ServiceResponse> sendResponse) {
        ApiEvent apiEvent = ApiEvent.GET_INFLUENCERS;
        String authorizationHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");

        try {
            Response<Map<String, Object>> response = userApi.getInfluencers(authorizationHeader).execute();
            if (!response.isSuccessful() || response.body() == null || response.body().get("data") == null) {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while getting user influencers from the server: " + errorMessage);
                if (sendResponse != null) {
                    sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, errorMessage));
                }
                return;
            }


            Map<String, Object> responseEntity = (Map<String, Object>) (response.body().get("data") != null ?
                    response.body().get("data") : new HashMap<>());
            List<Object> teamInfluencersList = (List<Object>) responseEntity.get("influencers");

            if (teamInfluencersList == null) {
                Log.e("com.dalderen", "User influencers result did not return the right data");
                if (sendResponse != null) {
                    sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, "Something went wrong. Please try again"));
                }
                return;
            }

            List<UserProfileResponse> userProfileList = new ArrayList<>();
            // Forward iteration, so the posted list matches the server order, minus entries the
            // parser returns as null.
            for (int i = 0; i < teamInfluencersList.size(); i++) {
                Map<String, Object> userProfileMap = (Map<String, Object>) teamInfluencersList.get(i);
                UserProfileResponse userProfileResponse = ResponseParser.parseUserProfile(userProfileMap);
                if (userProfileResponse != null) {
                    userProfileList.add(userProfileResponse);
                }
            }

            if (sendResponse != null) {
                sendResponse.postValue(ServiceResponse.successServiceResponse(apiEvent, "Operation successful", userProfileList));
            }

        } catch (Exception ex) {
            Log.e("com.dalderen", "Error while getting user followers: " + ex.getMessage(), ex);
            if (sendResponse != null) {
                sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Maps each entry of the server's "connections" list to a ChatContact, stores them through the
     * repository, then reads the full sorted contact list back. The posted value is that
     * repository result, not just the freshly parsed contacts.
     */
    public void getChatContactList(final SharedPreferences sharedPreferences, ChatContactRepository chatContactRepository, MutableLiveData<ServiceResponse> sendResponse) {
        ApiEvent apiEvent = ApiEvent.GET_CHAT_CONTACT_LIST_FROM_INTERNET;
        String authorizationHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");

        try {
            Response<Map<String, Object>> response = userApi.getConnections(authorizationHeader).execute();
            if (!response.isSuccessful() || response.body() == null || response.body().get("data") == null) {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while getting user connections from the server: " + errorMessage);
                if (sendResponse != null) {
                    sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, errorMessage));
                }
                return;
            }


            Map<String, Object> responseEntity = (Map<String, Object>) (response.body().get("data") != null ?
                    response.body().get("data") : new HashMap<>());
            List<Object> userConnectionsList = (List<Object>) responseEntity.get("connections");

            if (userConnectionsList == null) {
                Log.e("com.dalderen", "User connections result did not return the right data");
                if (sendResponse != null) {
                    sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, "Something went wrong. Please try again"));
                }
                return;
            }

            // The two lists grow together, so index i of the ids list is the contact id of index i
            // of the contact list.
            List<ChatContact> userProfileList = new ArrayList<>();
            List<String> userContactIds = new ArrayList<>();
            for (int i = 0; i < userConnectionsList.size(); i++) {
                Map<String, Object> userProfileMap = (Map<String, Object>) userConnectionsList.get(i);
                // Null entries in the connections list are skipped rather than stored.
                if (userProfileMap != null) {
                    ChatContact userProfile = new ChatContact();
                    // Every contact built here is tagged as a USER recipient.
                    userProfile.setRecipientType(RecipientType.USER.name());
                    // Both timestamps start at the moment this response is processed, since
                    // updatedAt is set from createdAt.
                    userProfile.setCreatedAt(new Date());
                    userProfile.setUpdatedAt(userProfile.getCreatedAt());
                    userProfile.setFirstName(MapValues.getString(userProfileMap, "firstName"));
                    userProfile.setLastName(MapValues.getString(userProfileMap, "lastName"));
                    // The display name is first and last name joined by one space, e.g. "Ada" and
                    // "Lovelace" give "Ada Lovelace".
                    userProfile.setDisplayName(userProfile.getFirstName() + " " + userProfile.getLastName());
                    userProfile.setBio(MapValues.getString(userProfileMap, "bio"));
                    // The server's "id" fills the contact id, which is also the value collected
                    // into the ids list below.
                    userProfile.setContactId(MapValues.getString(userProfileMap, "id"));
                    // The user columns describe the same person, and the chat screen sends to the user id
                    userProfile.setUserId(MapValues.getString(userProfileMap, "id"));
                    userProfile.setProfilePicture(MapValues.getString(userProfileMap, "profilePicture"));
                    userProfile.setPhone(MapValues.getString(userProfileMap, "phone"));
                    userProfile.setUsername(MapValues.getString(userProfileMap, "username"));
                    // The signed-in user's id from preferences is stored as owner, tying each
                    // contact to the current account.
                    userProfile.setOwnerUserId(sharedPreferences.getString("LOGGED_IN_USER_ID", "NIL"));

                    userContactIds.add(userProfile.getContactId());
                    userProfileList.add(userProfile);
                }
            }

            // Insertion comes before the read so the sorted list returned next already includes
            // these connections.
            chatContactRepository.insertNewContacts(userProfileList, userContactIds);
            List<ChatContact> pagedChatContacts = chatContactRepository.getSortedContacts();
            if (sendResponse != null) {
                sendResponse.postValue(ServiceResponse.successServiceResponse(apiEvent, "Operation successful", pagedChatContacts));
            }

        } catch (Exception ex) {
            Log.e("com.dalderen", "Error while getting user connections for ChatContactList: " + ex.getMessage(), ex);
            if (sendResponse != null) {
                sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Same flow as getFollowers for the "followings" list, with the result reversed relative to
     * the server order.
     */
    public void getFollowings(final SharedPreferences sharedPreferences, String userId, MutableLiveData<ServiceResponse> sendResponse) {
        ApiEvent apiEvent = ApiEvent.GET_FOLLOWINGS;
        String authorizationHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");

        try {
            Response<Map<String, Object>> response = userApi.getFollowings(authorizationHeader, userId).execute();
            if (!response.isSuccessful() || response.body() == null || response.body().get("data") == null) {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while getting user followings from the server: " + errorMessage);
                if (sendResponse != null) {
                    sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, errorMessage));
                }
                return;
            }


            Map<String, Object> responseEntity = (Map<String, Object>) (response.body().get("data") != null ?
                    response.body().get("data") : new HashMap<>());
            // A missing "followings" key fails with the generic message; an empty list posts
            // success with no profiles.
            List<Object> followingsList = (List<Object>) responseEntity.get("followings");

            if (followingsList == null) {
                Log.e("com.dalderen", "User followings result did not return the right data");
                if (sendResponse != null) {
                    sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, "Something went wrong. Please try again"));
                }
                return;
            }

            List<UserProfileResponse> userProfileList = new ArrayList<>();
            for (int i = followingsList.size() - 1; i >= 0; i--) {
                Map<String, Object> userProfileMap = (Map<String, Object>) followingsList.get(i);
                UserProfileResponse userProfileResponse = ResponseParser.parseUserProfile(userProfileMap);
                if (userProfileResponse != null) {
                    userProfileList.add(userProfileResponse);
                }
            }

            if (sendResponse != null) {
                sendResponse.postValue(ServiceResponse.successServiceResponse(apiEvent, "Operation successful", userProfileList));
            }

        } catch (Exception ex) {
            Log.e("com.dalderen", "Error while getting user followings: " + ex.getMessage(), ex);
            if (sendResponse != null) {
                sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Sends a connection action for a user and posts a success without payload. Success only
     * requires a successful response with a non-null body; the body's content is not read.
     */
    public void connectUser(final SharedPreferences sharedPreferences, String userId, String action, MutableLiveData<ServiceResponse> sendResponse) {
        ApiEvent apiEvent = ApiEvent.CONNECT_USER;
        String authorizationHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
        // The request body is built before the try block from the two arguments, under the keys
        // "id" and "action".
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("id", userId);
        requestBody.put("action", action);

        try {
            Response<Map<String, Object>> response = userApi.connectUser(authorizationHeader, requestBody).execute();
            if (!response.isSuccessful() || response.body() == null) {
                String errorMessage = ApiServiceProvider.getErrorMessage(response.errorBody());
                Log.e("com.dalderen", "Error while connecting to user: " + errorMessage);
                if (sendResponse != null) {
                    sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, errorMessage));
                }
                return;
            }

            if (sendResponse != null) {
                sendResponse.postValue(ServiceResponse.successServiceResponse(apiEvent, "Operation successful"));
            }
        } catch (Exception ex) {
            Log.e("com.dalderen", "Error while connecting to user: " + ex.getMessage(), ex);
            if (sendResponse != null) {
                sendResponse.postValue(ServiceResponse.failureServiceResponse(apiEvent, "Please check your internet. We're unable to connect to the server"));
            }
        }
    }

    /**
     * Calls the onboarding DM endpoint and, only when the reply is successful and carries "data",
     * sets the USER_HAS_CHAT_MESSAGES preference to true. Failures are only logged and leave the
     * flag unchanged; nothing is posted to observers.
     */
    public void markHasChatMessages(SharedPreferences sharedPreferences) {
        String authorizationHeader = "Bearer " + sharedPreferences.getString("OAUTH_ACCESS_TOKEN", "NILL");
        try {
            Response response = userApi.getOnboardingDm(authorizationHeader).execute();
            // The raw Response type is used here, so the body is cast to Map to look up "data".
            if (!response.isSuccessful() || response.body() == null || ((Map) response.body()).get("data") == null) {
                Log.e("com.dalderen", "Error while getting user influencers from the server: " + ApiServiceProvider.getErrorMessage(response.errorBody()));
                return;
            }

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so later reads in this process see the flag immediately.
            sharedPreferences.edit().putBoolean("USER_HAS_CHAT_MESSAGES", true).apply();
        } catch (Exception ex) {
            Log.e("com.dalderen", "Error while getting user followers: " + ex.getMessage(), ex);
        }
    }
}
