/*
 * Bean for a comment draft that has not been sent, keyed by the id string of the news item it
 * belongs to. Both fields default to an empty string, not null.
 */
package com.telnevan.newsclient.model;

/**
 * 未发出的评论草稿
 */
public class CommentNews {
	private String CommentNewsId = "";
	private String CommentContent = "";

	public String getCommentNewsId() {
		return CommentNewsId;
	}

	public void setCommentNewsId(String commentNewsId) {
		CommentNewsId = commentNewsId;
	}

	public String getCommentContent() {
		return CommentContent;
	}

	public void setCommentContent(String commentContent) {
		CommentContent = commentContent;
	}
}
