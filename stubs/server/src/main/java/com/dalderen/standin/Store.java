// Stand-in server: everything it knows, in memory (users, devices, tokens, posts, comments, chats, notifications, files).
package com.dalderen.standin;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * One instance holds all state. Callers take its monitor (synchronized (store)) around every read
 * and write, so REST calls and STOMP frames never see a half-made change.
 */
final class Store {

    static final class User {
        long id;
        String firstName = "";
        String lastName = "";
        String username;
        String bio = "";
        String locationAddress = "";
        String profilePicture = "";
        String phone = "";
        String email;
        boolean registered;
        Instant createdAt = Instant.now();
        final Set<String> firebaseUids = new HashSet<>();
        String referralCode;
        Long referredBy;
        Instant lastSeen;
        final List<String> searchHistory = new ArrayList<>();
        final List<Map<String, Object>> pushTokens = new ArrayList<>();
        /** Set once the onboarding welcome message has been sent. */
        Long welcomeMessageId;

        String displayName() {
            String name = (firstName + " " + lastName).trim();
            return name.isEmpty() ? username : name;
        }
    }

    static final class Device {
        String deviceId;
        String secret;
        long userId;
    }

    static final class Token {
        String value;
        String deviceId;
        boolean refresh;
        Instant expiresAt;
    }

    static final class Post {
        long id;
        long authorId;
        String text;
        /** Each entry is {fileUrl, fileType}. */
        List<String[]> files = new ArrayList<>();
        Instant postedAt;
        Instant updatedAt;
        /** Who reacted (user id -> their reaction), in reaction order. */
        final Map<Long, Reaction> reactions = new LinkedHashMap<>();
    }

    /** A reaction as the client sent it ("LOVE" is the one the app sends), and when. */
    static final class Reaction {
        final String kind;
        final Instant at;

        Reaction(String kind, Instant at) {
            this.kind = kind;
            this.at = at;
        }
    }

    static final class Comment {
        long id;
        long postId;
        /** The top-level comment a reply sits under; null for a top-level comment. */
        Long parentId;
        long authorId;
        /** For a reply: the author of the comment or reply it answers. */
        Long replyTargetUserId;
        String text;
        Instant postedAt;
        Instant updatedAt;
        final Map<Long, Reaction> reactions = new LinkedHashMap<>();
    }

    static final class ChatMessage {
        long id;
        /** The id the sending client made up; every ack and merge uses it. */
        String messageId;
        long senderId;
        long recipientId;
        String text;
        String replyMessageId;
        String status = "SENT";
        Instant createdAt;
        Instant updatedAt;
        /** The recipient sent CHAT_MESSAGE_NEW_ACK (it left the recipient's unread queue). */
        boolean newAcked;
        /** The sender sent CHAT_MESSAGE_DELIVERED_ACK (it left the sender's delivery_unack queue). */
        boolean deliveryAcked;
        boolean deleted;
        /** The recipient sent CHAT_MESSAGE_DELETE_ACK. */
        boolean deleteAcked;
    }

    static final class Notification {
        long id;
        long recipientId;
        long senderId;
        String type;
        String title;
        String message;
        Long postId;
        Long commentId;
        String status = "UNREAD";
        Instant createdAt = Instant.now();
        Instant readAt;
        Instant deliveredAt;
    }

    static final class StoredFile {
        byte[] bytes;
        String contentType;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> sequences = new HashMap<>();

    final Map<Long, User> users = new LinkedHashMap<>();
    /** Firebase uid -> the one-time code handed out by device/init. */
    final Map<String, String> pendingTotps = new HashMap<>();
    final Map<String, Device> devices = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    /** follower id -> (followed id -> since), in follow order. */
    final Map<Long, Map<Long, Instant>> follows = new HashMap<>();
    final Map<Long, Post> posts = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<Long, ChatMessage> chatMessages = new LinkedHashMap<>();
    /** "ownerId:otherId" -> chat contact id, made on the first message between the two. */
    final Map<String, Long> chatContactIds = new HashMap<>();
    final Map<String, Instant> chatContactCreated = new HashMap<>();
    final Map<Long, Notification> notifications = new LinkedHashMap<>();
    final List<Map<String, Object>> contactUsMessages = new ArrayList<>();
    final List<Map<String, Object>> messageRequests = new ArrayList<>();
    final List<Map<String, Object>> messageStatusUpdates = new ArrayList<>();
    final Map<String, StoredFile> files = new HashMap<>();

    /** The built-in sender of the onboarding welcome message. */
    final User welcomeUser;

    Store() {
        // Seeded, because the app needs it to exist: the sender of the onboarding DM
        // (GET /core/app/users/onboarding/dm). Nothing else is seeded.
        welcomeUser = seedUser("welcome", "Welcome", "Team", "Says hello to every new member.");
    }

    private User seedUser(String username, String firstName, String lastName, String bio) {
        User user = newUser();
        user.username = username;
        user.firstName = firstName;
        user.lastName = lastName;
        user.bio = bio;
        user.registered = true;
        return user;
    }

    long nextId(String kind) {
        long next = sequences.getOrDefault(kind, 0L) + 1;
        sequences.put(kind, next);
        return next;
    }

    String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder out = new StringBuilder();
        for (byte b : buffer) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    String randomDigits(int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(random.nextInt(10));
        }
        return out.toString();
    }

    String randomCode(int count) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return out.toString();
    }

    /** A new anonymous user with a generated username "user<id>". */
    User newUser() {
        User user = new User();
        user.id = nextId("user");
        user.username = "user" + user.id;
        users.put(user.id, user);
        return user;
    }

    /** The first user that matches, or null. */
    private User firstUser(Predicate<User> matches) {
        for (User user : users.values()) {
            if (matches.test(user)) {
                return user;
            }
        }
        return null;
    }

    User userByUsername(String username) {
        return firstUser(user -> user.username.equalsIgnoreCase(username));
    }

    User userByEmail(String email) {
        return firstUser(user -> user.email != null && user.email.equalsIgnoreCase(email));
    }

    User userByFirebaseUid(String uid) {
        return firstUser(user -> user.firebaseUids.contains(uid));
    }

    /** Finds a user by id, username, "@username" or Firebase uid (the app sends any of these). */
    User findUser(String key) {
        if (key == null || key.isBlank()) {
            return null;
        }
        String k = key.trim();
        if (k.matches("\\d+")) {
            User byId = users.get(Long.parseLong(k));
            if (byId != null) {
                return byId;
            }
        }
        User byName = userByUsername(k.startsWith("@") ? k.substring(1) : k);
        return byName != null ? byName : userByFirebaseUid(k);
    }

    User requireUser(String key) {
        User user = findUser(key);
        if (user == null) {
            throw new ApiError(404, "User not found");
        }
        return user;
    }

    Post requirePost(String id) {
        Post post = id != null && id.matches("\\d+") ? posts.get(Long.parseLong(id)) : null;
        if (post == null) {
            throw new ApiError(404, "Post not found");
        }
        return post;
    }

    Comment requireComment(Post post, String id) {
        Comment comment = id != null && id.matches("\\d+") ? comments.get(Long.parseLong(id)) : null;
        if (comment == null || comment.postId != post.id) {
            throw new ApiError(404, "Comment not found");
        }
        return comment;
    }

    boolean isFollowing(long followerId, long followedId) {
        return follows.getOrDefault(followerId, Map.of()).containsKey(followedId);
    }

    /** The users that follow userId, in follow order. */
    List<User> followersOf(long userId) {
        List<Map.Entry<Long, Instant>> entries = new ArrayList<>();
        for (Map.Entry<Long, Map<Long, Instant>> follower : follows.entrySet()) {
            Instant since = follower.getValue().get(userId);
            if (since != null) {
                entries.add(Map.entry(follower.getKey(), since));
            }
        }
        entries.sort(Map.Entry.comparingByValue());
        List<User> out = new ArrayList<>();
        for (Map.Entry<Long, Instant> entry : entries) {
            out.add(users.get(entry.getKey()));
        }
        return out;
    }

    /** The users that userId follows, in follow order. */
    List<User> followingsOf(long userId) {
        List<User> out = new ArrayList<>();
        for (Long id : follows.getOrDefault(userId, Map.of()).keySet()) {
            out.add(users.get(id));
        }
        return out;
    }

    long postCountOf(long userId) {
        return posts.values().stream().filter(p -> p.authorId == userId).count();
    }

    long commentCountOf(Post post) {
        return comments.values().stream().filter(c -> c.postId == post.id).count();
    }

    long replyCountOf(Comment comment) {
        return comments.values().stream().filter(c -> Long.valueOf(comment.id).equals(c.parentId)).count();
    }

    ChatMessage chatMessageByMessageId(String messageId) {
        for (ChatMessage message : chatMessages.values()) {
            if (message.messageId.equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    /** The id of ownerId's chat contact entry for otherId, made on first use. */
    long chatContactId(long ownerId, long otherId) {
        String key = ownerId + ":" + otherId;
        Long id = chatContactIds.get(key);
        if (id == null) {
            id = nextId("chatContact");
            chatContactIds.put(key, id);
            chatContactCreated.put(key, Instant.now());
        }
        return id;
    }

    /** A referral code per user, made on first request. */
    String referralCodeOf(User user) {
        if (user.referralCode == null) {
            String code;
            do {
                code = randomCode(8);
            } while (userByReferralCode(code) != null);
            user.referralCode = code;
        }
        return user.referralCode;
    }

    User userByReferralCode(String code) {
        return firstUser(user -> code.equalsIgnoreCase(user.referralCode));
    }
}
