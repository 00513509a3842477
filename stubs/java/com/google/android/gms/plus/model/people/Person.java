// Stand-in for the Google Play services type com.google.android.gms.plus.model.people.Person: a
// Google+ profile.
package com.google.android.gms.plus.model.people;

public class Person {

	/**
	 * Values of getGender().
	 */
	public static final class Gender {
		/**
		 * Only FEMALE is defined in this stub; the library's Gender also has MALE as 0 and OTHER
		 * as 2.
		 */
		public static final int FEMALE = 1;

		private Gender() {
		}
	}

	public static class Image {

		private final String url;

		public Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private final String id;
	private final String displayName;
	private final String nickname;
	private final int gender;
	private final String birthday;
	private final String aboutMe;
	private final Image image;

	public Person(String id, String displayName, String nickname, int gender, String birthday, String aboutMe,
			Image image) {
		this.id = id;
		this.displayName = displayName;
		this.nickname = nickname;
		this.gender = gender;
		this.birthday = birthday;
		this.aboutMe = aboutMe;
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * Gender.FEMALE, or 0 for male.
	 */
	public int getGender() {
		return gender;
	}

	/**
	 * The birthday as YYYY-MM-DD, or null when the person does not share it.
	 */
	public String getBirthday() {
		return birthday;
	}

	public String getAboutMe() {
		return aboutMe;
	}

	public Image getImage() {
		return image;
	}
}
