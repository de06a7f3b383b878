// Stand-in for the Umeng social share SDK's com.umeng.socialize.media.SmsShareContent: the text of an
// SMS share.
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {
}
