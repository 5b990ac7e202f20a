/*
 * Backs the detail screen of one post: restoring the post, loading comments and replies, posting
 * comments and replies, liking, and fetching a single post or comment by key. The current post and
 * the selected comment are shared state read by most loads and submissions. restoreState or
 * setPost should therefore set the post before comment calls run, and a comment should be selected
 * before replies are loaded or sent. Each network call runs through ThreadHelper and posts to its
 * own LiveData.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Post;
import com.dalderen.events.ApiEvent;
import com.dalderen.events.ListUpdateMode;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.CommentService;
import com.dalderen.chat.PostSyncService;
import com.dalderen.repository.CommentRepository;
import com.dalderen.repository.PostRepository;
import com.dalderen.repository.UserRepository;
import com.dalderen.requests.Pagination;
import com.dalderen.response.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

public class PostDetailViewModel extends AndroidViewModel {
    private CommentService commentService;
    private CommentRepository commentDao;
    private UserRepository userDao;
    private PostRepository postDao;
    private PostSyncService postService;
    private List<Comment> comments = new ArrayList<>();
    /**
     * The comment whose replies loadPosts fetches and submitComment answers. It is set by
     * selectComment or setSelectedComment and may be null.
     */
    private Comment selectedComment;
    private Post post;

    private MutableLiveData<ServiceResponse> newCommentResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> commentResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> commentsResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> pagedPostsResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> singlePostResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> singleCommentResponse = new MutableLiveData<>();
    private boolean hasMore;
    /**
     * The page size of every comment and reply request: 200 items.
     */
    private final long pageSize = 200;
    /**
     * Reset to 0 by loadComments and never advanced here, so each comments request asks for the
     * first page.
     */
    private long commentsOffset = 0;
    private FirebaseAnalytics analytics;
    private final SharedPreferences preferences;
    /**
     * The fallback key getPost uses when no post is set. It stays 0 unless restoreState read it
     * from a bundle that had no serialized post.
     */
    private long postId;
    /**
     * The replies offset: reset to 0 by selectComment and loadPosts and never advanced here.
     */
    private long offset = 0;

    public PostDetailViewModel(Application application) {
        super(application);
        this.commentService = new CommentService(application);
        this.postService = new PostSyncService(application);
        this.commentDao = new CommentRepository(application);
        this.postDao = new PostRepository(application);
        this.userDao = new UserRepository(application);
        this.analytics = CommonUtils.getAnalytics(application);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    public void restoreState(Bundle savedInstanceState) {
        // The serialized post takes priority, and the id is read only when it is absent. getLong
        // returns 0 for a missing key.
        Post post = (Post) savedInstanceState.getSerializable("POST_SERIALIZED");

        if (post == null) {
            postId = savedInstanceState.getLong("POST_ID");
            post = postDao.findById(postId);
        }

        // If neither source yields a post, the current post is kept as it was. The lookup runs on
        // the caller's thread.
        if (post == null) {
            return;
        }

        this.post = post;
    }

    /**
     * Unlike setSelectedComment, this also resets the replies offset to 0.
     */
    public void selectComment(Comment comment) {
        this.selectedComment = comment;
        this.offset = 0;
    }

    public void setCommentLiked(final Comment comment, final boolean isLiked) {
        // Unlike setPostLiked, nothing is written locally; only the reaction request is sent, with
        // the current post as context.
        ThreadHelper.runInBackground(unused -> {
            if (isLiked) {
                commentService.saveCommentReaction(preferences, comment, post, null);

            } else {
                commentService.deleteCommentReaction(preferences, comment, post, null);
            }
        });
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public void setPostLiked(final Post post, final boolean isLiked) {
        ThreadHelper.runInBackground(unused -> {
            postDao.toggleLove(post.getId(), isLiked);
            if (isLiked) {
                postService.savePostReaction(preferences, post, null);
            } else {
                postService.deletePostReaction(preferences, post, null);
            }
        });
    }

    public void loadPosts(final String filter, final ListUpdateMode updateMode) {
        this.offset = 0;
        ThreadHelper.runInBackground(unused -> {
            // offset is read when the task runs, not when the method is called.
            Pagination pagination = new Pagination(pageSize, offset);
            commentService.getCommentReplies(preferences, pagination, updateMode, post, selectedComment, filter, pagedPostsResponse);
        });
    }

    public void loadSingleComment(final String postId, final String commentId) {
        // Both ids must be non-null and non-empty. Otherwise a failure is posted at once and no
        // request is made.
        if (postId != null && !postId.isEmpty() && commentId != null && !commentId.isEmpty()) {
            ThreadHelper.runInBackground(unused -> commentService.getSingleComment(preferences, postId, commentId, postDao, singleCommentResponse));
        } else {
            singleCommentResponse.postValue(ServiceResponse.failureServiceResponse(ApiEvent.GET_SINGLE_COMMENT, "Post not found"));
        }
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setSelectedComment(Comment comment) {
        this.selectedComment = comment;
    }

    public void loadPost(String key) {
        // A null or empty key posts a GET_SINGLE_POST failure without a request.
        if (key != null && !key.isEmpty()) {
            ThreadHelper.runInBackground(unused -> postService.getSinglePost(preferences, key, postDao, singlePostResponse));
        } else {
            singlePostResponse.postValue(ServiceResponse.failureServiceResponse(ApiEvent.GET_SINGLE_POST, "Post not found"));
        }
    }

    public void loadComments(final String after, final ListUpdateMode updateMode) {
        // With no post loaded, observers get a GET_COMMENTS failure with an empty message instead
        // of a request.
        if (post == null) {
            commentsResponse.postValue(ServiceResponse.failureServiceResponse(ApiEvent.GET_COMMENTS, ""));
            return;
        }

        commentsOffset = 0;
        ThreadHelper.runInBackground(unused -> {
            Pagination pagination = new Pagination(pageSize, commentsOffset);
            commentService.getComments(preferences, pagination, updateMode, post, after, commentsResponse);
        });
    }

    public void submitComment(final String body) {
        ThreadHelper.runInBackground(unused -> {
            // Sends the body as a reply to selectedComment under the current post, with no null
            // check here. The reply event is logged after the save call returns.
            commentService.saveNewCommentReply(preferences, body, selectedComment, post, commentResponse);
            AnalyticsEvents.logReplyComment(analytics);
        });
    }

    public void postComment(String body) {
        if (post == null) {
            return;
        }

        ThreadHelper.runInBackground(unused -> {
            // The body is sent through saveNewComment and logged as a comment event; the result
            // arrives via newCommentResponse.
            commentService.saveNewComment(preferences, body, post, newCommentResponse);
            AnalyticsEvents.logComment(analytics);
        });
    }

    public List<Comment> getComments() {
        return comments;
    }

    public Comment getSelectedComment() {
        return selectedComment;
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public MutableLiveData<ServiceResponse> getPagedPostsResponse() {
        return pagedPostsResponse;
    }

    public MutableLiveData<ServiceResponse> getCommentsResponse() {
        return commentsResponse;
    }

    public MutableLiveData<ServiceResponse> getSinglePostResponse() {
        return singlePostResponse;
    }

    public MutableLiveData<ServiceResponse> getSingleCommentResponse() {
        return singleCommentResponse;
    }

    public Post getPost() {
        // Falls back to a local lookup by postId on the caller's thread and caches the result in
        // post.
        if (post == null) {
            post = postDao.findById(postId);
        }

        return post;
    }

    public MutableLiveData<ServiceResponse> getCommentResponse() {
        return commentResponse;
    }

    public MutableLiveData<ServiceResponse> getNewCommentResponse() {
        return newCommentResponse;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void refreshComments() {
        // Reloads the first page with no after cursor, replacing the current list.
        loadComments(null, ListUpdateMode.REPLACE);
    }
}
