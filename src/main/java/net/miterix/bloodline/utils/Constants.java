/*
 * Holds one mutable static field shared across the app.
 */
package net.miterix.bloodline.utils;

public class Constants {
	
	public static String USER_TYPE="";
	

}
