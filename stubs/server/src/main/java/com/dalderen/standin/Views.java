// Stand-in server: the JSON shapes the app's ResponseParser reads (Profile, Post, Comment, ChatMessage, ChatContact, Notification).
package com.dalderen.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Ids are JSON strings of digits everywhere: the app reads most ids with toString() or
 * MapValues.getString, which would turn a JSON number 5 into "5.0". Counts are JSON numbers
 * (MapValues.getLong parses them; the profile counts drop the ".0").
 */
final class Views {

    private final Store store;

    Views(Store store) {
        this.store = store;
    }

    /** Profile as parseUserProfile reads it; follower/following are relative to the viewer. */
    Map<String, Object> profile(Store.User user, Store.User viewer) {
        Map<String, Object> out = Json.obj(
                "id", Long.toString(user.id),
                "firstName", user.firstName,
                "lastName", user.lastName,
                "username", user.username,
                "bio", user.bio,
                "locationAddress", user.locationAddress,
                "profilePicture", user.profilePicture,
                "phone", user.phone,
                "followersCount", store.followersOf(user.id).size(),
                "followingCount", store.followingsOf(user.id).size(),
                "postCount", store.postCountOf(user.id),
                "follower", viewer != null && store.isFollowing(user.id, viewer.id),
                "following", viewer != null && store.isFollowing(viewer.id, user.id),
                "createdAt", Json.date(user.createdAt));
        if (viewer != null && viewer.id == user.id) {
            out.put("email", user.email);
            out.put("registered", user.registered);
        }
        return out;
    }

    List<Map<String, Object>> profiles(List<Store.User> users, Store.User viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.User user : users) {
            out.add(profile(user, viewer));
        }
        return out;
    }

    /** The viewer's own reaction, "" when they have none. */
    static String reactionOf(Map<Long, Store.Reaction> reactions, Store.User viewer) {
        Store.Reaction reaction = viewer == null ? null : reactions.get(viewer.id);
        return reaction == null ? "" : reaction.kind;
    }

    /** Post as parsePost reads it; reaction is the viewer's own, else "". */
    Map<String, Object> post(Store.Post post, Store.User viewer) {
        Store.User author = store.users.get(post.authorId);
        List<Map<String, Object>> files = new ArrayList<>();
        for (String[] file : post.files) {
            files.add(Json.obj("fileUrl", file[0], "fileType", file[1]));
        }
        return Json.obj(
                "id", Long.toString(post.id),
                "post", post.text,
                "postedAt", Json.date(post.postedAt),
                "updatedAt", Json.date(post.updatedAt),
                "commentCount", store.commentCountOf(post),
                "reactionCount", post.reactions.size(),
                "reaction", reactionOf(post.reactions, viewer),
                "files", files,
                "authorId", Long.toString(author.id),
                "authorName", author.displayName(),
                "authorUsername", author.username,
                "authorProfilePic", author.profilePicture);
    }

    List<Map<String, Object>> posts(List<Store.Post> posts, Store.User viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Post post : posts) {
            out.add(post(post, viewer));
        }
        return out;
    }

    /** Comment or reply as parseComment reads it (postedAt and updatedAt are both required there). */
    Map<String, Object> comment(Store.Comment comment, Store.User viewer) {
        Store.User author = store.users.get(comment.authorId);
        Store.User target = comment.replyTargetUserId == null ? null : store.users.get(comment.replyTargetUserId);
        return Json.obj(
                "id", Long.toString(comment.id),
                "postId", Long.toString(comment.postId),
                "parentId", comment.parentId == null ? null : Long.toString(comment.parentId),
                "comment", comment.text,
                "reactionCount", comment.reactions.size(),
                "repliesCount", comment.parentId == null ? store.replyCountOf(comment) : 0L,
                "reaction", reactionOf(comment.reactions, viewer),
                "reply", comment.parentId != null,
                "replyTargetUserName", target == null ? null : target.username,
                "replyTargetUserId", target == null ? null : Long.toString(target.id),
                "authorId", Long.toString(author.id),
                "authorName", author.displayName(),
                "authorUsername", author.username,
                "authorProfilePic", author.profilePicture,
                "postedAt", Json.date(comment.postedAt),
                "updatedAt", Json.date(comment.updatedAt));
    }

    /** Chat message as parseChatMessage reads it: id is the server's, messageId the sender client's. */
    Map<String, Object> chatMessage(Store.ChatMessage message, Store.User viewer) {
        String text = message.text;
        if (message.deleted) {
            // The app's own wording for deleted messages (Patterns.DeletedMessages).
            text = viewer != null && viewer.id == message.senderId ? "You deleted this message" : "This message was deleted";
        }
        return Json.obj(
                "id", Long.toString(message.id),
                "messageId", message.messageId,
                "message", text,
                "edited", false,
                "status", message.status,
                "senderId", Long.toString(message.senderId),
                "recipientId", Long.toString(message.recipientId),
                "createdAt", Json.date(message.createdAt),
                "updatedAt", Json.date(message.updatedAt));
    }

    /**
     * A chat message with what the receiving side reads next to it: replyMessageAuthour (sic, the
     * app's spelling), replyMessageId and replyMessage, when it answers another message.
     */
    Map<String, Object> chatMessageWithReply(Store.ChatMessage message, Store.User viewer) {
        Map<String, Object> out = chatMessage(message, viewer);
        Store.ChatMessage replied = message.replyMessageId == null ? null : store.chatMessageByMessageId(message.replyMessageId);
        if (replied != null) {
            out.put("replyMessageAuthour", profile(store.users.get(replied.senderId), viewer));
            out.put("replyMessageId", replied.messageId);
            out.put("replyMessage", chatMessage(replied, viewer).get("message"));
        }
        return out;
    }

    /**
     * The owner's chat contact for the other user, as parseChatContact reads it. Both "user" and
     * "contactUser" are the other participant: the app treats contact.user as the other side
     * (incoming = sender is contact.user; the conversation is fetched with contact.user's id) and
     * upserts contacts by contactUser's id, which must differ from contact to contact.
     */
    Map<String, Object> chatContact(Store.User owner, Store.User other, Store.ChatMessage last) {
        String key = owner.id + ":" + other.id;
        long id = store.chatContactId(owner.id, other.id);
        Map<String, Object> otherProfile = profile(other, owner);
        return Json.obj(
                "id", Long.toString(id),
                "contactType", "USER",
                "createdAt", Json.date(store.chatContactCreated.get(key)),
                "updatedAt", Json.date(last != null ? last.updatedAt : store.chatContactCreated.get(key)),
                "user", otherProfile,
                "contactUser", otherProfile,
                "lastChatMessage", last == null ? null : chatMessage(last, owner));
    }

    /** Notification as parseNotification and NotificationAdapter read it. */
    Map<String, Object> notification(Store.Notification n) {
        Store.User actor = store.users.get(n.senderId);
        return Json.obj(
                "id", Long.toString(n.id),
                "title", n.title,
                "message", n.message,
                "status", n.status,
                "actionUrl", "",
                "bookmarked", false,
                "recipientId", Long.toString(n.recipientId),
                "senderId", Long.toString(n.senderId),
                "pushData", Json.obj(
                        "NOTIFICATION_TYPE", n.type,
                        // The adapter opens "@" + ACTOR_ID as a profile, so it is the actor's username
                        // (GET /core/app/users/{userId} takes ids and usernames alike).
                        "ACTOR_ID", actor.username,
                        "ACTOR_PROFILE_PIC", actor.profilePicture,
                        "POST_ID", n.postId == null ? null : Long.toString(n.postId),
                        "COMMENT_ID", n.commentId == null ? null : Long.toString(n.commentId)),
                "createdAt", Json.date(n.createdAt),
                "readAt", Json.date(n.readAt),
                // Not read by the app: when the recipient reported the pushed message DELIVERED.
                "deliveredAt", Json.date(n.deliveredAt));
    }
}
