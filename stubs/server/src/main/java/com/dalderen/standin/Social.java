// Stand-in server: users, follows, posts, comments, reactions, notifications, referrals and the kept submissions under /core/app.
package com.dalderen.standin;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Social {

    /** The app's @mention: "@" and word characters (listeners.Patterns.MENTION_PATTERN). */
    private static final Pattern MENTION = Pattern.compile("@(\\w+)");

    private final Store store;
    private final Views views;

    Social(Store store, Views views) {
        this.store = store;
        this.views = views;
    }

    void register(Router r) {
        // Users (literal paths before /users/{userId})
        r.add("POST", "/core/app/users", this::updateProfile);
        r.add("GET", "/core/app/users/search", this::searchUsers);
        r.add("GET", "/core/app/users/influencers", this::influencers);
        r.add("GET", "/core/app/users/connections", this::connections);
        r.add("POST", "/core/app/users/connect", this::connect);
        r.add("GET", "/core/app/users/{userId}", this::userProfile);
        r.add("GET", "/core/app/users/{userId}/followers", this::followers);
        r.add("GET", "/core/app/users/{userId}/followings", this::followings);
        // Posts
        r.add("POST", "/core/app/posts", this::createPost);
        r.add("GET", "/core/app/posts", this::listPosts);
        r.add("GET", "/core/app/posts/{postId}", c -> views.post(store.requirePost(c.param("postId")), c.me));
        r.add("PATCH", "/core/app/posts/{postId}", this::updatePost);
        r.add("DELETE", "/core/app/posts/{postId}", this::deletePost);
        r.add("GET", "/core/app/posts/{postId}/reaction", c -> reactions(store.requirePost(c.param("postId")).reactions, c.me));
        r.add("POST", "/core/app/posts/{postId}/reaction", this::reactToPost);
        r.add("DELETE", "/core/app/posts/{postId}/reaction", this::unreactToPost);
        // Comments and replies
        r.add("POST", "/core/app/posts/{postId}/comments", this::createComment);
        r.add("GET", "/core/app/posts/{postId}/comments", this::listComments);
        r.add("GET", "/core/app/posts/{postId}/comments/{id}", this::getComment);
        r.add("PUT", "/core/app/posts/{postId}/comments/{id}", this::updateComment);
        r.add("DELETE", "/core/app/posts/{postId}/comments/{id}", this::deleteComment);
        r.add("POST", "/core/app/posts/{postId}/comments/{commentId}/reply", this::createReply);
        r.add("GET", "/core/app/posts/{postId}/comments/{commentId}/reply", this::listReplies);
        r.add("GET", "/core/app/posts/{postId}/comments/{commentId}/reaction", c -> reactions(comment(c, "commentId").reactions, c.me));
        r.add("POST", "/core/app/posts/{postId}/comments/{commentId}/reaction", this::reactToComment);
        r.add("DELETE", "/core/app/posts/{postId}/comments/{commentId}/reaction", this::unreactToComment);
        // Notifications ("messages" in the app's API)
        r.add("GET", "/core/app/messages", this::notifications);
        r.add("POST", "/core/app/messages/status", this::messageStatus);
        r.add("POST", "/core/app/user-messages/status", this::userMessageStatus);
        // Referrals
        r.add("GET", "/core/app/referrals/code", c -> Json.obj("code", store.referralCodeOf(c.me)));
        r.add("GET", "/core/app/referrals/referred_count", this::referredCount);
        r.add("POST", "/core/app/referrals", this::redeemReferral);
        // Kept submissions
        r.add("POST", "/core/app/contact-us", this::contactUs);
        r.add("GET", "/core/app/contact-us", this::sentContactUs);
        r.add("POST", "/core/app/chats/message-request", this::messageRequest);
        r.add("POST", "/core/app/push-token", this::pushToken);
        r.add("POST", "/core/app/search-history", this::searchHistory);
        r.add("GET", "/core/app/timestamp", this::timestamp);
    }

    /**
     * The time, and the advice for the caller's AppVersion header (none: the latest) against the
     * settings standin.latestVersion (133) and standin.lowestVersion (0): below the lowest UPGRADE,
     * below the latest UPDATE, else NO_ACTION; with standin.changeLog and the latest's version
     * string (133 is "1.3.3").
     */
    private Object timestamp(Router.Call call) {
        int latest = Integer.getInteger("standin.latestVersion", 133);
        String sent = call.header("AppVersion");
        int version = sent != null ? Integer.parseInt(sent.trim()) : latest;
        String advice = version < Integer.getInteger("standin.lowestVersion", 0) ? "UPGRADE" : version < latest ? "UPDATE" : "NO_ACTION";
        return Json.obj("timestamp", System.currentTimeMillis(), "time", Json.date(Instant.now()), "advice", advice,
                "changeLog", System.getProperty("standin.changeLog", "Fixes and improvements"),
                "currentVersion", String.valueOf(latest).replaceAll("(?<=\\d)(?=\\d)", "."),
                "updateUrl", "https://play.google.com/store/apps/details?id=com.dalderen");
    }

    // ---- users and follows -------------------------------------------------------------------

    /** Updates the caller's own profile with whichever of these fields the body has. */
    private Object updateProfile(Router.Call call) {
        Store.User me = call.me;
        Map<String, Object> body = call.body();
        if (body.containsKey("username")) {
            String username = call.field("username");
            if (username == null || !username.matches("\\w+")) {
                throw new ApiError(400, "A username is letters, digits and _ only");
            }
            Store.User holder = store.userByUsername(username);
            if (holder != null && holder != me) {
                throw new ApiError(400, "Username is taken");
            }
            me.username = username;
        }
        if (body.containsKey("firstName")) me.firstName = text(call.field("firstName"));
        if (body.containsKey("lastName")) me.lastName = text(call.field("lastName"));
        if (body.containsKey("bio")) me.bio = text(call.field("bio"));
        if (body.containsKey("locationAddress")) me.locationAddress = text(call.field("locationAddress"));
        if (body.containsKey("profilePicture")) me.profilePicture = text(call.field("profilePicture"));
        if (body.containsKey("phone")) me.phone = text(call.field("phone"));
        return views.profile(me, me);
    }

    /** ?search=<term with "_" for spaces>: registered users by name or username. */
    private Object searchUsers(Router.Call call) {
        String raw = call.query.getOrDefault("search", "").trim().toLowerCase();
        String term = raw.replace('_', ' ');
        List<Store.User> found = new ArrayList<>();
        if (!raw.isEmpty()) {
            for (Store.User user : store.users.values()) {
                String name = (user.firstName + " " + user.lastName).toLowerCase();
                String username = user.username.toLowerCase();
                if (user.registered && (name.contains(term) || username.contains(term) || username.contains(raw))) {
                    found.add(user);
                }
            }
        }
        return Json.obj("users", views.profiles(found, call.me));
    }

    /** Registered users other than the caller and the welcome user, most followed first. */
    private Object influencers(Router.Call call) {
        List<Store.User> found = new ArrayList<>();
        for (Store.User user : store.users.values()) {
            if (user.registered && user != call.me && user != store.welcomeUser) {
                found.add(user);
            }
        }
        found.sort(Comparator.comparingInt((Store.User u) -> -store.followersOf(u.id).size()).thenComparingLong(u -> u.id));
        return Json.obj("influencers", views.profiles(found.subList(0, Math.min(20, found.size())), call.me));
    }

    /** The people the caller can chat with: whom they follow, then who follows them. */
    private Object connections(Router.Call call) {
        Set<Store.User> people = new LinkedHashSet<>(store.followingsOf(call.me.id));
        people.addAll(store.followersOf(call.me.id));
        return Json.obj("connections", views.profiles(new ArrayList<>(people), call.me));
    }

    /** {id, action: FOLLOW | UNFOLLOW}. */
    private Object connect(Router.Call call) {
        Store.User target = store.requireUser(call.required("id"));
        String action = call.required("action");
        if (target == call.me) {
            throw new ApiError(400, "You cannot follow yourself");
        }
        Map<Long, Instant> mine = store.follows.computeIfAbsent(call.me.id, k -> new LinkedHashMap<>());
        if ("FOLLOW".equals(action)) {
            if (!mine.containsKey(target.id)) {
                mine.put(target.id, Instant.now());
                notify(target, call.me, "FOLLOW_ACCOUNT", "started following you", null, null);
            }
        } else if ("UNFOLLOW".equals(action)) {
            mine.remove(target.id);
        } else {
            throw new ApiError(400, "action must be FOLLOW or UNFOLLOW");
        }
        return Json.obj("user", views.profile(target, call.me));
    }

    /** {user, posts}: the posts oldest first (the app reverses this list). */
    private Object userProfile(Router.Call call) {
        Store.User user = store.requireUser(call.param("userId"));
        List<Store.Post> posts = new ArrayList<>();
        for (Store.Post post : store.posts.values()) {
            if (post.authorId == user.id) {
                posts.add(post);
            }
        }
        return Json.obj("user", views.profile(user, call.me), "posts", views.posts(posts, call.me));
    }

    /** Oldest follow first (the app reverses this list). */
    private Object followers(Router.Call call) {
        Store.User user = store.requireUser(call.param("userId"));
        return Json.obj("followers", views.profiles(store.followersOf(user.id), call.me));
    }

    /** Oldest follow first (the app reverses this list). */
    private Object followings(Router.Call call) {
        Store.User user = store.requireUser(call.param("userId"));
        return Json.obj("followings", views.profiles(store.followingsOf(user.id), call.me));
    }

    // ---- posts -------------------------------------------------------------------------------

    /** {post, postedAt, postFiles?, postFileTypes?} -> the post, with cloudId (its id). */
    private Object createPost(Router.Call call) {
        Store.Post post = new Store.Post();
        post.text = text(call.field("post"));
        post.files = files(call.body().get("postFiles"), call.body().get("postFileTypes"), List.of());
        if (post.text.isBlank() && post.files.isEmpty()) {
            throw new ApiError(400, "post or postFiles is required");
        }
        post.id = store.nextId("post");
        post.authorId = call.me.id;
        Instant postedAt = Json.parseDate(call.body().get("postedAt"));
        post.postedAt = postedAt != null ? postedAt : Instant.now();
        post.updatedAt = Instant.now();
        store.posts.put(post.id, post);
        mentions(post.text, call.me, "POST_MENTION", "mentioned you in a post", post.id, null, Set.of());
        Map<String, Object> out = views.post(post, call.me);
        out.put("cloudId", Long.toString(post.id));
        return out;
    }

    /**
     * Everyone's posts. Plain: newest first. ?afterPostId=<id>: only newer posts, newest first.
     * ?searchTerm=<term with "_" for spaces>&page&size: matching posts oldest first (the app
     * reverses search results).
     */
    private Object listPosts(Router.Call call) {
        List<Store.Post> all = new ArrayList<>(store.posts.values());
        String search = call.query.get("searchTerm");
        if (search != null) {
            String raw = search.trim().toLowerCase();
            String term = raw.replace('_', ' ');
            List<Store.Post> found = new ArrayList<>();
            for (Store.Post post : all) {
                String text = post.text.toLowerCase();
                if (!raw.isEmpty() && (text.contains(term) || text.contains(raw))) {
                    found.add(post);
                }
            }
            return Json.obj("posts", views.posts(page(found, call, 1000), call.me));
        }
        all.sort(Comparator.comparingLong((Store.Post p) -> p.id).reversed());
        String after = call.query.get("afterPostId");
        if (after != null && !after.isBlank()) {
            long afterId = parseId(after, "afterPostId");
            all.removeIf(p -> p.id <= afterId);
        }
        return Json.obj("posts", views.posts(all, call.me));
    }

    /** {post, postedAt, postFiles?, postFileTypes?}; only the author may edit. */
    private Object updatePost(Router.Call call) {
        Store.Post post = store.requirePost(call.param("postId"));
        if (post.authorId != call.me.id) {
            // 400 and not 403: the app treats any 401/403 as a dead token.
            throw new ApiError(400, "Only the author can edit this post");
        }
        if (call.body().containsKey("post")) {
            post.text = text(call.field("post"));
        }
        if (call.body().containsKey("postFiles")) {
            List<String> oldTypes = new ArrayList<>();
            for (String[] file : post.files) {
                oldTypes.add(file[1]);
            }
            post.files = files(call.body().get("postFiles"), call.body().get("postFileTypes"), oldTypes);
        }
        post.updatedAt = Instant.now();
        return views.post(post, call.me);
    }

    private Object deletePost(Router.Call call) {
        Store.Post post = store.requirePost(call.param("postId"));
        if (post.authorId != call.me.id) {
            throw new ApiError(400, "Only the author can delete this post");
        }
        store.posts.remove(post.id);
        store.comments.values().removeIf(c -> c.postId == post.id);
        store.notifications.values().removeIf(n -> Long.valueOf(post.id).equals(n.postId));
        return Json.obj("id", Long.toString(post.id), "deleted", true);
    }

    private Object reactToPost(Router.Call call) {
        Store.Post post = store.requirePost(call.param("postId"));
        if (react(post.reactions, call)) {
            notify(store.users.get(post.authorId), call.me, "LIKE_POST", "loved your post", post.id, null);
        }
        return Json.obj("reaction", Views.reactionOf(post.reactions, call.me), "reactionCount", post.reactions.size());
    }

    private Object unreactToPost(Router.Call call) {
        Store.Post post = store.requirePost(call.param("postId"));
        post.reactions.remove(call.me.id);
        return Json.obj("reaction", "", "reactionCount", post.reactions.size());
    }

    /** Keeps the caller's reaction as sent; true when they had none before. */
    private static boolean react(Map<Long, Store.Reaction> reactions, Router.Call call) {
        return reactions.put(call.me.id, new Store.Reaction(call.field("reaction"), Instant.now())) == null;
    }

    /** {reactions: [{user: Profile, reaction, createdAt}]} in reaction order. */
    private Object reactions(Map<Long, Store.Reaction> reactions, Store.User viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Long, Store.Reaction> entry : reactions.entrySet()) {
            out.add(Json.obj("user", views.profile(store.users.get(entry.getKey()), viewer),
                    "reaction", entry.getValue().kind, "createdAt", Json.date(entry.getValue().at)));
        }
        return Json.obj("reactions", out);
    }

    // ---- comments and replies ----------------------------------------------------------------

    /** {comment, postedAt} -> the comment. */
    private Object createComment(Router.Call call) {
        Store.Post post = store.requirePost(call.param("postId"));
        Store.Comment comment = newComment(call, post, null, null);
        Set<Long> told = new HashSet<>();
        if (notify(store.users.get(post.authorId), call.me, "POST_COMMENT", "commented on your post", post.id, comment.id)) {
            told.add(post.authorId);
        }
        mentions(comment.text, call.me, "COMMENT_MENTION", "mentioned you in a comment", post.id, comment.id, told);
        return views.comment(comment, call.me);
    }

    /** Top-level comments, oldest first; ?page (from 0) &size (default 200) &excludeIds=<id,id>. */
    private Object listComments(Router.Call call) {
        Store.Post post = store.requirePost(call.param("postId"));
        List<Store.Comment> found = new ArrayList<>();
        for (Store.Comment comment : store.comments.values()) {
            if (comment.postId == post.id && comment.parentId == null) {
                found.add(comment);
            }
        }
        return Json.obj("comments", commentViews(page(excluding(found, call), call, 200), call.me));
    }

    /** {comment, post, parentComment?}: parentComment is there when the comment is a reply. */
    private Object getComment(Router.Call call) {
        Store.Post post = store.requirePost(call.param("postId"));
        Store.Comment comment = store.requireComment(post, call.param("id"));
        Store.Comment parent = comment.parentId == null ? null : store.comments.get(comment.parentId);
        return Json.obj("comment", views.comment(comment, call.me), "post", views.post(post, call.me),
                "parentComment", parent == null ? null : views.comment(parent, call.me));
    }

    /** {comment}; only the author may edit. */
    private Object updateComment(Router.Call call) {
        Store.Comment comment = comment(call, "id");
        if (comment.authorId != call.me.id) {
            throw new ApiError(400, "Only the author can edit this comment");
        }
        comment.text = call.required("comment");
        comment.updatedAt = Instant.now();
        return views.comment(comment, call.me);
    }

    /** Deletes the comment (and, for a top-level one, its replies); only the author may. */
    private Object deleteComment(Router.Call call) {
        Store.Comment comment = comment(call, "id");
        if (comment.authorId != call.me.id) {
            throw new ApiError(400, "Only the author can delete this comment");
        }
        Set<Long> gone = new HashSet<>();
        for (Store.Comment c : store.comments.values()) {
            if (c.id == comment.id || Long.valueOf(comment.id).equals(c.parentId)) {
                gone.add(c.id);
            }
        }
        store.comments.keySet().removeAll(gone);
        store.notifications.values().removeIf(n -> n.commentId != null && gone.contains(n.commentId));
        return Json.obj("id", Long.toString(comment.id), "deleted", true);
    }

    /** {comment, postedAt} -> the reply. Replying to a reply puts it under the same top-level comment. */
    private Object createReply(Router.Call call) {
        Store.Post post = store.requirePost(call.param("postId"));
        Store.Comment target = store.requireComment(post, call.param("commentId"));
        long parentId = target.parentId != null ? target.parentId : target.id;
        Store.Comment reply = newComment(call, post, parentId, target.authorId);
        Set<Long> told = new HashSet<>();
        if (notify(store.users.get(target.authorId), call.me, "COMMENT_REPLY", "replied to your comment", post.id, reply.id)) {
            told.add(target.authorId);
        }
        mentions(reply.text, call.me, "COMMENT_REPLY_MENTION", "mentioned you in a reply", post.id, reply.id, told);
        return views.comment(reply, call.me);
    }

    /** Replies under a comment, oldest first; same paging as the comments. */
    private Object listReplies(Router.Call call) {
        Store.Comment target = comment(call, "commentId");
        long parentId = target.parentId != null ? target.parentId : target.id;
        List<Store.Comment> found = new ArrayList<>();
        for (Store.Comment comment : store.comments.values()) {
            if (Long.valueOf(parentId).equals(comment.parentId)) {
                found.add(comment);
            }
        }
        return Json.obj("commentReplies", commentViews(page(excluding(found, call), call, 200), call.me));
    }

    private Object reactToComment(Router.Call call) {
        Store.Comment comment = comment(call, "commentId");
        if (react(comment.reactions, call)) {
            notify(store.users.get(comment.authorId), call.me, "LIKE_COMMENT", "loved your comment", comment.postId, comment.id);
        }
        return Json.obj("reaction", Views.reactionOf(comment.reactions, call.me), "reactionCount", comment.reactions.size());
    }

    private Object unreactToComment(Router.Call call) {
        Store.Comment comment = comment(call, "commentId");
        comment.reactions.remove(call.me.id);
        return Json.obj("reaction", "", "reactionCount", comment.reactions.size());
    }

    private Store.Comment newComment(Router.Call call, Store.Post post, Long parentId, Long replyTargetUserId) {
        Store.Comment comment = new Store.Comment();
        comment.text = call.required("comment");
        comment.id = store.nextId("comment");
        comment.postId = post.id;
        comment.parentId = parentId;
        comment.replyTargetUserId = replyTargetUserId;
        comment.authorId = call.me.id;
        Instant postedAt = Json.parseDate(call.body().get("postedAt"));
        comment.postedAt = postedAt != null ? postedAt : Instant.now();
        comment.updatedAt = comment.postedAt;
        store.comments.put(comment.id, comment);
        return comment;
    }

    private Store.Comment comment(Router.Call call, String idParam) {
        return store.requireComment(store.requirePost(call.param("postId")), call.param(idParam));
    }

    private List<Map<String, Object>> commentViews(List<Store.Comment> comments, Store.User viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Comment comment : comments) {
            out.add(views.comment(comment, viewer));
        }
        return out;
    }

    private List<Store.Comment> excluding(List<Store.Comment> comments, Router.Call call) {
        Set<String> excluded = new HashSet<>(Json.strings(call.query.get("excludeIds")));
        comments.removeIf(c -> excluded.contains(Long.toString(c.id)));
        return comments;
    }

    // ---- notifications -----------------------------------------------------------------------

    /** ?readIds=<id,id> marks those read first; then the caller's notifications, newest first. */
    private Object notifications(Router.Call call) {
        markRead(call.me, Json.strings(call.query.get("readIds")), "READ");
        List<Map<String, Object>> out = new ArrayList<>();
        List<Store.Notification> mine = new ArrayList<>();
        for (Store.Notification n : store.notifications.values()) {
            if (n.recipientId == call.me.id) {
                mine.add(n);
            }
        }
        for (int i = mine.size() - 1; i >= 0; i--) {
            out.add(views.notification(mine.get(i)));
        }
        return Json.obj("messages", out);
    }

    /** {messageId, status} for a pushed message (e.g. DELIVERED); kept, and stamped on a matching notification. */
    private Object messageStatus(Router.Call call) {
        String messageId = call.required("messageId");
        String status = call.required("status");
        store.messageStatusUpdates.add(Json.obj("userId", Long.toString(call.me.id), "messageId", messageId,
                "status", status, "at", Json.date(Instant.now())));
        Store.Notification n = messageId.matches("\\d+") ? store.notifications.get(Long.parseLong(messageId)) : null;
        if (n != null && n.recipientId == call.me.id && n.deliveredAt == null) {
            n.deliveredAt = Instant.now();
        }
        return Json.obj("messageId", messageId, "status", status);
    }

    /** {messageId: "<id,id>", status: "READ"}. */
    private Object userMessageStatus(Router.Call call) {
        int updated = markRead(call.me, Json.strings(call.body().get("messageId")), call.required("status"));
        return Json.obj("updated", updated);
    }

    private int markRead(Store.User me, List<String> ids, String status) {
        int updated = 0;
        for (String id : ids) {
            Store.Notification n = id.matches("\\d+") ? store.notifications.get(Long.parseLong(id)) : null;
            if (n != null && n.recipientId == me.id) {
                n.status = status;
                if ("READ".equals(status) && n.readAt == null) {
                    n.readAt = Instant.now();
                }
                updated++;
            }
        }
        return updated;
    }

    /** Adds a notification for recipient unless the actor is the recipient; true when added. */
    private boolean notify(Store.User recipient, Store.User actor, String type, String what, Long postId, Long commentId) {
        if (recipient == null || recipient.id == actor.id) {
            return false;
        }
        Store.Notification n = new Store.Notification();
        n.id = store.nextId("notification");
        n.recipientId = recipient.id;
        n.senderId = actor.id;
        n.type = type;
        n.title = actor.displayName() + " " + what;
        n.message = n.title;
        if (commentId != null && store.comments.containsKey(commentId)) {
            n.message = store.comments.get(commentId).text;
        } else if (postId != null && store.posts.containsKey(postId)) {
            n.message = store.posts.get(postId).text;
        }
        n.postId = postId;
        n.commentId = commentId;
        store.notifications.put(n.id, n);
        return true;
    }

    /** One notification per @username in text, skipping the actor and those already told. */
    private void mentions(String text, Store.User actor, String type, String what, Long postId, Long commentId, Set<Long> told) {
        Matcher m = MENTION.matcher(text);
        Set<Long> done = new HashSet<>(told);
        while (m.find()) {
            Store.User mentioned = store.userByUsername(m.group(1));
            if (mentioned != null && done.add(mentioned.id)) {
                notify(mentioned, actor, type, what, postId, commentId);
            }
        }
    }

    // ---- referrals ---------------------------------------------------------------------------

    private Object referredCount(Router.Call call) {
        long count = store.users.values().stream().filter(u -> Long.valueOf(call.me.id).equals(u.referredBy)).count();
        return Json.obj("referredCount", count);
    }

    /** {referralCode}: the caller was invited by the code's owner (once; the same code again is fine). */
    private Object redeemReferral(Router.Call call) {
        String code = call.required("referralCode").trim();
        Store.User referrer = store.userByReferralCode(code);
        if (referrer == null) {
            throw new ApiError(404, "Unknown referral code");
        }
        if (referrer == call.me) {
            throw new ApiError(400, "You cannot redeem your own referral code");
        }
        if (call.me.referredBy != null && call.me.referredBy != referrer.id) {
            throw new ApiError(400, "A referral code was already redeemed");
        }
        call.me.referredBy = referrer.id;
        return Json.obj("referralCode", referrer.referralCode, "referrerId", Long.toString(referrer.id));
    }

    // ---- kept submissions --------------------------------------------------------------------

    /** {senderName, senderEmail, message}. */
    private Object contactUs(Router.Call call) {
        Map<String, Object> kept = Json.obj("id", Long.toString(store.nextId("contactUs")), "userId", Long.toString(call.me.id),
                "senderName", call.field("senderName"), "senderEmail", call.field("senderEmail"),
                "message", call.required("message"), "createdAt", Json.date(Instant.now()));
        store.contactUsMessages.add(kept);
        return kept;
    }

    /** The caller's own contact-us messages, oldest first (the app never asks; tests read them back). */
    private Object sentContactUs(Router.Call call) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> kept : store.contactUsMessages) {
            if (kept.get("userId").equals(Long.toString(call.me.id))) {
                mine.add(kept);
            }
        }
        return Json.obj("messages", mine);
    }

    /** {email, message, referralLink?}: an invitation to chat, sent to an email address. */
    private Object messageRequest(Router.Call call) {
        Map<String, Object> kept = Json.obj("id", Long.toString(store.nextId("messageRequest")), "userId", Long.toString(call.me.id),
                "email", call.required("email"), "message", call.field("message"),
                "referralLink", call.field("referralLink"), "createdAt", Json.date(Instant.now()));
        store.messageRequests.add(kept);
        return kept;
    }

    /** {deviceId, pushToken, firebaseUID}: one token per device id. */
    private Object pushToken(Router.Call call) {
        String deviceId = call.field("deviceId");
        Map<String, Object> kept = Json.obj("deviceId", deviceId, "pushToken", call.required("pushToken"),
                "firebaseUID", call.field("firebaseUID"), "updatedAt", Json.date(Instant.now()));
        call.me.pushTokens.removeIf(t -> deviceId != null && deviceId.equals(t.get("deviceId")));
        call.me.pushTokens.add(kept);
        return kept;
    }

    /** {searchTerms: [term]}. */
    private Object searchHistory(Router.Call call) {
        List<String> terms = Json.strings(call.body().get("searchTerms"));
        call.me.searchHistory.addAll(terms);
        return Json.obj("saved", terms.size(), "total", call.me.searchHistory.size());
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static long parseId(String value, String name) {
        if (!value.trim().matches("\\d+")) {
            throw new ApiError(400, name + " must be an id");
        }
        return Long.parseLong(value.trim());
    }

    /** postFiles with postFileTypes beside them; a missing type keeps the old one or is "image". */
    private static List<String[]> files(Object urls, Object types, List<String> oldTypes) {
        List<String> urlList = Json.strings(urls);
        List<String> typeList = Json.strings(types);
        List<String[]> out = new ArrayList<>();
        for (int i = 0; i < urlList.size(); i++) {
            String type = i < typeList.size() ? typeList.get(i) : i < oldTypes.size() ? oldTypes.get(i) : "image";
            out.add(new String[]{urlList.get(i), type});
        }
        return out;
    }

    /** ?page (from 0) and ?size of a list. */
    private static <T> List<T> page(List<T> items, Router.Call call, int defaultSize) {
        int size = Math.max(1, call.queryInt("size", defaultSize));
        int from = Math.max(0, call.queryInt("page", 0)) * size;
        return from >= items.size() ? new ArrayList<>() : new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
    }
}
