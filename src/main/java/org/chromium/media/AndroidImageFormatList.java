/*
 * Integer image format codes named after Android's image format constants; package-private, so
 * only org.chromium.media code can use them.
 */
package org.chromium.media;

class AndroidImageFormatList {
	static final int ANDROID_IMAGEFORMAT_UNKNOWN	= 0x00000000;
	static final int ANDROID_IMAGEFORMAT_RGB_565	= 0x00000004;
	static final int ANDROID_IMAGEFORMAT_YV12	= 0x32315659;
	static final int ANDROID_IMAGEFORMAT_YUY2	= 0x00000014;
	static final int ANDROID_IMAGEFORMAT_NV16	= 0x00000010;
	static final int ANDROID_IMAGEFORMAT_JPEG	= 0x00000100;
	static final int ANDROID_IMAGEFORMAT_NV21	= 0x00000011;
}
