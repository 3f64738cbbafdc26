/*
 * Views report whether pulling down or up is currently allowed.
 */
package com.belvafen.view.gridview;

/**
 * 下拉、上拉接口
 */
public interface Pullable 
{
    boolean canPullDown();
    boolean canPullUp();
}
