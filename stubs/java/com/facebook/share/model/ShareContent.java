// Stand-in for the Facebook SDK's ShareContent (com.facebook.share.model): base of the share contents.
package com.facebook.share.model;

public abstract class ShareContent {
}
