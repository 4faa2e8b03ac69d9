/*
 * Holds a text, the part after its second "!", and that part's first character.
 */
package com.calmetix.entity;

public class CountryCode {

	private String originalTxt;
	private String showTxt;
	private String sortLetters;  
	public CountryCode(String txt){
		originalTxt=txt;
		// "a!b!Cd" gives "Cd" and sort letter "C"; with fewer than two "!" the whole text is kept.
		showTxt=originalTxt.substring(originalTxt.indexOf("!",originalTxt.indexOf("!")+1)+1, originalTxt.length());
		sortLetters=showTxt.charAt(0)+"";
	}


	public String getShowTxt() {
		return showTxt;
	}


	public String getSortLetters() {
		return sortLetters;
	}

	public String getOriginalTxt() {
		return originalTxt;
	} 


}
