/*
 * Converts loosely typed maps from server responses into app models: chat contacts, notifications,
 * posts, chat messages, user profiles, comments, user status and WebSocket frames. The parsers
 * read keys through MapValues or direct map access and parse date strings with SERVER_UTC_FORMAT.
 * All but parseUserStatus wrap their whole body in a try that logs and returns null.
 * parseChatContact builds on parseUserProfile and parseChatMessage, and parsePost also reads and
 * writes PostRepository, so later parses of a post reuse the stored row.
 */
package com.dalderen.helpers;

import android.content.Context;
import android.util.Log;

import com.dalderen.chat.model.ChatContact;
import com.dalderen.chat.model.ChatMessage;
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Notification;
import com.dalderen.chat.model.Post;
import com.dalderen.listeners.Patterns.DateFormats;
import com.dalderen.repository.PostRepository;
import com.dalderen.response.server.UserProfileResponse;
import com.dalderen.response.server.UserStatusQueryResponse;
import com.dalderen.response.server.WSErrorResponsePayload;
import com.dalderen.response.server.WebSocketResponse;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ResponseParser {

    /**
     * Returns null for a null or empty map and for any failure while parsing, so one bad field,
     * such as an unparseable date, drops the whole contact.
     */
    public static ChatContact parseChatContact(final Map<String, Object> rawData, Context context) {
        if( rawData == null || rawData.isEmpty() ) {
            return null;
        }

        try {
            ChatContact contact = new ChatContact();
            // A missing id becomes an empty string rather than null; a present id is taken in its
            // toString form.
            contact.setId(rawData.get("id") != null ? rawData.get("id").toString() : "");
            contact.setContactType(MapValues.getString(rawData, "contactType"));
            if(rawData.get("createdAt") != null) {
                contact.setCreatedAt(DateFormats.SERVER_UTC_FORMAT.parse(MapValues.getString(rawData, "createdAt")));
            }
            if(rawData.get("updatedAt") != null) {
                contact.setUpdatedAt(DateFormats.SERVER_UTC_FORMAT.parse(MapValues.getString(rawData, "updatedAt")));
            }

            if(rawData.get("user") != null) {
                // The "user" map fills the contact's own fields, while "contactUser" below fills
                // the matching contact-prefixed fields.
                UserProfileResponse userProfile = parseUserProfile((Map<String, Object>) rawData.get("user"));
                if( userProfile != null ) {
                    contact.setUserId(userProfile.getUserId());
                    contact.setFullName(userProfile.getFullName());
                    contact.setFirstName(userProfile.getFirstName());
                    contact.setLastName(userProfile.getLastName());
                    contact.setBio(userProfile.getBio());
                    contact.setUsername(userProfile.getUsername());
                    contact.setPhone(userProfile.getPhone());
                    contact.setProfilePicture(userProfile.getProfilePicture());
                }
            }

            if(rawData.get("contactUser") != null) {
                UserProfileResponse contactUserProfile = parseUserProfile((Map<String, Object>) rawData.get("contactUser"));
                if( contactUserProfile != null ) {
                    contact.setContactFullName(contactUserProfile.getFullName());
                    contact.setContactFirstName(contactUserProfile.getFirstName());
                    contact.setContactLastName(contactUserProfile.getLastName());
                    contact.setContactBio(contactUserProfile.getBio());
                    contact.setContactUserId(contactUserProfile.getUserId());
                    contact.setContactProfilePicture(contactUserProfile.getProfilePicture());
                    contact.setContactPhone(contactUserProfile.getPhone());
                    contact.setContactUsername(contactUserProfile.getUsername());
                }
            }

            // parseChatMessage can return null; the contact then has no last message.
            ChatMessage lastChatMessage = parseChatMessage((Map<String, Object>) rawData.get("lastChatMessage"), context);
            if(lastChatMessage != null) {
                contact.setLastMessage(lastChatMessage.getMessage());
                // The time shown for the last message is its update time, not its creation time.
                contact.setLastMessageTime(lastChatMessage.getUpdatedAt());
                contact.setLastMessageStatus(lastChatMessage.getStatus());
            }

            return contact;
        } catch(Exception exp) {
            Log.e("com.dalderen", "Exception occurred while parsing data for chat message from server: " + exp.getMessage(), exp);
            return null;
        }
    }

    /**
     * Unlike most parsers here it does not check for a null or empty map first; failures inside
     * the try, such as a non-numeric id, return null.
     */
    public static Notification parseNotification(final Map<String, Object> rawData) {
        //parse notification
        try {
            Notification notification = new Notification();
            // Long.valueOf needs a decimal integer string, so "42" works while "42.0" throws and
            // drops the notification.
            notification.setId(Long.valueOf(MapValues.getString(rawData, "id")));
            notification.setRecipientId(MapValues.getString(rawData, "recipientId"));
            notification.setSenderId(MapValues.getString(rawData, "senderId"));
            notification.setActionUrl(MapValues.getString(rawData, "actionUrl"));
            notification.setMessage(MapValues.getString(rawData, "message"));
            notification.setBookmarked(MapValues.getBoolean(rawData, "bookmarked"));
            notification.setTitle(MapValues.getString(rawData, "title"));
            notification.setStatus(MapValues.getString(rawData, "status"));
            notification.setData(MapValues.getMap(rawData, "pushData"));

            // createdAt is required, while readAt below is set only when it is present and
            // non-empty.
            notification.setCreatedAt(DateFormats.SERVER_UTC_FORMAT.parse(MapValues.getString(rawData, "createdAt")));

            final String readAt = MapValues.getString(rawData, "readAt");
            if( readAt != null && !readAt.isEmpty() ) {
                notification.setReadAt(DateFormats.SERVER_UTC_FORMAT.parse(readAt));
            }

            return notification;
        } catch (Exception e) {
            Log.e("com.dalderen", "Error while parsing notification response: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Looks up a stored post by cloud id and fills it from the map. When a repository is given, it
     * also saves the post on a background thread, so the returned object can have its id changed
     * after this method returns.
     */
    public static Post parsePost(final Map<String, Object> rawData, final PostRepository postRepository, Context appContext) {
        if( rawData == null || rawData.isEmpty() ) {
            return null;
        }

        try {
            String postId = "";
            // Without an id, both the lookup and the cloud id use an empty string.
            if( rawData.get("id") != null ) {
                postId = rawData.get("id").toString();
            }

            //Check database for post
            Post post = null;
            if( postRepository != null) {
                // A post already stored under this cloud id is updated in place, so its local id
                // and any fields the map does not set are kept.
                post = postRepository.findByCloudId(postId);
            }

            if( post == null ) {
                post = new Post();
                // A new post gets a random id from 0 to 999; the background insert below then
                // replaces it with the database id. A post loaded from the repository keeps its id.
                post.setId(Long.valueOf(Math.abs(new Random().nextInt(1000))));
            }

            // The post reference is copied from the id here, before the insert changes the id.
            post.setPostReference(post.getId());
            post.setContent(MapValues.getString(rawData, "post"));
            post.setCloudId(postId);
            post.setCommentCount(MapValues.getLong(rawData, "commentCount"));
            post.setReactionCount(MapValues.getLong(rawData, "reactionCount"));
            post.setReaction(MapValues.getString(rawData, "reaction"));

            //Work with files metas for image and type
            List<Map<String, Object>> postFiles = rawData.get("files") != null ? (List<Map<String, Object>>)rawData.get("files") : new ArrayList<>();
            List<String> postFileMetas = new ArrayList<>();
            List<String> postFileTags = new ArrayList<>();
            // A missing files key counts as an empty list; urls and types are collected in the
            // same order, so image i matches tag i.
            for(Map<String, Object> map: postFiles) {
                postFileMetas.add(MapValues.getString(map, "fileUrl"));
                postFileTags.add(MapValues.getString(map, "fileType"));
            }
            // With no files, the images and tags of a post loaded from the repository stay as
            // stored.
            if(!postFileMetas.isEmpty()) {
                post.setPostImages(postFileMetas);
                post.setTags(postFileTags);
            }

            //Work with author attributes
            post.setAuthor(MapValues.getString(rawData, "authorName"));
            // The map's authorName fills author above, and its authorUsername fills authorName
            // below.
            post.setAuthorProfilePic(MapValues.getString(rawData, "authorProfilePic"));
            post.setAuthorId(MapValues.getString(rawData, "authorId"));
            post.setAuthorName(MapValues.getString(rawData, "authorUsername"));

            // An unparseable postedAt ends in the catch below and drops the post.
            post.setCreatedAt(DateFormats.SERVER_UTC_FORMAT.parse(MapValues.getString(rawData, "postedAt")));

            if( appContext != null ) {
                // Only the display text is cut: content over 280 characters, e.g. 300, becomes its
                // first 280 followed by " ...", while the full text stays in content.
                post.setSpannedPost(TextFormatter.toSpannable(appContext, post.getContent().length() > 280 ? post.getContent().substring(0, 280) + " ..." : post.getContent()));
            }

            //Optional Save to database
            if( postRepository != null ) {
                final Post p = post;
                // insertPost runs on another thread, possibly after this method has returned, and
                // its result overwrites the post's id.
                ThreadHelper.runInBackground((n) -> {
                    p.setId(postRepository.insertPost(p));
                });
            }

            return post;
        } catch(Exception e){
            Log.e("com.dalderen", "Exception occurred while parsing data for single post from server: " + e.getMessage(), e);
            return null;
        }
    }

    public static ChatMessage parseChatMessage(final Map<String, Object> rawData, Context context) {
        if( rawData == null || rawData.isEmpty() ) {
            return null;
        }

        try {
            ChatMessage chatMessage = new ChatMessage();
            // The server's "id" becomes the cloud id, and "messageId" below is stored separately;
            // the three dates are set only when their keys exist.
            chatMessage.setCloudId(rawData.get("id") != null ? rawData.get("id").toString() : "");
            chatMessage.setMessage(MapValues.getString(rawData, "message"));
            chatMessage.setEdited(MapValues.getBoolean(rawData, "edited"));
            chatMessage.setStatus(MapValues.getString(rawData, "status"));
            chatMessage.setMessageId(MapValues.getString(rawData, "messageId"));

            if( rawData.get("expiresAt") != null ) {
                chatMessage.setExpiresAt(DateFormats.SERVER_UTC_FORMAT.parse(MapValues.getString(rawData, "expiresAt")));
            }
            if( rawData.get("createdAt") != null ) {
                chatMessage.setCreatedAt(DateFormats.SERVER_UTC_FORMAT.parse(MapValues.getString(rawData, "createdAt")));
            }
            if( rawData.get("updatedAt") != null ) {
                chatMessage.setUpdatedAt(DateFormats.SERVER_UTC_FORMAT.parse(MapValues.getString(rawData, "updatedAt")));
            }

            return chatMessage;
        } catch(Exception exp) {
            Log.e("com.dalderen", "Exception occurred while parsing data for chat message from server: " + exp.getMessage(), exp);
            return null;
        }
    }

    /**
     * Returns null for a null or empty map; a bad createdAt is caught on its own, so the profile
     * is still returned without its join date.
     */
    public static UserProfileResponse parseUserProfile(final Map<String, Object> rawData) {

        if( rawData == null || rawData.isEmpty() ) {
            return null;
        }

        try {
            UserProfileResponse response = new UserProfileResponse();

            // Counts default to "0"; a number printed with a trailing ".0", such as 12.0, becomes
            // "12".
            response.setFollowersCount(rawData.get("followersCount") != null ? rawData.get("followersCount").toString().replace(".0","") : "0");
            response.setFollowingCount(rawData.get("followingCount") != null ? rawData.get("followingCount").toString().replace(".0","") : "0");
            response.setPostCount(rawData.get("postCount") != null ? rawData.get("postCount").toString().replace(".0", ""): "0");
            response.setFollower(MapValues.getBoolean(rawData, "follower"));
            response.setFollowing(MapValues.getBoolean(rawData, "following"));
            response.setBio(MapValues.getString(rawData, "bio"));
            response.setUsername(MapValues.getString(rawData, "username"));
            response.setUserId(MapValues.getString(rawData, "id"));
            response.setLocationAddress(MapValues.getString(rawData, "locationAddress"));
            response.setProfilePicture(MapValues.getString(rawData, "profilePicture"));
            response.setFirstName(MapValues.getString(rawData, "firstName"));
            response.setLastName(MapValues.getString(rawData, "lastName"));
            response.setPhone(MapValues.getString(rawData, "phone"));

            if( rawData.get("createdAt") != null ) {
                try {
                    final Date d = DateFormats.SERVER_UTC_FORMAT.parse(rawData.get("createdAt").toString());
                    // joinedAt is the display text "Joined " followed by the month-year form of
                    // the date, while createdAt keeps the parsed Date.
                    final String jDate = DateFormats.MONTH_YEAR_FORMAT.format(d);
                    response.setJoinedAt("Joined " + jDate);
                    response.setCreatedAt(d);
                } catch(Exception exception) {
                    Log.e("com.dalderen", "Error occurred while parsing the user profile date time", exception);
                }
            }

            return response;
        } catch(Exception exception) {
            Log.e("com.dalderen", "Exception occurred while translating received user profile data from server: Raw: " + rawData, exception);
            return null;
        }
    }

    /**
     * Returns null for a null or empty map or for any failure; both postedAt and updatedAt must
     * parse, or the whole comment is dropped.
     */
    public static Comment parseComment(final Map<String, Object> rawData, Context appContext) {

        if( rawData == null || rawData.isEmpty() ) {
            return null;
        }

        try {
            Random rand = new Random();

            Comment comment = new Comment();

            comment.setCloudId(MapValues.getString(rawData, "id"));
            // A random local id from 0 to 9999, not taken from the map; the server's id is kept as
            // the cloud id above.
            comment.setId(Long.valueOf(Math.abs(rand.nextInt(10000))));
            comment.setComment(MapValues.getString(rawData, "comment"));
            comment.setReactionCount(MapValues.getLong(rawData, "reactionCount"));
            comment.setRepliesCount(MapValues.getLong(rawData, "repliesCount"));
            comment.setAuthor(MapValues.getString(rawData, "authorName"));
            comment.setAuthorId(MapValues.getString(rawData, "authorId"));
            comment.setAuthorName(MapValues.getString(rawData, "authorUsername"));
            comment.setAuthorProfilePic(MapValues.getString(rawData, "authorProfilePic"));
            comment.setReaction(MapValues.getString(rawData, "reaction"));
            comment.setReply(MapValues.getBoolean(rawData, "reply"));
            comment.setReplyTargetUserName(MapValues.getString(rawData, "replyTargetUserName"));
            comment.setReplyTargetUserId(MapValues.getString(rawData, "replyTargetUserId"));

            comment.setCreatedAt(DateFormats.SERVER_UTC_FORMAT.parse(MapValues.getString(rawData, "postedAt")));
            comment.setUpdatedAt(DateFormats.SERVER_UTC_FORMAT.parse(MapValues.getString(rawData, "updatedAt")));

            if( appContext != null ) {
                // Unlike parsePost, the whole comment text is formatted without truncation.
                comment.setSpannedComment(TextFormatter.toSpannable(appContext, comment.getComment()));
            }

            return comment;
        } catch(Exception exception) {
            Log.e("com.dalderen", "Exception occurred while translating received comment from server: Raw: " + rawData, exception);
            return null;
        }
    }

    /**
     * Returns null only for a null map; an empty map gives a response that is offline with no
     * last-seen time.
     */
    public static UserStatusQueryResponse parseUserStatus(final Map<String, Object> rawData) {
        if(rawData == null) {
            return null;
        }

        UserStatusQueryResponse response = new UserStatusQueryResponse();
        // When present, userOnline must be a Boolean: the cast sits outside the try, so any other
        // type throws to the caller.
        boolean onlineFlag = rawData.get("userOnline") != null ? ((Boolean)rawData.get("userOnline")).booleanValue() : false;
        response.setUserOnline(onlineFlag);

        try {
            // A blank lastSeen is skipped and an unparseable one is logged; in both cases last
            // seen stays unset.
            if(rawData.get("lastSeen") != null && !StringUtils.isBlank(rawData.get("lastSeen").toString())){
                response.setLastSeen(DateFormats.SERVER_UTC_FORMAT.parse(rawData.get("lastSeen").toString()));
            }
        } catch(Exception exception) {
            Log.e("com.dalderen", "Error parsing lastSeen: " + exception.getMessage(), exception);
        }

        return response;
    }

    /**
     * Returns null for a null or empty map; code is read as an int and the other three fields as
     * strings.
     */
    public static WSErrorResponsePayload parseWsError(final Map<String, Object> rawData) {
        if( rawData == null || rawData.isEmpty() ) {
            return null;
        }

        try {

            WSErrorResponsePayload wsErrorResponsePayload = new WSErrorResponsePayload();

            wsErrorResponsePayload.setCode(MapValues.getInt(rawData, "code"));
            wsErrorResponsePayload.setMessage(MapValues.getString(rawData, "message"));
            wsErrorResponsePayload.setMessageId(MapValues.getString(rawData, "messageId"));
            wsErrorResponsePayload.setOriginalEvent(MapValues.getString(rawData, "originalEvent"));

            return wsErrorResponsePayload;
        } catch(Exception exp) {
            Log.e("com.dalderen", "Exception occurred while parsing data for WSErrorResponsePayload: " + exp.getMessage(), exp);
            return null;
        }
    }

    /**
     * Splits a frame into its event name and payload, keeping the payload as a raw map.
     */
    public static WebSocketResponse parseWebSocketResponse(final Map<String, Object> rawData) {
        if( rawData == null || rawData.isEmpty() ) {
            return null;
        }

        try {
            WebSocketResponse webSocketResponse = new WebSocketResponse();
            webSocketResponse.setEvent(MapValues.getString(rawData, "event"));
            webSocketResponse.setPayload(MapValues.getMap(rawData, "payload"));
            return webSocketResponse;
        } catch(Exception exp) {
            Log.e("com.dalderen", "Exception occurred while parsing data for chat message from server: " + exp.getMessage(), exp);
            return null;
        }
    }
}
