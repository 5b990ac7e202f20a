/*
 * Builds one set of DAOs per session from the master's shared config map. Each config is cloned
 * and given this session's identity scope, and a DAO is built on that clone. Each DAO is then
 * registered under its entity class so the inherited generic entity methods can reach it. The
 * getters return those same DAO instances for the life of the session.
 */
package com.dalderen.models.daos;

import com.dalderen.chat.model.ChatContact;
import com.dalderen.chat.model.ChatMessage;
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Notification;
import com.dalderen.chat.model.OutgoingRequest;
import com.dalderen.chat.model.Post;
import com.dalderen.chat.model.SearchHistory;
import com.dalderen.chat.model.User;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.AbstractDaoSession;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each carries this session's identity scope, so
     * entity caches are not shared between sessions.
     */
    private final org.greenrobot.greendao.internal.DaoConfig postDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig notificationDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig userDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig searchHistoryDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig commentDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig pendingMessageAckDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig chatContactDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig chatMessageDaoConfig;

    /**
     * Created once in the constructor and returned unchanged by the getters, so every caller in
     * this session shares one DAO per table.
     */
    private final PostDao postDao;
    private final NotificationDao notificationDao;
    private final UserDao userDao;
    private final SearchHistoryDao searchHistoryDao;
    private final CommentDao commentDao;
    private final PendingMessageAckDao pendingMessageAckDao;
    private final ChatContactDao chatContactDao;
    private final ChatMessageDao chatMessageDao;


    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>,
            org.greenrobot.greendao.internal.DaoConfig> daoConfigMap) {
        super(db);
        
        // Cloned so that initIdentityScope below attaches a cache only to this session's copy, not
        // to the master's config. If PostDao had not been registered in DaoMaster, get would
        // return null and clone would throw.
        postDaoConfig = daoConfigMap.get(PostDao.class).clone();
        postDaoConfig.initIdentityScope(type);

        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).clone();
        notificationDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        commentDaoConfig = daoConfigMap.get(CommentDao.class).clone();
        commentDaoConfig.initIdentityScope(type);

        pendingMessageAckDaoConfig = daoConfigMap.get(PendingMessageAckDao.class).clone();
        pendingMessageAckDaoConfig.initIdentityScope(type);

        chatContactDaoConfig = daoConfigMap.get(ChatContactDao.class).clone();
        chatContactDaoConfig.initIdentityScope(type);

        chatMessageDaoConfig = daoConfigMap.get(ChatMessageDao.class).clone();
        chatMessageDaoConfig.initIdentityScope(type);

        // The configs must be ready before this point because each DAO takes its config and this
        // session when it is constructed.
        postDao = new PostDao(postDaoConfig, this);
        notificationDao = new NotificationDao(notificationDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        commentDao = new CommentDao(commentDaoConfig, this);
        pendingMessageAckDao = new PendingMessageAckDao(pendingMessageAckDaoConfig, this);
        chatContactDao = new ChatContactDao(chatContactDaoConfig, this);
        chatMessageDao = new ChatMessageDao(chatMessageDaoConfig, this);

        // Maps entity classes to DAOs for the session's generic calls such as insert or load by
        // class; an entity class not listed here cannot go through those calls.
        registerDao(Post.class, postDao);
        registerDao(Notification.class, notificationDao);
        registerDao(User.class, userDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(Comment.class, commentDao);
        // OutgoingRequest entities are served by PendingMessageAckDao, so generic calls with an
        // OutgoingRequest use that DAO's table.
        registerDao(OutgoingRequest.class, pendingMessageAckDao);
        registerDao(ChatContact.class, chatContactDao);
        registerDao(ChatMessage.class, chatMessageDao);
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
