// Stand-in server: chat between users - the events the app sends over STOMP or its HTTP fallbacks, the sync queues, contacts, history and the onboarding DM.
package com.dalderen.standin;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A message's life: CHAT_MESSAGE_NEW from A stores it as SENT, answers A with CHAT_MESSAGE_UPDATE
 * and gives B a CHAT_MESSAGE_NEW. It stays in B's unread queue until B sends
 * CHAT_MESSAGE_NEW_ACK; that makes it DELIVERED and gives A a CHAT_MESSAGE_DELIVERED, which stays
 * in A's delivery_unack queue until A sends CHAT_MESSAGE_DELIVERED_ACK. CHAT_MESSAGE_DELETE from A
 * gives B one CHAT_MESSAGE_DELETE per id, pending until B's CHAT_MESSAGE_DELETE_ACK.
 */
final class Chat {

    /** Delivers an event to every live STOMP subscription of a user (see Stomp). */
    interface Outbox {
        void send(long userId, String event, Map<String, Object> payload);

        boolean isConnected(long userId);
    }

    /** An answer for the client that sent an event: {event, payload}. */
    static Map<String, Object> event(String event, Map<String, Object> payload) {
        return Json.obj("event", event, "payload", payload);
    }

    private static final Duration ONLINE_WINDOW = Duration.ofSeconds(60);

    private final Store store;
    private final Views views;
    private Outbox outbox;

    Chat(Store store, Views views) {
        this.store = store;
        this.views = views;
    }

    void setOutbox(Outbox outbox) {
        this.outbox = outbox;
    }

    void register(Router r) {
        r.add("GET", "/core/app/chats", this::contacts);
        r.add("GET", "/core/app/chats/conversations/unread", this::unread);
        r.add("GET", "/core/app/chats/conversations/delivery_unack", this::deliveryUnacked);
        r.add("POST", "/core/app/chats/conversation", c -> handle(c.me, c.field("event"), payloadOf(c)));
        r.add("GET", "/core/app/chats/conversation/{recipientId}", this::conversation);
        r.add("POST", "/core/app/chats/ack/new_message", c -> handle(c.me, "CHAT_MESSAGE_NEW_ACK", payloadOf(c)));
        r.add("POST", "/core/app/chats/ack/message_delivery", c -> handle(c.me, "CHAT_MESSAGE_DELIVERED_ACK", payloadOf(c)));
        r.add("GET", "/core/app/users/onboarding/dm", this::onboardingDm);
    }

    /**
     * Handles one event from a client (a STOMP SEND body or an HTTP fallback body) and returns the
     * answer for that client as {event, payload}. Events that have no answer of their own are
     * answered with GENERIC {originalEvent, ...}, an event the app ignores.
     */
    Map<String, Object> handle(Store.User me, String event, Map<String, Object> payload) {
        if (event == null) {
            throw new ApiError(400, "event is required");
        }
        switch (event) {
            case "CHAT_MESSAGE_NEW":
                return newMessage(me, payload);
            case "CHAT_MESSAGE_NEW_ACK":
                for (String id : Json.strings(payload.get("messageId"))) {
                    newMessageAcked(me, id);
                }
                return generic(event, payload);
            case "CHAT_MESSAGE_DELIVERED_ACK":
                for (String id : Json.strings(payload.get("messageId"))) {
                    Store.ChatMessage m = store.chatMessageByMessageId(id);
                    if (m != null && m.senderId == me.id) {
                        m.deliveryAcked = true;
                    }
                }
                return generic(event, payload);
            case "CHAT_MESSAGE_DELETE":
                for (String id : Json.strings(payload.get("messageIds"))) {
                    deleteMessage(me, id);
                }
                return generic(event, payload);
            case "CHAT_MESSAGE_DELETE_ACK":
                for (String id : Json.strings(payload.get("messageIds"))) {
                    Store.ChatMessage m = store.chatMessageByMessageId(id);
                    if (m != null && m.recipientId == me.id && m.deleted) {
                        m.deleteAcked = true;
                    }
                }
                return generic(event, payload);
            case "USER_STATUS_QUERY_REQUEST":
                return event("USER_STATUS_QUERY_RESPONSE", userStatus(store.requireUser(Json.str(payload.get("userId")))));
            case "HEARTBEAT":
                me.lastSeen = Instant.now();
                return generic(event, payload);
            default:
                throw new ApiError(400, "Unknown event: " + event);
        }
    }

    /** {message, messageId, recipientId, senderId, sentAt, replyMessageId?}; the sender is the caller. */
    private Map<String, Object> newMessage(Store.User me, Map<String, Object> payload) {
        String messageId = Json.str(payload.get("messageId"));
        String text = Json.str(payload.get("message"));
        if (messageId == null || messageId.isBlank() || text == null) {
            throw new ApiError(400, "messageId and message are required");
        }
        Store.User recipient = store.findUser(Json.str(payload.get("recipientId")));
        if (recipient == null) {
            throw new ApiError(404, "Recipient not found");
        }
        if (recipient == me) {
            throw new ApiError(400, "You cannot send a message to yourself");
        }
        Store.ChatMessage m = store.chatMessageByMessageId(messageId);
        if (m != null) {
            // A resend of a message the server already has: answer again, and retry the recipient.
            if (m.senderId != me.id) {
                throw new ApiError(400, "messageId is already used");
            }
            if (!m.newAcked && !m.deleted) {
                pushNew(m);
            }
            return event("CHAT_MESSAGE_UPDATE", views.chatMessage(m, me));
        }
        String replyTo = Json.str(payload.get("replyMessageId"));
        m = storeMessage(me, recipient, messageId, text, replyTo == null || replyTo.isBlank() ? null : replyTo);
        return event("CHAT_MESSAGE_UPDATE", views.chatMessage(m, me));
    }

    /** A new message kept between the two users and pushed to the recipient. */
    private Store.ChatMessage storeMessage(Store.User sender, Store.User recipient, String messageId, String text, String replyMessageId) {
        Store.ChatMessage m = new Store.ChatMessage();
        m.id = store.nextId("chatMessage");
        m.messageId = messageId;
        m.senderId = sender.id;
        m.recipientId = recipient.id;
        m.text = text;
        m.replyMessageId = replyMessageId;
        m.createdAt = Instant.now();
        m.updatedAt = m.createdAt;
        store.chatMessages.put(m.id, m);
        store.chatContactId(sender.id, recipient.id);
        store.chatContactId(recipient.id, sender.id);
        pushNew(m);
        return m;
    }

    /** CHAT_MESSAGE_NEW to the recipient, as Application.dispatchWebSocketEvent reads it. */
    private void pushNew(Store.ChatMessage m) {
        Store.User sender = store.users.get(m.senderId);
        Store.User recipient = store.users.get(m.recipientId);
        outbox.send(recipient.id, "CHAT_MESSAGE_NEW", Json.obj(
                "chatContact", views.chatContact(recipient, sender, m),
                "chatMessage", views.chatMessageWithReply(m, recipient)));
    }

    private void newMessageAcked(Store.User me, String messageId) {
        Store.ChatMessage m = store.chatMessageByMessageId(messageId);
        if (m == null || m.recipientId != me.id || m.newAcked) {
            return;
        }
        m.newAcked = true;
        if ("SENT".equals(m.status)) {
            m.status = "DELIVERED";
        }
        m.updatedAt = Instant.now();
        outbox.send(m.senderId, "CHAT_MESSAGE_DELIVERED", views.chatMessage(m, store.users.get(m.senderId)));
    }

    private void deleteMessage(Store.User me, String messageId) {
        Store.ChatMessage m = store.chatMessageByMessageId(messageId);
        if (m == null || m.senderId != me.id || m.deleted) {
            return;
        }
        m.deleted = true;
        m.updatedAt = Instant.now();
        outbox.send(m.recipientId, "CHAT_MESSAGE_DELETE", Json.obj("messageId", m.messageId));
    }

    /** {userId, userOnline (a JSON boolean), lastSeen}; online = a live STOMP session seen within the last minute. */
    private Map<String, Object> userStatus(Store.User user) {
        boolean online = outbox.isConnected(user.id) && user.lastSeen != null
                && user.lastSeen.isAfter(Instant.now().minus(ONLINE_WINDOW));
        return Json.obj("userId", Long.toString(user.id), "userOnline", online, "lastSeen", Json.date(user.lastSeen));
    }

    private static Map<String, Object> generic(String originalEvent, Map<String, Object> payload) {
        Map<String, Object> out = new LinkedHashMap<>(payload);
        out.put("originalEvent", originalEvent);
        return event("GENERIC", out);
    }

    /**
     * Called when a user's STOMP subscription starts: sends again what that user has not
     * acknowledged yet (new messages, deliveries of their own messages, deletes).
     */
    void replayPending(Store.User me) {
        for (Store.ChatMessage m : new ArrayList<>(store.chatMessages.values())) {
            if (m.recipientId == me.id && !m.newAcked && !m.deleted) {
                pushNew(m);
            } else if (m.senderId == me.id && m.newAcked && !m.deliveryAcked) {
                outbox.send(me.id, "CHAT_MESSAGE_DELIVERED", views.chatMessage(m, me));
            } else if (m.recipientId == me.id && m.deleted && !m.deleteAcked) {
                outbox.send(me.id, "CHAT_MESSAGE_DELETE", Json.obj("messageId", m.messageId));
            }
        }
    }

    // ---- REST --------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private static Map<String, Object> payloadOf(Router.Call call) {
        Object payload = call.body().get("payload");
        if (!(payload instanceof Map)) {
            throw new ApiError(400, "payload is required");
        }
        return (Map<String, Object>) payload;
    }

    /** {chatContacts}: one per person the caller has messages with, latest conversation first. */
    private Object contacts(Router.Call call) {
        Map<Long, Store.ChatMessage> lastByOther = new LinkedHashMap<>();
        for (Store.ChatMessage m : store.chatMessages.values()) {
            if (m.senderId == call.me.id) {
                lastByOther.put(m.recipientId, m);
            } else if (m.recipientId == call.me.id) {
                lastByOther.put(m.senderId, m);
            }
        }
        List<Map.Entry<Long, Store.ChatMessage>> entries = new ArrayList<>(lastByOther.entrySet());
        entries.sort(Comparator.comparingLong((Map.Entry<Long, Store.ChatMessage> e) -> e.getValue().id).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Long, Store.ChatMessage> entry : entries) {
            out.add(views.chatContact(call.me, store.users.get(entry.getKey()), entry.getValue()));
        }
        return Json.obj("chatContacts", out);
    }

    /** {unreadConversations}: messages to the caller not yet acknowledged, each with its chatContact. */
    private Object unread(Router.Call call) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.ChatMessage m : store.chatMessages.values()) {
            if (m.recipientId == call.me.id && !m.newAcked && !m.deleted) {
                Map<String, Object> item = views.chatMessageWithReply(m, call.me);
                item.put("chatContact", views.chatContact(call.me, store.users.get(m.senderId), m));
                out.add(item);
            }
        }
        return Json.obj("unreadConversations", out);
    }

    /** {pendingDeliveredAck}: the caller's delivered messages whose delivery the caller has not acknowledged. */
    private Object deliveryUnacked(Router.Call call) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.ChatMessage m : store.chatMessages.values()) {
            if (m.senderId == call.me.id && m.newAcked && !m.deliveryAcked) {
                out.add(views.chatMessage(m, call.me));
            }
        }
        return Json.obj("pendingDeliveredAck", out);
    }

    /** {userConversations}: every message between the caller and that user, oldest first, each with its sender. */
    private Object conversation(Router.Call call) {
        Store.User other = store.requireUser(call.param("recipientId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.ChatMessage m : store.chatMessages.values()) {
            boolean between = (m.senderId == call.me.id && m.recipientId == other.id)
                    || (m.senderId == other.id && m.recipientId == call.me.id);
            if (between) {
                Map<String, Object> item = views.chatMessageWithReply(m, call.me);
                item.put("sender", views.profile(store.users.get(m.senderId), call.me));
                out.add(item);
            }
        }
        return Json.obj("userConversations", out);
    }

    /**
     * Sends the caller one welcome message from the built-in welcome user (once per user): live
     * when connected, otherwise it waits in the caller's unread queue.
     */
    private Object onboardingDm(Router.Call call) {
        Store.User me = call.me;
        boolean sentNow = me.welcomeMessageId == null;
        if (sentNow) {
            String name = me.firstName.isBlank() ? me.username : me.firstName;
            me.welcomeMessageId = storeMessage(store.welcomeUser, me, store.welcomeUser.id + "-welcome-" + me.id + "-" + System.currentTimeMillis(),
                    "Hi " + name + ", welcome! Post something, follow people you like and say hello here any time.", null).id;
        }
        Store.ChatMessage m = store.chatMessages.get(me.welcomeMessageId);
        return Json.obj("sent", sentNow, "chatMessage", m == null ? null : views.chatMessage(m, me));
    }
}
