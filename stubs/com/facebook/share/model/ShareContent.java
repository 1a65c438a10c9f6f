/*
 * Stand-in for the Facebook SDK's share content (com.facebook.share.model), not the real library.
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
