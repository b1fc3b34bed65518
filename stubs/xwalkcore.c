/* Stand-in for Crosswalk's native runtime: the build makes libxwalkcore.so from this empty file, so
 * that System.loadLibrary("xwalkcore") succeeds as on a device. It holds no code. */
