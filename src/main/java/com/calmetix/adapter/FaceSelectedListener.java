/*
 * Callback that receives the name of a chosen face.
 */
package com.calmetix.adapter;

public interface FaceSelectedListener {
	public  void callback(String name);
}
