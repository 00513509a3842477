/*
 * Holds the name, photo and id of the person behind a comment or a like.
 */
package com.torberio.scoopnews.model;

/**
 * The user of a comment, or of a like on it. The id is kept as text.
 */
public class CommentUserModel {
	/**
	 * Because the id is a String, compare ids with equals, not ==.
	 */
	private String userID;
	private String firstName;
	private String lastName;
	private String photoURL;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}
}
