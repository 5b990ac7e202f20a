package com.dalderen.models.daos;

import com.dalderen.chat.model.ChatContact;
import com.dalderen.chat.model.ChatMessage;
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Notification;
import com.dalderen.chat.model.OutgoingRequest;
import com.dalderen.chat.model.Post;
import com.dalderen.chat.model.SearchHistory;
import com.dalderen.chat.model.User;

import h.b.a.c.d_2;
import h.b.a.c_2;

import java.util.Map;

public class DaoSession extends c_2 {

    private final h.b.a.d.a_2 postDaoConfig;
    private final h.b.a.d.a_2 notificationDaoConfig;
    private final h.b.a.d.a_2 userDaoConfig;
    private final h.b.a.d.a_2 searchHistoryDaoConfig;
    private final h.b.a.d.a_2 commentDaoConfig;
    private final h.b.a.d.a_2 pendingMessageAckDaoConfig;
    private final h.b.a.d.a_2 chatContactDaoConfig;
    private final h.b.a.d.a_2 chatMessageDaoConfig;

    private final PostDao postDao;
    private final NotificationDao notificationDao;
    private final UserDao userDao;
    private final SearchHistoryDao searchHistoryDao;
    private final CommentDao commentDao;
    private final PendingMessageAckDao pendingMessageAckDao;
    private final ChatContactDao chatContactDao;
    private final ChatMessageDao chatMessageDao;


    /**
     * Every DAO class registered in DaoMaster must be in daoConfigMap, or the get(...).clone()
     * calls below throw NullPointerException.
     */
    public DaoSession(h.b.a.b.a_2 db, d_2 type, Map<Class<? extends h.b.a.a_2<?, ?>>,
            h.b.a.d.a_2> daoConfigMap) {
        super(db);
        
        // Each config is cloned, so the session's type setting does not change the shared master
        // config.
        postDaoConfig = daoConfigMap.get(PostDao.class).clone();
        postDaoConfig.a(type);

        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).clone();
        notificationDaoConfig.a(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.a(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.a(type);

        commentDaoConfig = daoConfigMap.get(CommentDao.class).clone();
        commentDaoConfig.a(type);

        pendingMessageAckDaoConfig = daoConfigMap.get(PendingMessageAckDao.class).clone();
        pendingMessageAckDaoConfig.a(type);

        chatContactDaoConfig = daoConfigMap.get(ChatContactDao.class).clone();
        chatContactDaoConfig.a(type);

        chatMessageDaoConfig = daoConfigMap.get(ChatMessageDao.class).clone();
        chatMessageDaoConfig.a(type);

        // The DAOs are built only after all configs are ready, and each one gets this session.
        postDao = new PostDao(postDaoConfig, this);
        notificationDao = new NotificationDao(notificationDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        commentDao = new CommentDao(commentDaoConfig, this);
        pendingMessageAckDao = new PendingMessageAckDao(pendingMessageAckDaoConfig, this);
        chatContactDao = new ChatContactDao(chatContactDaoConfig, this);
        chatMessageDao = new ChatMessageDao(chatMessageDaoConfig, this);

        a(Post.class, postDao);
        a(Notification.class, notificationDao);
        a(User.class, userDao);
        a(SearchHistory.class, searchHistoryDao);
        a(Comment.class, commentDao);
        // OutgoingRequest entities are handled by PendingMessageAckDao, so lookup by that entity
        // class goes to this DAO.
        a(OutgoingRequest.class, pendingMessageAckDao);
        a(ChatContact.class, chatContactDao);
        a(ChatMessage.class, chatMessageDao);
    }

    public ChatContactDao getChatContactDao() {
        return chatContactDao;
    }

    public ChatMessageDao getChatMessageDao() {
        return chatMessageDao;
    }

    public CommentDao getCommentDao() {
        return commentDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    public PendingMessageAckDao getPendingMessageAckDao() {
        return pendingMessageAckDao;
    }

    public PostDao getPostDao() {
        return postDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }
}
