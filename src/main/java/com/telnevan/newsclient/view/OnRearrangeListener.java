/*
 * Callback interface with a single method that takes two int positions, from and to.
 */
package com.telnevan.newsclient.view;

/**
 * 切换顺序父类
 * 
 */
public interface OnRearrangeListener {
    public void onRearrange(int from, int to);
}
