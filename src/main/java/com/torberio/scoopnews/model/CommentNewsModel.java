/*
 * Holds one comment on a news item as plain data: its author, text, date, the news and parent IDs
 * it belongs to, and a list of child comments of the same type, so a thread can nest to any depth.
 * Like and dislike users, a like count and two flags for the viewer's own reaction are carried
 * alongside. Nothing here computes these values or keeps them consistent with each other, so
 * callers fill each field through its setter.
 */
package com.torberio.scoopnews.model;

import java.util.ArrayList;

public class CommentNewsModel {
    private int commentID;
    private CommentUserModel user;
    private String comment;
    private int newsID;
    private int parentID;
    private boolean isChild;
    private String commentDate;
    /**
     * Replies to this comment. The list is null until setCommentChilds is called, because the
     * field has no initializer.
     */
    private ArrayList<CommentNewsModel> commentChilds;

    /**
     * Stored exactly as given. It is not derived from the size of the like list.
     */
    private int totalLike;
    private ArrayList<CommentUserModel> like;
    private ArrayList<CommentUserModel> dislike;
    private boolean isLike;
    private boolean isDisLike;
    // getter,setter

    public String getComment() {
        return comment;
    }
    public void setComment (String comment) {
        this.comment = comment;
    }

    public int getNewsID() {
        return newsID;
    }
    public void setNewsID(int newsID) {
        this.newsID = newsID;
    }

    public int getParentID() {
        return parentID;
    }
    public void setParentID(int parentID) {
        this.parentID = parentID;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public int getCommentID() {return commentID;}

    public void setCommentID(int commentID) { this.commentID = commentID; }

    public ArrayList<CommentNewsModel> getCommentChilds() {
        return commentChilds;
    }
    public void setCommentChilds(ArrayList<CommentNewsModel> commentChilds) {
        this.commentChilds = commentChilds;
    }

    public ArrayList<CommentUserModel> getLike() {
        return like;
    }
    /**
     * There are two setLike overloads. This one replaces the list of users who liked the comment,
     * while setLike(boolean) sets the viewer's own isLike flag.
     */
    public void setLike(ArrayList<CommentUserModel> like) {
        this.like = like;
    }

    public ArrayList<CommentUserModel> getDislike() {
        return dislike;
    }
    public void setDislike(ArrayList<CommentUserModel> dislike) {
        this.dislike = dislike;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public boolean isDisLike() {
        return isDisLike;
    }

    public void setDisLike(boolean disLike) {
        isDisLike = disLike;
    }

    public CommentUserModel getUser() {
        return user;
    }
    public void setUser(CommentUserModel user) {
        this.user = user;
    }

    public boolean isChild() {
        return isChild;
    }
    public void setChild(boolean child) {
        isChild = child;
    }

    public int getTotalLike() {
        return totalLike;
    }
    public void setTotalLike(int totalLike) { this.totalLike = totalLike; }
}
