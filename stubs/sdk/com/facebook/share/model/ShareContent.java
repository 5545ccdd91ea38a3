// Stand-in for the Facebook SDK's ShareContent: the base of what a ShareDialog is asked to share.
package com.facebook.share.model;

public abstract class ShareContent<P extends ShareContent, E> {
}
