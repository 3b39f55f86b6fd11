// Stand-in for the ad service's SDK (com.google.ads): a request carrying the targeting the app sets.
package com.google.ads;

import java.util.Set;

public class AdRequest {
	public enum Gender { MALE, FEMALE }

	public enum ErrorCode { NO_FILL }

	private Set<String> keywords;
	private Gender gender;
	private String birthday;

	public void setKeywords(Set<String> keywords) {
		this.keywords = keywords;
	}

	public Set<String> getKeywords() {
		return keywords;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
