// Stand-in for the Facebook Audience Network SDK's Ad (com.facebook.ads): the ad handed to listeners.
package com.facebook.ads;

public interface Ad {
}
